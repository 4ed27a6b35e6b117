// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Which block states an ore target may replace; encoded with a {@code predicate_type}. */
public abstract class RuleTest {
    public static final Codec<RuleTest> CODEC = Identifier.CODEC.dispatch("predicate_type", RuleTest::type, RuleTest::codecOf);

    public abstract boolean test(BlockState state, BlockPos pos, RandomSource random);

    protected abstract Identifier type();

    private static MapCodec<? extends RuleTest> codecOf(Identifier type) {
        // Only five predicate types decode in this stub, which rejects Minecraft's
        // blockstate_match type with an IllegalArgumentException.
        return switch (type.toString()) {
            case "minecraft:always_true" -> AlwaysTrueTest.CODEC;
            case "minecraft:block_match" -> BlockMatchTest.CODEC;
            case "minecraft:tag_match" -> TagMatchTest.CODEC;
            case "minecraft:random_block_match" -> RandomBlockMatchTest.CODEC;
            case "minecraft:random_blockstate_match" -> RandomBlockStateMatchTest.CODEC;
            default -> throw new IllegalArgumentException("Unknown rule test type " + type);
        };
    }
}
