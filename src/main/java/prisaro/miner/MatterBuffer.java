/*
 * Holds a matter unit count that callers set, test and spend; each attempt is paid for by
 * subtracting the roll cost.
 */
package prisaro.miner;

/**
 * The magical-matter buffer, clamped to 0..BUFFER_UNITS; each attempt costs ROLL_COST_UNITS.
 */
final class MatterBuffer {

    private long units;

    long units() {
        return units;
    }

    void set(long value) {
        units = Math.max(0, Math.min(MatterValues.BUFFER_UNITS, value));
    }

    long room() {
        return MatterValues.BUFFER_UNITS - units;
    }

    boolean canPayAttempt() {
        return units >= MatterValues.ROLL_COST_UNITS;
    }

    /**
     * No check is made here, so call canPayAttempt first to keep units from going below zero.
     */
    void payAttempt() {
        units -= MatterValues.ROLL_COST_UNITS;
    }

    void add(long amount) {
        units += amount;
    }

    void addCapped(long amount) {
        units = Math.min(MatterValues.BUFFER_UNITS, units + amount);
    }
}
