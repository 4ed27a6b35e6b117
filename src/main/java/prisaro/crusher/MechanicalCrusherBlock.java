/*
 * Horizontal machine block for the crusher. It gives its base class the mechanical crusher block
 * entity type from the registry, and it builds a new MechanicalCrusherBlockEntity for the given
 * position and state whenever the game asks this block for one.
 */
package prisaro.crusher;

import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.HorizontalMachineBlock;
import prisaro.registry.DfmBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class MechanicalCrusherBlock extends HorizontalMachineBlock {
	public MechanicalCrusherBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected BlockEntityType<? extends AbstractMachineBlockEntity> blockEntityType() {
		return DfmBlockEntities.MECHANICAL_CRUSHER.get();
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new MechanicalCrusherBlockEntity(pos, state);
	}
}
