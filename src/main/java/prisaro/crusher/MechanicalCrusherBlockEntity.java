/*
 * Crushes items by turning a rate and an energy budget into whole operations, moving each unit of
 * the single input kind into up to four output kinds. Items arrive through insertInput, which
 * hoppers, neighbour pulls, menu buttons and item entities resting on top all go through. It
 * accepts only inputs that resolve to a crush. resolve memoizes the CrusherProcessing lookup for
 * the head input, and processCycle plans operations from it, moves items, charges energy and then
 * commits progress. A one-item visual copy is synced to clients for particles, and the queues,
 * work progress and recipe choices are saved with the block.
 */
package prisaro.crusher;

import prisaro.DfmConfig;
import prisaro.content.MachineState;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.ItemQueue;
import prisaro.machine.NeighborTransfer;
import prisaro.machine.QueueItemHandler;
import prisaro.machine.ThroughputStreak;
import prisaro.machine.math.LevelTable;
import prisaro.machine.math.RateScale;
import prisaro.machine.math.WorkAccumulator;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.SideRules;
import prisaro.machine.side.Transmission;
import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.TagStacks;
import prisaro.menu.MachineMenu;
import prisaro.recipe.RecipeChoices;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmBlockEntities;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A rate-limited machine that crushes one input item kind at a time into up to four output kinds.
 * An efficiency upgrade halves the energy spent per operation.
 */
public class MechanicalCrusherBlockEntity extends AbstractMachineBlockEntity implements RecipeChoices.Host {
    /**
     * Bounds used by RateScale.value to derive operations per tick from the rate level when no
     * speed table is configured.
     */
    public static final double MIN_OPERATIONS_PER_TICK = 0.005;
    public static final double MAX_OPERATIONS_PER_TICK = 64.0;
    public static final int SLOT_CAPACITY = 64;
    /**
     * Sizes the output queue and sets the width of the take, take-half and pick button id ranges.
     */
    public static final int OUTPUT_KINDS = 4;

    /** Container-button ids handled by {@link #handleButton}. */
    public static final int BUTTON_INSERT_CARRIED = 10, BUTTON_INSERT_ONE = 11;
    /**
     * For example, id 22 takes from output index 2.
     */
    public static final int BUTTON_TAKE_OUTPUT = 20; // 20..23 take output[id-20]
    public static final int BUTTON_TAKE_INPUT = 30, BUTTON_TAKE_INPUT_HALF = 31;
    public static final int BUTTON_PICK_INPUT = 32;
    public static final int BUTTON_TAKE_OUTPUT_HALF = 50;
    public static final int BUTTON_PICK_OUTPUT = 60; // 60..63 pick output[id-60]
    /**
     * handleButton subtracts this first, so id 120 means take output 0 with shift held; the pick
     * buttons are matched on the raw id.
     */
    public static final int BUTTON_SHIFT = 100;       // added when shift was held

    /**
     * Holds the items waiting to be crushed; only the first kind's prototype and count are read
     * when processing.
     */
    private final ItemQueue input = new ItemQueue(1);
    private final ItemQueue output = new ItemQueue(OUTPUT_KINDS);
    private final WorkAccumulator work = new WorkAccumulator();
    /**
     * record returns true when it decides the nearby throughput report should fire.
     */
    private final ThroughputStreak throughput = new ThroughputStreak(1_000.0, 5);

    private final RecipeChoices recipeChoices = new RecipeChoices();
    /** Memoized resolution of the head input + upgrade state (key validated each cycle). */
    private ItemStack cachedInput = ItemStack.EMPTY;
    /**
     * With cachedInput, these fields form the cache key checked in resolve; the recipe map is
     * compared by identity.
     */
    private boolean cachedUpgrade;
    private RecipeMap cachedRecipes;
    private int cachedChoices;
    private Optional<CrusherProcessing.Resolution> cachedResolution = Optional.empty();

    /**
     * Single-count copy of the item currently being crushed, or EMPTY when idle; it is sent to
     * clients and drives the particles.
     */
    private ItemStack visualItem = ItemStack.EMPTY;

    public MechanicalCrusherBlockEntity(BlockPos pos, BlockState state) {
        super(DfmBlockEntities.MECHANICAL_CRUSHER.get(), pos, state, SideRules.CRUSHER);
        // Any change to either queue marks the block entity dirty so it gets saved.
        input.setOnChange(this::setChanged);
        output.setOnChange(this::setChanged);
    }

    public ItemQueue input() { return input; }
    public ItemQueue output() { return output; }
    /**
     * Power limit is target operations per tick times energy per operation, passed through
     * RateScale.
     */
    @Override public long effectivePowerLimit() {
        return RateScale.powerLimit(RateScale.power(targetOperationsPerTick(), energyPerOperation()));
    }
    public double energyPerOperation() { return energyPerOperation(rate, hasEfficiencyUpgrade()); }

