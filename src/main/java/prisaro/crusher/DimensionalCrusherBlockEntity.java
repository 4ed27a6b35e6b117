/*
 * Turns items in a one-kind input queue into crush results held in a four-kind output queue. Every
 * way in goes through insertInput, which admits only items for which resolve finds a result: menu
 * buttons, items lying on the top face, pulls from neighbours and the side item handlers. Each
 * processCycle takes the first input item and sizes a batch through WorkAccumulator from energy,
 * output room and input count. It then moves the items, charges energy and sets the status plus a
 * one-item visual that clients use for particles. Outputs leave by auto-eject, menu takes and
 * extracting sides, and the queues and work progress are saved with the block.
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
import prisaro.menu.MachineMenu;
import prisaro.registry.DfmBlockEntities;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * 次元粉砕機のブロックエンティティ。入力スロットのアイテムを {@link CrusherProcessing} が返した結果に変換し、
 * 出力スロットへ積む。上面に落ちたアイテムの吸い込み、自動搬入・自動排出に対応する。
 */
public class DimensionalCrusherBlockEntity extends AbstractMachineBlockEntity {

    /** 1tickあたり処理回数の下限（速度表が無いとき）。 */
    public static final double MIN_OPERATIONS_PER_TICK = 0.005D;

    /**
     * Upper end of the range that RateScale.value maps the level into when no speed table is
     * configured.
     */
    public static final double MAX_OPERATIONS_PER_TICK = 64.0D;

    /** 1スロットあたりの容量。 */
    public static final int SLOT_CAPACITY = 64;

    /** 出力スロットの個数。 */
    public static final int OUTPUT_KINDS = 4;

    // ---- メニューのボタンID ------
    public static final int BUTTON_INSERT_CARRIED = 10;     // 持っているアイテムを投入
    /**
     * Inserts a single carried item; handleButton passes base == BUTTON_INSERT_ONE as the
     * single-item flag to MachineMenu.insertCarried.
     */
    public static final int BUTTON_INSERT_ONE     = 11;

    /**
     * Per-output ids are base plus slot index k and are bounded by OUTPUT_KINDS, so 20..23 take,
     * 50..53 take half and 60..63 pick.
     */
    public static final int BUTTON_TAKE_OUTPUT        = 20; // +k=第k出力スロットから取り出し（k=0..3）
    public static final int BUTTON_TAKE_INPUT         = 30; // 入力スロットから全量
    public static final int BUTTON_TAKE_INPUT_HALF    = 31; // 入力スロットから半量
    public static final int BUTTON_TAKE_OUTPUT_HALF   = 50; // +k=第k出力スロットから半量
    public static final int BUTTON_PICK_INPUT         = 32; // 入力スロットをカーソルへ
    public static final int BUTTON_PICK_OUTPUT        = 60; // +k=第k出力スロットをカーソルへ
    /**
     * handleButton subtracts this before matching the insert and take ids, while the pick ids are
     * compared against the raw id.
     */
    public static final int BUTTON_SHIFT              = 100; // +100=Shift操作

    /** 入力スロット（1種類）。 */
    private final ItemQueue input = new ItemQueue(1);

    /** {@link #OUTPUT_KINDS} 種類の出力スロット。 */
    private final ItemQueue output = new ItemQueue(OUTPUT_KINDS);

    /**
     * Holds fractional progress across cycles; it is saved as work_progress and sent to the menu
     * as progress.
     */
    private final WorkAccumulator work = new WorkAccumulator();
    /** 処理量を記録し、条件を満たしたら周囲へ報告するためのストリーク。 */
    private final ThroughputStreak throughput = new ThroughputStreak(1000.0D, 5);

    /** 入力・効率アップグレード・レシピマネージャが変わるまで粉砕結果を使い回すキャッシュ。 */
    private ItemStack cachedInput = ItemStack.EMPTY;
    /**
     * The recipe manager is compared by reference, so a different manager instance forces a fresh
     * CrusherProcessing lookup.
     */
    private boolean cachedUpgrade;
    private RecipeManager cachedRecipes;
    private Optional<CrusherProcessing.Resolution> cachedResolution = Optional.empty();

    /** 処理中のアイテム（1個）。クライアントへ同期し、粒子表示に使う。処理が進んでいる間のみ非空。 */
    private ItemStack visualItem = ItemStack.EMPTY;

    /**
     * Both queues report changes to setChanged, so any insert or remove through them marks the
     * block entity dirty for saving.
     */
    public DimensionalCrusherBlockEntity(BlockPos pos, BlockState state) {
        super(DfmBlockEntities.DIMENSIONAL_CRUSHER.get(), pos, state, SideRules.CRUSHER);
        input.setOnChange(this::setChanged);
        output.setOnChange(this::setChanged);
    }

