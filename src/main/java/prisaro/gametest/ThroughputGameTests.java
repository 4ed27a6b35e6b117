/*
 * Game tests that place an electric furnace, fill its three lanes by hand or from neighbouring
 * chests, run its server tick directly and check item counts and the energy drawn. Each test gets
 * its furnace from ElectricFurnaceGameTests.place and mostly resets it through furnace(), which
 * leaves it in NORMAL mode at rate 10 with empty slots and PLENTY of stored energy. Energy use is
 * always measured with spent(), which reads stored energy and debt before and after. Most tests
 * wait one game tick with runAfterDelay before driving the machine, and then call cycle()
 * themselves rather than waiting for the level to tick it.
 */
package prisaro.gametest;

import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.furnace.ElectricFurnaceEnergy;
import prisaro.furnace.ElectricFurnaceMode;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.math.DynamicEnergyBuffer;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.Transfer;
import prisaro.recipe.AlloyingRecipe;
import prisaro.registry.DfmItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Throughput of the electric furnace: 64 operations per lane per tick, energy
 * charged only for the work that was done, and automation and persistence
 * keeping the same counts. The tests drive real furnaces and real chests and
 * count what came out.
 */
public final class ThroughputGameTests {
    /**
     * Position of the furnace inside the test structure; cycle() and the side lookups turn it into
     * an absolute position.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);
    /**
     * Far above the largest total any test draws (12 800 000 FE over four cycles), so energy never
     * limits a run that starts from furnace().
     */
    private static final long PLENTY = 1_000_000_000_000L;

    private ThroughputGameTests() {
    }

    /**
     * Runs exactly one machine cycle, independent of the game-test clock, so a loop of n calls
     * means n full cycles even inside a single scheduled callback.
     */
    private static void cycle(GameTestHelper helper, AbstractMachineBlockEntity be) {
        AbstractMachineBlockEntity.serverTick(helper.getLevel(), helper.absolutePos(MACHINE), be.getBlockState(), be);
    }

    /**
     * Counts energy drawn both from the stored amount and as new debt. For example, stored going
     * from 100 to 40 while debt goes from 0 to 5 gives 60 + 5 = 65.
     */
    private static double spent(DynamicEnergyBuffer buffer, long storedBefore, double debtBefore) {
        return (storedBefore - buffer.stored()) + (buffer.debt() - debtBefore);
    }

    /**
     * Empties the input and output of each lane, so the following counts see only what the next
     * cycle produced.
     */
    private static void clearAll(ElectricFurnaceBlockEntity be) {
        for (int i = 0; i < ElectricFurnaceBlockEntity.LANES; i++) {
            be.input(i).clear();
            be.output(i).clear();
        }
    }

    /**
     * Returns a freshly placed furnace in a known state; rate 10 is the rate the energy figures in
     * these tests are worked out for.
     */
    private static ElectricFurnaceBlockEntity furnace(GameTestHelper helper) {
        ElectricFurnaceBlockEntity be = ElectricFurnaceGameTests.place(helper);
        // Switching through ALLOY and back leaves the furnace in NORMAL mode whatever mode
        // placement left it in.
        be.setMode(ElectricFurnaceMode.ALLOY);
        be.setMode(ElectricFurnaceMode.NORMAL);
        be.setRate(10);
        clearAll(be);
        be.energyBuffer().setStored(PLENTY);
        return be;
    }

