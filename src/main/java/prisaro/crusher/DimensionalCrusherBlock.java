/*
 * Defines the horizontally facing crusher block. It supplies the codec built from its properties
 * constructor and names the registered crusher block-entity type for the shared machine base. It
 * also creates a DimensionalCrusherBlockEntity for each placed block, and that entity does all of
 * the crushing work.
 */
package prisaro.crusher;

import com.mojang.serialization.MapCodec;

import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.HorizontalMachineBlock;
import prisaro.registry.DfmBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 次元粉砕機のブロック。水平方向に向きを持ち、粉砕処理は {@link DimensionalCrusherBlockEntity} が行う。
 * どのアイテムをどう粉砕するかは {@link CrusherProcessing} が決める。
 */
public class DimensionalCrusherBlock extends HorizontalMachineBlock {

    public static final MapCodec<DimensionalCrusherBlock> CODEC = simpleCodec(DimensionalCrusherBlock::new);

    public DimensionalCrusherBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends AbstractMachineBlockEntity> blockEntityType() {
        // Looked up from the registry entry on every call instead of being kept in a field.
        return DfmBlockEntities.DIMENSIONAL_CRUSHER.get();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DimensionalCrusherBlockEntity(pos, state);
    }
}
