package prisaro.machine.math;

public final class DynamicEnergyBuffer {
    /**
     * Stored energy is kept in whole FE. Fractional charges accumulate in the
     * debt and are paid from the stored energy once they reach whole FE.
     */
    private long stored;
    private long target;
    private long headroom;
    private double debt;

    public DynamicEnergyBuffer(long target) {
        this.target = Math.max(0L, target);
    }

    public long stored() {
        return stored;
    }

    public long target() {
        return target;
    }

    /**
     * Reports stored energy when it exceeds the target, for example after the target was lowered.
     */
    public long capacity() {
        return Math.max(target, stored);
    }

    public void setTarget(long target) {
        this.target = Math.max(0L, target);
    }

    public void setStored(long stored) {
        this.stored = Math.max(0L, stored);
    }

    public void setHeadroom(long headroom) {
        this.headroom = Math.max(0L, headroom);
    }

    public long headroom() {
        return headroom;
    }

    public long receive(long amount, boolean simulate) {
        // Target plus headroom, saturating instead of overflowing.
        long limit = target > Long.MAX_VALUE - headroom ? Long.MAX_VALUE : target + headroom;
        // A buffer already at or over the limit accepts nothing, so the result is never negative.
        if (amount <= 0 || stored >= limit) {
            return 0L;
        }
        long accepted = Math.min(amount, limit - stored);
        if (!simulate) {
            stored += accepted;
        }
        return accepted;
    }

    public long consume(long amount) {
        if (amount <= 0) {
            return 0L;
        }
        long used = Math.min(amount, stored);
        stored -= used;
        return used;
    }

    /** Stored energy minus the unpaid fractional debt. */
    public double available() {
        // Can be fractional and is never negative.
        return Math.max(0.0, stored - debt);
    }

    /**
     * Adds a fractional cost to the debt and pays its whole part from the
     * stored energy, as far as the stored energy allows.
     */
    public void charge(double fe) {
        if (fe <= 0.0 || !Double.isFinite(fe)) {
            return;
        }
        debt += fe;
        // Example: a debt of 0.4 plus 0.7 is 1.1, so 1 FE is paid and 0.1 remains. If stored
        // energy runs short, only the paid part leaves the debt.
        long whole = debt >= Long.MAX_VALUE ? Long.MAX_VALUE : (long) Math.floor(debt);
        if (whole > 0L) {
            debt -= consume(whole);
        }
    }

    public double debt() {
        return debt;
    }

    public void setDebt(double debt) {
        // NaN, infinite or non-positive values become zero.
        this.debt = Double.isFinite(debt) && debt > 0.0 ? debt : 0.0;
    }
}