    public ItemQueue input() {
        return input;
    }

    public ItemQueue output() {
        return output;
    }

    // =====================================================================
    //  駆動量（効率アップグレードで消費量半減）
    // =====================================================================

    @Override
    public long effectivePowerLimit() {
        // Built from the same rate and per-operation cost that processCycle uses for its demand,
        // then turned into the long limit by RateScale.powerLimit.
        return RateScale.powerLimit(RateScale.power(targetOperationsPerTick(), energyPerOperation()));
    }

    public double energyPerOperation() {
        return energyPerOperation(rate, hasEfficiencyUpgrade());
    }

    /** 1処理ぶんの消費電力。電力表があれば 電力/速度、無ければ設定値。 */
    public static double energyPerOperation(int level, boolean upgrade) {
        // With a power table the cost is the level's power divided by its speed; for example,
        // power 100 at 4 ops/tick gives 25 per operation, which the upgrade halves to 12.5.
        LevelTable power = DfmConfig.levelTable(DfmConfig.CRUSHER_POWER_BY_LEVEL);
        double cost = power != null
                ? power.at(level) / operationsPerTick(level)
                : DfmConfig.energy(DfmConfig.CRUSHER_ENERGY_PER_OPERATION);
        return cost * (upgrade ? 0.5D : 1.0D);
    }

    public double targetOperationsPerTick() {
        return operationsPerTick(rate);
    }

    /** 1tickあたりの処理回数。速度表が無ければ MIN..MAX の範囲で段階から求める。 */
    public static double operationsPerTick(int level) {
        LevelTable speed = DfmConfig.levelTable(DfmConfig.CRUSHER_SPEED_BY_LEVEL);
        // A configured speed table takes precedence over the MIN..MAX fallback at every level.
        return speed != null
                ? speed.at(level)
                : RateScale.value(level, MIN_OPERATIONS_PER_TICK, MAX_OPERATIONS_PER_TICK);
    }

    /** 現在の処理進捗。 */
    public double workProgress() {
        return work.progress();
    }

    // =====================================================================
    //  本処理
    // =====================================================================

    /**
     * アイテム1個ぶんの粉砕結果を返す。
     * スタックが空かワールドが無ければ空。
     */
    public Optional<CrusherProcessing.Resolution> resolve(ItemStack stack) {
        if (level == null || stack.isEmpty()) return Optional.empty();
        boolean upgrade = hasEfficiencyUpgrade();
        RecipeManager recipes = level.getRecipeManager();
        // The comparison ignores count, so a stack of 10 and a stack of 1 of the same item reuse
        // one cached result.
        if (!ItemStack.isSameItemSameComponents(stack, cachedInput)
                || upgrade != cachedUpgrade
                || recipes != cachedRecipes) {
            // The key is a one-item copy, so it is independent of the caller's stack, and
            // CrusherProcessing always resolves a single item.
            cachedInput = stack.copyWithCount(1);
            cachedUpgrade = upgrade;
            cachedRecipes = recipes;
            cachedResolution = CrusherProcessing.resolve(level, cachedInput, upgrade);
        }
        return cachedResolution;
    }

    /** 粉砕レシピを持つものだけ受け入れ、入りきらなかった残りを返す。 */
    public ItemStack insertInput(ItemStack stack, boolean simulate) {
        // A stack with no result comes back as the very same stack, which lets callers compare
        // counts to see that nothing was taken; the simulate flag reaches only the queue.
        if (stack.isEmpty() || resolve(stack).isEmpty()) return stack;
        return input.insert(stack, simulate);
    }

