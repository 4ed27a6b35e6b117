// Stand-in for AE2's appeng.blockentity.networking.CreativeEnergyCellBlockEntity (integration API), written from the mod's callers.
package appeng.blockentity.networking;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A creative energy cell: its grid never runs out of power. It connects on every side. */
public class CreativeEnergyCellBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, (cell, node) -> cell.setChanged())
            .setInWorldNode(true);

    public CreativeEnergyCellBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The cell's node, created at the cell on first use. */
    @Override
    public IGridNode getGridNode(Direction dir) {
        if (mainNode.getNode() == null && getLevel() != null && !isRemoved()) {
            mainNode.create(getLevel(), getBlockPos());
        }
        return mainNode.getNode();
    }

    @Override
    public void setRemoved() {
        mainNode.destroy();
        super.setRemoved();
    }
}
