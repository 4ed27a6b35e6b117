/*
 * Defines the alloy smelter as a horizontal machine block and supplies the HorizontalMachineBlock
 * base with its codec, its registered block entity type and a factory for AlloySmelterBlockEntity.
 * The block's light level is worked out from the MACHINE_STATE property alone.
 */
package prisaro.smelter;

import com.mojang.serialization.MapCodec;

import prisaro.content.DfmStateProperties;
import prisaro.content.MachineState;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.HorizontalMachineBlock;
import prisaro.registry.DfmBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AlloySmelterBlock extends HorizontalMachineBlock {
    public static final MapCodec<AlloySmelterBlock> CODEC = simpleCodec(AlloySmelterBlock::new);

    public AlloySmelterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Gives light 14 while the state is ACTIVE and 0 for every other machine state. It reads only
     * the block state and needs no block entity.
     */
    public static int lightFromState(BlockState state) {
        return state.getValue(DfmStateProperties.MACHINE_STATE) == MachineState.ACTIVE ? 14 : 0;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends AbstractMachineBlockEntity> blockEntityType() {
        // Resolved from the registry holder on each call, not stored in a field.
        return DfmBlockEntities.ALLOY_SMELTER.get();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AlloySmelterBlockEntity(pos, state);
    }
}
