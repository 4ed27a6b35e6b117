/*
 * Runs a three-lane smelter in which each lane has one input queue and one output queue, and it
 * also keeps a shared pool of stored experience. Each cycle, processCycle first rebalances lanes
 * when Auto-Split is on. It then takes one of two paths: processAlloy, which draws ingredients
 * from the three lanes at once, or processNormal, which smelts each lane on its own. Both paths
 * scale their work to the energy available and record progress in WorkAccumulators. Items come in
 * through insertLane or insertAggregate, whether from GUI buttons, side handlers or auto-input,
 * and leave through the output queues. The mode, queues, progress, experience and overflow items
 * are saved to NBT, and a separate client payload carries the chamber display.
 */
package prisaro.smelter;

import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.ItemQueue;
import prisaro.machine.NeighborTransfer;
import prisaro.machine.QueueItemHandler;
import prisaro.machine.math.RateScale;
import prisaro.machine.math.WorkAccumulator;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.SideRules;
import prisaro.machine.side.Transmission;
import prisaro.menu.MachineMenu;
import prisaro.recipe.AlloyRecipeInput;
import prisaro.recipe.AlloyingRecipe;
import prisaro.registry.DfmBlockEntities;
import prisaro.registry.DfmItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The 3-lane alloy smelter. Each lane has an input queue and an output queue. Normal mode
 * smelts every lane on its own; alloy recipes consume ingredients across the lanes
 * ({@link #processAlloy}).
 */
public class AlloySmelterBlockEntity extends AbstractMachineBlockEntity {
    /**
     * Sizes every per-lane array; lane indices run from 0 to 2, and button ids add a lane index to
     * their base value.
     */
    public static final int LANES = 3;
    public static final int RATE_TEN_OPERATIONS_PER_LANE = 64;
    public static final int RATE_TEN_OPERATIONS_TOTAL = 192;
    /**
     * Reference cooking time used only to report the lane speed shown in the menu (writeMenuData),
     * not to run any recipe.
     */
    public static final int STANDARD_COOKING_TICKS = 200;
    public static final int SLOT_CAPACITY = 64;

    /**
     * Ids below 10 are single commands. Each lane-indexed family adds a lane 0..2 to its base. The
     * insert and take families also accept the BUTTON_SHIFT offset, so 121 means take-output on
     * lane 1 with shift held.
     */
    public static final int BUTTON_AUTO_SPLIT = 4;
    public static final int BUTTON_MODE = 5;
    public static final int BUTTON_MODE_BACK = 40;
    public static final int BUTTON_INSERT_LANE = 10;     // +lane: carried full stack
    public static final int BUTTON_TAKE_OUTPUT = 20;     // +lane: outputs[lane] full stack
    public static final int BUTTON_TAKE_INPUT = 30;      // +lane: inputs[lane] full stack
    public static final int BUTTON_INSERT_ONE_LANE = 50; // +lane: carried ONE item
    public static final int BUTTON_TAKE_INPUT_HALF = 60; // +lane: half the input stack
    public static final int BUTTON_TAKE_OUTPUT_HALF = 70;// +lane: half the output stack
    public static final int BUTTON_PICK_INPUT = 80;      // +lane: fill-by-pick the input
    public static final int BUTTON_PICK_OUTPUT = 90;     // +lane: fill-by-pick the output
    public static final int BUTTON_SHIFT = 100;          // shift-click offset of command buttons

    /** Alloy mode outputs: main result in output 0, byproduct in output 1. */
    public static final int ALLOY_MAIN_OUTPUT = 0;
    /**
     * Alloy mode has no queues of its own; it reuses outputs[0] for the result and outputs[1] for
     * the byproduct, so these outputs are shared with normal smelting.
     */
    public static final int ALLOY_BYPRODUCT_OUTPUT = 1;

    /**
     * Only the head stack of each queue is used for recipe matching and counting
     * (firstPrototype/firstCount), so a lane effectively holds one kind at a time.
     */
    private final ItemQueue[] inputs = new ItemQueue[LANES];
    private final ItemQueue[] outputs = new ItemQueue[LANES];
    /**
     * One fractional progress counter per lane for normal smelting, plus a single counter for
     * alloying. setMode resets all of them.
     */
    private final WorkAccumulator[] laneWork = new WorkAccumulator[LANES];
    private final WorkAccumulator alloyWork = new WorkAccumulator();
    /**
     * Experience gathers from completed recipes and is paid out when a result is taken or the
     * block drops. The fluid handler exposes it to XP_OUTPUT sides and marks the entity dirty
     * through the callback it is given.
     */
    private final StoredExperience experience = new StoredExperience();
    private final ExperienceFluidHandler experienceHandler = new ExperienceFluidHandler(experience, this::setChanged);

    /**
     * Defaults to ALL, and loadAdditional falls back to ALL for an unreadable name. canSmelt and
     * canAlloy on the mode decide which paths and insert checks apply.
     */
    private SmelterMode mode = SmelterMode.ALL;
    /**
     * When set, aggregate inserts are spread by AutoSplit.distribute and rebalanceLanes evens out
     * smeltable lanes each cycle.
     */
    private boolean autoSplit;
    private final SmelterRecipes recipes = new SmelterRecipes(LANES);
    /** In-flight item display (client-synced): workedThisTick ? this tick's inputs : held
     *  inputs while progress exists and the machine is halted or short of energy : empty. */
    private List<ItemStack> chamber = List.of();

    /**
     * Every queue reports changes through setChanged, so any insert or remove, from whatever
     * caller, marks the block for saving.
     */
    public AlloySmelterBlockEntity(BlockPos pos, BlockState state) {
        super(DfmBlockEntities.ALLOY_SMELTER.get(), pos, state, SideRules.SMELTER);
        for (int i = 0; i < LANES; i++) {
            inputs[i] = new ItemQueue(1);
            outputs[i] = new ItemQueue(1);
            laneWork[i] = new WorkAccumulator();
            inputs[i].setOnChange(this::setChanged);
            outputs[i].setOnChange(this::setChanged);
        }
    }

    public SmelterMode mode() {
        return mode;
    }

    /** Client render state: progress per lane (all lanes show the alloy progress while alloying). */
    private double[] laneProgress = new double[LANES];

    public ItemQueue input(int lane) {
        return inputs[lane];
    }

    public ItemQueue output(int lane) {
        return outputs[lane];
    }

    /** Alloy-mode outputs: the main result (lane 0 slot) and byproduct (lane 1 slot). */
    public ItemQueue alloyMain() {
        return outputs[ALLOY_MAIN_OUTPUT];
    }

    public ItemQueue alloyByproduct() {
        return outputs[ALLOY_BYPRODUCT_OUTPUT];
    }

    public StoredExperience experience() {
        return experience;
    }

    public boolean autoSplit() {
        return autoSplit;
    }

    public void setAutoSplit(boolean autoSplit) {
        this.autoSplit = autoSplit;
        setChanged();
    }

    @Override
    public int itemProfile() {
        return mode.profile();
    }

    /**
     * Reserves for whichever draw is larger: the alloy path or furnace smelting. Alloy power is
     * always included, while furnace power counts only in modes that can smelt.
     */
    @Override
    public long effectivePowerLimit() {
        double alloy = SmelterEnergy.alloyStandardPower(rate, hasEfficiencyUpgrade());
        double furnace = mode.canSmelt() ? SmelterEnergy.furnaceStandardPower(rate, hasEfficiencyUpgrade()) : 0D;
        return RateScale.powerLimit(Math.max(alloy, furnace));
    }

    /** Progress of an in-flight batch on a lane. */
    public double laneWorkProgress(int lane) {
        return laneWork[lane].progress();
    }

    /** Progress of an in-flight alloy batch. */
    public double alloyWorkProgress() {
        return alloyWork.progress();
    }

    /**
     * All three outputs, in lane order; used both for auto-eject and for the item handlers on
     * extracting sides.
     */
    private List<ItemQueue> currentOutputs() {
        return List.of(outputs);
    }

    /** A mode change resets all in-flight work. */
    public boolean setMode(SmelterMode next) {
        // Returns false for the current mode so that reselecting it keeps in-flight progress.
        if (next == mode) {
            return false;
        }
        mode = next;
        // Clears progress so work built up under one mode's recipes is not spent by the other
        // path.
        for (WorkAccumulator w : laneWork) {
            w.reset();
        }
        alloyWork.reset();
        onSidesChanged();
        return true;
    }

    /**
     * The lane-aware lookup is used by processNormal; insertion checks and rebalancing use the
     * lane-free overload below.
     */
    private Optional<AbstractCookingRecipe> cooking(int lane, ItemStack stack) {
        return recipes.cooking(level, lane, stack);
    }

    private Optional<AbstractCookingRecipe> cooking(ItemStack stack) {
        return recipes.cooking(level, stack);
    }

    private Optional<AlloyingRecipe> alloy(AlloyRecipeInput input) {
        return recipes.alloy(level, input);
    }

    /** Is this a raw-to-ingot smelt? Only those may run in pairs (2 in, 3 out). */
    public static boolean isRawToIngot(ItemStack input, ItemStack result) {
        return SmelterRecipes.isRawToIngot(input, result);
    }

    /**
     * Rejects empty stacks and efficiency upgrades outright. Otherwise a stack is accepted if it
     * is smeltable in a smelting mode or is an alloy ingredient in an alloy mode; ALL accepts
     * either.
     */
    private boolean validForMode(ItemStack stack) {
        if (stack.isEmpty() || stack.is(DfmItems.EFFICIENCY_UPGRADE.get())) {
            return false;
        }
        return (mode.canSmelt() && cooking(stack).isPresent())
                || (mode.canAlloy() && isAlloyIngredient(stack));
    }

    private boolean isAlloyIngredient(ItemStack stack) {
        return recipes.isAlloyIngredient(level, stack);
    }

    /** An item ALL mode should save for alloying instead of smelting: an alloy ingredient
     *  that either can't be smelted, or for which another lane already holds a different
     *  alloy partner. */
    private boolean keepForAlloy(ItemStack stack) {
        // Example: lane 0 holds X and the incoming stack Y is both smeltable and an alloy partner
        // of X, so Y is kept for alloying. If no lane holds a partner, Y is smelted normally.
        if (!isAlloyIngredient(stack)) {
            return false;
        }
        if (cooking(stack).isEmpty()) {
            return true;
        }
        // Compares against each lane's head item; lanes of the same kind as the stack are skipped,
        // since a partner must be a different item.
        for (ItemQueue lane : inputs) {
            ItemStack other = lane.firstPrototype();
            if (!other.isEmpty() && !ItemStack.isSameItemSameComponents(other, stack)
                    && SmelterRecipes.alloyPartners(level, stack, other)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ inserts

    /** Dedicated insert (lane-bound sides / auto-input). Returns the remainder. */
    public ItemStack insertLane(int lane, ItemStack stack, boolean simulate) {
        // Recipe lookups need a level, so before the level is set nothing is accepted and the
        // whole stack comes back as the remainder.
        if (level == null || !validForMode(stack)) {
            return stack;
        }
        return inputs[lane].insert(stack, simulate);
    }

    /** Aggregate insert (player GUI, unbound sides). Items kept for alloying go into the
     *  first lane of the same kind, else the first empty lane. Otherwise, with Auto-Split
     *  off, lanes of the same kind then empty lanes are filled in order; with Auto-Split on,
     *  the stack is spread over those lanes by {@link AutoSplit#distribute}. */
    public ItemStack insertAggregate(ItemStack stack, boolean simulate) {
        if (level == null || !validForMode(stack)) {
            return stack;
        }
        // Lanes holding some other kind are left out of both lists, so aggregate inserts never mix
        // kinds in one lane.
        List<Integer> same = new ArrayList<>();
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < LANES; i++) {
            if (inputs[i].isEmpty()) {
                empty.add(i);
            } else if (ItemStack.isSameItemSameComponents(inputs[i].firstPrototype(), stack)) {
                same.add(i);
            }
        }
        // In ALLOY mode, and for ALL-mode items kept for alloying, the whole stack goes into one
        // lane. This leaves the other lanes free for the partner ingredients, which alloyMatches
        // reads one per lane.
        boolean saveForAlloy = mode == SmelterMode.ALLOY
                || (mode == SmelterMode.ALL && keepForAlloy(stack));
        if (saveForAlloy) {
            int lane = !same.isEmpty() ? same.getFirst()
                    : !empty.isEmpty() ? empty.getFirst() : -1;
            // With no same-kind or empty lane, the whole stack is returned untouched.
            return lane < 0 ? stack : inputs[lane].insert(stack, simulate);
        }
        // Same-kind lanes come first, then empty lanes, each in lane order.
        List<Integer> candidates = new ArrayList<>(same);
        candidates.addAll(empty);
        if (candidates.isEmpty()) {
            return stack;
        }
        if (!autoSplit) {
            // Each insert returns the remainder, which is passed to the next candidate until
            // nothing is left.
            ItemStack left = stack.copy();
            for (int lane : candidates) {
                left = inputs[lane].insert(left, simulate);
                if (left.isEmpty()) {
                    break;
                }
            }
            return left;
        }
        // counts holds what each candidate already has and free holds how much more it will
        // accept; distribute uses both to decide the share each candidate receives.
        long[] counts = new long[candidates.size()];
        long[] free = new long[candidates.size()];
        for (int i = 0; i < candidates.size(); i++) {
            ItemQueue q = inputs[candidates.get(i)];
            counts[i] = q.isEmpty() ? 0L : q.firstCount();
            free[i] = q.acceptable(stack);
        }
        // Pair-aware splitting only for raw-to-ingot smelts, and never with the Efficiency Upgrade.
        boolean pairAware = !hasEfficiencyUpgrade() && cooking(stack)
                .map(r -> isRawToIngot(stack, r.getResultItem(level.registryAccess())))
                .orElse(false);
        // add[i] is the number of items that candidate i receives. Each lane is inserted
        // separately, and the returned placed amounts are summed.
        long[] add = AutoSplit.distribute(counts, free, stack.getCount(), pairAware);
        long placed = 0;
        for (int i = 0; i < candidates.size(); i++) {
            if (add[i] > 0) {
                placed += inputs[candidates.get(i)].insert(stack, add[i], simulate);
            }
        }
        // Whatever was not placed goes back as a remainder. Example: a stack of 64 with 50 placed
        // returns 14 of the same item.
        return placed >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount((int) (stack.getCount() - placed));
    }

    // ------------------------------------------------------------------ cycle

    @Override
    protected void logicalCycle(boolean normalCall) {
        // The chamber is computed after the base cycle so it sees this cycle's status and worked
        // flag.
        super.logicalCycle(normalCall);
        updateChamber();
    }

    @Override
    protected boolean processCycle() {
        // Rebalancing runs before the path is chosen, so processNormal plans against the
        // evened-out counts.
        rebalanceLanes();
        // ALLOY mode always takes the alloy path. ALL alloys only while the lanes hold a matching
        // set and smelts otherwise. A smelt-only mode never alloys.
        if (mode.canAlloy() && (!mode.canSmelt() || alloyMatches())) {
            return processAlloy();
        }
        return processNormal();
    }

    /**
     * With Auto-Split on, redistributes each smeltable kind across the lanes holding it
     * (empty lanes join the kind with the largest load), using the same split rule as
     * {@link #insertAggregate}. Skipped while an ALL-mode alloy recipe matches.
     */
    private void rebalanceLanes() {
        // Also skipped in ALL while an alloy set matches, because moving items between lanes would
        // break the lane assignment.
        if (!autoSplit || !mode.canSmelt() || (mode == SmelterMode.ALL && alloyMatches())) {
            return;
        }
        List<ItemStack> kinds = new ArrayList<>();
        List<List<Integer>> kindLanes = new ArrayList<>();
        List<Integer> empty = new ArrayList<>();
        for (int lane = 0; lane < LANES; lane++) {
            if (inputs[lane].isEmpty()) {
                empty.add(lane);
                continue;
            }
            ItemStack prototype = inputs[lane].firstPrototype();
            int k = 0;
            // Groups lanes by item and components with a linear search; with at most three lanes
            // this stays tiny.
            while (k < kinds.size() && !ItemStack.isSameItemSameComponents(kinds.get(k), prototype)) {
                k++;
            }
            if (k == kinds.size()) {
                kinds.add(prototype);
                kindLanes.add(new ArrayList<>());
            }
            kindLanes.get(k).add(lane);
        }
        // Kinds that can't be smelted, or that ALL mode keeps for alloying, are left alone.
        for (int k = 0; k < kinds.size(); k++) {
            ItemStack prototype = kinds.get(k);
            // An emptied lane list removes the kind from both the empty-lane choice and the
            // redistribution, so its lanes are never touched.
            if (cooking(prototype).isEmpty() || (mode == SmelterMode.ALL && keepForAlloy(prototype))) {
                kindLanes.set(k, List.of());
            }
        }
        // Empty lanes go to the kind with the largest load.
        if (!empty.isEmpty()) {
            // Ties keep the earlier kind because the comparison is strict. Example: kind A has 10
            // in lane 0, kind B has 30 in lane 1, and lane 2 is empty, so lane 2 joins B.
            int biggest = -1;
            long biggestTotal = -1;
            for (int k = 0; k < kinds.size(); k++) {
                if (kindLanes.get(k).isEmpty()) {
                    continue;
                }
                long total = 0;
                for (int lane : kindLanes.get(k)) {
                    total += inputs[lane].firstCount();
                }
                if (total > biggestTotal) {
                    biggestTotal = total;
                    biggest = k;
                }
            }
            if (biggest >= 0) {
                kindLanes.get(biggest).addAll(empty);
            }
        }
        boolean upgrade = hasEfficiencyUpgrade();
        for (int k = 0; k < kinds.size(); k++) {
            List<Integer> lanes = kindLanes.get(k);
            // A kind held in only one lane, with no empty lane added to it, has nothing to spread.
            if (lanes.size() < 2) {
                continue;
            }
            ItemStack prototype = kinds.get(k);
            long[] current = new long[lanes.size()];
            long[] free = new long[lanes.size()];
            long total = 0;
            for (int i = 0; i < lanes.size(); i++) {
                ItemQueue in = inputs[lanes.get(i)];
                current[i] = in.isEmpty() ? 0 : in.firstCount();
                // Each lane is offered its full slot limit, because its items are removed before
                // the new share is inserted.
                free[i] = ItemQueue.slotLimit(prototype);
                total += current[i];
            }
            boolean pairAware = !upgrade && cooking(prototype)
                    .map(r -> isRawToIngot(prototype, r.getResultItem(level.registryAccess())))
                    .orElse(false);
            // Splits the kind's total from zero, as if every lane were empty.
            long[] target = AutoSplit.distribute(new long[lanes.size()], free, total, pairAware);
            // Skips the kind when the split changes nothing, or when it could not place exactly
            // the total, so no items are created or lost.
            if (Arrays.equals(target, current) || Arrays.stream(target).sum() != total) {
                continue;
            }
            for (int i = 0; i < lanes.size(); i++) {
                ItemQueue in = inputs[lanes.get(i)];
                // Removes the lane's current count and then inserts its target; the sum over the
                // kind's lanes stays equal to total.
                if (current[i] > 0) {
                    in.remove(0, current[i], false);
                }
                if (target[i] > 0) {
                    in.insert(prototype, target[i], false);
                }
            }
        }
    }

    /**
     * Reported to the menu. In ALL mode alloying counts as running only while the lanes match a
     * recipe, and the level check guards the recipe lookup.
     */
    private boolean alloyRunning() {
        if (mode == SmelterMode.ALLOY) {
            return true;
        }
        return mode == SmelterMode.ALL && level != null && alloyMatches();
    }

    /** Do the three lanes currently hold a valid 3-lane alloy ingredient set? */
    private boolean alloyMatches() {
        // Uses each lane's head item; a recipe that exists but cannot assign its ingredients to
        // lanes does not count as a match.
        AlloyRecipeInput input = new AlloyRecipeInput(inputs[0].firstPrototype(), inputs[1].firstPrototype(),
                inputs[2].firstPrototype());
        if (input.isEmpty()) {
            return false;
        }
        return alloy(input).map(r -> r.laneAssignment(input) != null).orElse(false);
    }

    /**
     * Works in three steps: pick each lane's recipe and output unit, plan an output target and an
     * operation limit per lane, then scale every lane by the same energy fraction and apply the
     * results.
     */
    private boolean processNormal() {
        boolean upgrade = hasEfficiencyUpgrade();
        double energyPerItem = SmelterEnergy.furnaceEnergyPerItem(rate, upgrade);
        AbstractCookingRecipe[] recipes = new AbstractCookingRecipe[LANES];
        ItemStack[] units = new ItemStack[LANES];
        int[] unitItems = new int[LANES];
        boolean anyInput = false;

        for (int lane = 0; lane < LANES; lane++) {
            ItemQueue in = inputs[lane];
            laneProgress[lane] = laneWork[lane].progress();
            units[lane] = ItemStack.EMPTY;
            if (in.isEmpty()) {
                continue;
            }
            anyInput = true;
            Optional<AbstractCookingRecipe> found = cooking(lane, in.firstPrototype());
            if (found.isEmpty()) {
                continue;
            }
            ItemStack result = found.get().getResultItem(level.registryAccess());
            if (result.isEmpty()) {
                continue;
            }
            // For raw-to-ingot smelts, the upgrade turns 1 item into 2 results. Without the
            // upgrade, two items make 3 results whenever the lane holds at least 2. Otherwise one
            // item gives the recipe's own result count.
            boolean bulk = isRawToIngot(in.firstPrototype(), result);
            int items = 1;
            int unitCount = result.getCount();
            if (bulk && upgrade) {
                unitCount = 2; // Efficiency Upgrade: one item yields two
            } else if (bulk && in.firstCount() >= 2) {
                items = 2;
                unitCount = 3;
            }
            recipes[lane] = found.get();
            units[lane] = result.copyWithCount(unitCount);
            unitItems[lane] = items;
        }

        // choose returns an output index able to take the unit, or a negative value when none can;
        // reserve keeps later lanes from counting the same room.
        SmelterOutputPlanner planner = new SmelterOutputPlanner(outputs, units);
        List<LanePlan> plans = new ArrayList<>();
        boolean blocked = false;
        for (int lane = 0; lane < LANES; lane++) {
            if (recipes[lane] == null) {
                continue;
            }
            ItemStack unit = units[lane];
            int target = planner.choose(lane, unit);
            if (target < 0) {
                blocked = true;
                continue;
            }
            // Whole units that fit. Example: 64 free and a unit of 3 allow 21 operations.
            long fit = planner.room(target, unit) / unit.getCount();
            // Example: a lane holding 9 raw items in pairs allows 9 / 2 = 4 operations, further
            // capped by fit.
            long limit = Math.min(inputs[lane].firstCount() / unitItems[lane], fit);
            // Reserve this lane's output room before the next lane chooses its target.
            planner.reserve(target, unit, limit * unit.getCount());
            // Dividing by unitItems keeps the item throughput the same when items are paired.
            // Example: 0.5 items per tick becomes 0.25 pair operations per tick.
            double itemsPerTick = SmelterEnergy.laneOperationsPerTick(rate, recipes[lane].getCookingTime());
            plans.add(new LanePlan(lane, target, recipes[lane], unitItems[lane], unit,
                    itemsPerTick / unitItems[lane], limit));
        }
        if (plans.isEmpty()) {
            // A blocked output takes precedence over invalid input, and invalid input over an
            // empty machine.
            status = blocked ? "output_blocked"
                    : anyInput ? "invalid_input" : "no_input";
            return false;
        }

        double demand = 0;
        for (LanePlan p : plans) {
            // Demand is summed over item rates, so paired lanes cost the same per item as single
            // ones.
            demand += RateScale.power(p.unitsPerTick() * p.unitItems(), energyPerItem);
        }
        double available = energyBuffer.available();
        if (available <= 0 || demand <= 0) {
            status = "no_energy";
            return false;
        }
        // Every lane is slowed by the same fraction when energy is short. Example: 30 available
        // against a demand of 60 runs each lane at half speed.
        double fraction = Math.min(1.0, available / demand);
        boolean worked = false;
        for (LanePlan p : plans) {
            // The plan never exceeds the lane's limit, so a lane cannot overfill its reserved
            // output or overdraw its input.
            WorkAccumulator.Plan plan = laneWork[p.lane()].plan(p.unitsPerTick() * fraction, p.limit());
            if (plan.operations() > 0) {
                // Experience is credited per item consumed, not per operation, so one pair
                // operation counts two items.
                long consumed = plan.operations() * p.unitItems();
                inputs[p.lane()].remove(0, consumed, false);
                outputs[p.target()].insert(p.unitOutput(), plan.operations() * p.unitOutput().getCount(), false);
                experience.add(p.recipe().getExperience() * consumed);
            }
            // Energy is charged for all work done, including partial progress, even when no
            // operation completes this tick.
            energy.consume(plan.workDone() * p.unitItems() * energyPerItem);
            // Committed after the plan has been applied, so the progress readback below reflects
            // the new state.
            laneWork[p.lane()].commit(plan);
            laneProgress[p.lane()] = laneWork[p.lane()].progress();
            worked |= plan.workDone() > 0;
        }
        status = fraction < 1.0 ? "low_energy" : "running";
        return worked;
    }

    /**
     * True for a steel result whose ingredients accept slag aggregate; processAlloy then reports
     * the recovery nearby.
     */
    private static boolean recoversSlag(AlloyingRecipe recipe) {
        ItemStack aggregate = new ItemStack(DfmItems.SLAG_AGGREGATE.get());
        return recipe.result().is(DfmItems.INGOT_STEEL.get())
                && recipe.ingredients().stream().anyMatch(sized -> sized.ingredient().test(aggregate));
    }

    private boolean processAlloy() {
        AlloyRecipeInput input = new AlloyRecipeInput(inputs[0].firstPrototype(), inputs[1].firstPrototype(),
                inputs[2].firstPrototype());
        if (input.isEmpty()) {
            status = "no_input";
            return false;
        }
        Optional<AlloyingRecipe> found = alloy(input);
        if (found.isEmpty()) {
            status = "invalid_input";
            return false;
        }
        AlloyingRecipe recipe = found.get();
        int[] assignment = recipe.laneAssignment(input);
        if (assignment == null) {
            status = "invalid_input";
            return false;
        }
        // Operations are limited by the scarcest ingredient. Example: lanes holding 10 and 6 with
        // recipe counts 2 and 3 allow min(5, 2) = 2 operations.
        long limit = Long.MAX_VALUE;
        for (int i = 0; i < assignment.length; i++) {
            int q = recipe.ingredients().get(i).count();
            limit = Math.min(limit, inputs[assignment[i]].firstCount() / q);
        }
        if (limit <= 0) {
            status = "no_input";
            return false;
        }
        // Both outputs must have room, because the byproduct slot is checked with its full stack
        // even when the byproduct is only a chance.
        long fit = alloyMain().operationsThatFit(recipe.result());
        if (recipe.byproduct().isPresent()) {
            fit = Math.min(fit, alloyByproduct().operationsThatFit(recipe.byproduct().get().stack()));
        }
        if (fit <= 0) {
            status = "output_blocked";
            return false;
        }
        double opsPerTick = SmelterEnergy.alloyExecutionsPerTick(rate, recipe);
        double energyPerExecution = SmelterEnergy.alloyExecutionEnergy(recipe, rate, hasEfficiencyUpgrade());
        double demand = RateScale.power(opsPerTick, energyPerExecution);
        double available = energyBuffer.available();
        if (available <= 0 || demand <= 0) {
            status = "no_energy";
            return false;
        }
        double fraction = Math.min(1.0, available / demand);
        // Capped by both input and output room, so the operations applied below always fit.
        WorkAccumulator.Plan plan = alloyWork.plan(opsPerTick * fraction, Math.min(limit, fit));
        if (plan.operations() > 0) {
            long ops = plan.operations();
            for (int i = 0; i < assignment.length; i++) {
                inputs[assignment[i]].remove(0, ops * recipe.ingredients().get(i).count(), false);
            }
            alloyMain().insert(recipe.result(), ops * recipe.result().getCount(), false);
            recipe.byproduct().ifPresent(b -> {
                // Rolls once per operation; a chance of 1 or more always succeeds without drawing
                // from the random source.
                long successes = 0;
                for (long op = 0; op < ops; op++) {
                    if (b.chance() >= 1.0F || level.random.nextFloat() < b.chance()) {
                        successes++;
                    }
                }
                if (successes > 0) {
                    alloyByproduct().insert(b.stack(), successes * b.stack().getCount(), false);
                }
            });
            experience.add(recipe.experience() * ops);
            if (recoversSlag(recipe)) {
                reportNearby("slag_recovered");
            }
        }
        // Charged per execution of work done, partial progress included.
        energy.consume(plan.workDone() * energyPerExecution);
        alloyWork.commit(plan);
        // Every lane shows the single alloy progress while alloying.
        for (int i = 0; i < LANES; i++) {
            laneProgress[i] = alloyWork.progress();
        }
        status = fraction < 1.0 ? "low_energy" : "running";
        return plan.workDone() > 0;
    }

    // ------------------------------------------------------------------ chamber

    private void updateChamber() {
        // Shows this tick's head inputs while working. While halted or short of energy with
        // progress held, it keeps the previous display. Otherwise it clears.
        List<ItemStack> next;
        if (workedThisTick) {
            next = new ArrayList<>();
            for (ItemQueue in : inputs) {
                if (!in.isEmpty()) {
                    next.add(in.firstPrototype());
                }
            }
        } else if ((redstoneHalt || "no_energy".equals(status)
                || "low_energy".equals(status)) && hasActiveBatch()) {
            next = chamber;
        } else {
            next = List.of();
        }
        // Syncs only when the list changes, compared by item and components and ignoring counts,
        // so changing amounts alone trigger no update.
        if (!sameStacks(next, chamber)) {
            chamber = List.copyOf(next);
            syncToClients();
        }
    }

    private boolean hasActiveBatch() {
        if (alloyWork.progress() > 0) {
            return true;
        }
        for (WorkAccumulator w : laneWork) {
            if (w.progress() > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameStacks(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!ItemStack.isSameItemSameComponents(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Render accessor: the in-flight item display. */
    public List<ItemStack> chamber() {
        return chamber;
    }

    // ------------------------------------------------------------------ io

    @Override
    protected void autoInputCycle() {
        // Pulls from each neighbour whose item route inserts; lane-bound faces feed only their own
        // lane, and others use the aggregate routing.
        for (RelativeFace face : RelativeFace.VALUES) {
            SideRoute route = route(face, Transmission.ITEM);
            if (!route.insertsItems()) {
                continue;
            }
            Direction side = face.toDirection(facing());
            int lane = route.dedicatedLane();
            QueueItemHandler.Inserter inserter = lane >= 0
                    ? (s, sim) -> insertLane(lane, s, sim)
                    : this::insertAggregate;
            NeighborTransfer.pull(level, worldPosition, side, inserter, Long.MAX_VALUE);
        }
    }

    @Override
    protected void autoEjectCycle() {
        // Every output queue is pushed out of every extracting side, with no per-lane binding.
        for (Direction side : itemSides(SideRoute::extractsItems)) {
            for (ItemQueue out : currentOutputs()) {
                NeighborTransfer.push(level, worldPosition, side, out, Long.MAX_VALUE);
            }
        }
    }

    @Override
    protected void autoEjectFluidCycle() {
        for (RelativeFace face : RelativeFace.VALUES) {
            // Only XP_OUTPUT faces push experience, and only while some is available.
            if (route(face, Transmission.EXPERIENCE) != SideRoute.XP_OUTPUT || experience.availableMillibuckets() <= 0) {
                continue;
            }
            Direction side = face.toDirection(facing());
            BlockPos target = worldPosition.relative(side);
            // Skips neighbours in unloaded chunks so the capability lookup never reaches them.
            if (!level.isLoaded(target)) {
                continue;
            }
            IFluidHandler destination = level.getCapability(Capabilities.FluidHandler.BLOCK, target, side.getOpposite());
            if (destination != null) {
                // Transfers as much as the two handlers allow, since the amount cap is effectively
                // unlimited.
                FluidUtil.tryFluidTransfer(destination, experienceHandler, Integer.MAX_VALUE, true);
            }
        }
    }

    /** Lane-bound sides see only their lane's input; other inserting sides see all inputs
     *  (inserts still go through the lane routing); extracting sides see all outputs. */
    @Override
    protected IItemHandler createItemHandler(SideRoute route) {
        // Inserts always go through insertLane or insertAggregate, so mode checks and lane routing
        // also apply to other blocks.
        int lane = route.dedicatedLane();
        List<ItemQueue> in;
        QueueItemHandler.Inserter inserter;
        if (lane >= 0) {
            in = List.of(inputs[lane]);
            inserter = (s, sim) -> insertLane(lane, s, sim);
        } else {
            in = route.insertsItems() ? List.of(inputs) : List.of();
            inserter = this::insertAggregate;
        }
        List<ItemQueue> out = route.extractsItems() ? currentOutputs() : List.of();
        return new QueueItemHandler(in, inserter, out, this::setChanged);
    }

    public IFluidHandler experienceFor(Direction side) {
        // A null side gets no handler; so does a side not routed as XP_OUTPUT.
        if (side != null && route(side, Transmission.EXPERIENCE) == SideRoute.XP_OUTPUT) {
            return experienceHandler;
        }
        return null;
    }

    // ------------------------------------------------------------------ menu

    @Override
    public boolean handleButton(Player player, int id) {
        // Buttons of the base class take priority over this class's ids.
        if (super.handleButton(player, id)) {
            return true;
        }
        if (id == BUTTON_AUTO_SPLIT) {
            autoSplit = !autoSplit;
            setChanged();
            return true;
        }
        if (id == BUTTON_MODE || id == BUTTON_MODE_BACK) {
            // BUTTON_MODE passes true and BUTTON_MODE_BACK passes false to cycle; the return value
            // reports whether the mode actually changed.
            return setMode(mode.cycle(id == BUTTON_MODE));
        }
        AbstractContainerMenu menu = player.containerMenu;
        // Shift is encoded as +100 on the id. Example: 121 decodes to base 21, which takes lane
        // 1's output and, with shift, sends it to the inventory.
        boolean shift = id >= BUTTON_SHIFT;
        int base = shift ? id - BUTTON_SHIFT : id;
        if (base >= BUTTON_INSERT_LANE && base < BUTTON_INSERT_LANE + LANES) {
            int lane = base - BUTTON_INSERT_LANE;
            // The false flag inserts the whole carried stack; the one-item family below passes
            // true.
            return MachineMenu.insertCarried(menu, false, stack -> insertLane(lane, stack, false));
        }
        if (base >= BUTTON_INSERT_ONE_LANE && base < BUTTON_INSERT_ONE_LANE + LANES) {
            int lane = base - BUTTON_INSERT_ONE_LANE;
            return MachineMenu.insertCarried(menu, true, stack -> insertLane(lane, stack, false));
        }
        if (base >= BUTTON_TAKE_INPUT && base < BUTTON_TAKE_INPUT + LANES) {
            return MachineMenu.take(player, inputs[base - BUTTON_TAKE_INPUT], 0, false, shift);
        }
        if (base >= BUTTON_TAKE_INPUT_HALF && base < BUTTON_TAKE_INPUT_HALF + LANES) {
            return MachineMenu.take(player, inputs[base - BUTTON_TAKE_INPUT_HALF], 0, true, shift);
        }
        if (base >= BUTTON_TAKE_OUTPUT && base < BUTTON_TAKE_OUTPUT + LANES) {
            // Taking from an output pays out all stored experience; taking from an input does not.
            return takeResult(player, outputQueue(base - BUTTON_TAKE_OUTPUT), false, shift);
        }
        if (base >= BUTTON_TAKE_OUTPUT_HALF && base < BUTTON_TAKE_OUTPUT_HALF + LANES) {
            return takeResult(player, outputQueue(base - BUTTON_TAKE_OUTPUT_HALF), true, shift);
        }
        // Pick ids are matched on the raw id, so the shift offset does not apply to them.
        if (id >= BUTTON_PICK_INPUT && id < BUTTON_PICK_INPUT + LANES) {
            return MachineMenu.pick(player, inputs[id - BUTTON_PICK_INPUT], 0);
        }
        if (id >= BUTTON_PICK_OUTPUT && id < BUTTON_PICK_OUTPUT + LANES) {
            return MachineMenu.pick(player, outputQueue(id - BUTTON_PICK_OUTPUT), 0);
        }
        return false;
    }

    /** Takes from a result slot and, on success, pays out the stored experience. */
    private boolean takeResult(Player player, ItemQueue queue, boolean half, boolean toInventory) {
        // Experience is paid only if the take succeeded.
        if (!MachineMenu.take(player, queue, 0, half, toInventory)) {
            return false;
        }
        awardExperience(player);
        return true;
    }

    /**
     * Pays out the whole stored amount and resets it to zero, even if the payout rounds to no XP.
     */
    void awardExperience(Player player) {
        if (player == null || !(level instanceof ServerLevel serverLevel) || experience.milli() <= 0) {
            return;
        }
        int xp = StoredExperience.payout(experience.milli(), level.random.nextDouble());
        experience.setMilli(0);
        setChanged();
        if (xp > 0) {
            ExperienceOrb.award(serverLevel, player.position(), xp);
        }
    }

    private ItemQueue outputQueue(int index) {
        // Clamps the index to the last lane; lane offsets from the button ranges already fall
        // between 0 and 2.
        return outputs[Math.min(index, LANES - 1)];
    }

    // ------------------------------------------------------------------ persistence / menu

    @Override
    public void writeMenuData(CompoundTag tag, HolderLookup.Provider registries) {
        // Menu payload: lanes are sent as a list of in/out/progress compounds, and lane speed is
        // given at the standard cooking time.
        super.writeMenuData(tag, registries);
        tag.putString("mode", mode.name());
        tag.putBoolean("auto_split", autoSplit);
        ListTag lanes = new ListTag();
        for (int i = 0; i < LANES; i++) {
            CompoundTag lane = new CompoundTag();
            lane.put("in", inputs[i].save(registries));
            lane.put("out", outputs[i].save(registries));
            lane.putDouble("progress", laneProgress[i]);
            lanes.add(lane);
        }
        tag.put("lanes", lanes);
        tag.putDouble("alloy_progress", alloyWork.progress());
        tag.putBoolean("alloy_running", alloyRunning());
        tag.putLong("xp_milli", experience.milli());
        tag.putDouble("lane_speed", SmelterEnergy.laneOperationsPerTick(rate, STANDARD_COOKING_TICKS));
    }

    public Component getDisplayName() {
        return Component.translatable("block.prisaro.alloy_smelter");
    }

    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new SmelterMenu(containerId, inventory, this);
    }

    @Override
    protected void writeClientData(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the chamber is sent to clients through this path.
        ListTag list = new ListTag();
        for (ItemStack stack : chamber) {
            list.add(stack.save(registries));
        }
        tag.put("chamber", list);
    }

    @Override
    protected void readClientData(CompoundTag tag, HolderLookup.Provider registries) {
        List<ItemStack> list = new ArrayList<>();
        // Tag type 10 selects compound entries; entries that parse to an empty stack are dropped.
        ListTag items = tag.getList("chamber", 10);
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = ItemStack.parseOptional(registries, items.getCompound(i));
            if (!stack.isEmpty()) {
                list.add(stack);
            }
        }
        chamber = List.copyOf(list);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("mode", mode.name());
        tag.putBoolean("auto_split", autoSplit);
        // Saves per-lane keys, with progress taken from the accumulators rather than from the
        // display mirror.
        for (int i = 0; i < LANES; i++) {
            tag.put("in" + i, inputs[i].save(registries));
            tag.put("out" + i, outputs[i].save(registries));
            tag.putDouble("lane_progress" + i, laneWork[i].progress());
        }
        tag.putDouble("alloy_progress", alloyWork.progress());
        tag.putLong("xp_milli", experience.milli());
        // Items that no output could take when an old save was merged are kept, so they survive
        // and still drop.
        ListTag overflow = new ListTag();
        for (ItemStack stack : legacyOverflow) {
            overflow.add(stack.save(registries));
        }
        tag.put("legacy_overflow", overflow);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        try {
            // An unknown or missing mode name makes valueOf throw, which resets the mode to ALL.
            mode = SmelterMode.valueOf(tag.getString("mode"));
        } catch (IllegalArgumentException e) {
            mode = SmelterMode.ALL;
        }
        autoSplit = tag.getBoolean("auto_split");
        for (int i = 0; i < LANES; i++) {
            inputs[i].load(tag.getList("in" + i, 10), registries);
            outputs[i].load(tag.getList("out" + i, 10), registries);
            laneWork[i].setProgress(tag.getDouble("lane_progress" + i));
            laneProgress[i] = laneWork[i].progress();
        }
        alloyWork.setProgress(tag.getDouble("alloy_progress"));
        // Cleared before reading so a repeated load does not duplicate overflow items.
        legacyOverflow.clear();
        ListTag overflow = tag.getList("legacy_overflow", 10);
        for (int i = 0; i < overflow.size(); i++) {
            ItemStack stack = ItemStack.parseOptional(registries, overflow.getCompound(i));
            if (!stack.isEmpty()) {
                legacyOverflow.add(stack);
            }
        }
        // Older saves kept separate alloy output lists; merge them into the lane outputs.
        mergeLegacyOutput(tag.getList("alloy_main", 10), registries);
        mergeLegacyOutput(tag.getList("alloy_byproduct", 10), registries);
        // Restored last, after the outputs and overflow have been rebuilt.
        experience.setMilli(tag.getLong("xp_milli"));
    }

    /**
     * Holds legacy items that fit in no output; collectDrops releases them when the block drops
     * its contents.
     */
    private final List<ItemStack> legacyOverflow = new ArrayList<>();

    private void mergeLegacyOutput(ListTag list, HolderLookup.Provider registries) {
        // A temporary queue parses the old list format; its stacks are then moved into the lane
        // outputs.
        ItemQueue legacy = new ItemQueue(1);
        legacy.load(list, registries);
        for (ItemStack stack : legacy.toStacks()) {
            ItemStack left = stack;
            // Tries each output in lane order, passing the remainder along.
            for (ItemQueue out : outputs) {
                left = out.insert(left, false);
                if (left.isEmpty()) {
                    break;
                }
            }
            if (!left.isEmpty()) {
                legacyOverflow.add(left);
            }
        }
    }

    @Override
    protected void collectDrops(List<ItemStack> drops) {
        // Drops inputs and outputs lane by lane, then any legacy overflow.
        for (int i = 0; i < LANES; i++) {
            drops.addAll(inputs[i].toStacks());
            drops.addAll(outputs[i].toStacks());
        }
        drops.addAll(legacyOverflow);
    }

    @Override
    public void dropContents() {
        // Experience is awarded as an orb at the block's centre and then cleared; outside a server
        // level it is left untouched.
        super.dropContents();
        if (level instanceof ServerLevel serverLevel) {
            int xp = StoredExperience.payout(experience.milli(), level.random.nextDouble());
            if (xp > 0) {
                ExperienceOrb.award(serverLevel, Vec3.atCenterOf(worldPosition), xp);
            }
            experience.setMilli(0);
        }
    }
}
