/*
 * Runs a three-lane electric furnace: items enter through insertLane or insertAggregate (from
 * neighbour pulls, item capabilities and menu buttons), and each processCycle first rebalances
 * lanes and then either smelts each lane on its own (processNormal) or runs one alloy craft across
 * all three lanes (processAlloy). Both paths work the same way: build a plan, scale its speed by
 * the energy in the buffer, let a WorkAccumulator turn fractional progress into whole operations
 * under a cap, then move items, add experience and consume energy. After each logical cycle
 * updateChamber syncs the kinds being processed to clients. Queue contents, progress, mode,
 * experience and recipe choices persist through saveTag and loadTag, which also merges old alloy
 * output lists into the output queues.
 */
package prisaro.furnace;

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
import prisaro.machine.transfer.FluidTanks;
import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.TagStacks;
import prisaro.machine.transfer.Transfer;
import prisaro.menu.MachineMenu;
import prisaro.recipe.AlloyRecipeInput;
import prisaro.recipe.AlloyingRecipe;
import prisaro.recipe.RecipeChoices;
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
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Electric Furnace controller.
 *
 * <p>Three input lanes with one output queue each. Depending on the mode the
 * lanes smelt independently, feed one alloy recipe together, or (in
 * {@code ALL}) alloy while the lanes form a recipe and smelt otherwise.</p>
 */
public class ElectricFurnaceBlockEntity extends AbstractMachineBlockEntity implements RecipeChoices.Host {
    /**
     * Sizes every per-lane array and the button id ranges below; the alloy input is always built
     * from exactly inputs[0], inputs[1] and inputs[2].
     */
    public static final int LANES = 3;
    public static final int RATE_TEN_OPERATIONS_PER_LANE = 64;
    public static final int RATE_TEN_OPERATIONS_TOTAL = LANES * RATE_TEN_OPERATIONS_PER_LANE;
    /**
     * Used only for the lane_speed menu value, which reports speed for a recipe of this length
     * rather than for the recipe actually running.
     */
    public static final int STANDARD_COOKING_TICKS = 200;
    public static final int SLOT_CAPACITY = 64;

    /**
     * With LANES = 3 the ranged ids are 10-12 insert, 20-22 take output, 30-32 take input, 50-52
     * insert one, 60-62 take input half, 70-72 take output half, 80-82 pick input and 90-92 pick
     * output, so no range overlaps 4, 5, 40 or another range.
     */
    public static final int BUTTON_AUTO_SPLIT = 4;
    public static final int BUTTON_MODE = 5;
    public static final int BUTTON_MODE_BACK = 40;
    public static final int BUTTON_INSERT_LANE = 10;                     // + lane.
    public static final int BUTTON_TAKE_OUTPUT = 20;
    public static final int BUTTON_TAKE_INPUT = 30;
    public static final int BUTTON_INSERT_ONE_LANE = 50;
    /**
     * Evaluates to 60, between take input (30) and pick input (80).
     */
    public static final int BUTTON_TAKE_INPUT_HALF = BUTTON_TAKE_INPUT + 30;
    /**
     * Evaluates to 70, so it sits right after take input half.
     */
    public static final int BUTTON_TAKE_OUTPUT_HALF = BUTTON_TAKE_OUTPUT + 50;
    public static final int BUTTON_PICK_INPUT = 80;
    public static final int BUTTON_PICK_OUTPUT = 90;
    /**
     * handleButton subtracts this from ids at or above it before matching the insert and take
     * ranges, so 121 means take output lane 1 with shift. Pick ids are matched unshifted.
     */
    public static final int BUTTON_SHIFT = 100;

    /**
     * Alloy results share output queues 0 and 1 with lane 0 and lane 1 smelting, so a full
     * smelting output can block alloying and the other way round.
     */
    public static final int ALLOY_MAIN_OUTPUT = 0;
    public static final int ALLOY_BYPRODUCT_OUTPUT = 1;

    /**
     * processNormal, processAlloy and the insert logic only read each input's first entry
     * (firstPrototype and firstCount), and treat it as the lane's single kind.
     */
    private final ItemQueue[] inputs = new ItemQueue[LANES];
    private final ItemQueue[] outputs = new ItemQueue[LANES];
    /**
     * Holds fractional progress per lane between ticks. setMode resets it, and saveTag/loadTag
     * persist it.
     */
    private final WorkAccumulator[] laneWork = new WorkAccumulator[LANES];
    private final WorkAccumulator alloyWork = new WorkAccumulator();
    private final StoredExperience experience = new StoredExperience();
    /**
     * Wraps the same StoredExperience as experience. It is the only fluid view handed out
     * (experienceFor) and the one drained by autoEjectFluidCycle.
     */
    private final ExperienceFluidHandler experienceHandler = new ExperienceFluidHandler(experience, this::setChanged);

    /**
     * ALL is both the initial mode and the fallback when a saved mode name cannot be parsed.
     */
    private ElectricFurnaceMode mode = ElectricFurnaceMode.ALL;
    /**
     * When set, insertAggregate spreads smelting input across lanes and rebalanceLanes runs each
     * cycle. It can be toggled by button or setter.
     */
    private boolean autoSplit;
    /** Player-chosen recipe outputs for raw inputs that branch; see {@link RecipeChoices}. */
    private final RecipeChoices recipeChoices = new RecipeChoices();
    /** Recipe lookups for the lanes and for alloying. */
    private final ElectricFurnaceRecipes recipes = new ElectricFurnaceRecipes(LANES, recipeChoices);
    /** Input kinds currently being processed, synced to clients for rendering.
     * Held through energy stalls — see {@link #updateChamber}. */
    private List<ItemStack> chamber = List.of();
    /** 0..1 per lane, sent with the menu data. */
    private double[] laneProgress = new double[LANES];

