// Part of the stand-in for AE2's block entities on a grid (energy cells, cable bus): their one grid node, for the stand-in AE2 content.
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

import org.jspecify.annotations.Nullable;

/** A block entity with one in-world grid node, created at the block on first use and destroyed with it. */
abstract class NetworkedBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, (owner, node) -> owner.setChanged())
            .setInWorldNode(true);

    NetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The node, on every side. */
    @Override
    public @Nullable IGridNode getGridNode(Direction dir) {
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