    @Override
    protected boolean processCycle() {
        // These early exits clear the visual so clients stop the particles, and they consume no
        // energy.
        if (input.isEmpty()) {
            status = "no_input";
            setVisual(ItemStack.EMPTY);
            return false;
        }
        // Only the first entry is processed; the input queue holds one kind.
        ItemStack in = input.firstPrototype();
        // 有効なレシピを持たない入力は処理しない
        Optional<CrusherProcessing.Resolution> resolution = resolve(in);
        if (resolution.isEmpty()) {
            status = "invalid_input";
            setVisual(ItemStack.EMPTY);
            return false;
        }
        ItemStack perOperation = resolution.get().result();
        // 出力スロットへ全量移せる回数までしか処理しない
        long fit = output.operationsThatFit(perOperation);
        if (fit <= 0) {
            status = "output_blocked";
            setVisual(ItemStack.EMPTY);
            return false;
        }

        double epo = energyPerOperation();
        double rateTarget = targetOperationsPerTick();
        double demand = RateScale.power(rateTarget, epo);
        double available = energyBuffer.available();
        if (available <= 0 || demand <= 0) {
            status = "no_energy";
            return false;
        }

        // Example: 50 energy available against a demand of 200 gives 0.25, so a target of 8
        // ops/tick is planned at 2, further capped by input count and fit.
        double energyFraction = Math.min(1.0D, available / demand);
        WorkAccumulator.Plan plan = work.plan(rateTarget * energyFraction,
                Math.min(input.firstCount(), fit));
        if (plan.operations() > 0) {
            input.remove(0, plan.operations(), false);
            // Each operation adds the result's full count; a result of 2 items over 3 operations
            // inserts 6.
            output.insert(perOperation, plan.operations() * perOperation.getCount(), false);
        }
        // 端数の作業量ぶんも電力を消費する
        energy.consume(plan.workDone() * epo);
        // Runs even when plan.operations() is 0, so a plan with only fractional work is still
        // committed.
        work.commit(plan);
        // When the streak reports true, the thousand_per_second message is sent to nearby players.
        if (level != null && throughput.record(level.getGameTime(), plan.operations())) {
            reportNearby("thousand_per_second");
        }

        // Any work counts, including a fraction of an operation; the status is low_energy whenever
        // energy limited the rate, even if work was done.
        boolean worked = plan.workDone() > 0.0D;
        status = energyFraction < 1.0D ? "low_energy" : "running";
        setVisual(worked ? in : ItemStack.EMPTY);
        return worked;
    }

    /** 通常の動作サイクルの前に、上に落ちているアイテムを吸い込む。 */
    @Override
    protected void logicalCycle(boolean normalCall) {
        // Pickup runs before the base cycle on every call, whatever normalCall is.
        pickUpItemsAbove();
        super.logicalCycle(normalCall);
    }

