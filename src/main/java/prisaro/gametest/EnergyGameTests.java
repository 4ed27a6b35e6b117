/*
 * Game tests that measure how much energy the crusher, the electric furnace and the Miner spend
 * for the work they do, and what fills their buffers. Most tests fill a machine's buffer and drive
 * it by hand, with cycle for block machines or minerCycle for the Miner. They then compare spent,
 * the drop in stored FE plus any debt taken on, against a fixed cost per operation, dividing by
 * whole results plus the change in fractional progress. Other tests check that AE2 energy cells
 * reach machines directly or through quartz fiber but not through a plain ME cable, that config
 * drafts and level tables are validated, and that progress and the energy fraction survive a save
 * and load. Tests that change DfmConfig put it back in a finally block, so later tests see the
 * defaults.
 */
package prisaro.gametest;

import prisaro.DfmConfig;
import prisaro.compat.Ae2Compat;
import prisaro.compat.ae2.Ae2TestParts;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.furnace.ElectricFurnaceEnergy;
import prisaro.furnace.ElectricFurnaceMode;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.math.DynamicEnergyBuffer;
import prisaro.machine.math.RateScale;
import prisaro.miner.MatterValues;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerPorts;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.network.ConfigOverridesPayload;
import prisaro.recipe.AlloyingRecipe;
import prisaro.registry.DfmItems;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The energy economics of the machines: what an operation costs and what the user pays. The machines
 * follow the same law, {@code FE per operation = fixed}, {@code FE/t = operations per tick x fixed}.
 */