    /**
     * With a power table, cost is the table's power at the level divided by the operations at that
     * level, so power 80 at 4 ops/tick gives 20 per operation. Without one, the configured flat
     * cost is used. The upgrade halves either value, turning 20 into 10.
     */
    public static double energyPerOperation(int level, boolean upgrade) {
        LevelTable power = DfmConfig.levelTable(DfmConfig.CRUSHER_POWER_BY_LEVEL);
        double cost = power != null
            ? power.at(level) / operationsPerTick(level)
            : DfmConfig.energy(DfmConfig.CRUSHER_ENERGY_PER_OPERATION);
        return cost * (upgrade ? 0.5 : 1.0);
    }

    public double targetOperationsPerTick() { return operationsPerTick(rate); }

    /**
     * Uses the configured speed table when present, otherwise interpolates between the MIN and MAX
     * constants.
     */
    public static double operationsPerTick(int level) {
        LevelTable speed = DfmConfig.levelTable(DfmConfig.CRUSHER_SPEED_BY_LEVEL);
        return speed != null ? speed.at(level) : RateScale.value(level, MIN_OPERATIONS_PER_TICK, MAX_OPERATIONS_PER_TICK);
    }

    public double workProgress() { return work.progress(); }

    /** The resolved crush for one unit of an input (outcome + cost), if any. Memoized. */
    public Optional<CrusherProcessing.Resolution> resolve(ItemStack stack) {
        // No resolution when the level is absent or the stack is empty.
        if (level == null || stack.isEmpty()) return Optional.empty();
        boolean upgrade = hasEfficiencyUpgrade();
        RecipeMap recipes = Recipes.map(level);
        // Rebuilds when the item or its components differ, the upgrade toggles, a different recipe
        // map object is returned, or the choices version changes. Stack count is ignored, since
        // the key is stored with count 1.
        if (!ItemStack.isSameItemSameComponents(stack, cachedInput) || upgrade != cachedUpgrade
            || recipes != cachedRecipes || recipeChoices.version() != cachedChoices) {
            cachedInput = stack.copyWithCount(1);
            cachedUpgrade = upgrade;
            cachedRecipes = recipes;
            cachedChoices = recipeChoices.version();
            // Passes the player's chosen recipe for this input, so that choice takes part in the
            // resolution.
            cachedResolution = CrusherProcessing.resolve(level, cachedInput, upgrade, recipeChoices.chosen(cachedInput));
        }
        return cachedResolution;
    }

    // ---- recipe-choice host (see RecipeChoices) ----

    @Override public RecipeChoices recipeChoices() { return recipeChoices; }

    /**
     * Builds the list of recipe options for the head input so a player can pick one; it is empty
     * when there is no input or no option.
     */
    @Override public Optional<RecipeChoices.Offer> recipeOffer() {
        if (level == null || input.isEmpty()) return Optional.empty();
        ItemStack in = input.firstPrototype().copyWithCount(1);
        List<RecipeChoices.Option> options = CrusherProcessing.options(level, in, hasEfficiencyUpgrade())
            .stream()
            .map(o -> new RecipeChoices.Option(o.id(), o.resolution().result()))
            .toList();
        return options.isEmpty() ? Optional.empty() : Optional.of(new RecipeChoices.Offer(in, options));
    }

    @Override public void recipeChoicesChanged() { setChanged(); }

    /** Accept any input the crusher can process — used by both hoppers and the auto-input port. */
    public ItemStack insertInput(ItemStack stack, boolean simulate) {
        // Returns the stack unchanged, which rejects it, unless it resolves to a crush; every
        // insertion path goes through this check.
        if (stack.isEmpty() || resolve(stack).isEmpty()) return stack;
        return input.insert(stack, simulate);
    }

    // ---- engine hooks ----

