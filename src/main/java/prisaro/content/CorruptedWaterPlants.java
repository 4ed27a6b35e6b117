/*
 * Four block classes for kelp and seagrass that stand in Corrupted Water instead of water. Each
 * one reports a Corrupted Water source as its fluid state and picks as the vanilla item. The kelp
 * head and stem name each other's corrupted registry blocks, and kelp grows only into a Corrupted
 * Water source. Seagrass bonemeal turns it into the corrupted tall seagrass only when the block
 * above is such a source. Two shared helpers give the source fluid state and test a block for a
 * source.
 */
package prisaro.content;

import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.KelpBlock;
import net.minecraft.world.level.block.KelpPlantBlock;
import net.minecraft.world.level.block.SeagrassBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.FluidState;

/**
 * Kelp and seagrass variants living in Corrupted Water: their blocks carry Corrupted Water
 * fluid state, they grow only into Corrupted Water sources, and they pick as the vanilla items.
 */
public final class CorruptedWaterPlants {
    private CorruptedWaterPlants() {
    }

    /**
     * Source state with falling false, the same value every plant reports, so each plant block
     * reads as a full Corrupted Water source.
     */
    private static FluidState corruptedWater() {
        return DfmFluids.CORRUPTED_WATER.get().getSource(false);
    }

    /**
     * Both the block and its fluid are checked: flowing Corrupted Water fails, and so does a
     * corrupted plant, which is a different block even though it reports a source fluid.
     */
    private static boolean isCorruptedWaterSource(BlockState state) {
        return state.is(DfmBlocks.CORRUPTED_WATER.get()) && state.getFluidState().isSource();
    }

    /**
     * Growing head of the corrupted kelp; the inherited kelp growth runs with the overrides below.
     */
    public static final class Kelp extends KelpBlock {
        public Kelp(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return corruptedWater();
        }

        /**
         * The block the stem turns into behind a growing head, so the whole column stays
         * corrupted.
         */
        @Override
        protected Block getBodyBlock() {
            return DfmBlocks.CORRUPTED_KELP_PLANT.get();
        }

        /**
         * Replaces the vanilla water check, so the kelp stops at air, vanilla water and flowing
         * Corrupted Water.
         */
        @Override
        protected boolean canGrowInto(BlockState state) {
            return isCorruptedWaterSource(state);
        }

        /**
         * Pick-block yields vanilla kelp whatever the state.
         */
        @Override
        public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
            return new ItemStack(Items.KELP);
        }
    }

    /**
     * Stem segment of the corrupted kelp; getHeadBlock names the corrupted head that the inherited
     * plant logic uses when a segment becomes the top.
     */
    public static final class KelpPlant extends KelpPlantBlock {
        public KelpPlant(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return corruptedWater();
        }

        @Override
        protected GrowingPlantHeadBlock getHeadBlock() {
            return DfmBlocks.CORRUPTED_KELP.get();
        }

        @Override
        public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
            return new ItemStack(Items.KELP);
        }
    }

    /**
     * Short corrupted seagrass that grows into the tall form through bonemeal.
     */
    public static final class Seagrass extends SeagrassBlock {
        public Seagrass(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return corruptedWater();
        }

        /**
         * Bonemeal applies only with a Corrupted Water source above, because the tall form needs
         * that cell for its upper half.
         */
        @Override
        public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) {
            return isCorruptedWaterSource(level.getBlockState(pos.above()));
        }

        @Override
        public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state,
                BonemealSource source) {
            // The upper half is the same block with HALF set to UPPER, while the lower state keeps
            // the default half.
            BlockState lower = DfmBlocks.CORRUPTED_TALL_SEAGRASS.get().defaultBlockState();
            BlockState upper = lower.setValue(TallSeagrassBlock.HALF, DoubleBlockHalf.UPPER);
            BlockPos above = pos.above();
            // Checked again at growth time; if the cell above has changed, nothing is placed.
            if (isCorruptedWaterSource(level.getBlockState(above))) {
                // The lower half replaces this seagrass first and the upper half then fills the
                // source above; UPDATE_CLIENTS syncs clients without neighbor updates.
                level.setBlock(pos, lower, Block.UPDATE_CLIENTS);
                level.setBlock(above, upper, Block.UPDATE_CLIENTS);
            }
        }

        @Override
        public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
            return new ItemStack(Items.SEAGRASS);
        }
    }

    /**
     * Two-block corrupted seagrass placed by seagrass bonemeal; each half picks as vanilla
     * seagrass.
     */
    public static final class TallSeagrass extends TallSeagrassBlock {
        public TallSeagrass(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return corruptedWater();
        }

        @Override
        public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
            return new ItemStack(Items.SEAGRASS);
        }
    }
}
