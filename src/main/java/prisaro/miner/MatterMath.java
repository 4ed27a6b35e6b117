package prisaro.miner;

import java.util.OptionalInt;

/**
 * Pure magical-matter math shared by {@link MatterValues} and world-independent callers.
 */
public final class MatterMath {

    private MatterMath() {
    }

    /**
     * These carry the same values as MatterValues' constants of the same names.
     */
    public static final int UNITS_PER_DM = 10;
    public static final int ROLL_COST_UNITS = 20;
    public static final int EFFICIENCY_BONUS_CAP_UNITS = 2;

    /**
     * Upper bound on the input units of a producible item.
     */
    public static final int PRODUCIBLE_CAP_UNITS = 2 * UNITS_PER_DM;

    /**
     * Bonus units a filter recovery adds to an item's base value.
     */
    public static final int FILTER_RECOVERY_BONUS_UNITS = UNITS_PER_DM / 2;

    /** Upper bound of {@link #filterRecoveryUnits}. */
    public static final int FILTER_RECOVERY_CAP_UNITS = 2 * UNITS_PER_DM;

    /**
     * Effective matter units one input gives at its base value; the efficiency upgrade adds a capped bonus.
     */
    public static int matterInputUnits(int baseUnits, boolean efficiencyUpgrade) {
        // Non-positive bases give 0 with or without the upgrade.
        if (baseUnits <= 0) return 0;
        // The bonus is min(base, 2): base 1 gives 2, base 5 gives 7, base 30 gives 32.
        return efficiencyUpgrade ? baseUnits + Math.min(baseUnits, EFFICIENCY_BONUS_CAP_UNITS) : baseUnits;
    }

    /**
     * Final unit value of one item: the upgrade bonus, capped at the upgraded variant value when known,
     * then the producibility cap.
     */
    public static int inputUnits(int baseUnits, boolean efficiencyUpgrade, boolean producible,
                                 OptionalInt variantUnits) {
        int units = matterInputUnits(baseUnits, efficiencyUpgrade);
        // Example: base 5 with the upgrade gives 7, and a variant value of 6 lowers it to 6.
        // Producible items are then capped at 20.
        if (efficiencyUpgrade && variantUnits.isPresent()) units = Math.min(units, variantUnits.getAsInt());
        return producible ? Math.min(units, PRODUCIBLE_CAP_UNITS) : units;
    }

    /**
     * Matter units a filter recovery is worth for an item of base value {@code baseUnits}:
     * the base plus {@link #FILTER_RECOVERY_BONUS_UNITS}, capped at {@link #FILTER_RECOVERY_CAP_UNITS}.
     */
    public static int filterRecoveryUnits(int baseUnits) {
        // Base 8 gives 13; base 18 gives 23, capped to 20.
        return Math.min(baseUnits + FILTER_RECOVERY_BONUS_UNITS, FILTER_RECOVERY_CAP_UNITS);
    }
}
