// Stand-in for AE2's appeng.api.networking.IGrid (integration API), written from the mod's callers.
package appeng.api.networking;

import appeng.api.networking.energy.IEnergyService;

import java.util.Set;

/** A network of connected grid nodes. */
public final class IGrid {
    private final Set<IGridNode> nodes;

    IGrid(Set<IGridNode> nodes) {
        this.nodes = Set.copyOf(nodes);
    }

    public Set<IGridNode> getNodes() {
        return nodes;
    }

    public IEnergyService getEnergyService() {
        return new IEnergyService(this);
    }
}
