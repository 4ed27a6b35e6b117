/*
 * Lists the smelter's modes. Each one fixes a rate profile and whether alloying and smelting are
 * allowed, and cycling moves through them in declaration order with wraparound. NORMAL only
 * smelts, ALLOY only alloys, and ALL does both using ALLOY's profile.
 */
package prisaro.smelter;

import java.util.Locale;

public enum SmelterMode {
    NORMAL(0, false, true),
    ALL(1, true, true),
    ALLOY(1, true, false);

    public static final SmelterMode[] VALUES = values();

    // Rate profile index used for this mode.
    private final int profile;
    private final boolean canAlloy;
    private final boolean canSmelt;

    SmelterMode(int profile, boolean canAlloy, boolean canSmelt) {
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

    public SmelterMode cycle(boolean forward) {
        // floorMod wraps in both directions. For example, stepping backward from NORMAL (ordinal
        // 0) gives index 2, which is ALLOY.
        return VALUES[Math.floorMod(ordinal() + (forward ? 1 : -1), VALUES.length)];
    }

    public String translationKey() {
        return "gui.prisaro.smelter.mode." + name().toLowerCase(Locale.ROOT);
    }
}
