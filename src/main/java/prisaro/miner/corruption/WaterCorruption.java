package prisaro.miner.corruption;

import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmFluids;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluids;

/**
 * Converts water and water plants to their corrupted counterparts:
 * <ul>
 *   <li>Water becomes corrupted water, keeping its LEVEL.</li>
 *   <li>Kelp, kelp plant, seagrass and tall seagrass become their corrupted
 *       counterparts, keeping their properties; a whole kelp stem or both
 *       halves of tall seagrass convert together, and a corrupted water
 *       tick is scheduled at the bottom cell.</li>
 * </ul>
 */
public final class WaterCorruption {

    private WaterCorruption() {}

    static boolean isWater(BlockState state) {
        // Only the water block itself passes; waterlogged blocks and plants are other blocks and
        // fail state.is(Blocks.WATER).
        return state.is(Blocks.WATER) && (state.getFluidState().is(Fluids.WATER) || state.getFluidState().is(Fluids.FLOWING_WATER)
        );
    }

    /**
     * The corrupted counterpart of a water plant, or null.
     */
    private static Block corruptedPlant(BlockState state) {
        if (state.is(Blocks.KELP)) {
            return DfmBlocks.CORRUPTED_KELP.get();
        } else if (state.is(Blocks.KELP_PLANT)) {
            return DfmBlocks.CORRUPTED_KELP_PLANT.get();
        } else if (state.is(Blocks.SEAGRASS)) {
            return DfmBlocks.CORRUPTED_SEAGRASS.get();
        } else if (state.is(Blocks.TALL_SEAGRASS)) {
            return DfmBlocks.CORRUPTED_TALL_SEAGRASS.get();
        }
        return null;
    }

    /**
     * Whether the state is water or a water plant with a corrupted counterpart.
     */
    public static boolean isCorruptibleWater(BlockState state) {
        return WaterCorruption.isWater(state) || WaterCorruption.corruptedPlant(state) != null;
    }

    /**
     * Whether the state's fluid is corrupted water.
     */
    public static boolean isCorruptedWater(BlockState state) {
        return state.getFluidState().getType().isSame(DfmFluids.CORRUPTED_WATER.get());
    }

    private static boolean isKelp(BlockState state) {
        return state.is(Blocks.KELP) || state.is(Blocks.KELP_PLANT);
    }

    /**
     * Corrupts the water or water plant at {@code pos} to its corrupted counterpart.
     *
     * @param level The level
     * @param pos   The position to corrupt
     * @return true if something was converted, else false
     */
    public static boolean corruptWaterAt(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (isWater(state)) {
            // LEVEL is copied as is, so a source (0) stays a source and a flowing cell keeps its
            // level.
            level.setBlock(pos, DfmBlocks.CORRUPTED_WATER.get().defaultBlockState().setValue(LiquidBlock.LEVEL, state.getValue(LiquidBlock.LEVEL)), Block.UPDATE_ALL);
            return true;
        }
        if (corruptedPlant(state) == null) {
            return false;
        }

        // gather all plant cells to convert
        List<BlockPos> plant_positions = new ArrayList<>();
        if (isKelp(state)) {
            // the whole kelp stem, bottom to top
            BlockPos stem = pos;
            // This walks to the lowest kelp cell first, so a cell anywhere in the stem converts
            // the whole stem from the bottom up.
            while (isKelp(level.getBlockState(stem.below()))) {
                stem = stem.below();
            }
            while (isKelp(level.getBlockState(stem))) {
                plant_positions.add(stem);
                stem = stem.above();
            }
        } else if (state.is(Blocks.TALL_SEAGRASS)) {
            // both halves of tall seagrass
            BlockPos lower = (state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.LOWER ? pos : pos.below());
            plant_positions.add(lower);
            plant_positions.add(lower.above());
        } else {
            // else it is simple seagrass
            plant_positions.add(pos);
        }

        // corruption loop
        for (BlockPos plant_position : plant_positions) {
            BlockState plant_state = level.getBlockState(plant_position);
            // Each cell is checked again, and a cell that is no longer a water plant is skipped.
            // Skipping shape updates keeps partly converted stems and halves from reacting to each
            // other while cells change one at a time.
            Block corrupted_plant = corruptedPlant(plant_state);
            if (corrupted_plant != null) {
                // flags: notify clients without neighbor shape updates
                level.setBlock(plant_position, corrupted_plant.withPropertiesOf(plant_state), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE
                );
            }
        }

        // schedule a corrupted water tick at the bottom cell
        BlockPos bottom = plant_positions.getFirst();
        // plant_positions always holds pos, so it is never empty here; for kelp the first entry is
        // the lowest stem cell.
        level.scheduleTick(bottom, DfmFluids.CORRUPTED_WATER.get(), DfmFluids.CORRUPTED_WATER.get().getTickDelay(level));

        return true;
    }
}
