// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.RandomBlockStateMatchTest (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Matches one exact block state, each time with the given probability. */
public final class RandomBlockStateMatchTest extends RuleTest {
    static final MapCodec<RandomBlockStateMatchTest> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BlockState.CODEC.fieldOf("block_state").forGetter(t -> t.state),
            Codec.FLOAT.fieldOf("probability").forGetter(t -> t.probability)
    ).apply(i, RandomBlockStateMatchTest::new));

    private final BlockState state;
    private final float probability;

    public RandomBlockStateMatchTest(BlockState state, float probability) {
        this.state = state;
        this.probability = probability;
    }

    @Override
    public boolean test(BlockState state, BlockPos pos, RandomSource random) {
        return state.equals(this.state) && random.nextFloat() < probability;
    }

    @Override
    protected Identifier type() {
        return Identifier.withDefaultNamespace("random_blockstate_match");
    }
}
