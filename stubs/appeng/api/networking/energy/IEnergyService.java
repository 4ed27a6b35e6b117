// Stand-in for AE2's appeng.api.networking.energy.IEnergyService (integration API), written from the mod's callers.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.blockentity.networking.CreativeEnergyCellBlockEntity;
import appeng.blockentity.networking.EnergyCellBlockEntity;

/** The power of a grid: what its energy cells store; a creative cell makes it endless. */
public final class IEnergyService {
    private final IGrid grid;

    public IEnergyService(IGrid grid) {
        this.grid = grid;
    }

    /** Draws up to {@code amount} AE (times the multiplier) from the grid's cells and gives back how much was drawn. */
    public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
        double wanted = multiplier.multiply(amount);
        double taken = 0;
        for (IGridNode node : grid.getNodes()) {
            if (node.getOwner() instanceof CreativeEnergyCellBlockEntity) {
                return amount;
            }
        }
        for (IGridNode node : grid.getNodes()) {
            if (taken < wanted && node.getOwner() instanceof EnergyCellBlockEntity cell) {
                taken += cell.extractAEPower(wanted - taken, mode);
            }
        }
        return multiplier.divide(taken);
    }
}
