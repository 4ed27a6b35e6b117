// Stand-in for AE2's appeng.blockentity.networking.EnergyCellBlockEntity (integration API), written from the mod's callers.
package appeng.blockentity.networking;

import appeng.api.config.Actionable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** An energy cell: stores up to 200k AE for its grid and connects on every side. */
public class EnergyCellBlockEntity extends NetworkedBlockEntity {
    public static final double MAX_POWER = 200_000;

    private double storedPower;

    public EnergyCellBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Stores up to {@code amount} AE and gives back what did not fit. */
    public double injectAEPower(double amount, Actionable mode) {
        double stored = Math.min(amount, MAX_POWER - storedPower);
        if (mode == Actionable.MODULATE) {
            storedPower += stored;
            setChanged();
        }
        return amount - stored;
    }

    /** Draws up to {@code amount} AE and gives back what was drawn. */
    public double extractAEPower(double amount, Actionable mode) {
        double drawn = Math.min(amount, storedPower);
        if (mode == Actionable.MODULATE) {
            storedPower -= drawn;
            setChanged();
        }
        return drawn;
    }

    public double getAECurrentPower() {
        return storedPower;
    }
}
