// Stand-in for AE2's appeng.api.networking.IManagedGridNode (integration API), written from the mod's callers.
package appeng.api.networking;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * A grid node an owner manages: configured first, then created at a position, where it joins the grid of the nodes
 * it connects to, until it is destroyed.
 */
public final class IManagedGridNode {
    private final Object owner;
    private final Consumer<IGridNode> saveChanges;
    private boolean inWorldNode;
    private Set<Direction> exposedOnSides = EnumSet.allOf(Direction.class);
    private IGridNode node;

    IManagedGridNode(Object owner, Consumer<IGridNode> saveChanges) {
        this.owner = owner;
        this.saveChanges = saveChanges;
    }

    /** An in-world node connects to the nodes of the neighbouring blocks. */
    public IManagedGridNode setInWorldNode(boolean inWorldNode) {
        this.inWorldNode = inWorldNode;
        return this;
    }

    public IManagedGridNode setIdlePowerUsage(double idlePowerUsage) {
        return this;
    }

    public IManagedGridNode setTagName(String tagName) {
        return this;
    }

    public IManagedGridNode setVisualRepresentation(ItemLike visualRepresentation) {
        return this;
    }

    /** The sides the node connects through (all until set). */
    public void setExposedOnSides(Set<Direction> sides) {
        exposedOnSides = sides.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(sides);
        if (node != null) {
            saveChanges.accept(node);
        }
    }

    public void create(Level level, BlockPos pos) {
        node = new IGridNode(owner, level, pos, this);
        saveChanges.accept(node);
    }

    public void destroy() {
        node = null;
    }

    public IGridNode getNode() {
        return node;
    }

    /** The grid the node is on now, or null before it is created. */
    public IGrid getGrid() {
        return node == null ? null : node.getGrid();
    }

    public boolean isInWorldNode() {
        return inWorldNode;
    }

    public Set<Direction> getExposedOnSides() {
        return Set.copyOf(exposedOnSides);
    }
}
