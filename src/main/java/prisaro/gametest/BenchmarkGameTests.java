/*
 * Runs opt-in micro-benchmarks inside a single game test and logs timing, allocation and work
 * figures through the mod logger. The helper bench runs a warm-up body, then times the measured
 * body and reads the per-thread allocation counter around it. Afterwards it calls a text supplier
 * that reports counters the body filled in. The test method builds miners, a crusher, an electric
 * furnace and chest-fed automation in the test level, resetting each machine's inputs, buffers and
 * energy before every measured cycle so each cycle starts from the same state. Sections run in
 * order and share the level, so the survey feeds corruption and the furnace is reused for
 * automation.
 */
package prisaro.gametest;

import prisaro.PrisaRo;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.furnace.ElectricFurnaceMode;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.miner.MatterValues;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerLayout;
import prisaro.miner.MinerStructure;
import prisaro.miner.corruption.CorruptionService;
import prisaro.miner.corruption.ProtectionService;
import prisaro.miner.profile.ResourceProfile;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.miner.survey.MinerSurvey;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmItems;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Non-default micro-benchmarks. They run only when the {@code DFM_BENCHMARK=1} environment
 * variable is present. Measurements are logged and are never treated as correctness assertions.
 *
 * <p>Each benchmark runs its warm-up pass before the measured pass.</p>
 */
public final class BenchmarkGameTests {
    /**
     * Energy written into every machine buffer before a measured cycle, so stored energy is not
     * what limits a cycle; the FE figure is the drop from this value.
     */
    private static final long PLENTY = 1_000_000_000_000L;

    private BenchmarkGameTests() {
    }

    /**
     * Only the exact value "1" enables the benchmarks; an unset variable gives null, and equals
     * then returns false.
     */
    private static boolean enabled() {
        return "1".equals(System.getenv("DFM_BENCHMARK"));
    }

    /**
     * Reads bytes allocated by the current thread only, so allocations made on other threads
     * during a benchmark are not counted.
     */
    private static long allocated() {
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        // When the JVM's bean lacks the com.sun extension, this yields 0 on both reads and B/op
        // logs as 0.
        return bean instanceof com.sun.management.ThreadMXBean sun
                ? sun.getCurrentThreadAllocatedBytes() : 0L;
    }

    /**
     * Operations is the divisor for the per-op figures; because the division is done in double, an
     * operation count of zero logs infinity or NaN instead of throwing.
     */
    private static void bench(String name, long operations, Runnable warmUp, Runnable body, Supplier<String> workText) {
        // The warm-up runs before either counter is read, so its time and allocations are excluded
        // from the logged figures.
        warmUp.run();
        long bytes = allocated();
        long start = System.nanoTime();
        body.run();
        long nanos = System.nanoTime() - start;
        bytes = allocated() - bytes;
        // Called only after the body finishes, so it sees counters the body has just filled in.
        String work = workText.get();
        // Uses Locale.ROOT so decimal separators stay the same whatever the server locale.
        PrisaRo.LOGGER.info(String.format(Locale.ROOT,
                "BENCH %-34s ops=%9d ns/op=%10.1f B/op=%9.1f total_ms=%8.2f %s",
                name, operations, (double) nanos / operations, (double) bytes / operations,
                nanos / 1e6, work.isEmpty() ? "" : "| " + work));
    }