    /** 64 items in, 64 smelted, in the same tick, in every lane. */
    @GameTest(template = "empty_small")
    public static void eachLaneAloneRuns64PerTick(GameTestHelper helper) {
        // Places the block now; the loop below places it again per lane through furnace(), one
        // tick later.
        ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                ElectricFurnaceBlockEntity m = furnace(helper);
                long made = 0;
                // Each tick refills the lane to exactly 64 sand and empties its output, so every
                // cycle starts from the same state and must finish all 64 in that one call.
                for (int tick = 0; tick < 20; tick++) {
                    m.input(lane).clear();
                    m.input(lane).insert(new ItemStack(Items.SAND), 64, false);
                    m.output(lane).clear();
                    cycle(helper, m);
                    long glass = m.output(lane).countOf(new ItemStack(Items.GLASS));
                    helper.assertTrue(glass == 64,
                            "lane " + (lane + 1) + " tick " + tick + ": 64 glass, got " + glass);
                    made += glass;
                }
                // 20 ticks × 64 glass = 1280; any tick falling short has already failed the
                // assertion above.
                helper.assertTrue(made == 1280, "lane " + (lane + 1) + " sustained 64 per tick");
            }
            helper.succeed();
        });
    }

    /** All three lanes at once: 192 items a tick, 3 200 000 FE a tick, over 200 ticks. */
    @GameTest(template = "empty_small")
    public static void threeLanesSustain192PerTickAt3200000Fe(GameTestHelper helper) {
        ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            ElectricFurnaceBlockEntity be = furnace(helper);
            // Snapshot of both halves of the buffer so spent() can total the energy drawn over all
            // 200 cycles.
            long stored = be.energyBuffer().stored();
            double debt = be.energyBuffer().debt();
            long made = 0;
            int ticks = 200;
            for (int tick = 0; tick < ticks; tick++) {
                for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                    be.input(lane).clear();
                    be.input(lane).insert(new ItemStack(Items.SAND), 64, false);
                    be.output(lane).clear();
                }
                cycle(helper, be);
                for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                    made += be.output(lane).countOf(new ItemStack(Items.GLASS));
                }
            }
            // Average per cycle; 3 200 000 over 192 operations is about 16 666.67 FE per smelt.
            double perTick = spent(be.energyBuffer(), stored, debt) / ticks;
            helper.assertTrue(made == 192L * ticks, "192 operations per tick over " + ticks + " ticks, got " + made);
            // The tolerance of 1 FE absorbs floating-point drift in the debt over 200 cycles.
            helper.assertTrue(Math.abs(perTick - 3_200_000.0) < 1.0, "3 200 000 FE/t, got " + perTick);
            helper.succeed();
        });
    }

    /** Chests on the sides, still 64 items per lane per tick, items out on the other side. */
    @GameTest(template = "empty_small", timeoutTicks = 200)
    public static void autoInputAndAutoEjectSustain192PerTick(GameTestHelper helper) {
        ElectricFurnaceBlockEntity be = ElectricFurnaceGameTests.place(helper);
        be.setMode(ElectricFurnaceMode.NORMAL);
        clearAll(be);
        helper.assertTrue(be.configureSide(RelativeFace.LEFT, Transmission.ITEM, SideRoute.ITEM_INPUT_ALL), "left input");
        helper.assertTrue(be.configureSide(RelativeFace.RIGHT, Transmission.ITEM, SideRoute.ITEM_OUTPUT), "right output");

        // The chest positions follow the furnace's facing, so the left and right faces configured
        // above line up with the blocks placed here.
        BlockPos source = MACHINE.relative(RelativeFace.LEFT.toDirection(be.facing()));
        BlockPos sink = MACHINE.relative(RelativeFace.RIGHT.toDirection(be.facing()));
        helper.setBlock(source, Blocks.CHEST);
        helper.setBlock(sink, Blocks.CHEST);
        Container in = TestSupport.blockEntity(helper, source);
        Container out = TestSupport.blockEntity(helper, sink);
        be.setAutoInput(true);
        be.setAutoEject(true);

        // One-element arrays so the tick callback can update the counters.
        long[] made = { 0 };
        int[] tick = { 0 };
        helper.onEachTick(() -> {
            // Measure only what the output side produced; the input side is ours.
            for (int i = 0; i < out.getContainerSize(); i++) {
                ItemStack stack = out.getItem(i);
                // The first 20 ticks are not counted, so the start-up while items begin flowing
                // does not lower the average.
                if (stack.is(Items.GLASS) && tick[0] >= 20) {
                    made[0] += stack.getCount();
                }
                // Emptying the sink every tick keeps it from filling, so ejection is never blocked
                // by a full chest.
                out.setItem(i, ItemStack.EMPTY);
            }
            for (int i = 0; i < in.getContainerSize(); i++) {
                in.setItem(i, new ItemStack(Items.SAND, 64));
            }
            // Topping the buffer up to its target each tick keeps energy from limiting throughput
            // here.
            be.energyBuffer().setStored(be.energyBuffer().target());
            tick[0]++;
        });
        // 120 ticks minus the 20 skipped leaves 100 counted ticks: 192 × 100 = 19 200, with one
        // tick's worth (192) of tolerance for where the count starts and stops.
        helper.runAfterDelay(120, () -> {
            long expected = 192L * 100;
            helper.assertTrue(Math.abs(made[0] - expected) <= 192,
                    "about 192 glass per tick through real automation: " + made[0] + " / " + expected);
            helper.succeed();
        });
    }

    /**
     * Raw ore bonuses, with or without the efficiency upgrade, stop at the 64-item
     * output and never change the operation count.
     */
    @GameTest(template = "empty_small")
    public static void rawBonusesStopAtTheSixtyFourItemOutputWithoutLosingItems(GameTestHelper helper) {
        ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            for (boolean upgrade : new boolean[] { false, true }) {
                ElectricFurnaceBlockEntity be = furnace(helper);
                // Slot 0 of the upgrade handler is set in both runs, so the false run clears any
                // upgrade left over.
                be.upgradeSlot().setStackInSlot(0, upgrade ? new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get())
                        : ItemStack.EMPTY);
                long raw = 0;
                long ingots = 0;
                for (int tick = 0; tick < 20; tick++) {
                    clearAll(be);
                    for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                        be.input(lane).insert(new ItemStack(Items.RAW_IRON), 64, false);
                    }
                    cycle(helper, be);
                    for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                        // Raw iron used is 64 minus what is left in the lane.
                        raw += 64 - be.input(lane).firstCount();
                        long out = be.output(lane).countOf(new ItemStack(Items.IRON_INGOT));
                        helper.assertTrue(out <= 64, "no output slot ever holds more than 64, got " + out);
                        ingots += out;
                    }
                }
                // Without the upgrade 2 raw give 3 ingots: 21 pairs use 42 raw for 63 ingots, and
                // a 22nd pair would reach 66. With it 1 raw gives 2: 32 raw fill the 64 exactly.
                // The total is 20 ticks × 3 lanes = 60 times the per-lane figure.
                long rawPerLane = upgrade ? 32 : 42;
                long ingotsPerLane = upgrade ? 64 : 63;
                helper.assertTrue(raw == 60 * rawPerLane,
                        (upgrade ? "upgrade" : "pairs") + ": " + rawPerLane + " raw per lane per tick, got " + raw);
                helper.assertTrue(ingots == 60 * ingotsPerLane,
                        (upgrade ? "upgrade" : "pairs") + ": " + ingotsPerLane + " ingots per lane per tick, got " + ingots);
                // Both yields checked at once: 63 × 2 = 42 × 3 = 126 without the upgrade and 64 ×
                // 2 = 32 × 4 = 128 with it.
                helper.assertTrue(ingots * 2 == raw * (upgrade ? 4 : 3),
                        "the bonus never changes the operation count");
            }
            helper.succeed();
        });
    }

    /** Alloying scales the same way: 64 executions, 64 steel, 64 slag. */
    @GameTest(template = "empty_small")
    public static void alloyRuns64ExecutionsWithItsByproduct(GameTestHelper helper) {
        ElectricFurnaceBlockEntity be = ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            // Mode and rate are set directly, without furnace(); clearAll runs at the start of
            // each cycle in the loop.
            be.setMode(ElectricFurnaceMode.ALLOY);
            be.setRate(10);
            be.energyBuffer().setStored(PLENTY);
            long stored = be.energyBuffer().stored();
            double debt = be.energyBuffer().debt();

            long steel = 0;
            long slag = 0;
            int ticks = 50;
            for (int tick = 0; tick < ticks; tick++) {
                clearAll(be);
                // Lanes 0, 1 and 2 are filled with iron dust, coal dust and calcite, one item
                // each; the steel and slag are read from the alloy outputs, not from the lane
                // outputs.
                be.input(0).insert(new ItemStack(DfmItems.DUSTS.get("iron").get()), 64, false);
                be.input(1).insert(new ItemStack(DfmItems.DUSTS.get("coal").get()), 64, false);
                be.input(2).insert(new ItemStack(DfmItems.GRAIN_CALCITE.get()), 64, false);
                cycle(helper, be);
                steel += be.alloyMain().countOf(new ItemStack(DfmItems.INGOT_STEEL.get()));
                slag += be.alloyByproduct().countOf(new ItemStack(DfmItems.SLAG.get()));
            }
            helper.assertTrue(steel == 64L * ticks && slag == 64L * ticks,
                    "64 steel + 64 slag per tick: " + steel + " / " + slag);
            // 1 920 000 FE over 64 executions is 30 000 FE each.
            double perTick = spent(be.energyBuffer(), stored, debt) / ticks;
            helper.assertTrue(Math.abs(perTick - 1_920_000.0) < 1.0, "1 920 000 FE/t, got " + perTick);

            // A recipe that needs two iron ingots per execution, built only to check the energy
            // helpers; it is never run in the furnace.
            AlloyingRecipe twice = new AlloyingRecipe(List.of(
                    new SizedIngredient(Ingredient.of(Items.IRON_INGOT), 2),
                    new SizedIngredient(Ingredient.of(Items.COAL), 1)),
                    new ItemStack(Items.IRON_BLOCK), Optional.empty(), 200, 0.0f);
            // Needing two units halves the executions at rate 10 from 64 to 32, while each
            // execution costs 60 000 FE, twice the 30 000 above, so the energy per tick stays at 1
            // 920 000.
            helper.assertTrue(Math.abs(ElectricFurnaceEnergy.alloyExecutionsPerTick(10, twice) - 32.0) < 1.0e-9,
                    "two units: 32 executions per tick");
            helper.assertTrue(Math.abs(ElectricFurnaceEnergy.alloyExecutionsPerTick(10, twice)
                    * ElectricFurnaceEnergy.alloyExecutionEnergy(twice, 10, false) - 1_920_000.0) < 1e-3,
                    "same FE/t: 32 x 60 000");
            helper.succeed();
        });
    }

    /** A full output slot stops its lane without burning that lane's energy. */
    @GameTest(template = "empty_small")
    public static void emptyPartialAndFullOutputSlots(GameTestHelper helper) {
        ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            ElectricFurnaceBlockEntity be = furnace(helper);
            // Lane 1 partly full, lanes 2 and 3 full.
            ItemStack glass = new ItemStack(Items.GLASS);
            // Lanes 1 and 2 get 64 stone, a different item from glass, so their outputs are full
            // and they can do nothing; only lane 0 has sand.
            be.output(1).insert(new ItemStack(Items.STONE), 64, false);
            be.output(2).insert(new ItemStack(Items.STONE), 64, false);
            // 40 glass leave room for 24, so lane 0 can smelt only 24 of its 64 sand.
            be.output(0).insert(glass, 40, false);
            be.input(0).insert(new ItemStack(Items.SAND), 64, false);

            long stored = be.energyBuffer().stored();
            double debt = be.energyBuffer().debt();
            cycle(helper, be);

            helper.assertTrue(be.output(0).countOf(glass) == 64 && be.input(0).firstCount() == 40,
                    "24 smelted into the free room, 40 left: " + be.output(0).countOf(glass) + " / "
                            + be.input(0).firstCount());
            double fe = spent(be.energyBuffer(), stored, debt);
            // 24 smelts cost about 400 000 FE; the bound allows one more smelt of about 16 666.67
            // plus 1 FE, far below the 3 200 000 of a full cycle.
            helper.assertTrue(fe <= 416667.6666666667,
                    "FE only for the work that fit: " + fe);

            // Now every output is full: no lane can make anything.
            stored = be.energyBuffer().stored();
            debt = be.energyBuffer().debt();
            // Three cycles with every output full must neither consume sand nor draw any energy,
            // so spent() must be exactly zero.
            for (int i = 0; i < 3; i++) {
                cycle(helper, be);
            }
            helper.assertTrue(be.input(0).firstCount() == 40 && spent(be.energyBuffer(), stored, debt) == 0.0,
                    "full output: no input or FE used");
            helper.assertTrue("output_blocked".equals(be.status()), "status output_blocked, got " + be.status());

            // And extraction sees three full slots, each holding 64.
            be.configureSide(RelativeFace.BACK, Transmission.ITEM, SideRoute.ITEM_OUTPUT);
            // The handler is taken through the machine's BACK face once it is configured as an
            // item output.
            ItemSlots handler = Transfer.items(helper.getLevel(), helper.absolutePos(MACHINE),
                    RelativeFace.BACK.toDirection(be.facing()));
            helper.assertTrue(handler.getSlots() > 3, "one slot per output, then the probe slots");
            int taken = 0;
            for (int slot = 0; slot < 3; slot++) {
                helper.assertTrue(handler.getSlotLimit(slot) == 64 && handler.getStackInSlot(slot).getCount() <= 64,
                        "slot " + slot + " holds 64 at most");
                // The first three handler slots are the lane outputs: 64 glass in lane 0 plus 64
                // stone in each of lanes 1 and 2 add up to 192.
                taken += handler.extractItem(slot, 64, false).getCount();
            }
            helper.assertTrue(taken == 192 && be.output(0).isEmpty(), "one pass empties the outputs: " + taken);

            // Emptied, it runs again at once.
            be.input(0).insert(new ItemStack(Items.SAND), 24, false);
            // The 24 sand just added bring lane 0 back to 64 with the 40 already waiting, and the
            // emptied output takes all 64 glass in one cycle.
            cycle(helper, be);
            helper.assertTrue(be.output(0).countOf(glass) == 64, "empty output takes a full tick, got "
                    + be.output(0).countOf(glass));
            helper.succeed();
        });
    }

    /** Four accelerated cycles each run a full 192 operations, 12 800 000 FE in all. */
    @GameTest(template = "empty_small")
    public static void acceleratedCyclesEachRunAFull192(GameTestHelper helper) {
        ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            ElectricFurnaceBlockEntity be = furnace(helper);
            long stored = be.energyBuffer().stored();
            double debt = be.energyBuffer().debt();
            long made = 0;
            // Four direct calls stand for four cycles in one game tick; each one refills all lanes
            // and must run all 192.
            for (int call = 0; call < 4; call++) {
                for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                    be.input(lane).clear();
                    be.input(lane).insert(new ItemStack(Items.SAND), 64, false);
                    be.output(lane).clear();
                }
                cycle(helper, be);
                for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                    made += be.output(lane).countOf(new ItemStack(Items.GLASS));
                }
            }
            helper.assertTrue(made == 192L * 4, "every accelerated cycle runs 192: " + made);
            // 4 × 3 200 000 = 12 800 000 FE.
            helper.assertTrue(Math.abs(spent(be.energyBuffer(), stored, debt) - 12_800_000.0) < 1.0,
                    "and pays for it");
            helper.succeed();
        });
    }

    /** With a third of the energy the lanes slow down instead of losing items. */
    @GameTest(template = "empty_small")
    public static void insufficientEnergySlowsDownWithoutLosingItems(GameTestHelper helper) {
        ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            ElectricFurnaceBlockEntity be = furnace(helper);
            // Debt is cleared as well, so the cycle can use only the energy stored here.
            be.energyBuffer().setDebt(0.0);
            // 1 066 666 is a third of the 3 200 000 a full cycle needs, enough for about 64 of the
            // 192 smelts, hence the 60 to 66 range below.
            be.energyBuffer().setStored(1066666L); // a third of the demand
            for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                be.input(lane).insert(new ItemStack(Items.SAND), 64, false);
            }
            cycle(helper, be);
            long glass = 0;
            long sand = 0;
            for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                glass += be.output(lane).countOf(new ItemStack(Items.GLASS));
                sand += be.input(lane).firstCount();
            }
            helper.assertTrue(glass + sand == 192, "no item lost or created: " + glass + " + " + sand);
            helper.assertTrue(glass >= 60 && glass <= 66, "a third of the work, got " + glass);
            // The cycle spends what it can afford, leaving less than 1 FE available.
            helper.assertTrue(be.energyBuffer().available() < 1.0, "all the FE used");

            // And when the energy is simply gone there is nothing more at all.
            cycle(helper, be);
            long after = 0;
            for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++) {
                after += be.output(lane).countOf(new ItemStack(Items.GLASS));
            }
            // With nothing available the second cycle must leave the glass count unchanged.
            helper.assertTrue(after == glass, "nothing more without FE, status " + be.status());
            helper.succeed();
        });
    }

    /** Persistence keeps every slot at 64 and every partial stack intact. */
    @GameTest(template = "empty_small")
    public static void partlyFilledSlotsSurviveSaveAndLoad(GameTestHelper helper) {
        ElectricFurnaceGameTests.place(helper);
        helper.runAfterDelay(1, () -> {
            ElectricFurnaceBlockEntity be = furnace(helper);
            // Partial stacks in different slots and lanes, so the reload has varied counts to
            // restore.
            be.output(0).insert(new ItemStack(Items.GLASS), 50, false);
            be.output(2).insert(new ItemStack(Items.IRON_INGOT), 13, false);
            be.input(1).insert(new ItemStack(Items.SAND), 37, false);
            // A slot never takes more than 64 even if the stack asks for more.
            helper.assertTrue(be.output(0).insert(new ItemStack(Items.GLASS), 100, false) == 14,
                    "a slot never takes more than 64");

            RegistryAccess registries = helper.getLevel().registryAccess();
            // Saves the slots, then clears them in the live object, so the counts read afterwards
            // can only come from loading the saved tag.
            CompoundTag saved = be.saveWithoutMetadata(registries);
            clearAll(be);
            TestSupport.load(be, saved, registries);
            helper.assertTrue(be.output(0).countOf(new ItemStack(Items.GLASS)) == 64, "64 glass kept");
            helper.assertTrue(be.output(2).countOf(new ItemStack(Items.IRON_INGOT)) == 13, "13 ingots kept");
            helper.assertTrue(be.input(1).firstCount() == 37, "37 sand kept");
            helper.assertTrue(be.input(0).capacity() == 64 && be.output(0).capacity() == 64, "every slot is 64");
            helper.succeed();
        });
    }
}
