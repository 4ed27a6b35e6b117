/*
 * Places the electric furnace as a horizontal machine block, links it to its registered block
 * entity type and creates its entity, and gives a light level read from the machine-state
 * property.
 */
package prisaro.furnace;

import prisaro.content.DfmStateProperties;
import prisaro.content.MachineState;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.HorizontalMachineBlock;
import prisaro.registry.DfmBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ElectricFurnaceBlock extends HorizontalMachineBlock {
    public ElectricFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Returns light 14 while the machine state is ACTIVE and 0 for any other state, so the block
     * glows only while working.
     */
    public static int lightFromState(BlockState state) {
        return state.getValue(DfmStateProperties.MACHINE_STATE) == MachineState.ACTIVE ? 14 : 0;
    }

    @Override
    protected BlockEntityType<? extends AbstractMachineBlockEntity> blockEntityType() {
        return DfmBlockEntities.ELECTRIC_FURNACE.get();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ElectricFurnaceBlockEntity(pos, state);
    }
}
