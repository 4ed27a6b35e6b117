// Stand-in for AE2's appeng.api.networking.IInWorldGridNodeHost (integration API), written from the mod's callers.
package appeng.api.networking;

import net.minecraft.core.Direction;

/** A block that offers grid nodes to its neighbours, per side. */
public interface IInWorldGridNodeHost {
    /** The node reachable through {@code dir}, or null when none connects there. */
    IGridNode getGridNode(Direction dir);
}