    @Override protected boolean processCycle() {
        // Each early exit sets a status string and clears the visual so clients stop showing
        // particles.
        if (input.isEmpty()) { status = "no_input"; setVisual(ItemStack.EMPTY); return false; }
        ItemStack in = input.firstPrototype();
        Optional<CrusherProcessing.Resolution> resolution = resolve(in);
        if (resolution.isEmpty()) {
            status = "invalid_input"; setVisual(ItemStack.EMPTY); return false;
        }
        ItemStack perOperation = resolution.get().result();
        // How many whole operations the output queue can absorb, given the result stack produced
        // by one operation.
        long fit = output.operationsThatFit(perOperation);
        if (fit <= 0) { status = "output_blocked"; setVisual(ItemStack.EMPTY); return false; }
        double energyPerOperation = energyPerOperation();
        double rateTarget = targetOperationsPerTick();
        double demand = RateScale.power(rateTarget, energyPerOperation);
        double available = energyBuffer.available();
        // Also guards the available / demand division below.
        if (available <= 0.0 || demand <= 0.0) {
            status = "no_energy";
            return false;
        }
        // For example, demand 100 with 40 available gives 0.4, so the target rate is scaled to 40%
        // and the status becomes low_energy.
        double energyFraction = Math.min(1.0, available / demand);
        // The plan is capped by the input count and the output fit, so it never removes more than
        // exists or inserts more than fits.
        WorkAccumulator.Plan plan = work.plan(rateTarget * energyFraction, Math.min(input.firstCount(), fit));
        if (plan.operations() > 0) {
            input.remove(0, plan.operations(), false);
            // Each operation adds the full result count, for example 3 operations of a 2-item
            // result insert 6.
            output.insert(perOperation, plan.operations() * perOperation.getCount(), false);
        }
        // Energy is charged for all work done, including fractional progress toward the next
        // operation, not only for completed ones.
        energy.consume(plan.workDone() * energyPerOperation);
        // Progress is stored only after items move and energy is charged, so the plan and the
        // state stay in step.
        work.commit(plan);
        if (level != null && throughput.record(level.getGameTime(), plan.operations())) {
            reportNearby("thousand_per_second");
        }
        status = energyFraction < 1.0 ? "low_energy" : "running";
        // Particles show only while work was actually done this cycle.
        setVisual(plan.workDone() > 0.0 ? in : ItemStack.EMPTY);
        return plan.workDone() > 0.0;
    }

    /** Picks up dropped items above the machine before running the normal cycle. */
    @Override protected void logicalCycle(boolean normalCall) {
        // Runs first so items picked up here can be processed in the same cycle.
        pickUpItemsAbove();
        super.logicalCycle(normalCall);
    }

