/*
 * Lists the electric furnace modes, each with a profile number and flags for whether alloying and
 * smelting are allowed. Modes cycle in declaration order and map to translation keys.
 */
package prisaro.furnace;

import java.util.Locale;

public enum ElectricFurnaceMode {
    NORMAL(0, false, true),
    ALL(1, true, true),
    ALLOY(1, true, false);

    public static final ElectricFurnaceMode[] VALUES = values();

    private final int profile;
    private final boolean canAlloy;
    private final boolean canSmelt;

    ElectricFurnaceMode(int profile, boolean canAlloy, boolean canSmelt) {
        this.profile = profile;
        this.canAlloy = canAlloy;
        this.canSmelt = canSmelt;
    }

    public int profile() {
        return profile;
    }

    public boolean canAlloy() {
        return canAlloy;
    }

    public boolean canSmelt() {
        return canSmelt;
    }

    public ElectricFurnaceMode cycle(boolean forward) {
        // floorMod wraps in both directions, so cycling NORMAL backward gives ALLOY and cycling
        // ALLOY forward gives NORMAL.
        return VALUES[Math.floorMod(ordinal() + (forward ? 1 : -1), VALUES.length)];
    }

    public String translationKey() {
        // For ALL this yields gui.prisaro.electric_furnace.mode.all.
        return "gui.prisaro.electric_furnace.mode." + name().toLowerCase(Locale.ROOT);
    }
}
