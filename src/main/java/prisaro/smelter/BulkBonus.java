package prisaro.smelter;

public final class BulkBonus {
    private BulkBonus() {
    }

    /** Ingots from raws: 3 ingots per completed pair, or 2 per raw with the upgrade;
     *  non-positive counts produce nothing. */
    public static long ingots(long raws, boolean efficiencyUpgrade) {
        if (raws <= 0L) {
            return 0L;
        }
        // Example: 5 raws give 2 × 3 + 1 = 7 ingots, or 10 with the upgrade.
        return efficiencyUpgrade ? raws * 2L : raws / 2L * 3L + raws % 2L;
    }
}
