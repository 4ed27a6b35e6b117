// Stand-in for AE2's appeng.api.networking.IGridNode (integration API), written from the mod's callers.
package appeng.api.networking;

import appeng.api.AECapabilities;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * A created grid node at a position. Two in-world nodes are connected when they sit on neighbouring blocks, each
 * exposed on the side facing the other, and each offered there by its block (directly or through
 * {@link AECapabilities#IN_WORLD_GRID_NODE_HOST}). A node's grid is every node reachable through connections.
 */
public final class IGridNode {
    private final Object owner;
    private final Level level;
    private final BlockPos pos;
    private final IManagedGridNode managed;

    IGridNode(Object owner, Level level, BlockPos pos, IManagedGridNode managed) {
        this.owner = owner;
        this.level = level;
        this.pos = pos;
        this.managed = managed;
    }

    public Object getOwner() {
        return owner;
    }

    public IGrid getGrid() {
        Set<IGridNode> nodes = new LinkedHashSet<>();
        Deque<IGridNode> open = new ArrayDeque<>();
        nodes.add(this);
        open.add(this);
        while (!open.isEmpty()) {
            IGridNode node = open.poll();
            for (Direction side : node.managed.getExposedOnSides()) {
                IGridNode other = node.connected(side);
                if (other != null && nodes.add(other)) {
                    open.add(other);
                }
            }
        }
        return new IGrid(nodes);
    }

    /** The node this one connects to through {@code side}, or null. */
    private IGridNode connected(Direction side) {
        BlockPos other = pos.relative(side);
        if (!managed.isInWorldNode() || !level.isLoaded(other)) {
            return null;
        }
        Direction back = side.getOpposite();
        IInWorldGridNodeHost host = level.getBlockEntity(other) instanceof IInWorldGridNodeHost direct ? direct
                : level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, other, back);
        IGridNode node = host == null ? null : host.getGridNode(back);
        return node != null && node.managed.isInWorldNode() && node.managed.getExposedOnSides().contains(back) ? node : null;
    }
}
