package prisaro.miner;

import prisaro.content.DfmStateProperties;
import prisaro.registry.DfmBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Structure hooks of the miner parts: placing the last missing part forms the machine, and
 * removing a part of a formed machine breaks it.
 */
public final class MinerStructureEvents {
    private MinerStructureEvents() {
    }

    /** A part was placed at {@code pos}: every terminal whose layout holds it tries to form. */
    public static void onPartPlaced(ServerLevel level, BlockPos pos) {
        for (BlockPos terminal : terminalsAround(pos)) {
            if (!level.isLoaded(terminal)) {
                continue;
            }
            BlockState state = level.getBlockState(terminal);
            if (state.is(DfmBlocks.MINER_TERMINAL.get())
                    && MinerStructure.layout(terminal, state.getValue(BlockStateProperties.HORIZONTAL_FACING)).contains(pos)
                    && level.getBlockEntity(terminal) instanceof MinerControllerBlockEntity miner) {
                // An incomplete layout only returns its reason, which nobody asked for here.
                miner.tryForm();
            }
        }
    }

    /**
     * A part was removed from {@code pos}: a formed machine that counted it as a member breaks.
     * The terminal itself breaks its machine from its block entity.
     */
    public static void onPartRemoved(ServerLevel level, BlockPos pos, BlockState removedState) {
        // Only formed parts belong to a machine.
        if (!removedState.getValue(DfmStateProperties.FORMED)) {
            return;
        }
        for (BlockPos terminal : terminalsAround(pos)) {
            if (level.isLoaded(terminal) && level.getBlockEntity(terminal) instanceof MinerControllerBlockEntity miner
                    && miner.formed()) {
                MinerStructure structure = miner.structure();
                if (structure != null && structure.contains(pos)) {
                    miner.invalidate();
                }
            }
        }
    }

    /**
     * Every position a terminal could hold while {@code pos} is in its layout. The 3x3x3 layout
     * stands on the terminal's layer, and the terminal sits at the middle of one bottom edge, so
     * a member lies at most two blocks to either side of it and at most two above.
     */
    private static List<BlockPos> terminalsAround(BlockPos pos) {
        List<BlockPos> positions = new ArrayList<>(75);
        for (int dy = -2; dy <= 0; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    positions.add(pos.offset(dx, dy, dz));
                }
            }
        }
        return positions;
    }
}
