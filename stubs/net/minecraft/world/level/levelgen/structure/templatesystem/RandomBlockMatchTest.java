// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.RandomBlockMatchTest (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Matches the states of one block, each time with the given probability. */
public final class RandomBlockMatchTest extends RuleTest {
    static final MapCodec<RandomBlockMatchTest> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(t -> t.block),
            Codec.FLOAT.fieldOf("probability").forGetter(t -> t.probability)
    ).apply(i, RandomBlockMatchTest::new));

    private final Block block;
    private final float probability;

    public RandomBlockMatchTest(Block block, float probability) {
        this.block = block;
        this.probability = probability;
    }

    @Override
    public boolean test(BlockState state, BlockPos pos, RandomSource random) {
        return state.is(block) && random.nextFloat() < probability;
    }

    @Override
    protected Identifier type() {
        return Identifier.withDefaultNamespace("random_block_match");
    }
}