    /** 上面が搬入設定のとき、機械の真上に落ちているアイテムを吸い込む。 */
    private void pickUpItemsAbove() {
        if (level == null) return;
        SideRoute route = route(RelativeFace.UP, Transmission.ITEM);
        if (!route.insertsItems()) return;
        // Covers the one-block column above the machine, from its top face up half a block.
        AABB area = new AABB(worldPosition.getX(), worldPosition.getY() + 1.0D, worldPosition.getZ(),
                worldPosition.getX() + 1.0D, worldPosition.getY() + 1.5D, worldPosition.getZ() + 1.0D);
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, area,
                e -> e.isAlive() && !e.getItem().isEmpty())) {
            ItemStack stack = entity.getItem();
            // A copy is inserted so the entity's stack changes only through discard or setItem; an
            // equal remainder count means nothing was accepted.
            ItemStack remainder = insertInput(stack.copy(), false);
            if (remainder.getCount() == stack.getCount()) continue;
            if (remainder.isEmpty()) {
                entity.discard();
            } else {
                entity.setItem(remainder);
            }
        }
    }

    // =====================================================================
    //  自動I/O
    // =====================================================================

    @Override
    protected void autoInputCycle() {
        if (level == null) return;
        // 搬入設定の各面から隣接インベントリの物を取り込む（粉砕レシピを持つ物だけ）
        for (Direction side : itemSides(SideRoute::insertsItems)) {
            // insertInput acts as the recipe filter, and input.free() bounds how much each pull
            // can bring in.
            NeighborTransfer.pull(level, worldPosition, side, this::insertInput, input.free());
        }
    }

    @Override
    protected void autoEjectCycle() {
        if (level == null) return;
        // 出力を搬出設定の各面へ送り出す
        for (Direction side : itemSides(SideRoute::extractsItems)) {
            // Long.MAX_VALUE leaves the amount pushed per side unlimited here.
            NeighborTransfer.push(level, worldPosition, side, output, Long.MAX_VALUE);
        }
    }

    // =====================================================================
    //  ItemHandlerアダプタ
    // =====================================================================

    @Override
    protected IItemHandler createItemHandler(SideRoute route) {
        // A side exposes the input only if it inserts and the output only if it extracts; inserts
        // still go through insertInput, so the recipe filter also applies to the handlers.
        List<ItemQueue> inputs = route.insertsItems() ? List.of(input) : List.of();
        List<ItemQueue> outputs = route.extractsItems() ? List.of(output) : List.of();
        return new QueueItemHandler(inputs, this::insertInput, outputs, this::setChanged);
    }

    // =====================================================================
    //  表示
    // =====================================================================

    private void setVisual(ItemStack stack) {
        // Syncs only when the item or its components change, so a steady visual is not resent
        // every cycle.
        if (ItemStack.isSameItemSameComponents(stack, visualItem)) return;
        visualItem = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        syncToClients();
    }

    @Override
    protected void clientEffects() {
        if (level == null || visualItem.isEmpty()) return;
        if (machineState() != MachineState.ACTIVE) return;
        if (level.random.nextInt(3) != 0) return; // 3回に1回だけ出す
        Direction front = facing();
        // The particle is offset 0.3 toward the front face, jittered by up to ±0.2 horizontally,
        // and starts between 0.75 and 0.95 above the base.
        double x = worldPosition.getX() + 0.5D + front.getStepX() * 0.3D + (level.random.nextDouble() - 0.5D) * 0.4D;
        double y = worldPosition.getY() + 0.75D + level.random.nextDouble() * 0.2D;
        double z = worldPosition.getZ() + 0.5D + front.getStepZ() * 0.3D + (level.random.nextDouble() - 0.5D) * 0.4D;
        level.addParticle(new ItemParticleOption(ParticleTypes.ITEM, visualItem), x, y, z,
                (level.random.nextDouble() - 0.5D) * 0.08D, 0.06D,
                (level.random.nextDouble() - 0.5D) * 0.08D);
    }

    /** 処理中のアイテム（1個）。処理が進んでいる間のみ非空。 */
    public ItemStack visualItem() {
        return visualItem;
    }

    @Override
    protected void writeClientData(CompoundTag tag, HolderLookup.Provider registries) {
        if (!visualItem.isEmpty()) {
            // The key is omitted when empty; readClientData treats a missing key as empty, so
            // stopping clears the clients.
            tag.put("visual", visualItem.save(registries));
        }
    }

    @Override
    protected void readClientData(CompoundTag tag, HolderLookup.Provider registries) {
        visualItem = tag.contains("visual")
                ? ItemStack.parseOptional(registries, tag.getCompound("visual"))
                : ItemStack.EMPTY;
    }

    // =====================================================================
    //  メニュー
    // =====================================================================

    @Override
    public boolean handleButton(Player player, int id) {
        // The base class gets the id first, and any id it handles is not examined here.
        if (super.handleButton(player, id)) return true;
        AbstractContainerMenu menu = player.containerMenu;
        boolean shift = id >= BUTTON_SHIFT;
        int base = shift ? id - BUTTON_SHIFT : id;
        if (base == BUTTON_INSERT_CARRIED || base == BUTTON_INSERT_ONE) {
            return MachineMenu.insertCarried(menu, base == BUTTON_INSERT_ONE, stack -> insertInput(stack, false));
        }
        if (base >= BUTTON_TAKE_OUTPUT && base < BUTTON_TAKE_OUTPUT + OUTPUT_KINDS) {
            return MachineMenu.take(player, output, base - BUTTON_TAKE_OUTPUT, false, shift);
        }
        if (base >= BUTTON_TAKE_OUTPUT_HALF && base < BUTTON_TAKE_OUTPUT_HALF + OUTPUT_KINDS) {
            return MachineMenu.take(player, output, base - BUTTON_TAKE_OUTPUT_HALF, true, shift);
        }
        if (base == BUTTON_TAKE_INPUT || base == BUTTON_TAKE_INPUT_HALF) {
            return MachineMenu.take(player, input, 0, base == BUTTON_TAKE_INPUT_HALF, shift);
        }
        // Pick ids are compared against the raw id, so the shifted ids 132 and 160..163 reach none
        // of the branches and return false.
        if (id == BUTTON_PICK_INPUT) {
            return MachineMenu.pick(player, input, 0);
        }
        if (id >= BUTTON_PICK_OUTPUT && id < BUTTON_PICK_OUTPUT + OUTPUT_KINDS) {
            return MachineMenu.pick(player, output, id - BUTTON_PICK_OUTPUT);
        }
        return false;
    }

    @Override
    public void writeMenuData(CompoundTag tag, HolderLookup.Provider registries) {
        super.writeMenuData(tag, registries);
        tag.put("input", input.save(registries));
        tag.put("output", output.save(registries));
        // The menu gets the current progress and the target rate under keys that differ from the
        // save keys.
        tag.putDouble("progress", work.progress());
        tag.putDouble("ops", targetOperationsPerTick());
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.prisaro.dimensional_crusher");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CrusherMenu(containerId, inventory, this);
    }

    // =====================================================================
    //  永続化
    // =====================================================================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("input", input.save(registries));
        tag.put("output", output.save(registries));
        // The resolution cache and the visual item are not saved; resolve recomputes the cache on
        // first use after loading.
        tag.putDouble("work_progress", work.progress());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // getList returns an empty list when the key is missing or has another type, so an old or
        // partial tag loads empty queues.
        input.load(tag.getList("input", Tag.TAG_COMPOUND), registries);
        output.load(tag.getList("output", Tag.TAG_COMPOUND), registries);
        work.setProgress(tag.getDouble("work_progress"));
    }

    @Override
    protected void collectDrops(List<ItemStack> drops) {
        // Both queues are dropped in full, but fractional work progress is not turned into items.
        drops.addAll(input.toStacks());
        drops.addAll(output.toStacks());
    }
}
