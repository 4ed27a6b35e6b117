package prisaro.miner;

import prisaro.miner.profile.ResourceFamily;
import prisaro.miner.profile.ResourceProfile;

import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Runs a batch of roll attempts: pay, roll, filter, insert.
 */
final class MinerAttempts {
    /** What a batch of attempts produced, for the controller to fold into its own state. */
    record Result(long executed, boolean missed, boolean producedOre, boolean filteredOre, boolean matterRanOut) {}

    /**
     * Static entry point only.
     */
    private MinerAttempts() {}

    /**
     * Spends up to {@code attempts} mining attempts, stopping early when matter runs out.
     *
     * @param refill pulls matter into {@code matter}; called only when it cannot pay an attempt itself
     */
    static Result run(
            long attempts,
            ResourceProfile profile,
            RandomSource random,
            Set<Identifier> filter,
            boolean upgrade,
            MatterBuffer matter,
            BooleanSupplier refill,
            MinerOutput output) {
        long executed = 0;
        boolean missed = false;
        boolean producedOre = false;
        boolean filteredOre = false;
        boolean ranOut = false;
        List<ResourceFamily> families = profile.families();
        // Every beginBatch is matched by the endBatch in the finally block, even if an insert
        // throws.
        output.beginBatch();
        try {
            for (long i = 0; i < attempts; i++) {
                // refill runs only when the buffer cannot pay. Its return value is ignored and the
                // second check decides.
                if (!matter.canPayAttempt()) {
                    refill.getAsBoolean();
                    if (!matter.canPayAttempt()) {
                        // Running out ends the batch, so executed can be less than attempts; the
                        // unpaid attempt is not counted.
                        ranOut = true;
                        break;
                    }
                }
                int index = profile.rollIndex(random);
                // A negative index means the roll produced nothing.
                if (index < 0) {
                    matter.payAttempt();
                    executed++;
                    continue; // nothing rolled: matter spent, output not
                }
                ResourceFamily family = families.get(index);
                Item variant = family.pickVariant(random);

                // A result rejected by the filter still pays; with the upgrade part of its matter value is recovered.
                if (!filter.isEmpty() && !filter.contains(family.key())) {
                    matter.payAttempt();
                    filteredOre = true;
                    if (upgrade) {
                        OptionalInt base = MatterValues.baseUnits(new ItemStack(variant));
                        // Items without a known matter value recover as if worth 5 base units.
                        matter.addCapped(MatterValues.filterRecoveryUnits(base.orElse(5)));
                    }
                    executed++;
                    continue;
                }

                ItemStack result = new ItemStack(variant);
                int slot = output.slotFor(result);
                // Missed attempts still count toward executed, so a full output keeps consuming
                // the attempt budget.
                if (slot < 0) {
                    // No room in the output: the attempt counts but costs no matter.
                    missed = true;
                    executed++;
                    continue;
                }

                matter.payAttempt();
                output.insert(slot, result);
                producedOre = true;
                executed++;
            }
        } finally {
            output.endBatch();
        }
        return new Result(executed, missed, producedOre, filteredOre, ranOut);
    }
}