    /**
     * When the top face accepts items, item entities resting on the machine are fed into the input;
     * only the actually absorbed count is removed from the world.
     */
    private void pickUpItemsAbove() {
        // Only runs while the top face's item route accepts insertion.
        if (level == null || !route(RelativeFace.UP, Transmission.ITEM).insertsItems()) return;
        // The box covers the block space directly above, half a block high.
        AABB area = new AABB(worldPosition.getX(), worldPosition.getY() + 1.0, worldPosition.getZ(),
            worldPosition.getX() + 1.0, worldPosition.getY() + 1.5, worldPosition.getZ() + 1.0);
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, area,
                e -> e.isAlive() && !e.getItem().isEmpty())) {
            ItemStack stack = entity.getItem();
            // A copy is inserted so the entity's own stack stays as it was until the outcome is
            // known.
            ItemStack remainder = insertInput(stack.copy(), false);
            // Nothing was absorbed, so the entity is left untouched.
            if (remainder.getCount() == stack.getCount()) continue;
            if (remainder.isEmpty()) entity.discard();
            else entity.setItem(remainder);
        }
    }

    @Override protected void autoInputCycle() {
        if (level == null) return;
        // Each insertion-enabled side pulls through insertInput, limited by the input queue's free
        // space.
        for (Direction side : itemSides(SideRoute::insertsItems))
            NeighborTransfer.pull(level, worldPosition, side, this::insertInput, input.free());
    }

    @Override protected void autoEjectCycle() {
        if (level == null) return;
        for (Direction side : itemSides(SideRoute::extractsItems))
            NeighborTransfer.push(level, worldPosition, side, output, Long.MAX_VALUE);
    }

    @Override protected ItemSlots createItemHandler(SideRoute route) {
        // The side route decides which queues the handler exposes; insertion still goes through
        // insertInput.
        List<ItemQueue> inputs = route.insertsItems() ? List.of(input) : List.<ItemQueue>of();
        List<ItemQueue> outputs = route.extractsItems() ? List.of(output) : List.<ItemQueue>of();
        return new QueueItemHandler(inputs, this::insertInput, outputs, this::setChanged);
    }

    /**
     * The snapshot holds input then output, and restoreContents reads them back by those same
     * indexes.
     */
    @Override protected Object snapshotContents() { return new Object[] { input.snapshot(), output.snapshot() }; }
    @Override protected void restoreContents(Object snapshot) {
        Object[] queues = (Object[]) snapshot;
        input.restore(queues[0]); output.restore(queues[1]);
    }

    /**
     * Syncs only when the item kind changes, so an unchanged crush does not resend every cycle.
     */
    private void setVisual(ItemStack stack) {
        if (!ItemStack.isSameItemSameComponents(stack, visualItem)) {
            visualItem = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
            syncToClients();
        }
    }

    @Override protected void clientEffects() {
        // Particles need a visual item and the ACTIVE machine state.
        if (level == null || visualItem.isEmpty() || machineState() != MachineState.ACTIVE) return;
        // Spawns on roughly one call in three.
        if (level.getRandom().nextInt(3) != 0) return;
        Direction front = facing();
        // Offsets 0.3 toward the facing side with ±0.2 horizontal jitter; y sits 0.75 to 0.95 up
        // the block.
        double x = worldPosition.getX() + 0.5 + front.getStepX() * 0.3 + (level.getRandom().nextDouble() - 0.5) * 0.4;
        double y = worldPosition.getY() + 0.75 + level.getRandom().nextDouble() * 0.2;
        double z = worldPosition.getZ() + 0.5 + front.getStepZ() * 0.3 + (level.getRandom().nextDouble() - 0.5) * 0.4;
        level.addParticle(new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(visualItem)), x, y, z,
            (level.getRandom().nextDouble() - 0.5) * 0.08, 0.06, (level.getRandom().nextDouble() - 0.5) * 0.08);
    }
    public ItemStack visualItem() { return visualItem; }
    @Override protected void writeClientData(CompoundTag tag, HolderLookup.Provider registries) {
        // The tag is left out when idle, and readClientData turns a missing tag into EMPTY.
        if (!visualItem.isEmpty()) tag.put("visual", TagStacks.save(registries, visualItem));
    }
    @Override protected void readClientData(CompoundTag tag, HolderLookup.Provider registries) {
        visualItem = tag.contains("visual")
            ? TagStacks.parse(registries, tag.getCompoundOrEmpty("visual")) : ItemStack.EMPTY;
    }

    // ---- container-menu interaction (see the BUTTON_* constants) ----

    @Override public boolean handleButton(net.minecraft.world.entity.player.Player player, int id) {
        // Buttons handled by the parent class take priority.
        if (super.handleButton(player, id)) return true;
        AbstractContainerMenu menu = player.containerMenu;
        // Ids of 100 or more carry the shift flag, which is stripped into base for the insert and
        // take ranges.
        boolean shift = id >= BUTTON_SHIFT;
        int base = shift ? id - BUTTON_SHIFT : id;
        if (base == BUTTON_INSERT_CARRIED || base == BUTTON_INSERT_ONE)
            return MachineMenu.insertCarried(menu, base == BUTTON_INSERT_ONE, stack -> insertInput(stack, false));
        if (base >= BUTTON_TAKE_OUTPUT && base < BUTTON_TAKE_OUTPUT + OUTPUT_KINDS)
            return MachineMenu.take(player, output, base - BUTTON_TAKE_OUTPUT, false, shift);
        if (base >= BUTTON_TAKE_OUTPUT_HALF && base < BUTTON_TAKE_OUTPUT_HALF + OUTPUT_KINDS)
            return MachineMenu.take(player, output, base - BUTTON_TAKE_OUTPUT_HALF, true, shift);
        if (base == BUTTON_TAKE_INPUT || base == BUTTON_TAKE_INPUT_HALF)
            return MachineMenu.take(player, input, 0, base == BUTTON_TAKE_INPUT_HALF, shift);
        // Compared against the raw id, so only id 32 picks the input.
        if (id == BUTTON_PICK_INPUT) return MachineMenu.pick(player, input, 0);
        if (id >= BUTTON_PICK_OUTPUT && id < BUTTON_PICK_OUTPUT + OUTPUT_KINDS)
            return MachineMenu.pick(player, output, id - BUTTON_PICK_OUTPUT);
        return false;
    }

    /**
     * Menu data adds both queues, partial work progress and the target rate for display.
     */
    @Override public void writeMenuData(CompoundTag tag, HolderLookup.Provider registries) {
        super.writeMenuData(tag, registries);
        tag.put("input", input.save(registries));
        tag.put("output", output.save(registries));
        tag.putDouble("progress", work.progress());
        tag.putDouble("ops", targetOperationsPerTick());
    }

    // ---- menu ----

    public Component getDisplayName() {
        return Component.translatable("block.prisaro.mechanical_crusher");
    }

    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CrusherMenu(containerId, inventory, this);
    }

    // ---- persistence ----

    @Override protected void saveTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveTag(tag, registries);
        tag.put("input", input.save(registries));
        tag.put("output", output.save(registries));
        // Partial progress toward the next operation is saved so it survives a reload.
        tag.putDouble("work_progress", work.progress());
        recipeChoices.save(tag);
    }

    @Override protected void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        input.load(tag.getListOrEmpty("input"), registries);
        output.load(tag.getListOrEmpty("output"), registries);
        // Defaults to 0 when the key is absent.
        work.setProgress(tag.getDoubleOr("work_progress", 0));
        recipeChoices.load(tag);
    }

    /** Every buffered item drops when the block breaks. */
    @Override protected void collectDrops(java.util.List<ItemStack> drops) {
        // Both queues are converted to stacks and added to the drops.
        drops.addAll(input.toStacks());
        drops.addAll(output.toStacks());
    }
}