public final class EnergyGameTests {
    /** The position handed to the server tick of the machine under test. */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);
    /** More energy than any of these tests spends. */
    private static final long PLENTY = 1_000_000_000_000L;

    private EnergyGameTests() {
    }

    /**
     * Looks the creative energy cell up by its "ae2" registry id and places it at a test-relative
     * position. Returns false when that block is not registered; callers take that to mean AE2 is
     * absent and pass the test without checking anything.
     */
    private static boolean placeAe2Cell(GameTestHelper helper, BlockPos pos) {
        var cell = BuiltInRegistries.BLOCK.getOptional(
                Identifier.fromNamespaceAndPath("ae2", "creative_energy_cell"));
        cell.ifPresent(block -> helper.setBlock(pos, block));
        return cell.isPresent();
    }

    /**
     * Passes once the crusher, emptied to 0 FE, holds any energy within 100 ticks of two creative
     * cells touching it. Because of the short-circuit ||, the second cell is placed only if the
     * first one was; with AE2 missing, the test succeeds at once.
     */
    @GameTest(template = "empty_small", timeoutTicks = 100)
    public static void machinesDrawEnergyFromAe2(GameTestHelper helper) {
        var crusher = CrusherGameTests.place(helper);
        // The buffer starts at zero, so any stored energy seen later can only have come from the
        // cells.
        crusher.energyBuffer().setStored(0);

        // Two AE2 creative energy cells, above and beside the crusher; without AE2 there is nothing to test.
        if (!placeAe2Cell(helper, new BlockPos(2, 2, 2)) || !placeAe2Cell(helper, new BlockPos(1, 1, 2))) {
            helper.succeed();
            return;
        }

        helper.succeedWhen(() -> helper.assertTrue(
                crusher.energyBuffer().stored() > 0, "crusher filled from AE2"));
    }

    /**
     * The skip is decided by Ae2Compat.loaded() rather than by the placement result. Each cell
     * sits two blocks from the crusher, at x = 4 and x = 0, and reaches it only through a cable at
     * x = 3 or x = 1, so no cell touches the crusher directly.
     */
    @GameTest(template = "empty_small", timeoutTicks = 100)
    public static void ae2CablesDoNotPowerMachines(GameTestHelper helper) {
        var crusher = CrusherGameTests.place(helper);
        crusher.energyBuffer().setStored(0);
        if (!Ae2Compat.loaded()) {
            helper.succeed();
            return;
        }

        // An energy cell behind an ME cable on one side of the crusher.
        placeAe2Cell(helper, new BlockPos(4, 1, 2));
        // Ae2TestParts works in world coordinates, hence absolutePos, while placeAe2Cell takes
        // test-relative positions.
        Ae2TestParts.cable(helper.getLevel(), helper.absolutePos(new BlockPos(3, 1, 2)));
        // The same on the other side.
        placeAe2Cell(helper, new BlockPos(0, 1, 2));
        Ae2TestParts.cable(helper.getLevel(), helper.absolutePos(new BlockPos(1, 1, 2)));

        // A fixed 40-tick wait is used instead of succeedWhen, because the claim is that nothing
        // arrives, which only a delay can show. The buffer must still be exactly 0.
        helper.runAfterDelay(40, () -> {
            helper.assertTrue(crusher.energyBuffer().stored() == 0,
                    "ME cable must not power the crusher");
            helper.succeed();
        });
    }

    /**
     * One cell at x = 0 feeds a cable at x = 1 whose fiber faces EAST, toward the crusher's side.
     * The test passes as soon as any FE is stored.
     */
    @GameTest(template = "empty_small", timeoutTicks = 100)
    public static void ae2QuartzFiberPowersMachines(GameTestHelper helper) {
        var crusher = CrusherGameTests.place(helper);
        crusher.energyBuffer().setStored(0);
        if (!Ae2Compat.loaded()) {
            helper.succeed();
            return;
        }

        // An energy cell behind a cable whose quartz fiber faces the crusher.
        placeAe2Cell(helper, new BlockPos(0, 1, 2));
        Ae2TestParts.cableWithFiber(helper.getLevel(), helper.absolutePos(new BlockPos(1, 1, 2)), Direction.EAST);

        helper.succeedWhen(() -> helper.assertTrue(
                crusher.energyBuffer().stored() > 0, "crusher filled through the quartz fiber"));
    }

    @GameTest(template = "empty_large", timeoutTicks = 100)
    public static void minerDrawsEnergyFromAe2(GameTestHelper helper) {
        // Rate 1 is set and the buffer's target is set to ten times the power limit before the
        // cell is placed.
        var c = MinerGameTests.build(helper);
        c.setRate(1);
        c.energyBuffer().setTarget(c.powerLimit() * 10);

        // portPos yields a world position, which is why origin is subtracted below to turn it back
        // into the test-relative position placeAe2Cell expects. west() steps one block outside the
        // west-center port, so the cell touches that port.
        var port = MinerGameTests.portPos(c, MinerPorts.Face.WEST_CENTER).west();
        var origin = helper.absolutePos(BlockPos.ZERO);
        if (!placeAe2Cell(helper, port.subtract(origin))) {
            helper.succeed();
            return;
        }

        helper.succeedWhen(() -> helper.assertTrue(
                c.energyBuffer().stored() > 0, "Miner filled from AE2"));
    }

    // =====================================================================================
    // The same law at every Rate: the operation, not the rate, is what a tick buys.
    // =====================================================================================

    /** What was spent since the buffer was {@code storedBefore} with {@code debtBefore} owed. */
    private static double spent(DynamicEnergyBuffer buffer, long storedBefore, double debtBefore) {
        // Stored energy that left plus debt that was taken on.
        return (storedBefore - buffer.stored()) + (buffer.debt() - debtBefore);
    }

    /**
     * Runs one machine tick by hand: it calls the shared serverTick with the entity's own block
     * state at the world position of MACHINE. Each call is therefore exactly one measured tick.
     * The tests call it inside runAfterDelay, after the machine has been placed.
     */
    private static void cycle(GameTestHelper helper, AbstractMachineBlockEntity be) {
        AbstractMachineBlockEntity.serverTick(
                helper.getLevel(), helper.absolutePos(MACHINE), be.getBlockState(), be);
    }

    /**
     * The tolerance is the larger of 1 FE and a millionth of the expected value. Expecting 200 000
     * allows ±1 FE; expecting 1 536 000 allows ±1.536 FE.
     */
    private static boolean near(double expected, double actual) {
        return Math.abs(expected - actual) <= Math.max(1.0, Math.abs(expected) * 1.0e-6);
    }

    /**
     * Installs ten-entry crusher speed and power tables and checks that every Rate reads them
     * back. It also checks that the efficiency upgrade halves the configured Rate-10 power, and
     * that one Rate-10 tick spends 200 000 FE and consumes 32 ingots. Under this table that is 200
     * 000 / 32 = 6 250 FE per operation. A three-entry Miner table is set at the same time and
     * must be ignored.
     */
    @GameTest(template = "empty_small")
    public static void levelTablesReplaceTheDefaultCurves(GameTestHelper helper) {
        var crusher = CrusherGameTests.place(helper);
        // Deferred by one tick, like the other machine tests, before the crusher is read or
        // ticked.
        helper.runAfterDelay(1, () -> {
            // A non-linear, non-default speed and power table (Rate 10 = 32 operations per tick,
            // 200 000 FE per tick).
            java.util.List<Double> speed =
                    java.util.List.of(0.01, 0.02, 0.05, 0.1, 0.5, 1.0, 2.0, 8.0, 16.0, 32.0);
            java.util.List<Long> power =
                    java.util.List.of(500L, 900L, 2_000L, 3_000L, 10_000L, 15_000L, 25_000L, 80_000L, 120_000L, 200_000L);
            try {
                DfmConfig.CRUSHER_SPEED_BY_LEVEL.set(speed);
                DfmConfig.CRUSHER_POWER_BY_LEVEL.set(power);
                // Partial and therefore invalid: the Miner keeps its defaults.
                DfmConfig.MINER_POWER_BY_LEVEL.set(java.util.List.of(1L, 2L, 3L));
                // Each table-derived value below (operationsPerTick, effectivePowerLimit, the
                // Miner curve) is read only after this call, so the new lists are the ones
                // measured.
                DfmConfig.invalidateCaches();
                // Rates are 1-based and the lists 0-based, hence get(level - 1): Rate 1 must read
                // 0.01 operations and 500 FE/t, and Rate 10 must read 32.0 and 200 000.
                for (int level = 1; level <= RateScale.MAX_LEVEL; level++) {
                    crusher.setRate(level);
                    helper.assertTrue(
                            MechanicalCrusherBlockEntity.operationsPerTick(level) == speed.get(level - 1),
                            "speed of level " + level);
                    helper.assertTrue(
                            crusher.effectivePowerLimit() == power.get(level - 1),
                            "FE/t of level " + level + " = " + power.get(level - 1)
                                    + ", got " + crusher.effectivePowerLimit());
                }
                // The crusher is still at Rate 10 from the last loop pass, so the upgraded limit
                // must be 200 000 / 2 = 100 000.
                crusher.upgradeSlot().setStackInSlot(0,
                        new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()));
                helper.assertTrue(crusher.effectivePowerLimit() == 100_000L,
                        "the upgrade halves a configured level too");
                // The upgrade is removed again so that the measured tick below is billed at the
                // full table value.
                crusher.upgradeSlot().setStackInSlot(0, ItemStack.EMPTY);
                // One tick at Rate 10 costs its configured FE/t: the same law, the configured numbers.
                crusher.setRate(10);
                // PLENTY means energy never limits the 32 operations, and 64 ingots mean input
                // never does. That leaves 64 - 32 = 32 ingots after the tick.
                crusher.energyBuffer().setStored(PLENTY);
                crusher.input().insert(new ItemStack(Items.IRON_INGOT), 64, false);
                var storedBefore = crusher.energyBuffer().stored();
                var debtBefore = crusher.energyBuffer().debt();
                cycle(helper, crusher);
                helper.assertTrue(near(200_000.0, spent(crusher.energyBuffer(), storedBefore, debtBefore)),
                        "one tick at level 10 costs its FE/t");
                // 32 operations per tick: 32 ingots consumed, not 1.
                helper.assertTrue(crusher.input().firstCount() == 32,
                        "32 operations per tick, left " + crusher.input().firstCount());
                // The partial Miner table is ignored: its default curve stays.
                var minerCurve = MinerControllerBlockEntity.curve();
                // 1 536 000 is the default Rate-10 Miner power, the same value
                // minerChargesTheSameFePerAttemptAtEveryFluxRate expects, so an unchanged curve
                // shows the three-entry table was rejected.
                helper.assertTrue(near(1_536_000.0, minerCurve.levelPower(10)),
                        "partial Miner table ignored, got " + minerCurve.levelPower(10));
            } finally {
                // Runs even when an assertion throws. All three keys go back to empty lists and
                // the caches are rebuilt, so other tests see the default curves; the check after
                // the block confirms Rate 10 is back to 64 operations per tick.
                DfmConfig.CRUSHER_SPEED_BY_LEVEL.set(java.util.List.of());
                DfmConfig.CRUSHER_POWER_BY_LEVEL.set(java.util.List.of());
                DfmConfig.MINER_POWER_BY_LEVEL.set(java.util.List.of());
                DfmConfig.invalidateCaches();
            }
            helper.assertTrue(MechanicalCrusherBlockEntity.operationsPerTick(10) == 64.0, "defaults restored");
            helper.succeed();
        });
    }

    /**
     * Exercises the config editor path. checkedValue turns a draft string into a typed value or
     * throws IllegalArgumentException. An override is set and read back through the network
     * payload. A remote snapshot must leave sparse overrides alone, and saving a key that has an
     * override must throw IllegalStateException.
     */
    @GameTest(template = "empty_small")
    public static void configurationEditorValidatesDraftTypesAndKeepsScriptOwnership(GameTestHelper helper) {
        // The current overrides are captured so that finally can reinstall them whatever the
        // assertions do.
        var before = DfmConfig.overrides();
        try {
            // "24000" for a whole-FE key comes back as a Long, and the decimal rate key comes back
            // as a Double. equals checks both the value and the boxed type.
            helper.assertTrue(DfmConfig.checkedValue("miner.energyPerAttempt", "24000")
                    .equals(24_000L), "typed whole FE");
            helper.assertTrue(DfmConfig.checkedValue("miner.minimumProductionRate", "0.0125")
                    .equals(0.0125), "decimal speed");
            // Each draft must throw: a fraction for a whole-FE key, NaN, 9223372036854775808 (one
            // past Long.MAX_VALUE), and zero.
            for (String invalid : java.util.List.of("24.5", "NaN", "9223372036854775808", "0")) {
                boolean rejected = false;
                try {
                    DfmConfig.checkedValue("miner.energyPerAttempt", invalid);
                } catch (IllegalArgumentException expected) {
                    rejected = true;
                }
                helper.assertTrue(rejected, "invalid FE draft rejected: " + invalid);
            }
            // Partial and therefore invalid: changing one row at a time is not an accepted state.
            boolean partial = false;
            try {
                // Two rows for a per-level key are rejected, consistent with the three-row Miner
                // table being ignored at runtime in levelTablesReplaceTheDefaultCurves.
                DfmConfig.checkedValue("miner.powerByLevel", java.util.List.of("100", "200"));
            } catch (IllegalArgumentException expected) {
                partial = true;
            }
            helper.assertTrue(partial, "partial level lists remain invalid in the editor");
            // Makes 27 000 the only override, then parses the payload's JSON and expects that
            // key's effective value to appear there as a long.
            DfmConfig.setOverrides(Map.of("miner.energyPerAttempt", 27_000L));
            var payload = ConfigOverridesPayload.current();
            var root = com.google.gson.JsonParser.parseString(payload.json()).getAsJsonObject();
            helper.assertTrue(root.get("miner.energyPerAttempt").getAsLong() == 27_000L,
                    "snapshot contains effective values");
            // A remote snapshot of the effective values leaves the sparse overrides as they are.
            DfmConfig.acceptRemoteValues(DfmConfig.effectiveValues(), Set.of("miner.energyPerAttempt"));
            helper.assertTrue(DfmConfig.overrides().size() == 1,
                    "server does not replace sparse overrides with its own snapshot");
            boolean locked = false;
            // The 27 000 override is still in place, so saving the same key must be refused with
            // IllegalStateException.
            try {
                DfmConfig.saveValues(Map.of("miner.energyPerAttempt", 24_000L));
            } catch (IllegalStateException expected) {
                locked = true;
            }
            helper.assertTrue(locked, "script ownership rechecked when saving");
        } finally {
            // The captured overrides replace whatever the test left, including the single override
            // set above.
            DfmConfig.setOverrides(before);
        }
        helper.succeed();
    }

    /**
     * With no overrides, saving the string draft "24001" must store it as the Long 24 001 in the
     * file values. DfmConfig.energy must read it at once, and no override may appear.
     */
    @GameTest(template = "empty_small")
    public static void configurationSavePersistsFileValuesWithoutChangingOverrides(GameTestHelper helper) {
        var before = DfmConfig.fileValues();
        var scripted = DfmConfig.overrides();
        try {
            // Overrides are cleared first; with an override on this key, saveValues throws, as the
            // previous test shows.
            DfmConfig.setOverrides(Map.of());
            DfmConfig.saveValues(Map.of("miner.energyPerAttempt", "24001"));
            helper.assertTrue(DfmConfig.fileValues().get("miner.energyPerAttempt").equals(24_001L),
                    "file value saved");
            helper.assertTrue(DfmConfig.energy(DfmConfig.MINER_ENERGY_PER_ATTEMPT) == 24_001L,
                    "runtime follows saved value");
            helper.assertTrue(DfmConfig.overrides().isEmpty(), "file save creates no script override");
        } finally {
            // The earlier file value is written back through saveValues before the captured
            // overrides are reinstalled.
            DfmConfig.saveValues(Map.of("miner.energyPerAttempt",
                    before.get("miner.energyPerAttempt")));
            DfmConfig.setOverrides(scripted);
        }
        helper.succeed();
    }

    /**
     * For every Rate 1 to 10, with and without the efficiency upgrade, checks three things. The
     * FE/t limit must equal operations per tick times the operation energy; the first tick must
     * spend exactly that; and the total spend divided by the work done must be within 0.1% of the
     * operation energy.
     */
    @GameTest(template = "empty_small", timeoutTicks = 200)
    public static void crusherChargesTheSameFePerOperationAtEveryRate(GameTestHelper helper) {
        var be = CrusherGameTests.place(helper);
        // The product of crushing iron ingots.
        var iron = new ItemStack(DfmItems.DUSTS.get("iron").get());
        helper.runAfterDelay(1, () -> {
            for (boolean upgrade : new boolean[]{false, true}) {
                be.upgradeSlot().setStackInSlot(0, upgrade ? new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()) : ItemStack.EMPTY);
                // 2 400 FE per operation, or 1 200 with the upgrade. At the default Rate 10 of 64
                // operations a tick, the limit is RateScale.powerLimit(64 × 2 400 = 153 600).
                double operation = upgrade ? 1200.0 : 2400.0;
                for (int level = 1; level <= RateScale.MAX_LEVEL; level++) {
                    be.setRate(level);
                    double ops = MechanicalCrusherBlockEntity.operationsPerTick(level);
                    // The FE/t limit is exactly the operations of a tick times the operation's energy.
                    helper.assertTrue(be.effectivePowerLimit() == RateScale.powerLimit(ops * operation),
                            "Rate " + level + " FE/t = ops x " + operation + ", got " + be.effectivePowerLimit());

                    // The buffer is refilled and the baselines are taken again for each level, so
                    // an earlier level's spend and progress are not counted.
                    be.energyBuffer().setStored(PLENTY);
                    var storedBefore = be.energyBuffer().stored();
                    var debtBefore = be.energyBuffer().debt();
                    var progressBefore = be.workProgress();
                    // Enough whole ticks for at least two operations, at most 600.
                    int ticks = (int) Math.min(600, Math.max(1, Math.ceil(2.0 / ops)));
                    long done = 0;
                    for (int i = 0; i < ticks; i++) {
                        // Each tick starts with an empty output and 64 fresh ingots, so neither a
                        // full output nor an empty input stalls the work. The ingots consumed that
                        // tick are added to done.
                        be.output().clear();
                        be.input().clear();
                        be.input().insert(new ItemStack(Items.IRON_INGOT), 64, false);
                        double spentBefore = spent(be.energyBuffer(), storedBefore, debtBefore);
                        cycle(helper, be);
                        done += 64 - be.input().firstCount();
                        // Only the first tick is priced on its own: the spend taken just before
                        // and just after it must match ops × operation.
                        if (i == 0) {
                            double tick = spent(be.energyBuffer(), storedBefore, debtBefore) - spentBefore;
                            helper.assertTrue(near(ops * operation, tick),
                                    "Rate " + level + " one tick costs " + (ops * operation) + ", got " + tick);
                        }
                    }

                    // The charge follows the work actually done, wherever it stopped.
                    double work = done + be.workProgress() - progressBefore;
                    double perOperation = spent(be.energyBuffer(), storedBefore, debtBefore) / work;
                    helper.assertTrue(done >= 1 && Math.abs(perOperation - operation) < operation * 0.001,
                            "Rate " + level + (upgrade ? " (upgrade)" : "") + ": " + perOperation
                                    + " FE per operation over " + done);
                    // The output is cleared every tick, so at most one tick's 64 ingots of iron
                    // dust can be in it.
                    helper.assertTrue(be.output().countOf(iron) <= 64, "products are not billed");
                }
            }
            helper.succeed();
        });
    }

    /**
     * 3 600 FE at 2 400 FE per operation buys 1.5 operations. One tick must give one dust plus 0.5
     * progress and leave under 1 FE available. Five more ticks on that empty buffer must make no
     * further dust and report "no_energy".
     */
    @GameTest(template = "empty_small")
    public static void crusherWithoutEnoughEnergyKeepsFractionalProgressAndNeverWorksForFree(GameTestHelper helper) {
        var be = CrusherGameTests.place(helper);
        var iron = new ItemStack(DfmItems.DUSTS.get("iron").get());
        helper.runAfterDelay(1, () -> {
            be.output().clear();
            be.input().clear();
            be.input().insert(new ItemStack(Items.IRON_INGOT), 64, false);
            // Debt is zeroed and stored is set so that the run starts with exactly 3 600 FE and
            // nothing owed.
            be.energyBuffer().setDebt(0);
            be.energyBuffer().setStored(3_600);
            double progressBefore = be.workProgress();

            // 3 600 FE buys one and a half operations.
            cycle(helper, be);
            long made = be.output().countOf(iron);
            // Whole products plus the change in progress: 1 dust and progress up 0.5 gives the
            // expected 1.5.
            double work = made + be.workProgress() - progressBefore;
            helper.assertTrue(near(1.5, work),
                    "1.5 operations of work for 3 600 FE, got " + work);
            helper.assertTrue(be.energyBuffer().available() < 1.0, "everything was spent on that work");

            // The next operation does not finish without the rest of its FE: no product from an empty
            // buffer.
            for (int i = 0; i < 5; i++) {
                cycle(helper, be);
            }
            helper.assertTrue(be.output().countOf(iron) == made, "no product without energy");
            helper.assertTrue("no_energy".equals(be.status()), "status no_energy, got " + be.status());
            helper.succeed();
        });
    }

    /**
     * 153 600 FE is 64 × 2 400, the energy of one default Rate-10 tick of 64 operations. The first
     * tick must make at least 63 dust. After a refill, four more ticks may bring the total to no
     * more than 64, and the stored energy must end at 0.
     */
    @GameTest(template = "empty_small")
    public static void crusherAcceleratedCyclesPayEachOneAndNeverDuplicate(GameTestHelper helper) {
        var be = CrusherGameTests.place(helper);
        var iron = new ItemStack(DfmItems.DUSTS.get("iron").get());
        helper.runAfterDelay(1, () -> {
            be.output().clear();
            be.input().clear();
            be.input().insert(new ItemStack(Items.IRON_INGOT), 64, false);
            be.energyBuffer().setDebt(0);
            // The energy of one full cycle of 64 operations.
            be.energyBuffer().setStored(153_600L);
            cycle(helper, be);
            long made = be.output().countOf(iron);

            // Refilled, the input gets no further operations: the energy has been spent.
            be.output().clear();
            be.input().insert(new ItemStack(Items.IRON_INGOT), 64, false);
            for (int i = 0; i < 4; i++) {
                cycle(helper, be);
            }
            long more = be.output().countOf(iron);

            helper.assertTrue(made + more <= 64 && made >= 63,
                    "the energy of one cycle crushes one cycle: " + made + " + " + more);
            helper.assertTrue(be.energyBuffer().stored() == 0, "and all of it is spent");
            helper.succeed();
        });
    }

    @GameTest(template = "empty_small")
    public static void crusherProgressAndFractionSurviveSaveAndLoad(GameTestHelper helper) {
        var be = CrusherGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            // At Rate 1 the ticks leave an operation part-done that has already been paid for; the
            // progress and the energy fraction must both survive a save.
            be.setRate(1);
            be.output().clear();
            be.input().clear();
            be.input().insert(new ItemStack(Items.IRON_INGOT), 8, false);
            be.energyBuffer().setStored(PLENTY);
            for (int i = 0; i < 70; i++) {
                cycle(helper, be);
            }
            var registries = helper.getLevel().registryAccess();
            double progress = be.workProgress();
            long stored = be.energyBuffer().stored();
            double debt = be.energyBuffer().debt();
            // After saving, the buffer, debt and input are wiped, so every value checked after
            // loading can only have come from the tag.
            var tag = be.saveWithoutMetadata(registries);
            be.energyBuffer().setStored(0);
            be.energyBuffer().setDebt(0);
            be.input().clear();
            TestSupport.load(be, tag, registries);
            // Progress must be positive, so that there is something to lose, and must come back
            // within 1e-12. Stored FE must come back exactly, and debt within 1e-12.
            helper.assertTrue(progress > 0.0 && Math.abs(be.workProgress() - progress) < 1.0e-12,
                    "progress kept: " + be.workProgress());
            helper.assertTrue(be.energyBuffer().stored() == stored
                    && Math.abs(be.energyBuffer().debt() - debt) < 1.0e-12, "FE and its fraction kept");
            helper.assertTrue(be.input().firstCount() == 8, "input kept");
            helper.succeed();
        });
    }

    /**
     * In NORMAL mode, at Rates 1, 5 and 8, feeds sand to 1 up to LANES lanes. One tick must cost
     * lanes × per-lane operations × 2 000 FE, so idle lanes cost nothing. It then checks the
     * Rate-1 and Rate-10 power limits.
     */
    @GameTest(template = "empty_small", timeoutTicks = 200)
    public static void furnaceLanesChargeOnlyTheLanesThatWork(GameTestHelper helper) {
        var be = ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            be.setMode(ElectricFurnaceMode.NORMAL);
            for (int level : new int[]{1, 5, 8}) {
                be.setRate(level);
                // Per-lane operations per tick for a 200-tick smelt at this level, computed by
                // RateScale with the furnace's Rate-10 per-lane value.
                double lane = RateScale.electricFurnaceOperationsPerTick(level, 200, ElectricFurnaceBlockEntity.RATE_TEN_OPERATIONS_PER_LANE);
                for (int lanes = 1; lanes <= ElectricFurnaceBlockEntity.LANES; lanes++) {
                    // Every lane is cleared and then only the first lanes are filled. For example,
                    // 2 busy lanes at 0.5 operations each should cost 2 × 0.5 × 2 000 = 2 000 FE.
                    for (int i = 0; i < ElectricFurnaceBlockEntity.LANES; i++) {
                        be.input(i).clear();
                        be.output(i).clear();
                    }
                    for (int i = 0; i < lanes; i++) {
                        be.input(i).insert(new ItemStack(Items.SAND), 64, false);
                    }
                    be.energyBuffer().setStored(PLENTY);
                    var storedBefore = be.energyBuffer().stored();
                    var debtBefore = be.energyBuffer().debt();
                    cycle(helper, be);
                    // The active lanes' operations for one tick, at 2 000 FE each; idle lanes charge nothing.
                    double tick = spent(be.energyBuffer(), storedBefore, debtBefore);
                    double expected = lanes * lane * 2000.0;
                    helper.assertTrue(near(expected, tick),
                            "Rate " + level + ", " + lanes + " lane(s): " + expected + " FE/t, got " + tick);
                }
            }
            be.setRate(1);
            // Rate 1 must limit at 1.5 × 20 = 30 FE/t, and Rate 10 at 3 × 64 × 2 000 = 384 000
            // FE/t.
            helper.assertTrue(be.effectivePowerLimit() == (long) (1.5 * 20),
                    "Rate 1 furnace profile: 30 FE/t, got " + be.effectivePowerLimit());
            be.setRate(10);
            helper.assertTrue(be.effectivePowerLimit() == 3L * 64 * 2_000L,
                    "Rate 10 furnace profile (3 x 64 per tick): 384 000 FE/t, got " + be.effectivePowerLimit());
            helper.succeed();
        });
    }

    /**
     * The FE per smelted item must be the same at Rates 1, 4, 7 and 10, for sand and for raw iron:
     * 2 000 FE, or 1 000 with the upgrade. Only lane 0 is fed and measured.
     */
    @GameTest(template = "empty_small", timeoutTicks = 200)
    public static void furnaceItemCostIsTheSameForEveryDurationAndHalvedByTheUpgrade(GameTestHelper helper) {
        var be = ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            be.setMode(ElectricFurnaceMode.NORMAL);
            // The cost per item is the same at every Rate; without the upgrade raw iron counts as two
            // units of work.
            for (boolean upgrade : new boolean[]{false, true}) {
                be.upgradeSlot().setStackInSlot(0, upgrade ? new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()) : ItemStack.EMPTY);
                // 6 000 / 3 = 2 000 FE per item without the upgrade, and 3 000 / 3 = 1 000 with
                // it.
                double cost = (upgrade ? 3000 : 6000) / 3.0;
                for (var item : java.util.List.of(new ItemStack(Items.SAND), new ItemStack(Items.RAW_IRON))) {
                    for (int level : new int[]{1, 4, 7, 10}) {
                        be.setRate(level);
                        be.setMode(ElectricFurnaceMode.ALL);
                        be.setMode(ElectricFurnaceMode.NORMAL);
                        for (int i = 0; i < ElectricFurnaceBlockEntity.LANES; i++) {
                            be.input(i).clear();
                            be.output(i).clear();
                        }
                        be.energyBuffer().setStored(PLENTY);
                        var storedBefore = be.energyBuffer().stored();
                        var debtBefore = be.energyBuffer().debt();
                        // Only lane 0 is fed, so only its progress enters the work.
                        double progressBefore = be.laneWorkProgress(0);
                        long items = 0;
                        // Whole ticks; the measured work is the finished items plus the progress in hand.
                        int ticks = level == 1 ? 450 : level == 4 ? 30 : 3;
                        for (int tick = 0; tick < ticks; tick++) {
                            be.output(0).clear();
                            be.input(0).clear();
                            be.input(0).insert(item, 64, false);
                            cycle(helper, be);
                            items += 64 - be.input(0).firstCount();
                        }
                        // 2 for raw iron without the upgrade, otherwise 1. The change in lane
                        // progress is scaled by it before being added to whole items; for example,
                        // a 0.25 change on raw iron adds 0.5 to the work.
                        int unitItems = item.is(Items.RAW_IRON) && !upgrade ? 2 : 1;
                        double work = items + (be.laneWorkProgress(0) - progressBefore) * unitItems;
                        double perItem = spent(be.energyBuffer(), storedBefore, debtBefore) / work;
                        helper.assertTrue(items > 0 && Math.abs(perItem - cost) < cost * 0.001,
                                item + " at Rate " + level + (upgrade ? " (upgrade)" : "") + ": " + perItem
                                        + " FE per item, expected " + cost);
                    }
                }
            }
            helper.succeed();
        });
    }

    @GameTest(template = "empty_small", timeoutTicks = 200)
    public static void alloyChargesPerExecutionByItsUnitsOfWork(GameTestHelper helper) {
        var be = ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            helper.assertTrue(be.setMode(ElectricFurnaceMode.ALLOY), "ALLOY mode");
            // No setRate comes before this check, so it reads the furnace at the Rate it was
            // placed with: 1.5 × 64 × 2 000 = 192 000 FE/t. At Rate 1 the limit is 0.75 × 20 = 15
            // FE/t.
            helper.assertTrue(be.effectivePowerLimit() == (long) (1.5 * 64 * 2_000L),
                    "Rate 10 alloy profile (64 per tick): 192 000 FE/t, got " + be.effectivePowerLimit());
            be.setRate(1);
            helper.assertTrue(be.effectivePowerLimit() == (long) (0.75 * 20),
                    "Rate 1 alloy profile: 15 FE/t, got " + be.effectivePowerLimit());

            // One unit or two: the charge follows the units, not the duration, and the upgrade halves it.
            var oneIngot = new AlloyingRecipe(java.util.List.of(
                    new net.neoforged.neoforge.common.crafting.SizedIngredient(
                            net.minecraft.world.item.crafting.Ingredient.of(Items.IRON_INGOT), 1)),
                    new ItemStack(Items.IRON_BLOCK), java.util.Optional.empty(), 200, 0.0F);
            var twoUnits = new AlloyingRecipe(java.util.List.of(
                    new net.neoforged.neoforge.common.crafting.SizedIngredient(
                            net.minecraft.world.item.crafting.Ingredient.of(Items.IRON_INGOT), 2),
                    new net.neoforged.neoforge.common.crafting.SizedIngredient(
                            net.minecraft.world.item.crafting.Ingredient.of(Items.COAL), 1)),
                    new ItemStack(Items.IRON_BLOCK), java.util.Optional.empty(), 50, 0.0F);
            // One unit of work costs 3 000 FE, or 1 500 with the boolean set. The two-unit recipe
            // reports alloyWorkUnits 2 and costs 6 000 FE.
            helper.assertTrue(ElectricFurnaceEnergy.alloyExecutionEnergy(oneIngot, 10, false) == 3_000.0,
                    "standard execution 3 000 FE");
            helper.assertTrue(ElectricFurnaceEnergy.alloyExecutionEnergy(oneIngot, 10, true) == 1_500.0,
                    "upgrade: 1 500 FE");
            helper.assertTrue(ElectricFurnaceEnergy.alloyWorkUnits(twoUnits) == 2
                    && ElectricFurnaceEnergy.alloyExecutionEnergy(twoUnits, 10, false) == 6_000.0,
                    "two units of work: 6 000 FE, whatever the duration");

            for (boolean upgrade : new boolean[]{false, true}) {
                be.upgradeSlot().setStackInSlot(0, upgrade ? new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()) : ItemStack.EMPTY);
                // The steel inputs from refillSteel are billed as one unit: 3 000 FE per
                // execution, or 1 500 with the upgrade.
                double cost = upgrade ? 1500.0 : 3000.0;
                for (int level : new int[]{1, 3, 6, 9}) {
                    be.setRate(level);
                    be.energyBuffer().setStored(PLENTY);
                    var storedBefore = be.energyBuffer().stored();
                    var debtBefore = be.energyBuffer().debt();
                    double progressBefore = be.alloyWorkProgress();
                    long executions = 0;
                    // Whole ticks; the measured work is the finished executions plus the progress in hand.
                    int ticks = level == 1 ? 250 : level == 3 ? 60 : 3;
                    for (int tick = 0; tick < ticks; tick++) {
                        // Inputs are reset before every tick, and each iron dust taken from lane 0
                        // is counted as one execution.
                        refillSteel(be);
                        cycle(helper, be);
                        executions += 64 - be.input(0).firstCount();
                    }
                    double work = executions + be.alloyWorkProgress() - progressBefore;
                    double perExecution = spent(be.energyBuffer(), storedBefore, debtBefore) / work;
                    helper.assertTrue(executions > 0 && Math.abs(perExecution - cost) < cost * 0.001,
                            "steel at Rate " + level + (upgrade ? " (upgrade)" : "") + ": " + perExecution
                                    + " FE per execution");
                }
            }
            helper.succeed();
        });
    }

    /**
     * Clears the input and output of every lane, then puts 64 iron dust in lane 0, 64 coal dust in
     * lane 1 and 64 calcite grain in lane 2.
     */
    private static void refillSteel(ElectricFurnaceBlockEntity be) {
        for (int i = 0; i < ElectricFurnaceBlockEntity.LANES; i++) {
            be.input(i).clear();
            be.output(i).clear();
        }
        be.input(0).insert(new ItemStack(DfmItems.DUSTS.get("iron").get()), 64, false);
        be.input(1).insert(new ItemStack(DfmItems.DUSTS.get("coal").get()), 64, false);
        be.input(2).insert(new ItemStack(DfmItems.GRAIN_CALCITE.get()), 64, false);
    }

    /**
     * In the default ALL mode at Rate 4, slag aggregate alone must bill the alloy profile:
     * operations for a 100-tick duration × 3 000 FE. Sand in every lane must then bill the furnace
     * profile: 3 × operations for a 200-tick duration × 2 000 FE. Two rounds also check the switch
     * from furnace work back to alloy work.
     */
    @GameTest(template = "empty_small")
    public static void hybridModeChargesTheProfileOfTheWorkDone(GameTestHelper helper) {
        var be = ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            helper.assertTrue(be.mode() == ElectricFurnaceMode.ALL, "alloy + furnace");
            be.setRate(4);
            for (int round = 0; round < 2; round++) {
                for (int i = 0; i < ElectricFurnaceBlockEntity.LANES; i++) {
                    be.input(i).clear();
                    be.output(i).clear();
                }
                be.input(0).insert(new ItemStack(DfmItems.SLAG_AGGREGATE.get()), 64, false);
                be.energyBuffer().setStored(PLENTY);
                var storedBefore = be.energyBuffer().stored();
                var debtBefore = be.energyBuffer().debt();
                cycle(helper, be);
                double alloy = spent(be.energyBuffer(), storedBefore, debtBefore);
                double expectedAlloy = RateScale.electricFurnaceOperationsPerTick(
                        4, 100, ElectricFurnaceBlockEntity.RATE_TEN_OPERATIONS_PER_LANE) * 3000.0;
                helper.assertTrue(near(expectedAlloy, alloy), "alloy profile " + expectedAlloy + ", got " + alloy);
                // The slag is removed before the sand goes in, so the second tick has only
                // smelting work. The buffer is not refilled; the spend is measured from the
                // current stored energy and debt.
                be.input(0).clear();
                for (int i = 0; i < ElectricFurnaceBlockEntity.LANES; i++) {
                    be.input(i).insert(new ItemStack(Items.SAND), 64, false);
                }
                storedBefore = be.energyBuffer().stored();
                debtBefore = be.energyBuffer().debt();
                cycle(helper, be);
                double furnace = spent(be.energyBuffer(), storedBefore, debtBefore);
                double expectedFurnace = 3.0 * RateScale.electricFurnaceOperationsPerTick(4, 200, ElectricFurnaceBlockEntity.RATE_TEN_OPERATIONS_PER_LANE) * 2000.0;
                helper.assertTrue(near(expectedFurnace, furnace), "furnace profile " + expectedFurnace + ", got " + furnace);
            }
            helper.succeed();
        });
    }

    /**
     * Every output is filled with stone, so nothing can be placed: five ticks must spend exactly 0
     * FE, keep all 10 sand, and report "output_blocked". With the outputs cleared and no energy,
     * five more ticks must make no glass and report "no_energy".
     */
    @GameTest(template = "empty_small")
    public static void electricFurnaceBlockedOutputOrNoEnergySpendsNothing(GameTestHelper helper) {
        var be = ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            be.setMode(ElectricFurnaceMode.NORMAL);
            for (int i = 0; i < ElectricFurnaceBlockEntity.LANES; i++) {
                be.input(i).clear();
                be.output(i).clear();
                // 64 stone in every output leaves no room for glass in any lane.
                be.output(i).insert(new ItemStack(Items.STONE), 64, false);
            }
            be.input(0).insert(new ItemStack(Items.SAND), 10, false);
            be.energyBuffer().setStored(1_000_000);
            var storedBefore = be.energyBuffer().stored();
            var debtBefore = be.energyBuffer().debt();
            for (int i = 0; i < 5; i++) {
                cycle(helper, be);
            }
            helper.assertTrue(spent(be.energyBuffer(), storedBefore, debtBefore) == 0.0 && be.input(0).firstCount() == 10, "blocked output: nothing spent");
            helper.assertTrue("output_blocked".equals(be.status()), "status output_blocked, got " + be.status());

            for (int i = 0; i < ElectricFurnaceBlockEntity.LANES; i++) {
                be.output(i).clear();
            }
            // Both stored energy and debt are zeroed, so the furnace starts with no energy and
            // owes nothing.
            be.energyBuffer().setStored(0);
            be.energyBuffer().setDebt(0);
            for (int i = 0; i < 5; i++) {
                cycle(helper, be);
            }
            helper.assertTrue(be.output(0).isEmpty() && be.input(0).firstCount() == 10, "no energy: no glass");
            helper.assertTrue("no_energy".equals(be.status()), "status no_energy, got " + be.status());
            helper.succeed();
        });
    }

    @GameTest(template = "empty_small")
    public static void electricFurnaceProgressSurvivesSaveAndLoad(GameTestHelper helper) {
        var be = ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            be.setMode(ElectricFurnaceMode.NORMAL);
            // At Rate 1, 4 sand per lane and 30 ticks leave each lane part-way through an item.
            be.setRate(1);
            for (int i = 0; i < ElectricFurnaceBlockEntity.LANES; i++) {
                be.input(i).clear();
                be.output(i).clear();
                be.input(i).insert(new ItemStack(Items.SAND), 4, false);
            }
            be.energyBuffer().setStored(PLENTY);
            for (int i = 0; i < 30; i++) {
                cycle(helper, be);
            }
            var registries = helper.getLevel().registryAccess();
            double lane = be.laneWorkProgress(1);
            var tag = be.saveWithoutMetadata(registries);
            // Loading an empty tag first must reset lane 1 to 0 progress. A later value that
            // matches can then only come from the saved tag, not from memory.
            TestSupport.load(be, new net.minecraft.nbt.CompoundTag(), registries);
            helper.assertTrue(be.laneWorkProgress(1) == 0.0, "a save without progress starts from zero");
            TestSupport.load(be, tag, registries);
            helper.assertTrue(lane > 0.0 && Math.abs(be.laneWorkProgress(1) - lane) < 1.0e-12, "lane progress kept: " + be.laneWorkProgress(1));
            helper.succeed();
        });
    }

    // =====================================================================================
    // The Miner: the same law, counted per attempt.
    // =====================================================================================

    private static MinerControllerBlockEntity runningMiner(GameTestHelper helper) {
        // Builds a Miner, gives it a stabilized dimensional core, powers it through
        // MinerGameTests.powerUp, requests a run and adds the first resource family's key to its
        // filter. All Miner energy tests below start from this state.
        var c = MinerGameTests.build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        MinerGameTests.powerUp(c, 1);
        c.setRunRequested(true);
        var profile = ResourceProfiles.get(helper.getLevel());
        c.filter().add(profile.families().getFirst().key());
        return c;
    }

    /**
     * Runs one accelerated cycle and returns how many attempts it made, measured by the DM units
     * it used. For example, a drop of 64 × ROLL_COST_UNITS returns 64. The integer division drops
     * any part of an attempt.
     */
    private static long minerCycle(MinerControllerBlockEntity c) {
        // Empty the output between cycles: this test measures what the FE buys, not what the resources
        // fill.
        for (int i = 0; i < MinerControllerBlockEntity.OUTPUT_SLOTS; i++) {
            c.output().setStackInSlot(i, ItemStack.EMPTY);
        }
        // A fixed DM pool; what leaves it counts the attempts, at 20 DM each.
        c.setDmUnits(MatterValues.BUFFER_UNITS);
        c.acceleratedCycle();
        return (MatterValues.BUFFER_UNITS - c.dmUnits()) / MatterValues.ROLL_COST_UNITS;
    }

    /**
     * Checks each Flux Rate's power limit against a fixed table. The first cycle must cost
     * attempts per tick × 24 000 FE, and over the run the FE per attempt must be within 0.2 FE of
     * 24 000.
     */
    @GameTest(template = "empty_large", timeoutTicks = 200)
    public static void minerChargesTheSameFePerAttemptAtEveryFluxRate(GameTestHelper helper) {
        var c = runningMiner(helper);
        double energyPerAttempt = 24000.0;
        // 1 536 000 = 64 × 24 000 at Rate 10, and 300 / 24 000 = 0.0125 attempts per tick at Rate
        // 1.
        long[] expected = {300L, 775L, 2002L, 5171L, 13356L, 34501L, 89119L, 230202L, 594635L, 1536000L};
        helper.runAfterDelay(1, () -> {
            for (int level = 1; level <= RateScale.MAX_LEVEL; level++) {
                c.setRate(level);
                helper.assertTrue(c.powerLimit() == expected[level - 1],
                        "Flux Rate " + level + ": " + expected[level - 1] + " FE/t, got " + c.powerLimit());

                c.energyBuffer().setStored(PLENTY);
                var storedBefore = c.energyBuffer().stored();
                var debtBefore = c.energyBuffer().debt();
                var progressBefore = c.workProgress();
                double attemptsPerTick = MinerControllerBlockEntity.curve().levelRate(level);
                // At least two attempts of work, at most 400 cycles.
                int cycles = (int) Math.min(400, Math.max(1, Math.ceil(2.0 / attemptsPerTick)));
                long attempts = 0;
                for (int i = 0; i < cycles; i++) {
                    double spentBefore = spent(c.energyBuffer(), storedBefore, debtBefore);
                    attempts += minerCycle(c);
                    if (i == 0) {
                        double tick = spent(c.energyBuffer(), storedBefore, debtBefore) - spentBefore;
                        helper.assertTrue(near(attemptsPerTick * energyPerAttempt, tick),
                                "Flux Rate " + level + " one cycle costs " + (attemptsPerTick * energyPerAttempt) + ", got " + tick);
                    }
                }

                double work = attempts + c.workProgress() - progressBefore;
                double perAttempt = spent(c.energyBuffer(), storedBefore, debtBefore) / work;
                // An absolute 0.2 FE bound, tighter than near at these sizes, on the spend divided
                // by whole attempts plus the change in progress.
                helper.assertTrue(attempts > 0 && Math.abs(perAttempt - energyPerAttempt) < 0.2,
                        "Flux Rate " + level + ": " + perAttempt + " FE per attempt");
            }
            helper.succeed();
        });
    }

    @GameTest(template = "empty_large")
    public static void minerAttemptsOnlyWhatTheEnergyPaysForEvenWhenAccelerated(GameTestHelper helper) {
        var c = runningMiner(helper);
        helper.runAfterDelay(1, () -> {
            c.setRate(10);
            c.energyBuffer().setDebt(0);
            // 1 536 000 FE pays for 64 attempts at 24 000 FE each, with no debt.
            c.energyBuffer().setStored(1_536_000L);
            var progressBefore = c.workProgress();
            long attempts = 0;
            // Six cycles are run although the energy covers only 64 attempts. The total work must
            // still be exactly 64, with at most 64 whole attempts, and less than 1 FE must remain
            // available.
            for (int i = 0; i < 6; i++) {
                attempts += minerCycle(c);
            }
            double work = attempts + c.workProgress() - progressBefore;
            helper.assertTrue(Math.abs(work - 64.0) < 1.0e-6 && attempts <= 64,
                    "64 attempts of work, got " + work + " (" + attempts + " whole)");
            helper.assertTrue(c.energyBuffer().available() < 1.0, "the energy is all spent");

            // The rest buys exactly the fraction of an attempt it pays for: no more, and never nothing.
            c.energyBuffer().setStored(12_000L);
            var progressMid = c.workProgress();
            long more = minerCycle(c);
            double gained = more + c.workProgress() - progressMid;
            helper.assertTrue(Math.abs(gained - 0.5) < 1.0e-6,
                    "12 000 FE = half an attempt, got " + gained);
            helper.succeed();
        });
    }

    @GameTest(template = "empty_large")
    public static void minerFilteredAttemptsStillCostTheirEnergy(GameTestHelper helper) {
        var c = runningMiner(helper);
        helper.runAfterDelay(1, () -> {
            // With the first family filtered, every attempt is still billed, kept or not.
            var profile = ResourceProfiles.get(helper.getLevel());
            // This is the same family key that runningMiner already added.
            c.filter().add(profile.families().getFirst().key());
            // At Rate 10 with PLENTY, one cycle must make 64 attempts. The spend must equal the
            // work done × 24 000 FE, whether a result is kept or filtered.
            c.setRate(10);
            c.energyBuffer().setStored(PLENTY);
            var storedBefore = c.energyBuffer().stored();
            var debtBefore = c.energyBuffer().debt();
            var progressBefore = c.workProgress();
            long attempts = minerCycle(c);
            double work = attempts + c.workProgress() - progressBefore;
            helper.assertTrue(near(work * 24000.0,
                            spent(c.energyBuffer(), storedBefore, debtBefore)),
                    "every attempt is billed, kept or filtered");
            helper.assertTrue(attempts == 64, "a Rate-10 cycle makes 64 attempts, got " + attempts);
            helper.succeed();
        });
    }

    @GameTest(template = "empty_large")
    public static void minerProgressAndFractionSurviveSaveAndLoad(GameTestHelper helper) {
        var c = runningMiner(helper);
        helper.runAfterDelay(1, () -> {
            // Thirty Rate-1 cycles with ample energy leave partial progress. The save-and-load
            // checks then mirror the crusher test.
            c.setRate(1);
            c.energyBuffer().setStored(PLENTY);
            for (int i = 0; i < 30; i++) {
                minerCycle(c);
            }
            var registries = helper.getLevel().registryAccess();
            double progress = c.workProgress();
            long stored = c.energyBuffer().stored();
            double debt = c.energyBuffer().debt();
            // After saving, stored energy and debt are wiped, so the values after loading come
            // only from the tag.
            var tag = c.saveWithoutMetadata(registries);
            c.energyBuffer().setStored(0);
            c.energyBuffer().setDebt(0);
            TestSupport.load(c, tag, registries);
            helper.assertTrue(progress > 0.0 && Math.abs(c.workProgress() - progress) < 1.0e-12,
                    "progress kept: " + c.workProgress());
            helper.assertTrue(c.energyBuffer().stored() == stored
                    && Math.abs(c.energyBuffer().debt() - debt) < 1.0e-12, "FE and its fraction kept");
            helper.succeed();
        });
    }
}
