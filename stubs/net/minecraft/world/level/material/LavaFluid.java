// Stand-in for Minecraft's net.minecraft.world.level.material.LavaFluid (host API), written from the mod's callers.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class LavaFluid extends FlowingFluid {
    @Override
    public Fluid getFlowing() {
        return Fluids.FLOWING_LAVA;
    }

    @Override
    public Fluid getSource() {
        return Fluids.LAVA;
    }

    @Override
    public Item getBucket() {
        return Items.LAVA_BUCKET;
    }

    @Override
    protected int getDropOff(LevelReader level) {
        // Fixed at 2 whatever the level. The game reads the level and lets lava drop only 1 per
        // block in dimensions where it flows fast, such as the Nether.
        return 2;
    }

    @Override
    public int getTickDelay(LevelReader level) {
        // Fixed at 30 ticks. The game uses 10 in dimensions where lava flows fast.
        return 30;
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        return liquidBlock(Blocks.LAVA, state);
    }

    @Override
    public FluidType getFluidType() {
        return NeoForgeMod.LAVA_TYPE.value();
    }

    public static class Source extends LavaFluid {
        @Override
        public boolean isSource(FluidState state) {
            return true;
        }

        @Override
        public int getAmount(FluidState state) {
            return 8;
        }
    }

    public static class Flowing extends LavaFluid {
        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }
    }
}