    /**
     * Every queue reports changes through setChanged, so any insert or remove from automation,
     * menus or processing marks the block entity dirty.
     */
    public ElectricFurnaceBlockEntity(BlockPos pos, BlockState blockState) {
        super(DfmBlockEntities.ELECTRIC_FURNACE.get(), pos, blockState, SideRules.ELECTRIC_FURNACE);
        for (int i = 0; i < LANES; i++) {
            inputs[i] = new ItemQueue(1);
            outputs[i] = new ItemQueue(1);
            laneWork[i] = new WorkAccumulator();
            inputs[i].setOnChange(this::setChanged);
            outputs[i].setOnChange(this::setChanged);
        }
    }

    public ElectricFurnaceMode mode() {
        return mode;
    }

    public ItemQueue input(int lane) {
        return inputs[lane];
    }

    public ItemQueue output(int lane) {
        return outputs[lane];
    }

    /** Main alloy result. */
    public ItemQueue alloyMain() {
        return outputs[ALLOY_MAIN_OUTPUT];
    }

    /** Alloy byproduct, kept in its own queue. */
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

    /**
     * The item profile comes from the current mode, so it changes whenever setMode does.
     */
    @Override
    public int itemProfile() {
        return mode.profile();
    }

    /**
     * The power limit covers the standard alloy demand and, in modes that
     * smelt, the standard furnace demand.
     */
    @Override
    public long effectivePowerLimit() {
        // Both demands are computed from the same rate and upgrade flag, and the furnace figure
        // drops to zero in modes that cannot smelt.
        double alloy = ElectricFurnaceEnergy.alloyStandardPower(rate, hasEfficiencyUpgrade());
        double furnace = mode.canSmelt()
                ? ElectricFurnaceEnergy.furnaceStandardPower(rate, hasEfficiencyUpgrade()) : 0.0;
        // Max, not sum: each cycle either alloys or smelts, never both.
        return RateScale.powerLimit(Math.max(alloy, furnace));
    }

    public double laneWorkProgress(int lane) {
        return laneWork[lane].progress();
    }

    public double alloyWorkProgress() {
        return alloyWork.progress();
    }

    /**
     * Exposes all three output queues, alloy queues included, in lane order; ejection and item
     * capabilities both use this list.
     */
    private List<ItemQueue> currentOutputs() {
        return List.of(outputs);
    }

    /**
     * Returns false for the current mode, so a mode button that resolves to the same mode reports
     * no change.
     */
    public boolean setMode(ElectricFurnaceMode mode) {
        if (mode == this.mode) return false;
        this.mode = mode;
        // Clears every lane's and the alloy's partial progress, so fractional work earned under
        // the old mode is not credited to crafts under the new one.
        for (WorkAccumulator w : laneWork) w.reset();
        alloyWork.reset();
        // A new mode means a new direction set.
        onSidesChanged();
        return true;
    }

    /**
     * The lane-indexed lookup is used when actually running a lane; the overload below serves
     * admission and alloy-versus-smelt classification.
     */
    private Optional<AbstractCookingRecipe> cooking(int lane, ItemStack input) {
        return recipes.cooking(level, lane, input);
    }

    /** Recipe lookup not tied to a lane. */
    private Optional<AbstractCookingRecipe> cooking(ItemStack input) {
        return recipes.cooking(level, input);
    }

    private Optional<AlloyingRecipe> alloy(AlloyRecipeInput input) {
        return recipes.alloy(level, input);
    }

    @Override
    public RecipeChoices recipeChoices() {
        return recipeChoices;
    }

    /**
     * Lanes are scanned in order. The first raw input with more than one smelting option is
     * offered at once; otherwise the first lane with exactly one option is offered. With lane 0
     * having one option and lane 1 two, the offer is lane 1's.
     */
    @Override
    public Optional<RecipeChoices.Offer> recipeOffer() {
        if (level == null || !mode.canSmelt()) return Optional.empty();
        RecipeChoices.Offer single = null;
        for (ItemQueue lane : inputs) {
            if (lane.isEmpty()) continue;
            // Options are assembled from a count-1 copy, so each option's stack shows the result
            // of a single raw item.
            ItemStack raw = lane.firstPrototype().copyWithCount(1);
            List<RecipeChoices.Option> options = ElectricFurnaceRecipes.options(level, raw).stream()
                    .map(h -> new RecipeChoices.Option(h.id().identifier(),
                            h.value().assemble(new SingleRecipeInput(raw))))
                    .toList();
            if (options.size() > 1) {
                return Optional.of(new RecipeChoices.Offer(raw, options));
            }
            if (single == null && !options.isEmpty()) {
                single = new RecipeChoices.Offer(raw, options);
            }
        }
        return Optional.ofNullable(single);
    }

    @Override
    public void recipeChoicesChanged() {
        setChanged();
    }

    /**
     * Static delegate used wherever raw-to-ingot doubling matters: lane batching in processNormal
     * and pair-aware splitting in insertAggregate and rebalanceLanes.
     */
    public static boolean isRawToIngot(ItemStack input, ItemStack output) {
        return ElectricFurnaceRecipes.isRawToIngot(input, output);
    }

    /** Whether {@code stack} may enter the current mode: it has a recipe here,
     * or (in a mode that alloys) it is a legal alloy ingredient. */
    private boolean validForMode(ItemStack stack) {
        // The efficiency upgrade item is refused as lane input regardless of any recipe it might
        // match.
        if (stack.isEmpty() || stack.is(DfmItems.EFFICIENCY_UPGRADE.get())) {
            return false;
        }
        return (mode.canSmelt() && cooking(stack).isPresent()) || (mode.canAlloy() && isAlloyIngredient(stack));
    }

    /** Whether any alloy recipe accepts {@code stack}. */
    private boolean isAlloyIngredient(ItemStack stack) {
        return recipes.isAlloyIngredient(level, stack);
    }

