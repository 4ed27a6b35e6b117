/*
 * Converts raws to ingots: doubled with the upgrade, otherwise three per pair, so 5 raws give 7.
 */
package prisaro.furnace;

public final class BulkBonus {
    private BulkBonus() {
    }

    public static long ingots(long raws, boolean efficiencyUpgrade) {
        if (raws <= 0L) {
            return 0L;
        }
        return efficiencyUpgrade ? raws * 2L : raws / 2L * 3L + raws % 2L;
    }
}
