/*
 * Turns fractional progress into whole operations. plan computes without mutating, the caller runs
 * the operations, truncate trims the plan to the count actually run, and commit stores the plan's
 * next progress.
 */
package prisaro.machine.math;

/**
 * Commits only the exact integer work that can actually be executed.
 */
public final class WorkAccumulator {
    /**
     * Parking progress just under one means any positive increment on the next plan crosses into a
     * whole operation.
     */
    private static final double BLOCKED_PROGRESS_CEILING = 0.999999;

    private double progress;

    public double progress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = Double.isFinite(progress)
                ? Math.max(0.0, Math.min(BLOCKED_PROGRESS_CEILING, progress))
                : 0.0;
    }

    public void reset() {
        this.progress = 0.0;
    }

    /** Plans without mutating. */
    public Plan plan(double increment, long limit) {
        double safeIncrement = Double.isFinite(increment) ? Math.max(0.0, increment) : 0.0;
        if (limit <= 0L || safeIncrement <= 0.0) {
            // Only a non-positive limit marks the plan limited; a zero increment does not.
            return new Plan(0L, progress, 0.0, limit <= 0L);
        }
        double potential = progress + safeIncrement;
        long whole = (long) Math.floor(potential);
        long ops = Math.min(whole, limit);
        boolean limited = ops < whole;
        // With progress 0.5, increment 2.7 and limit 2, potential is 3.2 and whole is 3. That
        // gives ops 2, limited, next 0.999999 and gained 2 + 0.999999 - 0.5 = 2.499999.
        double next = limited ? BLOCKED_PROGRESS_CEILING : potential - ops;
        double gained = Math.max(0.0, ops + next - progress);
        return new Plan(ops, next, gained, limited);
    }

    public void commit(Plan plan) {
        this.progress = plan.nextProgress();
    }

    /**
     * Cuts a plan down to the operations actually executed and parks the
     * progress just below one.
     */
    public Plan truncate(Plan plan, long executed) {
        // Running at least the planned count leaves the plan unchanged.
        if (executed >= plan.operations()) {
            return plan;
        }
        long done = Math.max(0L, executed);
        double next = BLOCKED_PROGRESS_CEILING;
        return new Plan(done, next, Math.max(0.0, done + next - progress), true);
    }

    public record Plan(long operations, double nextProgress, double workDone, boolean limited) {
    }
}