    /**
     * Places a south-facing miner structure with its terminal at the given relative position,
     * forms it, and fails the test if it does not form.
     */
    private static MinerControllerBlockEntity buildMiner(GameTestHelper helper, BlockPos terminal) {
        BlockPos terminalAbs = helper.absolutePos(terminal);
        MinerStructure layout = MinerStructure.layout(terminalAbs, Direction.SOUTH);
        for (MinerStructure.Member m : layout.members()) {
            // The terminal is skipped here and placed separately with an explicit facing.
            if (m.slot().part() != MinerLayout.Part.MINER_TERMINAL) {
                helper.getLevel().setBlockAndUpdate(m.pos(), MinerStructure.blockFor(m.slot().part()).defaultBlockState());
            }
        }
        helper.getLevel().setBlockAndUpdate(terminalAbs, DfmBlocks.MINER_TERMINAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        MinerControllerBlockEntity c = (MinerControllerBlockEntity) helper.getLevel().getBlockEntity(terminalAbs);
        // Forming is triggered directly right after placement, so the whole structure is already
        // present when it is checked.
        c.tryForm();
        helper.assertTrue(c.formed(), "benchmark miner formed at " + terminal);
        return c;
    }

    /**
     * Empties every output slot, tops up dimensional matter to the buffer size and sets energy to
     * PLENTY; each measured cycle then uses these known start values to compute what it consumed.
     */
    private static void refill(MinerControllerBlockEntity c) {
        for (int i = 0; i < MinerControllerBlockEntity.OUTPUT_SLOTS; i++) {
            c.output().setStackInSlot(i, ItemStack.EMPTY);
        }
        c.setDmUnits(MatterValues.BUFFER_UNITS);
        c.energyBuffer().setStored(PLENTY);
    }

    /**
     * Long timeout and its own batch, because the measured loops run millions of iterations inside
     * one test.
     */
    @GameTest(template = "empty_large", batch = "zz_benchmark", timeoutTicks = 2400)
    public static void benchmark(GameTestHelper helper) {
        // With benchmarks disabled, the test passes immediately without building anything.
        if (!enabled()) {
            helper.succeed();
            return;
        }
        ServerLevel level = helper.getLevel();

        // --- Weighted roll throughput ---
        ResourceProfile profile = ResourceProfiles.get(level);
        // Fixed seed, so repeated runs roll the same sequence.
        RandomSource random = RandomSource.create(1);
        int[] picks = new int[1];
        // The warm-up is a tenth of the measured count, 200,000 rolls against 2,000,000, and the
        // same pattern is used for the miner cycles below.
        bench("roll.family", 2_000_000, () -> {
            for (int i = 0; i < 200_000; i++) {
                profile.roll(random);
            }
        }, () -> {
            for (int i = 0; i < 2_000_000; i++) {
                if (profile.roll(random).isPresent()) {
                    picks[0]++;
                }
            }
        }, () -> "families=" + profile.families().size());

        // --- Miner cycle throughput ---
        MinerControllerBlockEntity miner = buildMiner(helper, new BlockPos(4, 1, 5));
        miner.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        miner.setRunRequested(true);
        for (int rateLevel : new int[]{1, 10}) {
            miner.setRate(rateLevel);
            // Rate 1 runs 20,000 cycles and rate 10 runs 4,000, so the warm-up loops run 2,000 and
            // 400 cycles.
            final int cycles = rateLevel == 1 ? 20_000 : 4_000;
            long[] work = new long[3];
            bench("miner.stabilized.rate" + rateLevel + ".cycle", cycles, () -> {
                for (int i = 0; i < cycles / 10; i++) {
                    refill(miner);
                    miner.acceleratedCycle();
                }
            }, () -> {
                for (int i = 0; i < cycles; i++) {
                    refill(miner);
                    long fe = miner.energyBuffer().stored();
                    miner.acceleratedCycle();
                    // Attempts are consumed matter units divided by the cost per roll, truncated;
                    // a cycle that consumed three and a half roll costs adds 3.
                    work[0] += (MatterValues.BUFFER_UNITS - miner.dmUnits()) / MatterValues.ROLL_COST_UNITS;
                    work[1] += fe - miner.energyBuffer().stored();
                    work[2] += MatterValues.BUFFER_UNITS - miner.dmUnits();
                }
            }, () -> "attempts=" + work[0] + " FE=" + work[1] + " DM_units=" + work[2]);
        }

        // --- Ten miners cycled together ---
        List<MinerControllerBlockEntity> miners = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Miners sit 8 blocks apart along x, at x = 12, 20, … 84, leaving room beside the
            // first miner at x = 4.
            MinerControllerBlockEntity m = buildMiner(helper, new BlockPos(4 + (i + 1) * 8, 1, 5));
            m.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
            m.setRate(10);
            m.setRunRequested(true);
            miners.add(m);
        }
        long[] tenWork = new long[1];
        // One logged operation is an outer iteration: each of the 10 miners runs 10 refilled
        // cycles, and 400 operations make 40,000 cycles in total.
        bench("miners10.rate10.x10cycles", 400, () -> {
            for (int t = 0; t < 40; t++) {
                for (MinerControllerBlockEntity m : miners) {
                    for (int k = 0; k < 10; k++) {
                        refill(m);
                        m.acceleratedCycle();
                    }
                }
            }
        }, () -> {
            for (int t = 0; t < 400; t++) {
                for (MinerControllerBlockEntity m : miners) {
                    for (int k = 0; k < 10; k++) {
                        refill(m);
                        m.acceleratedCycle();
                        tenWork[0] += (MatterValues.BUFFER_UNITS - m.dmUnits()) / MatterValues.ROLL_COST_UNITS;
                    }
                }
            }
        }, () -> "attempts=" + tenWork[0] + " (per op = 10 miners x 10 cycles)");

        // --- Survey and corruption measurement ---
        BlockPos center = helper.absolutePos(new BlockPos(-200, 0, -200));
        // The survey is centred far from the test structures at relative (-200, 0, -200).
        MinerSurvey survey = new MinerSurvey(center);
        int[] inspected = new int[1];
        // The warm-up takes one real step, so the measured 200 steps continue from an already
        // advanced survey; step returns the number of columns it inspected, which is summed.
        bench("survey.step256", 200, () -> survey.step(level, 256), () -> {
            for (int i = 0; i < 200; i++) {
                inspected[0] += survey.step(level, 256);
            }
        }, () -> "columns=" + inspected[0] + " candidates=" + survey.knownDrainable());

        List<long[]> columns = new ArrayList<>();
        // Drains at most 4,000 candidates, so the corruption passes below can run on fewer
        // columns, or on none.
        for (int i = 0; i < 4000 && survey.hasCandidates(); i++) {
            long packed = survey.pollCandidate();
            // Splits a packed candidate: the arithmetic shift keeps the sign of the high 32 bits
            // and the int cast keeps the low 32; for example, (5L << 32) | 0xFFFFFFFDL gives {5,
            // -3}.
            columns.add(new long[]{packed >> 32, (int) packed});
        }
        int[] planned = new int[1];
        // Plan is timed first over the same columns, so it sees them before corrupt is run on
        // them.
        bench("corruption.plan", columns.size(), () -> {
        }, () -> {
            for (long[] col : columns) {
                if (CorruptionService.plan(level, (int) col[0], (int) col[1]).drainable()) {
                    planned[0]++;
                }
            }
        }, () -> "drainable=" + planned[0]);
        int[] corrupted = new int[1];
        bench("corruption.corrupt", columns.size(), () -> {
        }, () -> {
            for (long[] col : columns) {
                if (CorruptionService.corrupt(level, (int) col[0], (int) col[1], null)) {
                    corrupted[0]++;
                }
            }
        }, () -> "columns=" + corrupted[0]);

        // --- Protection status lookup ---
        BlockPos probe = helper.absolutePos(new BlockPos(1, 1, 1));
        // Looks up the same position a million times with null as the third argument, so the
        // figure is for repeated lookups of one position.
        bench("protection.status", 1_000_000, () -> {
        }, () -> {
            for (int i = 0; i < 1_000_000; i++) {
                ProtectionService.status(level, probe, null);
            }
        }, () -> "adapters=" + ProtectionService.adaptersPresent());

        // --- Production machine throughput ---
        MechanicalCrusherBlockEntity crusher = CrusherGameTests.place(helper);
        long[] crushed = new long[2];
        bench("crusher.rate10.cycle", 20_000, () -> {
        }, () -> {
            for (int i = 0; i < 20_000; i++) {
                crusher.output().clear();
                crusher.input().clear();
                // Every iteration refills one stack of 64 iron ingots and resets energy, so each
                // tick starts from the same input.
                crusher.input().insert(new ItemStack(Items.IRON_INGOT), 64, false);
                crusher.energyBuffer().setStored(PLENTY);
                AbstractMachineBlockEntity.serverTick(level,
                        crusher.getBlockPos(), crusher.getBlockState(), crusher);
                // Items consumed by the tick are 64 minus what remains in the first input stack;
                // 54 is added if 10 remain.
                crushed[0] += 64 - crusher.input().firstCount();
            }
        }, () -> "items=" + crushed[0]);

        ElectricFurnaceBlockEntity furnace = ElectricFurnaceGameTests.place(helper);
        // The furnace mode is fixed so every tick processes sand the same way.
        furnace.setMode(ElectricFurnaceMode.NORMAL);
        long[] smelted = new long[1];
        bench("electric_furnace.rate10.3lanes.cycle", 20_000, () -> {
        }, () -> {
            for (int i = 0; i < 20_000; i++) {
                for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                    furnace.input(lane).clear();
                    furnace.output(lane).clear();
                    // All lanes are refilled with 64 sand each, so one tick exercises all of them.
                    furnace.input(lane).insert(new ItemStack(Items.SAND), 64, false);
                }
                furnace.energyBuffer().setStored(PLENTY);
                AbstractMachineBlockEntity.serverTick(level,
                        furnace.getBlockPos(), furnace.getBlockState(), furnace);
                for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                    // Only glass is counted, summed across every lane's output.
                    smelted[0] += furnace.output(lane).countOf(new ItemStack(Items.GLASS));
                }
            }
        }, () -> "items=" + smelted[0]);

        // --- Automation path throughput ---
        helper.assertTrue(furnace.configureSide(RelativeFace.LEFT,
                Transmission.ITEM, SideRoute.ITEM_INPUT_ALL)
                && furnace.configureSide(RelativeFace.RIGHT,
                Transmission.ITEM, SideRoute.ITEM_OUTPUT), "automation sides");
        // The source and sink are the blocks on the furnace's left and right, resolved from its
        // facing to match the configured item sides.
        BlockPos source = furnace.getBlockPos().relative(
                RelativeFace.LEFT.toDirection(furnace.facing()));
        BlockPos sink = furnace.getBlockPos().relative(
                RelativeFace.RIGHT.toDirection(furnace.facing()));
        level.setBlockAndUpdate(source, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(sink, Blocks.CHEST.defaultBlockState());
        // The chests just placed provide block entities that are used directly as containers.
        Container in =
                (Container) level.getBlockEntity(source);
        Container out =
                (Container) level.getBlockEntity(sink);
        // Auto input pulls from the left chest and auto eject pushes to the right one, so sand and
        // glass go through the side routes rather than direct inserts.
        furnace.setAutoInput(true);
        furnace.setAutoEject(true);
        long[] moved = new long[1];
        bench("electric_furnace.automation.cycle", 5_000, () -> {
        }, () -> {
            for (int i = 0; i < 5_000; i++) {
                // Every source slot is reset to 64 sand before each tick.
                for (int s = 0; s < in.getContainerSize(); s++) {
                    in.setItem(s, new ItemStack(Items.SAND, 64));
                }
                for (int s = 0; s < out.getContainerSize(); s++) {
                    // Output is tallied before the tick, so each count reflects the previous
                    // iteration's tick, and glass ejected by the final tick is not added.
                    moved[0] += out.getItem(s).getCount();
                    out.setItem(s, ItemStack.EMPTY);
                }
                furnace.energyBuffer().setStored(PLENTY);
                AbstractMachineBlockEntity.serverTick(level,
                        furnace.getBlockPos(), furnace.getBlockState(), furnace);
            }
        }, () -> "glass_out=" + moved[0]);
        // Reached only when every assertion has passed; the logged numbers never fail the test.
        helper.succeed();
    }
}
