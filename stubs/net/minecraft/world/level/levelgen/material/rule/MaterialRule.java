// Stand-in for Minecraft's net.minecraft.world.level.levelgen.material.rule.MaterialRule (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.material.rule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The rule choosing a noise generator's terrain materials, as plain data: {@code minecraft:block}
 * places its {@code result_state}, {@code minecraft:sequence} tries its rules in order.
 */
public abstract class MaterialRule {
    public static final Codec<MaterialRule> DIRECT_CODEC = Identifier.CODEC.dispatch("type", MaterialRule::type, MaterialRule::codecOf);

    protected abstract Identifier type();

    private static MapCodec<? extends MaterialRule> codecOf(Identifier type) {
        return switch (type.toString()) {
            case "minecraft:block" -> BlockState.CODEC.fieldOf("result_state").xmap(Block::new, Block::resultState);
            case "minecraft:sequence" -> DIRECT_CODEC.listOf().fieldOf("sequence")
                    .xmap(Sequence::new, Sequence::sequence);
            default -> throw new IllegalArgumentException("Unknown material rule type " + type);
        };
    }

    public static final class Block extends MaterialRule {
        private final BlockState resultState;

        public Block(BlockState resultState) {
            this.resultState = resultState;
        }

        public BlockState resultState() {
            return resultState;
        }

        @Override
        protected Identifier type() {
            return Identifier.withDefaultNamespace("block");
        }
    }

    public static final class Sequence extends MaterialRule {
        private final List<MaterialRule> sequence;

        public Sequence(List<MaterialRule> sequence) {
            this.sequence = List.copyOf(sequence);
        }

        public List<MaterialRule> sequence() {
            return sequence;
        }

        @Override
        protected Identifier type() {
            return Identifier.withDefaultNamespace("sequence");
        }
    }
}