    /** True when {@code stack}'s best fit is alloying, not smelting: it
     * cannot smelt, or it can and a distinct kind sits in a lane that forms
     * an alloy pair with it. Bare smeltable metal in a lane beside other raws
     * says nothing about its intent. */
    private boolean keepForAlloy(ItemStack stack) {
        // Something no alloy recipe accepts is never held back, even in All mode.
        if (!isAlloyIngredient(stack)) {
            return false;
        }
        if (cooking(stack).isEmpty()) {
            return true;
        }
        // Checks every occupied lane holding a different kind. With kind A smeltable and kind B in
        // a lane, inserting A returns true only if alloyPartners reports A and B as a pair.
        for (ItemQueue lane : inputs) {
            ItemStack other = lane.firstPrototype();
            if (!other.isEmpty() && !ItemStack.isSameItemSameComponents(other, stack)
                    && ElectricFurnaceRecipes.alloyPartners(level, stack, other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A refused stack comes back whole (nothing accepted); otherwise the lane queue decides the
     * remainder. simulate is passed straight through.
     */
    public ItemStack insertLane(int lane, ItemStack stack, boolean simulate) {
        if (level == null || !validForMode(stack)) {
            return stack;
        }
        return inputs[lane].insert(stack, simulate);
    }

    /**
     * Same admission check as insertLane, then a lane choice; lanes holding some other kind are
     * never targets.
     */
    public ItemStack insertAggregate(ItemStack stack, boolean simulate) {
        if (level == null || !validForMode(stack)) {
            return stack;
        }
        List<Integer> same = new ArrayList<>();
        List<Integer> empty = new ArrayList<>();
        // Sorts lanes into those already holding this exact item and components and those that are
        // empty, each in lane order.
        for (int i = 0; i < LANES; i++) {
            if (inputs[i].isEmpty()) {
                empty.add(i);
            } else if (ItemStack.isSameItemSameComponents(inputs[i].firstPrototype(), stack)) {
                same.add(i);
            }
        }
        // An alloy ingredient goes into one lane only: the first same-kind lane, else the first
        // empty one. With neither, the whole stack is refused, so one kind never spreads across
        // lanes for alloying.
        if (mode == ElectricFurnaceMode.ALLOY || (mode == ElectricFurnaceMode.ALL && keepForAlloy(stack))) {
            int lane = !same.isEmpty() ? same.getFirst() : !empty.isEmpty() ? empty.getFirst() : -1;
            return lane < 0 ? stack : inputs[lane].insert(stack, simulate);
        }
        // Smelting input may go to lanes already holding this kind or to free
        // lanes; with auto-split it is spread across them.
        List<Integer> candidates = new ArrayList<>(same);
        candidates.addAll(empty);
        if (candidates.isEmpty()) return stack;
        if (!autoSplit) {
            // Fill same-kind lanes first, then free lanes, in order.
            ItemStack left = stack.copy();
            for (int lane : candidates) {
                left = inputs[lane].insert(left, simulate);
                if (left.isEmpty()) return left;
            }
            return left;
        }
        // counts holds each candidate's current amount and free what its queue would still accept
        // of this stack; distribute returns how many to add to each.
        long[] counts = new long[candidates.size()];
        long[] free = new long[candidates.size()];
        for (int i = 0; i < candidates.size(); i++) {
            ItemQueue q = inputs[candidates.get(i)];
            counts[i] = q.isEmpty() ? 0 : q.firstCount();
            free[i] = q.acceptable(stack);
        }
        // Set exactly when processNormal would consume this input two at a time (no upgrade and a
        // raw-to-ingot result), so the split knows pairs matter.
        boolean pairAware = !hasEfficiencyUpgrade()
                && cooking(stack)
                        .map(r -> isRawToIngot(stack, r.assemble(new SingleRecipeInput(stack.copyWithCount(1)))))
                        .orElse(false);
        long[] add = AutoSplit.distribute(counts, free, stack.getCount(), pairAware);
        long placed = 0;
        for (int i = 0; i < candidates.size(); i++) {
            // The count-taking insert returns how many were placed; summing those gives the amount
            // actually accepted, even if a queue takes less than planned.
            if (add[i] > 0) placed += inputs[candidates.get(i)].insert(stack, add[i], simulate);
        }
        // The cast fits because this branch only runs when placed is below the stack's int count.
        return placed >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount((int) (stack.getCount() - placed));
    }

    @Override
    protected void logicalCycle(boolean normalCall) {
        // The chamber is updated after the base cycle completes, so it reads status and
        // workedThisTick as that cycle left them.
        super.logicalCycle(normalCall);
        updateChamber();
    }

    @Override
    protected boolean processCycle() {
        // Rebalancing happens before the alloy-or-smelt decision, so lane plans are built from the
        // redistributed counts.
        rebalanceLanes();
        // In a pure Alloy mode we always alloy (consuming whatever is there). In
        // All mode we alloy only while the inputs actually form a registered
        // recipe; otherwise we smelt, which also drains a leftover alloy
        // partner once its counterpart has been consumed.
        if (mode.canAlloy() && (!mode.canSmelt() || alloyMatches())) {
            return processAlloy();
        }
        return processNormal();
    }

    /**
     * With auto-split on and smelting active, redistribute each smeltable
     * kind evenly across the lanes that hold it (plus the free lanes, which
     * join the kind with the most items). Nothing moves unless the computed
     * split differs from the current one and accounts for every item.
     */
    private void rebalanceLanes() {
        // Also skipped while All mode is about to alloy, so the alloy craft reads the lanes as
        // they are.
        if (!autoSplit || !mode.canSmelt() || (mode == ElectricFurnaceMode.ALL && alloyMatches())) {
            return;
        }
        // Group lanes by kind.
        List<ItemStack> kinds = new ArrayList<>();
        List<List<Integer>> kindLanes = new ArrayList<>();
        List<Integer> empty = new ArrayList<>();
        // Kinds are recorded in the order their first lane appears; identical item and components
        // share one group.
        for (int i = 0; i < LANES; i++) {
            if (inputs[i].isEmpty()) {
                empty.add(i);
                continue;
            }
            ItemStack proto = inputs[i].firstPrototype();
            int k = 0;
            while (k < kinds.size() && !ItemStack.isSameItemSameComponents(kinds.get(k), proto)) k++;
            if (k == kinds.size()) {
                kinds.add(proto);
                kindLanes.add(new ArrayList<>());
            }
            kindLanes.get(k).add(i);
        }
        // Kinds that do not smelt here, or that All mode keeps for alloying,
        // are left in place; empty lanes join the busiest remaining kind.
        int biggest = -1;
        long biggestTotal = -1;
        for (int k = 0; k < kinds.size(); k++) {
            ItemStack proto = kinds.get(k);
            // A kind that cannot smelt, or that All mode holds for alloying, gets an empty lane
            // list, so the loop below leaves it untouched.
            if (cooking(proto).isEmpty() || (mode == ElectricFurnaceMode.ALL && keepForAlloy(proto))) {
                kindLanes.set(k, List.of());
                continue;
            }
            long total = 0;
            for (int i : kindLanes.get(k)) total += inputs[i].firstCount();
            // Strictly greater, so on a tie the earlier kind keeps the free lanes.
            if (total > biggestTotal) {
                biggestTotal = total;
                biggest = k;
            }
        }
        // When every kind was excluded, no group receives the empty lanes and they stay empty.
        if (biggest >= 0) kindLanes.get(biggest).addAll(empty);
        boolean upgrade = hasEfficiencyUpgrade();
        for (int k = 0; k < kinds.size(); k++) {
            List<Integer> lanes = kindLanes.get(k);
            // A kind that has only one lane, with no free lanes added, has nothing to spread.
            if (lanes.size() < 2) continue;
            ItemStack proto = kinds.get(k);
            long[] current = new long[lanes.size()];
            long[] free = new long[lanes.size()];
            long total = 0;
            for (int i = 0; i < lanes.size(); i++) {
                ItemQueue lane = inputs[lanes.get(i)];
                current[i] = lane.isEmpty() ? 0 : lane.firstCount();
                // Each lane is offered a full slot limit because its current items are removed
                // before the target amount is reinserted.
                free[i] = ItemQueue.slotLimit(proto);
                total += current[i];
            }
            boolean pairAware = !upgrade
                    && cooking(proto)
                            .map(r -> isRawToIngot(proto, r.assemble(new SingleRecipeInput(proto.copyWithCount(1)))))
                            .orElse(false);
            // Distributes from all-zero counts, so the target is a fresh split of the kind's total
            // rather than an addition on top of what is there.
            long[] target = AutoSplit.distribute(new long[lanes.size()], free, total, pairAware);
            // Only act when the split changes and no item would be lost.
            if (Arrays.equals(target, current) || Arrays.stream(target).sum() != total) continue;
            for (int i = 0; i < lanes.size(); i++) {
                ItemQueue lane = inputs[lanes.get(i)];
                // Remove-then-insert on each lane turns current into target; both calls are real
                // (not simulated).
                if (current[i] > 0) lane.remove(0, current[i], false);
                if (target[i] > 0) lane.insert(proto, target[i], false);
            }
        }
    }

    /** Whether the alloy craft is this tick's activity. */
    private boolean alloyRunning() {
        // Used only for the alloy_running menu flag; Alloy mode reports running even when inputs
        // do not form a recipe.
        if (mode == ElectricFurnaceMode.ALLOY) return true;
        // level is checked first because the recipe lookup behind alloyMatches needs it.
        return mode == ElectricFurnaceMode.ALL && level != null && alloyMatches();
    }

    /** Whether the current inputs match a registered alloy recipe. */
    private boolean alloyMatches() {
        AlloyRecipeInput input = new AlloyRecipeInput(
                inputs[0].firstPrototype(),
                inputs[1].firstPrototype(),
                inputs[2].firstPrototype()
        );
        if (input.isEmpty()) {
            return false;
        }
        // A recipe found by lookup still counts only if its ingredients can be mapped onto the
        // three lanes; a null assignment means they cannot.
        return alloy(input).map(r -> r.laneAssignment(input) != null).orElse(false);
    }

    /**
     * Run the lanes as independent processors. Every planned lane shares the
     * available energy in proportion to its demand.
     */
    private boolean processNormal() {
        // target is the output queue index; batch is input items per operation; rate is already in
        // operations per tick; operationLimit caps operations this tick.
        record LanePlan(int lane, int target, AbstractCookingRecipe recipe, int batch,
                ItemStack output, double rate, long operationLimit) {
        }

        boolean upgrade = hasEfficiencyUpgrade();
        double energyPerItem = ElectricFurnaceEnergy.furnaceEnergyPerItem(rate, upgrade);
        AbstractCookingRecipe[] planned = new AbstractCookingRecipe[LANES];
        int[] batches = new int[LANES];
        ItemStack[] outputPrototypes = new ItemStack[LANES];
        boolean active = false;
        for (int lane = 0; lane < LANES; lane++) {
            ItemQueue input = inputs[lane];
            // Progress is refreshed for every lane, planned or not, so idle lanes still show their
            // held fraction.
            laneProgress[lane] = laneWork[lane].progress();
            outputPrototypes[lane] = ItemStack.EMPTY;
            if (input.isEmpty()) {
                continue;
            }
            // Set before the recipe check, so a lane holding unrecognised input yields
            // invalid_input rather than no_input.
            active = true;
            Optional<AbstractCookingRecipe> recipe = cooking(lane, input.firstPrototype());
            if (recipe.isEmpty()) {
                continue;
            }
            ItemStack result = recipe.get().assemble(
                    new SingleRecipeInput(input.firstPrototype().copyWithCount(1)));
            if (result.isEmpty()) {
                continue;
            }
            // For a raw-to-ingot result of count 1: with the upgrade, 1 raw gives 2; without it
            // and at least 2 raw, 2 raw give 3; a single leftover raw item gives the plain 1.
            boolean doubling = isRawToIngot(input.firstPrototype(), result);
            int itemsPerBatch = 1;
            int itemsPerOutput = result.getCount();
            if (doubling && upgrade) {
                // With the upgrade, one raw item yields two results.
                itemsPerOutput = 2;
            } else if (doubling && input.firstCount() >= 2) {
                // Without it, a pair of raw items yields three results.
                itemsPerBatch = 2;
                itemsPerOutput = 3;
            }
            planned[lane] = recipe.get();
            batches[lane] = itemsPerBatch;
            outputPrototypes[lane] = result.copyWithCount(itemsPerOutput);
        }
        // The planner is given every lane's output prototype, so a destination choice can account
        // for the other lanes.
        ElectricFurnaceOutputPlanner destinations = new ElectricFurnaceOutputPlanner(outputs, outputPrototypes);
        List<LanePlan> plans = new ArrayList<>();
        boolean outputPressure = false;
        for (int lane = 0; lane < LANES; lane++) {
            if (planned[lane] == null) continue;
            ItemStack output = outputPrototypes[lane];
            // Pick one output queue for this lane's result.
            int destination = destinations.choose(lane, output);
            // No output queue can take this result; the lane is skipped, and if no lane is planned
            // at all the status becomes output_blocked.
            if (destination < 0) {
                outputPressure = true;
                continue;
            }
            // Limit by whole results that fit and by whole input batches.
            long whole = destinations.room(destination, output) / output.getCount();
            long limit = Math.min(inputs[lane].firstCount() / batches[lane], whole);
            destinations.reserve(destination, output, limit * output.getCount());
            // Dividing by batch keeps item throughput equal: at r operations per tick, a pair
            // batch runs r/2 times per tick and still consumes r items.
            double rate = ElectricFurnaceEnergy.laneOperationsPerTick(this.rate, planned[lane].cookingTime());
            plans.add(new LanePlan(lane, destination, planned[lane], batches[lane],
                    output, rate / batches[lane], limit));
        }
        if (plans.isEmpty()) {
            status = outputPressure ? "output_blocked" : active ? "invalid_input" : "no_input";
            return false;
        }
        double demand = 0.0;
        for (LanePlan plan : plans) {
            // Demand is figured per input item (operations times batch), matching the per-item
            // energy price.
            demand += RateScale.power(plan.rate * plan.batch, energyPerItem);
        }
        double available = energyBuffer.available();
        if (available <= 0.0 || demand <= 0.0) {
            status = "no_energy";
            return false;
        }
        // Every lane is slowed by the same factor: 50 available against 200 demanded runs each
        // lane at a quarter of its rate.
        double scale = Math.min(1.0, available / demand);
        boolean moved = false;
        for (LanePlan plan : plans) {
            WorkAccumulator.Plan work = laneWork[plan.lane].plan(plan.rate * scale, plan.operationLimit);
            if (work.operations() > 0) {
                // Experience is earned per input item consumed, so a raw pair earns two items'
                // worth even though it yields three results.
                long consumed = work.operations() * plan.batch;
                inputs[plan.lane].remove(0, consumed, false);
                outputs[plan.target].insert(plan.output, work.operations() * plan.output.getCount(), false);
                experience.add(plan.recipe.experience() * consumed);
            }
            // Energy is charged for fractional work done, not only completed operations, so
            // partial progress is paid for as it builds up.
            energy.consume(work.workDone() * plan.batch * energyPerItem);
            laneWork[plan.lane].commit(work);
            laneProgress[plan.lane] = laneWork[plan.lane].progress();
            moved |= work.workDone() > 0.0;
        }
        status = scale < 1.0 ? "low_energy" : "running";
        return moved;
    }

    /** Whether the recipe makes steel from slag aggregate. */
    private static boolean recoversSlag(AlloyingRecipe recipe) {
        // A fresh slag stack is built on every call and only used to test ingredients. The result
        // matters only for the slag_recovered report.
        net.minecraft.world.item.ItemStack slag =
                new net.minecraft.world.item.ItemStack(prisaro.registry.DfmItems.SLAG_AGGREGATE.get());
        return recipe.result().is(prisaro.registry.DfmItems.INGOT_STEEL.get())
                && recipe.ingredients().stream().anyMatch(s -> s.ingredient().test(slag));
    }

    /**
     * Alloys one recipe across the lanes: checks input, recipe and lane assignment, sizes the run
     * by input and output room, scales by energy, then completes whole crafts. Each failed check
     * sets the matching status and returns false.
     */
    private boolean processAlloy() {
        AlloyRecipeInput input = new AlloyRecipeInput(
                inputs[0].firstPrototype(),
                inputs[1].firstPrototype(),
                inputs[2].firstPrototype()
        );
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
        // Batches available is the minimum over ingredients of lane count divided by amount
        // needed: needing 3 and 1 with lanes holding 10 and 2 gives min(3, 2) = 2.
        long batches = Long.MAX_VALUE;
        for (int i = 0; i < assignment.length; i++) {
            int needed = recipe.ingredients().get(i).count();
            batches = Math.min(batches, inputs[assignment[i]].firstCount() / needed);
        }
        if (batches <= 0) {
            status = "no_input";
            return false;
        }
        long outputRoom = alloyMain().operationsThatFit(recipe.result());
        if (recipe.byproduct().isPresent()) {
            // Room for the full byproduct stack is required even though it may not roll, so a full
            // byproduct queue blocks alloying.
            outputRoom = Math.min(outputRoom, alloyByproduct().operationsThatFit(recipe.byproduct().get().stack()));
        }
        if (outputRoom <= 0) {
            status = "output_blocked";
            return false;
        }

        double operationsPerTick = ElectricFurnaceEnergy.alloyExecutionsPerTick(rate, recipe);
        double perOperation = ElectricFurnaceEnergy.alloyExecutionEnergy(recipe, rate, hasEfficiencyUpgrade());
        double request = RateScale.power(operationsPerTick, perOperation);
        double available = energyBuffer.available();
        if (available <= 0.0 || request <= 0.0) {
            status = "no_energy";
            return false;
        }
        double scale = Math.min(1.0, available / request);

        // Completed operations are capped by both the input batches and the output room.
        WorkAccumulator.Plan work = alloyWork.plan(operationsPerTick * scale, Math.min(batches, outputRoom));
        if (work.operations() > 0) {
            long completed = work.operations();
            for (int i = 0; i < assignment.length; i++) {
                // assignment[i] names the lane feeding ingredient i, so each lane loses completed
                // times that ingredient's count.
                inputs[assignment[i]].remove(0, completed * recipe.ingredients().get(i).count(), false);
            }
            // Completed crafts are published at once.
            alloyMain().insert(recipe.result(), completed * recipe.result().getCount(), false);
            recipe.byproduct().ifPresent(byproduct -> {
                // Roll the byproduct chance once per completed operation.
                long bonus = 0;
                for (long operation = 0; operation < completed; operation++) {
                    // A chance of 1 or more always pays without drawing a random number; otherwise
                    // there is one draw per completed craft.
                    if (byproduct.chance() >= 1.0F || level.getRandom().nextFloat() < byproduct.chance()) {
                        bonus++;
                    }
                }
                if (bonus > 0) {
                    alloyByproduct().insert(byproduct.stack(), bonus * byproduct.stack().getCount(), false);
                }
            });
            experience.add(recipe.experience() * completed);
            if (recoversSlag(recipe)) {
                reportNearby("slag_recovered");
            }
        }
        // As in processNormal, energy follows fractional work done rather than completed crafts
        // only.
        energy.consume(work.workDone() * perOperation);
        alloyWork.commit(work);
        // During alloying every lane reports the alloy's progress, which is what writeMenuData
        // then sends per lane.
        for (int i = 0; i < LANES; i++) laneProgress[i] = alloyWork.progress();
        status = scale < 1.0 ? "low_energy" : "running";
        return work.workDone() > 0.0;
    }

    /**
     * Track the chamber contents: the kinds in the lanes while the machine
     * works; kept unchanged while halted or short of energy with a craft still
     * in progress; cleared otherwise.
     */
    private void updateChamber() {
        List<ItemStack> next;
        // While working, the chamber lists the occupied lanes' kinds in lane order, so duplicate
        // kinds in two lanes appear twice.
        if (workedThisTick) {
            next = new ArrayList<>();
            for (ItemQueue lane : inputs) {
                if (!lane.isEmpty()) next.add(lane.firstPrototype());
            }
        } else if ((redstoneHalt || "no_energy".equals(status) || "low_energy".equals(status)) && hasActiveBatch()) {
            next = chamber;
        } else {
            next = List.of();
        }
        // Items are compared by item and components only, so count changes alone never trigger a
        // client sync.
        if (!sameStacks(next, chamber)) {
            chamber = List.copyOf(next);
            syncToClients();
        }
    }

    private boolean hasActiveBatch() {
        // True when the alloy or any lane has nonzero saved progress, whichever mode produced it.
        if (alloyWork.progress() > 0.0) return true;
        for (WorkAccumulator w : laneWork) {
            if (w.progress() > 0.0) return true;
        }
        return false;
    }

    /**
     * Order matters: the same kinds in a different lane order count as a change.
     */
    private static boolean sameStacks(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!ItemStack.isSameItemSameComponents(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    public List<ItemStack> chamber() {
        return chamber;
    }

    // ---------------------------------------------------------------- Automation.

    @Override
    protected void autoInputCycle() {
        // Each relative face is resolved to a world direction from the current facing. A face with
        // a dedicated lane feeds only that lane; any other inserting face uses aggregate routing.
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
            // Long.MAX_VALUE places no cap here, so the amount moved is limited only by what the
            // neighbour and inserter allow.
            NeighborTransfer.pull(level, worldPosition, side, inserter, Long.MAX_VALUE);
        }
    }

    @Override
    protected void autoEjectCycle() {
        // Every extracting side pushes from all three output queues in lane order, alloy outputs
        // included.
        for (Direction side : itemSides(SideRoute::extractsItems)) {
            for (ItemQueue out : currentOutputs()) {
                NeighborTransfer.push(level, worldPosition, side, out, Long.MAX_VALUE);
            }
        }
    }

    /** Stored experience leaves through a face configured as Experience output. */
    @Override
    protected void autoEjectFluidCycle() {
        for (RelativeFace face : RelativeFace.VALUES) {
            // Experience only leaves through faces routed as XP_OUTPUT, and only while some is
            // stored.
            if (route(face, Transmission.EXPERIENCE) != SideRoute.XP_OUTPUT || experience.availableMillibuckets() <= 0) continue;
            Direction side = face.toDirection(facing());
            BlockPos neighbor = worldPosition.relative(side);
            // An unloaded neighbour is skipped so the transfer never looks up blocks in unloaded
            // chunks.
            if (!level.isLoaded(neighbor)) continue;
            FluidTanks tanks = Transfer.fluids(level, neighbor, side.getOpposite());
            if (tanks != null) {
                FluidTanks.move(tanks, experienceHandler, Integer.MAX_VALUE);
            }
        }
    }

    // ---------------------------------------------------------------- Capabilities.

    @Override
    protected ItemSlots createItemHandler(SideRoute route) {
        // A dedicated-lane handler exposes only that lane's input. An aggregate handler exposes
        // all inputs only when the route inserts, and outputs only when it extracts.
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

    /** Experience fluid is exposed only through an explicitly configured
     * Experience side. */
    public FluidTanks experienceFor(Direction side) {
        // A null side, such as an internal query, gets no handler.
        return side != null && route(side, Transmission.EXPERIENCE) == SideRoute.XP_OUTPUT ? experienceHandler : null;
    }

    // ---------------------------------------------------------------- Persistence.

    @Override protected Object snapshotContents() {
        // Layout is inputs at 0-2, outputs at 3-5 and experience at 6; restoreContents reads the
        // same positions and casts the last one to long.
        Object[] out = new Object[LANES * 2 + 1];
        for (int i = 0; i < LANES; i++) {
            out[i] = inputs[i].snapshot();
            out[LANES + i] = outputs[i].snapshot();
        }
        out[LANES * 2] = experience.milli();
        return out;
    }

    @Override protected void restoreContents(Object snapshot) {
        Object[] parts = (Object[]) snapshot;
        for (int i = 0; i < LANES; i++) {
            inputs[i].restore(parts[i]);
            outputs[i].restore(parts[LANES + i]);
        }
        experience.setMilli((long) parts[LANES * 2]);
    }

    @Override
    public boolean handleButton(Player player, int id) {
        // Base-class buttons take precedence, so ids it handles never reach these ranges.
        if (super.handleButton(player, id)) return true;
        if (id == BUTTON_AUTO_SPLIT) {
            autoSplit = !autoSplit;
            setChanged();
            return true;
        }
        // BUTTON_MODE cycles forward and BUTTON_MODE_BACK backward; the result is whether the mode
        // actually changed.
        if (id == BUTTON_MODE || id == BUTTON_MODE_BACK) return setMode(mode.cycle(id == BUTTON_MODE));
        AbstractContainerMenu menu = player.containerMenu;
        // Shifted ids keep the same lane offset: 161 becomes base 61, take half of input lane 1
        // with shift.
        boolean shift = id >= BUTTON_SHIFT;
        int base = shift ? id - BUTTON_SHIFT : id;
        if (base >= BUTTON_INSERT_LANE && base < BUTTON_INSERT_LANE + LANES) {
            final int lane = base - BUTTON_INSERT_LANE;
            return MachineMenu.insertCarried(menu, false, stack -> insertLane(lane, stack, false));
        }
        if (base >= BUTTON_INSERT_ONE_LANE && base < BUTTON_INSERT_ONE_LANE + LANES) {
            final int lane = base - BUTTON_INSERT_ONE_LANE;
            return MachineMenu.insertCarried(menu, true, stack -> insertLane(lane, stack, false));
        }
        if (base >= BUTTON_TAKE_INPUT && base < BUTTON_TAKE_INPUT + LANES) {
            return MachineMenu.take(player, inputs[base - BUTTON_TAKE_INPUT], 0, false, shift);
        }
        if (base >= BUTTON_TAKE_INPUT_HALF && base < BUTTON_TAKE_INPUT_HALF + LANES) {
            return MachineMenu.take(player, inputs[base - BUTTON_TAKE_INPUT_HALF], 0, true, shift);
        }
        if (base >= BUTTON_TAKE_OUTPUT && base < BUTTON_TAKE_OUTPUT + LANES) {
            return takeResult(player, outputQueue(base - BUTTON_TAKE_OUTPUT), false, shift);
        }
        if (base >= BUTTON_TAKE_OUTPUT_HALF && base < BUTTON_TAKE_OUTPUT_HALF + LANES) {
            return takeResult(player, outputQueue(base - BUTTON_TAKE_OUTPUT_HALF), true, shift);
        }
        // Pick ranges are matched against the raw id, so they have no shifted form.
        if (id >= BUTTON_PICK_INPUT && id < BUTTON_PICK_INPUT + LANES) {
            return MachineMenu.pick(player, inputs[id - BUTTON_PICK_INPUT], 0);
        }
        if (id >= BUTTON_PICK_OUTPUT && id < BUTTON_PICK_OUTPUT + LANES) {
            return MachineMenu.pick(player, outputQueue(id - BUTTON_PICK_OUTPUT), 0);
        }
        return false;
    }

    /** Taking a result also pays out the stored experience. */
    private boolean takeResult(Player player, ItemQueue out, boolean half, boolean shift) {
        // Experience is paid only when the take succeeds, and the whole stored amount goes to
        // whoever takes any output queue.
        if (!MachineMenu.take(player, out, 0, half, shift)) return false;
        awardExperience(player);
        return true;
    }

    void awardExperience(Player player) {
        // Runs only on a server level with a player and positive stored experience. The stored
        // amount is cleared whenever a payout is computed, even if it came out as zero orbs.
        if (player != null && level instanceof ServerLevel server && experience.milli() > 0) {
            int orbs = StoredExperience.payout(experience.milli(), level.getRandom().nextDouble());
            experience.setMilli(0);
            setChanged();
            if (orbs > 0) {
                ExperienceOrb.award(server, player.position(), orbs);
            }
        }
    }

    private ItemQueue outputQueue(int index) {
        // Indexes past the last lane clamp to the last output queue instead of throwing.
        return outputs[Math.min(index, LANES - 1)];
    }

    @Override
    public void writeMenuData(CompoundTag tag, HolderLookup.Provider provider) {
        super.writeMenuData(tag, provider);
        tag.putString("mode", mode.name());
        tag.putBoolean("auto_split", autoSplit);
        ListTag lanes = new ListTag();
        for (int i = 0; i < LANES; i++) {
            CompoundTag lane = new CompoundTag();
            lane.put("in", inputs[i].save(provider));
            lane.put("out", outputs[i].save(provider));
            // laneProgress carries the alloy progress for every lane while alloying, so the view
            // shows the same bar on all three.
            lane.putDouble("progress", laneProgress[i]);
            lanes.add(lane);
        }
        tag.put("lanes", lanes);
        tag.putDouble("alloy_progress", alloyWork.progress());
        // Computed live for the view.
        tag.putBoolean("alloy_running", alloyRunning());
        tag.putLong("xp_milli", experience.milli());
        // Speed is reported for a standard-length recipe at the current rate, not for whatever
        // each lane is running.
        tag.putDouble("lane_speed", ElectricFurnaceEnergy.laneOperationsPerTick(rate, STANDARD_COOKING_TICKS));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.prisaro.electric_furnace");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ElectricFurnaceMenu(containerId, playerInventory, this);
    }

    @Override
    protected void writeClientData(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (ItemStack stack : chamber) {
            list.add(TagStacks.save(provider, stack));
        }
        tag.put("chamber", list);
    }

    @Override
    protected void readClientData(CompoundTag tag, HolderLookup.Provider provider) {
        // Empty stacks are dropped while parsing, and the immutable copy replaces the chamber as a
        // whole.
        List<ItemStack> list = new ArrayList<>();
        ListTag items = tag.getListOrEmpty("chamber");
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = TagStacks.parse(provider, items.getCompoundOrEmpty(i));
            if (!stack.isEmpty()) list.add(stack);
        }
        chamber = List.copyOf(list);
    }

    @Override
    protected void saveTag(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveTag(tag, provider);
        tag.putString("mode", mode.name());
        tag.putBoolean("auto_split", autoSplit);
        for (int i = 0; i < LANES; i++) {
            tag.put("in" + i, inputs[i].save(provider));
            tag.put("out" + i, outputs[i].save(provider));
            // Progress is read from the accumulators themselves, not from the laneProgress display
            // copy.
            tag.putDouble("lane_progress" + i, laneWork[i].progress());
        }
        tag.putDouble("alloy_progress", alloyWork.progress());
        tag.putLong("xp_milli", experience.milli());
        recipeChoices.save(tag);
        // Written only while migrated items are still waiting to drop, so they survive reloads
        // until the block is broken.
        if (!legacyOverflow.isEmpty()) {
            ListTag overflow = new ListTag();
            for (ItemStack stack : legacyOverflow) {
                overflow.add(TagStacks.save(provider, stack));
            }
            tag.put("legacy_overflow", overflow);
        }
    }

    @Override
    protected void loadTag(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadTag(tag, provider);
        try {
            // A missing mode reads as an empty name, which valueOf rejects, so older or corrupt
            // saves fall back to ALL.
            mode = ElectricFurnaceMode.valueOf(tag.getStringOr("mode", ""));
        } catch (IllegalArgumentException ignored) {
            mode = ElectricFurnaceMode.ALL;
        }
        autoSplit = tag.getBooleanOr("auto_split", false);
        for (int i = 0; i < LANES; i++) {
            inputs[i].load(tag.getListOrEmpty("in" + i), provider);
            outputs[i].load(tag.getListOrEmpty("out" + i), provider);
            laneWork[i].setProgress(tag.getDoubleOr("lane_progress" + i, 0.0));
            // The display copy is synced straight away so menus opened before the first cycle show
            // the loaded progress.
            laneProgress[i] = laneWork[i].progress();
        }
        alloyWork.setProgress(tag.getDoubleOr("alloy_progress", 0.0));
        // Legacy migration: old alloy output lists are merged into the output
        // queues; whatever does not fit is kept for dropping.
        legacyOverflow.clear();
        // Overflow from an earlier migration is reloaded before the legacy lists are merged, so
        // items that again fail to fit are appended to it.
        ListTag overflow = tag.getListOrEmpty("legacy_overflow");
        for (int i = 0; i < overflow.size(); i++) {
            ItemStack stack = TagStacks.parse(provider, overflow.getCompoundOrEmpty(i));
            if (!stack.isEmpty()) legacyOverflow.add(stack);
        }
        mergeLegacyOutput(tag.getListOrEmpty("alloy_main"), provider);
        mergeLegacyOutput(tag.getListOrEmpty("alloy_byproduct"), provider);
        experience.setMilli(tag.getLongOr("xp_milli", 0));
        recipeChoices.load(tag);
    }

    /** Legacy output that did not fit into the queues; dropped with the block. */
    private final List<ItemStack> legacyOverflow = new ArrayList<>();

    private void mergeLegacyOutput(ListTag list, HolderLookup.Provider provider) {
        // A temporary queue is used only to parse the old list format into stacks.
        ItemQueue legacy = new ItemQueue(1);
        legacy.load(list, provider);
        for (ItemStack stack : legacy.toStacks()) {
            ItemStack remaining = stack;
            // Each legacy stack tries output queues 0, 1 and 2 in turn, on top of the contents
            // already loaded.
            for (ItemQueue out : outputs) {
                remaining = out.insert(remaining, false);
                if (remaining.isEmpty()) break;
            }
            if (!remaining.isEmpty()) legacyOverflow.add(remaining);
        }
    }

    @Override
    protected void collectDrops(List<ItemStack> drops) {
        for (int i = 0; i < LANES; i++) {
            drops.addAll(inputs[i].toStacks());
            drops.addAll(outputs[i].toStacks());
        }
        drops.addAll(legacyOverflow);
        // Experience is not dropped as items — it spawns as orbs in dropContents.
    }

    @Override
    public void dropContents() {
        // The base class runs first; experience is then turned into orbs at the block centre and
        // cleared, on the server only.
        super.dropContents();
        if (level instanceof ServerLevel server) {
            int orbs = StoredExperience.payout(experience.milli(), level.getRandom().nextDouble());
            if (orbs > 0) {
                ExperienceOrb.award(server, net.minecraft.world.phys.Vec3.atCenterOf(worldPosition), orbs);
            }
            experience.setMilli(0);
        }
    }
}
