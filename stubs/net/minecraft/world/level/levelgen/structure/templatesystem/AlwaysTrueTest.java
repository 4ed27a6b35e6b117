// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.AlwaysTrueTest (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class AlwaysTrueTest extends RuleTest {
    public static final AlwaysTrueTest INSTANCE = new AlwaysTrueTest();
    static final MapCodec<AlwaysTrueTest> CODEC = MapCodec.unit(INSTANCE);

    private AlwaysTrueTest() {
    }

    @Override
    public boolean test(BlockState state, BlockPos pos, RandomSource random) {
        return true;
    }

    @Override
    protected Identifier type() {
        return Identifier.withDefaultNamespace("always_true");
    }
}
