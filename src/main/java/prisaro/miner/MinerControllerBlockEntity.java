/*
 * Runs the controller of a multiblock miner. It forms and breaks the structure, runs production
 * cycles on every server tick and on every accelerator call, and exposes item and energy handlers
 * at the port blocks. Each real tick retries the layout check until it passes, rescans neighbours
 * and logistics nodes on game times divisible by ten, and then calls cycle. Before it plans
 * attempts through the work accumulator, cycle checks the core, the run flag, redstone, resources,
 * the survey, output room, energy and matter. The port handlers, the cycle and the menu all share
 * the energy, matter, output and filter state. Visual stage, load and port looks reach clients
 * through the update tag, while writeMenuData feeds the terminal screen.
 */
package prisaro.miner;

import prisaro.DfmConfig;
import prisaro.advancement.DfmAdvancements;
import prisaro.compat.LogisticsNetworksCompat;
import prisaro.content.TagBlockEntity;
import prisaro.machine.AccelerationDemand;
import prisaro.machine.CableActivity;
import prisaro.machine.FullSpeedStreak;
import prisaro.machine.LogicalTickCounter;
import prisaro.machine.NeighborTransfer;
import prisaro.machine.ReadOnlyViews;
import prisaro.machine.ThroughputStreak;
import prisaro.machine.math.DynamicEnergyBuffer;
import prisaro.machine.math.MinerProductionCurve;
import prisaro.machine.math.RateScale;
import prisaro.machine.math.WorkAccumulator;
import prisaro.machine.transfer.EnergyStore;
import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.SlotStorage;
import prisaro.machine.transfer.Transfer;
import prisaro.miner.corruption.CorruptionService;
import prisaro.miner.profile.ResourceFamily;
import prisaro.miner.profile.ResourceProfile;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.miner.survey.ColumnOrder;
import prisaro.miner.survey.MinerSurvey;
import prisaro.miner.survey.SurveyManager;
import prisaro.network.MinerFormationPayload;
import prisaro.registry.DfmBlockEntities;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Persists its state through the saveTag and loadTag hooks of TagBlockEntity and provides the
 * terminal menu.
 */
public class MinerControllerBlockEntity extends TagBlockEntity implements MenuProvider {
    public static final int OUTPUT_SLOTS = 27;
    /**
     * Passed as the cap argument to work.plan in every cycle.
     */
    public static final int MAX_ROLLS_PER_CYCLE = 64;
    private static final int VISUAL_LINGER_TICKS = 20;
    /**
     * Menu button ids decoded by handleButton. Ids at or above BUTTON_FILTER_TOGGLE pick a
     * resource family by offset, and the port ids are ranges decoded in handlePortButton.
     */
    public static final int BUTTON_RATE_DOWN = 0;
    public static final int BUTTON_RATE_UP = 1;
    public static final int BUTTON_AUTO_INPUT = 2;
    public static final int BUTTON_AUTO_EJECT = 3;
    public static final int BUTTON_REDSTONE = 6;
    public static final int BUTTON_RUN = 7;
    public static final int BUTTON_RATE_CYCLE = 8;
    public static final int BUTTON_RATE_CYCLE_BACK = 9;
    public static final int BUTTON_FILTER_CLEAR = 2999;
    public static final int BUTTON_FILTER_TOGGLE = 3000;
    public static final int BUTTON_AUTO_IO_NEXT = 2300;
    public static final int BUTTON_AUTO_IO_PREVIOUS = 2301;
    /**
     * Item port buttons use two ids per face starting here. The face is the offset halved, and the
     * even or odd offset picks the cycling direction.
     */
    public static final int BUTTON_PORT_ITEMS = 4000;
    /**
     * Energy port buttons use one id per face: this base plus the face ordinal.
     */
    public static final int BUTTON_PORT_ENERGY = 4100;
    public static final int BUTTON_PORTS_CLEAR_ITEMS = 4200;
    public static final int BUTTON_PORTS_RESET_ENERGY = 4201;
    /**
     * realTick rescans energy neighbours and logistics nodes only on game times divisible by this
     * value.
     */
    private static final int ENERGY_SCAN_TICKS = 10;

    /**
     * True while the multiblock is assembled. It gates energy input, run requests, port handlers
     * and every production cycle.
     */
    private boolean formed;
    /**
     * Starts with zero capacity. Each cycle sets its target and headroom from the power limit of
     * the selected level.
     */
    private final DynamicEnergyBuffer energyBuffer = new DynamicEnergyBuffer(0L);
    /**
     * Dimensional matter consumed by attempts. It is filled by substrate insertion or, with a
     * basic core, by draining surveyed columns.
     */
    private final MatterBuffer matter = new MatterBuffer();
    /**
     * Selected speed level. Every setter and loader passes it through RateScale.clampLevel, and 1
     * is also the default when a saved tag lacks it.
     */
    private int rate = 1;
    /**
     * setRunRequested and loadTag keep this false while unformed. Formation, breakage and a core
     * change all clear it.
     */
    private boolean runRequested;
    private boolean redstoneControl;
    private boolean autoInput;
    private boolean autoEject;
    /**
     * Per-face role assignment (output, matter, energy), including the faces taken over by nodes
     * or cables.
     */
    private final MinerPorts ports = new MinerPorts();
    /**
     * Keys of the resource families toggled in the menu. Insertion order is kept for saving, and
     * writeMenuData prunes keys that no longer exist in the current profile.
     */
    private final Set<Identifier> filter = new LinkedHashSet<>();
    private UUID owner;
    /**
     * Counts successful column corruptions. report compares it with worldDrainedColumns to award
     * world_drained.
     */
    private long columnsDrained;
    /**
     * Counts cobblestone items (not matter units) accepted as substrate. It is part of the journal
     * snapshot.
     */
    private long cobblestoneInjected;
    public static final long TRASH_TO_TREASURE_COBBLESTONE = 10_000L;

    /** Half the size of the column order counts as having drained the world. */
    public static long worldDrainedColumns() {
        // Integer division rounds down, so a column order of 7 entries needs 3 drained columns.
        return ColumnOrder.get().size() / 2;
    }
    /**
     * report asks this throttle, per event name and game time, before awarding anything.
     */
    private final DfmAdvancements.Throttle advancements = new DfmAdvancements.Throttle();
    /** 1000 completed units per second, measured over five seconds. */
    private final ThroughputStreak throughput = new ThroughputStreak(THOUSAND_PER_SECOND, THOUSAND_PER_SECOND_SECONDS);
    /** Full-speed running sustained for 200 ticks. */
    private final FullSpeedStreak fullSpeed = new FullSpeedStreak(200);
    /** Set when the current real-tick cycle worked with full power, no stop and no miss. */
    private boolean fullSpeedCycle;

    /**
     * Threshold and window length of the throughput streak that reports thousand_per_second.
     */
    public static final double THOUSAND_PER_SECOND = 1_000.0;
    public static final int THOUSAND_PER_SECOND_SECONDS = 5;
    /**
     * Holds a single core item. Any content change runs onCoreChanged, which resets the run and
     * work state only when the core kind differs.
     */
    private final SlotStorage coreSlot = new SlotStorage(1) {
        @Override public boolean isItemValid(int slot, ItemStack stack) { return DfmItems.isCore(stack.getItem()); }
        @Override public int getSlotLimit(int slot) { return 1; }
        @Override protected void onContentsChanged(int slot) { onCoreChanged(); }
    };
    /**
     * Accepts only one efficiency upgrade. Changes just mark the entity dirty, because
     * hasEfficiencyUpgrade reads the slot again on every insertion and attempt.
     */
    private final SlotStorage upgradeSlot = new SlotStorage(1) {
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(DfmItems.EFFICIENCY_UPGRADE.get());
        }
        @Override public int getSlotLimit(int slot) { return 1; }
        @Override protected void onContentsChanged(int slot) { setChanged(); }
    };
    /**
     * Result inventory. It receives setChanged so that its own changes mark this entity dirty.
     */
    private final MinerOutput output = new MinerOutput(this::setChanged);
    /**
     * Gates realTick: serverTick runs a real tick only when register accepts the current game
     * time.
     */
    private final LogicalTickCounter tickCounter = new LogicalTickCounter();
    /**
     * Separate counter consulted by firstClientTick on the client side.
     */
    private final LogicalTickCounter clientTickCounter = new LogicalTickCounter();
    /**
     * Records the extra accelerator cycles per game time. They size the energy headroom and the
     * cycle count reported to metrics.
     */
    private final AccelerationDemand accelerationDemand = new AccelerationDemand();
    /**
     * Fractional work accumulator. Each cycle plans with it, truncates the plan and commits it,
     * and its progress is saved.
     */
    private final WorkAccumulator work = new WorkAccumulator();
    /**
     * Core kind last seen by onCoreChanged. loadTag resets it after the slots load, so that loaded
     * contents are not treated as a swap.
     */
    private MinerVisualStage.CoreKind lastCore = MinerVisualStage.CoreKind.NONE;
    private MinerStatus status = MinerStatus.MULTIBLOCK_INVALID;
    private final MinerMetrics metrics = new MinerMetrics();
    /**
     * Cleared at the start of every cycle and set only when the cycle did work or an output
     * missed.
     */
    private boolean processing;
    /**
     * Countdown of real ticks that keeps the processing visual alive after work stops. It drops to
     * zero at once when the machine is halted.
     */
    private int visualLinger;
    /**
     * Long.MIN_VALUE means no work yet. workedRecently tests this before subtracting, because the
     * subtraction from MIN_VALUE would overflow.
     */
    private long lastWorkGameTime = Long.MIN_VALUE;
    /**
     * Powered state of the previous real tick. The power-on sound plays only on the change from
     * false to true.
     */
    private boolean wasPowered;
    /**
     * Zero means unset. cycle fills it on the first processing, and updateVisual restarts it each
     * time the stage enters a processing look.
     */
    private long animationStartTick;
    /**
     * Description id and per-item units of the last accepted substrate, shown in the terminal.
     * Both are restored by the journal.
     */
    private String lastSubstrate = "";
    private long lastSubstrateUnits;

    /**
     * Returns the journal whose snapshot and restore lambdas are defined further down.
     */
    public Transfer.Journal<Object[]> journal() { return journal; }
    /**
     * Rebuilt lazily by structure(). It is null while unformed and is cleared by invalidate and
     * loadTag.
     */
    private MinerStructure structure;
    /** Faces whose outward neighbour exposes an energy handler. */
    private int energyConnected;

    /** Per-port cable tint (opaque ARGB; 0 = no node), index = Face ordinal. */
    private int[] nodeColors = new int[MinerPorts.Face.VALUES.length];

    /** Ticks after the last transfer during which a node still reports traffic. */
    public static final int CABLE_ACTIVE_TICKS = 100;

    /** One cached handler per face. */
    private final PortHandler[] portHandlers = new PortHandler[MinerPorts.Face.VALUES.length];
    /**
     * Keeps the last pull and push game times per face ordinal. The port handlers feed it and
     * scanAutomaticPorts queries it.
     */
    private final CableActivity cableActivity = new CableActivity(MinerPorts.Face.VALUES.length);
    /** Face ordinals with recent cable traffic for output/matter, or -1. */
    private int cableOutput = -1;
    private int cableMatter = -1;

    /** Faces whose item port was taken over from cable activity. */
    private int cableFaces;
    /**
     * Defaults to false after a load, so the first real tick re-checks the world layout. tryForm
     * sets it because formation has just checked the layout.
     */
    private boolean layoutVerified;

    /** Packed decorative-port looks, synced to the clients. */
    private int portLooks;
    private MinerVisualStage visualStage = MinerVisualStage.NO_ENERGY;
    /**
     * Rounded smoothed load percentage. A change of one point or more triggers a client sync.
     */
    private int loadPercent;
    /**
     * Client copy of the horizontal facing, read from the block state whenever an update tag
     * arrives.
     */
    private Direction clientFront = Direction.SOUTH;
    /**
     * Insert-only energy handler shared by every energy face. It accepts nothing while unformed,
     * and its stored and capacity values are clamped to int range, so a buffer holding
     * 3,000,000,000 reports Integer.MAX_VALUE.
     */
    private final EnergyStore energyPort = new EnergyStore() {
        @Override public int receiveEnergy(int toReceive, boolean simulate) {
            if (!formed) return 0;
            long accepted = energyBuffer.receive(toReceive, simulate);
            if (!simulate && accepted > 0) setChanged();
            return (int) accepted;
        }
        @Override public int extractEnergy(int toExtract, boolean simulate) { return 0; }
        @Override public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, energyBuffer.stored()); }
        @Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, energyBuffer.capacity()); }
        @Override public boolean canExtract() { return false; }
        @Override public boolean canReceive() { return formed; }
    };
    /**
     * Insert-only item handler with one slot that always reads as empty. Inserts are forwarded to
     * insertSubstrate, and a stack is valid only with a server level, a stabilized core and a
     * known substrate value.
     */
    private final ItemSlots matterPort = new ItemSlots() {
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return ItemStack.EMPTY; }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return insertSubstrate(stack, simulate);
        }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return level instanceof ServerLevel serverLevel
                    && coreKind() == MinerVisualStage.CoreKind.STABILIZED
                    && MatterValues.substrateUnits(stack, serverLevel).isPresent();
        }
    };
    /**
     * The supplier captures stored energy, debt, matter, the output snapshot, the cobblestone
     * count and the last substrate as an array. The restorer reads back by the same indexes, so
     * the two lambdas must stay aligned.
     */
    private final prisaro.machine.transfer.Transfer.Journal<Object[]> journal =
            new prisaro.machine.transfer.Transfer.Journal<>(
                    () -> new Object[] {
                        energyBuffer.stored(), energyBuffer.debt(), matter.units(),
                        output.handler().snapshot(), cobblestoneInjected,
                        lastSubstrate, lastSubstrateUnits },
                    snapshot -> {
                        // The casts rely on the boxed types the supplier produced: Long, Double,
                        // ItemStack[] and String.
                        energyBuffer.setStored((long) snapshot[0]);
                        energyBuffer.setDebt((double) snapshot[1]);
                        matter.set((long) snapshot[2]);
                        output.handler().restore((ItemStack[]) snapshot[3]);
                        cobblestoneInjected = (long) snapshot[4];
                        lastSubstrate = (String) snapshot[5];
                        lastSubstrateUnits = (long) snapshot[6];
                        // Marks the entity dirty so that the restored values are saved.
                        setChanged();
                    });
    public MinerControllerBlockEntity(BlockPos pos, BlockState state) {
        super(DfmBlockEntities.MINER_CONTROLLER.get(), pos, state);
    }

    public boolean formed() { return formed; }
    /**
     * Builds the layout from position and horizontal facing only when formed. After a load it is
     * rebuilt on first use, and it stays null while unformed.
     */
    public MinerStructure structure() {
        if (structure == null && formed) structure = MinerStructure.layout(worldPosition,
                getBlockState().getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING));
        return structure;
    }

    public SlotStorage coreSlot() { return coreSlot; }
    public SlotStorage upgradeSlot() { return upgradeSlot; }
    public SlotStorage output() { return output.handler(); }
    public DynamicEnergyBuffer energyBuffer() { return energyBuffer; }
    public long dmUnits() { return matter.units(); }
    public void setDmUnits(long units) { matter.set(units); setChanged(); }
    public int rate() { return rate; }
    /**
     * Always marks the entity dirty, but syncs clients only when the clamped level differs from
     * the current one. A request that clamps back to the current level sends no packet.
     */
    public void setRate(int rate) {
        int level = RateScale.clampLevel(rate);
        boolean changed = level != this.rate;
        this.rate = level;
        setChanged();
        if (changed) syncToClients();
    }

    public boolean runRequested() { return runRequested; }
    /**
     * A run can be requested only while formed. Passing true on an unformed machine stores false.
     */
    public void setRunRequested(boolean run) { runRequested = run && formed; setChanged(); }
    public void setRedstoneControl(boolean on) { redstoneControl = on; setChanged(); }
    public void setAutoInput(boolean on) { autoInput = on; setChanged(); }
    public void setAutoEject(boolean on) { autoEject = on; setChanged(); }
    /**
     * Returns the live set, so callers change the same filter that cycles and saving use.
     */
    public Set<Identifier> filter() { return filter; }
    public MinerStatus status() { return status; }
    public UUID owner() { return owner; }
    public void setOwner(UUID owner) { this.owner = owner; setChanged(); }
    public MinerVisualStage visualStage() { return visualStage; }
    public int loadPercent() { return loadPercent; }
    public long animationStartTick() { return animationStartTick; }
    public Direction clientFront() { return clientFront; }
    public boolean hasEfficiencyUpgrade() {
        return upgradeSlot.getStackInSlot(0).is(DfmItems.EFFICIENCY_UPGRADE.get());
    }

    /**
     * Derived from the slot on each call. Basic is checked before stabilized, and an empty slot or
     * any other item counts as NONE.
     */
    public MinerVisualStage.CoreKind coreKind() {
        ItemStack core = coreSlot.getStackInSlot(0);
        if (core.is(DfmItems.BASIC_DIMENSIONAL_CORE.get())) return MinerVisualStage.CoreKind.BASIC;
        if (core.is(DfmItems.STABILIZED_DIMENSIONAL_CORE.get())) return MinerVisualStage.CoreKind.STABILIZED;
        return MinerVisualStage.CoreKind.NONE;
    }

    /**
     * Curve cached against the config values it was built from.
     */
    private record CurveKey(double minRate, double maxRate, double energy,
            prisaro.machine.math.LevelTable speed,
            prisaro.machine.math.LevelTable power,
            MinerProductionCurve curve) { }
    /**
     * Key and curve are published together as one record, so a reader never pairs one config with
     * another config's curve. A race only builds the curve twice.
     */
    private static volatile CurveKey cachedCurve;

    /**
     * Reads the config on every call. Doubles are compared with ==, and the two level tables by
     * reference, so only the same table instances give a cache hit.
     */
    public static MinerProductionCurve curve() {
        double[] rates = DfmConfig.range(DfmConfig.MINER_MIN_RATE, DfmConfig.MINER_MAX_RATE);
        double energy = DfmConfig.energy(DfmConfig.MINER_ENERGY_PER_ATTEMPT);
        var speed = DfmConfig.levelTable(DfmConfig.MINER_SPEED_BY_LEVEL);
        var power = DfmConfig.levelTable(DfmConfig.MINER_POWER_BY_LEVEL);
        CurveKey cached = cachedCurve;
        if (cached != null && cached.minRate() == rates[0] && cached.maxRate() == rates[1]
                && cached.energy() == energy && cached.speed() == speed && cached.power() == power) {
            return cached.curve();
        }
        MinerProductionCurve built = buildCurve(rates, energy, speed, power);
        cachedCurve = new CurveKey(rates[0], rates[1], energy, speed, power, built);
        return built;
    }

    /**
     * With no speed table configured, a geometric table runs from the minimum rate to the smaller
     * of the maximum rate and HARD_CAP_PER_CYCLE. A maximum above the cap therefore tops out at
     * the cap.
     */
    private static MinerProductionCurve buildCurve(double[] rates, double energy,
            prisaro.machine.math.LevelTable speed, prisaro.machine.math.LevelTable power) {
        try {
            return new MinerProductionCurve(speed != null ? speed
                    : prisaro.machine.math.LevelTable.geometric(rates[0], Math.min(rates[1], MinerProductionCurve.HARD_CAP_PER_CYCLE)),
                    power, energy);
        } catch (IllegalArgumentException malformed) {
            // A malformed configuration falls back to the default curve.
            return new MinerProductionCurve(DfmConfig.MINER_MIN_RATE.getDefault().doubleValue(),
                    DfmConfig.MINER_MAX_RATE.getDefault().doubleValue(),
                    DfmConfig.MINER_ENERGY_PER_ATTEMPT.getDefault().longValue());
        }
    }

    /** Power limit at the selected level. */
    public long powerLimit() { return RateScale.powerLimit(curve().levelPower(rate)); }
    /**
     * Fractional progress toward the next operation, from the work accumulator.
     */
    public double workProgress() { return work.progress(); }

    /**
     * Accepts as many items as the matter room allows at the per-item value and returns the rest.
     * Example: 10 items worth 4 units with 30 units of room give byMatter 7, so 7 are accepted and
     * a stack of 3 comes back. A rejected stack is returned unchanged, and simulate changes no
     * state.
     */
    public ItemStack insertSubstrate(ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !(level instanceof ServerLevel serverLevel)
                || !formed || coreKind() != MinerVisualStage.CoreKind.STABILIZED) return stack;
        var units = MatterValues.matterInputUnits(stack, serverLevel, hasEfficiencyUpgrade());
        if (units.isEmpty() || units.getAsInt() <= 0) return stack;

        int perItem = units.getAsInt();
        long space = matter.room();
        // Clamped to int so that a very large room cannot overflow the count comparison.
        int byMatter = (int) Math.min(Integer.MAX_VALUE, space / perItem);
        int accepted = Math.min(stack.getCount(), byMatter);
        if (accepted <= 0) return stack;
        if (!simulate) {
            // The multiplication is done in long so that a large count times units cannot overflow
            // int.
            matter.add((long) accepted * perItem);
            lastSubstrate = stack.getItem().getDescriptionId();
            lastSubstrateUnits = perItem;
            setChanged();
            report("matter_injected");
            // Counts items, not units. Once past the threshold, every later cobblestone insert
            // asks report again, and the throttle limits the awards.
            if (stack.is(prisaro.registry.DfmTags.Items.common("cobblestones"))) {
                cobblestoneInjected += accepted;
                if (cobblestoneInjected >= TRASH_TO_TREASURE_COBBLESTONE) {
                    report("trash_to_treasure");
                }
            }
        }
        // The remainder keeps the item and components of the input with the reduced count.
        return stack.copyWithCount(stack.getCount() - accepted);
    }

    public MinerPorts ports() { return ports; }

    /** The port face at pos that looks out towards side, or null. */
    private MinerPorts.Face face(BlockPos pos, Direction side) {
        MinerStructure s = structure();
        if (s == null || side == null) return null;
        MinerLayout.Front front = MinerStructure.toFront(s.front());
        for (MinerPorts.Face face : MinerPorts.Face.VALUES) {
            if (face.outward(front) == side && face.owner(s.core(), front).equals(pos)) return face;
        }
        return null;
    }

    /**
     * A null side gives a read-only view of the whole output. If the face at this block has
     * neither an output nor a matter role, the face claimed by a logistics node at the same block
     * is used instead. Handlers are cached per face ordinal.
     */
    public ItemSlots itemPort(BlockPos portPos, Direction side) {
        MinerStructure s = structure();
        if (!formed || s == null) return null;
        if (side == null) return ReadOnlyViews.items(output.handler());
        MinerPorts.Face face = face(portPos, side);
        // Fall back to a face held by a logistics node at this position.
        if (face == null || !(ports.isOutput(face) || ports.isMatter(face))) {
            MinerPorts.Face node = nodeFace(portPos, ports.nodeItemFaces());
            if (node != null) face = node;
        }
        if (face == null) return null;
        if (portHandlers[face.ordinal()] == null) {
            portHandlers[face.ordinal()] = new PortHandler(face);
        }
        return portHandlers[face.ordinal()];
    }

    /**
     * Exposes the output extraction slots plus one trailing slot. If the view has N slots, slot N
     * is that extra slot, which reads as empty. Inserts go to the matter path whatever slot is
     * given. Traffic is noted before the role check, so a face without a role still records pulls
     * and pushes, which scanAutomaticPorts can later turn into a role.
     */
    private final class PortHandler implements ItemSlots {
        private final MinerPorts.Face face;
        /**
         * Captured once when the handler is built.
         */
        private final ItemSlots view = output.extractionView();

        PortHandler(MinerPorts.Face face) { this.face = face; }

        private boolean matterOpen() {
            return ports.isMatter(face) && coreKind() == MinerVisualStage.CoreKind.STABILIZED;
        }

        @Override public int getSlots() { return view.getSlots() + 1; }

        @Override public ItemStack getStackInSlot(int slot) {
            return slot < view.getSlots() ? view.getStackInSlot(slot) : ItemStack.EMPTY;
        }

        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Stacks that are not valid substrate return early, so they record no push traffic.
            if (stack.isEmpty() || !matterPort.isItemValid(0, stack)) return stack;
            notePush(face);
            return matterOpen() ? matterPort.insertItem(0, stack, simulate) : stack;
        }

        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Out-of-range slots, non-positive amounts and empty slots record no pull traffic.
            if (slot >= view.getSlots() || amount <= 0 || view.getStackInSlot(slot).isEmpty()) {
                return ItemStack.EMPTY;
            }
            notePull(face);
            return ports.isOutput(face) ? view.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }

        @Override public int getSlotLimit(int slot) {
            return slot < view.getSlots() ? view.getSlotLimit(slot) : matterPort.getSlotLimit(0);
        }

        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return matterPort.isItemValid(0, stack);
        }
    }

    /**
     * Records the current game time for this face. Nothing is recorded without a level.
     */
    private void notePull(MinerPorts.Face face) {
        if (level != null) cableActivity.notePull(face.ordinal(), level.getGameTime());
    }

    private void notePush(MinerPorts.Face face) {
        if (level != null) cableActivity.notePush(face.ordinal(), level.getGameTime());
    }

    /**
     * A null side gives a read-only view. Otherwise the shared handler is returned for a face with
     * the energy role, or where a node supplies energy at this block, and null everywhere else.
     */
    public EnergyStore energyPort(BlockPos portPos, Direction side) {
        MinerStructure s = structure();
        if (!formed || s == null) return null;
        if (side == null) return ReadOnlyViews.energy(energyPort);
        MinerPorts.Face face = face(portPos, side);
        if (face != null && ports.acceptsEnergy(face)) return energyPort;
        // Also reachable where a logistics node feeds energy into this position.
        return nodeFace(portPos, ports.nodeEnergyFaces()) != null ? energyPort : null;
    }

    /**
     * Returns the first face, in VALUES order, whose bit is set in the mask and whose owner is
     * pos. A mask of zero returns null at once.
     */
    private MinerPorts.Face nodeFace(BlockPos pos, int mask) {
        MinerStructure s = structure();
        if (s == null || mask == 0) return null;
        MinerLayout.Front front = MinerStructure.toFront(s.front());
        for (MinerPorts.Face face : MinerPorts.Face.VALUES) {
            if ((mask & face.bit()) != 0 && face.owner(s.core(), front).equals(pos)) return face;
        }
        return null;
    }

    /**
     * Re-derives the cable faces from the installed networks and applies them to the ports,
     * invalidating sided capabilities only when a face actually changed.
     */
    private void scanAutomaticPorts() {
        MinerStructure s = structure();
        if (!(level instanceof ServerLevel serverLevel) || s == null) return;
        MinerLayout.Front front = MinerStructure.toFront(s.front());
        boolean stabilized = coreKind() == MinerVisualStage.CoreKind.STABILIZED;
        // -1 means no face has the role yet. energy collects face bits.
        int out = -1;
        int matter = -1;
        int energy = 0;
        int[] colors = new int[MinerPorts.Face.VALUES.length];
        // Groups the faces by owner block. The linked map and list keep VALUES order, so getFirst
        // is the first face of each block.
        Map<BlockPos, List<MinerPorts.Face>> blocks = new LinkedHashMap<>();
        for (MinerPorts.Face face : MinerPorts.Face.VALUES) {
            blocks.computeIfAbsent(face.owner(s.core(), front), k -> new ArrayList<>()).add(face);
        }
        // Without the logistics compat the loop runs over an empty set, so only cable activity can
        // assign the output and matter roles.
        for (var block : LogisticsNetworksCompat.loaded() ? blocks.entrySet() : Set.<Map.Entry<BlockPos, List<MinerPorts.Face>>>of()) {
            List<MinerPorts.Face> faces = block.getValue();
            for (var node : LogisticsNetworksCompat.nodesAt(serverLevel, block.getKey())) {
                LogisticsNetworksCompat.hide(node);
                // Each node claims a face of its block: output first, then matter, then energy.
                MinerPorts.Face chosen = null;
                // The output role goes to the first node that takes items, across all blocks. It
                // prefers a face already set to output, otherwise the first face of the block.
                if (node.takesItems() && out < 0) {
                    chosen = faces.stream().filter(ports::isOutput).findFirst().orElse(faces.getFirst());
                    out = chosen.ordinal();
                }
                // The matter role needs a stabilized core and reuses the face this node already
                // chose, if any.
                if (node.givesItems() && stabilized && matter < 0) {
                    if (chosen == null) {
                        chosen = faces.stream().filter(ports::isMatter).findFirst().orElse(faces.getFirst());
                    }
                    matter = chosen.ordinal();
                }
                // Energy is not limited to one node; every supplying node adds the bit of its
                // chosen face.
                if (node.givesEnergy()) {
                    if (chosen == null) chosen = faces.getFirst();
                    energy |= chosen.bit();
                }
                // Forces the alpha byte to opaque, which keeps the value non-zero, since zero
                // means no node.
                if (chosen != null) colors[chosen.ordinal()] = node.color() | 0xFF000000;
            }
        }
        // Without a node, a face with recent cable traffic keeps the output/matter role.
        long now = level.getGameTime();
        // Gets the previous face for each role, and the matter face resets to -1 without a
        // stabilized core.
        cableOutput = cableActivity.activeFace(true, cableOutput, now);
        cableMatter = stabilized ? cableActivity.activeFace(false, cableMatter, now) : -1;
        int cables = 0;
        // A node claim wins over cable traffic. Only roles taken from cables are marked in
        // cableFaces.
        if (out < 0 && cableOutput >= 0) { out = cableOutput; cables |= 1 << out; }
        if (matter < 0 && cableMatter >= 0) { matter = cableMatter; cables |= 1 << matter; }
        cableFaces = cables;
        // applyNodes reports whether any role changed. Only a change invalidates capabilities and
        // neighbours.
        boolean changed = ports.applyNodes(out, matter, energy);
        if (changed) {
            invalidatePorts();
            setChanged();
        }
        // A colour-only change syncs clients without invalidating capabilities.
        if (changed || !Arrays.equals(colors, nodeColors)) {
            nodeColors = colors;
            syncToClients();
        }
    }

    /** Per-port cable tint (0 = no node), for rendering the port faces connected. */
    public int[] nodeColors() { return nodeColors; }

    /** Invalidates capabilities and notifies neighbours at every port block. */
    private void invalidatePorts() {
        // Works from the fresh layout instead of structure(), because invalidate clears structure
        // before calling this. The set removes duplicate owner blocks, so each block is
        // invalidated once.
        if (level == null) return;
        MinerStructure s = MinerStructure.layout(worldPosition,
                getBlockState().getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING));
        MinerLayout.Front front = MinerStructure.toFront(s.front());
        Set<BlockPos> owners = new LinkedHashSet<>();
        for (MinerPorts.Face face : MinerPorts.Face.VALUES) owners.add(face.owner(s.core(), front));
        for (BlockPos owner : owners) {
            level.invalidateCapabilities(owner);
            level.updateNeighborsAt(owner, level.getBlockState(owner).getBlock());
        }
        updatePortLooks();
    }

    /**
     * Probes the block in front of every face, only where that position is loaded. The result is a
     * face bit mask, and without a structure or level the mask is cleared.
     */
    private void scanEnergyNeighbors() {
        MinerStructure s = structure();
        if (s == null || level == null) { energyConnected = 0; return; }
        MinerLayout.Front front = MinerStructure.toFront(s.front());
        int mask = 0;
        for (MinerPorts.Face face : MinerPorts.Face.VALUES) {
            Direction out = face.outward(front);
            BlockPos neighbor = face.owner(s.core(), front).relative(out);
            if (level.isLoaded(neighbor)
                    && Transfer.energy(level, neighbor, out.getOpposite()) != null) {
                mask |= face.bit();
            }
        }
        energyConnected = mask;
    }

    /**
     * Unformed machines always pack to zero. Clients are synced only when the packed value
     * changes.
     */
    private void updatePortLooks() {
        int looks = formed ? ports.packLooks(energyConnected) : 0;
        if (looks != portLooks) {
            portLooks = looks;
            syncToClients();
        }
    }

    /** Packed port looks, for the decorative panel models. */
    public int portLooks() { return portLooks; }

    /** Probes the structure and forms it; returns an error message component on failure. */
    public Component tryForm() {
        if (formed || !(level instanceof ServerLevel serverLevel)) return null;
        MinerStructure.Check check = MinerStructure.check(level, worldPosition);
        if (check.structure().isEmpty()) {
            return Component.translatable("message.prisaro.structure_incomplete",
                    Component.translatable(MinerStructure.blockFor(check.expected()).getDescriptionId()),
                    check.mismatch().getX(), check.mismatch().getY(), check.mismatch().getZ());
        }
        MinerStructure s = check.structure().get();
        // Refuses when any member is already flagged as formed, so two controllers cannot claim
        // the same blocks.
        if (s.anyMemberFormed(level)) return Component.translatable("message.prisaro.structure_shared");

        // State is set before members are flagged and linked. Port invalidation then runs with
        // formed true, and clients get both the block update and the formation payload listing the
        // member positions.
        structure = s;
        formed = true;
        layoutVerified = true;
        runRequested = false;
        work.reset();
        wasPowered = false;
        s.setFormed(level, true);
        for (MinerStructure.Member m : s.members()) {
            if (level.getBlockEntity(m.pos()) instanceof MinerLinkBlockEntity link) link.link(worldPosition);
        }
        invalidatePorts();
        setChanged();
        syncToClients();
        PacketDistributor.sendToPlayersTrackingChunk(serverLevel, ChunkPos.containing(worldPosition),
                new MinerFormationPayload(s.members().stream().map(MinerStructure.Member::pos).toList()));
        DfmAdvancements.awardOwner(serverLevel, owner, worldPosition, "miner_formed");
        return null;
    }

    /**
     * Breaks the structure before the block goes, so contents drop and the members revert.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        invalidate();
    }

    /** Breaks the structure: members revert, items drop. */
    public void invalidate() {
        if (!formed || level == null) return;
        MinerStructure s = structure();
        formed = false;
        runRequested = false;
        structure = null;
        Vec3 drop = s != null ? Vec3.atCenterOf(s.core()) : Vec3.atCenterOf(worldPosition);
        List<ItemStack> drops = new ArrayList<>();
        drops.add(coreSlot.getStackInSlot(0).copy());
        drops.add(upgradeSlot.getStackInSlot(0).copy());
        drops.addAll(output.takeAll());
        coreSlot.setStackInSlot(0, ItemStack.EMPTY);
        upgradeSlot.setStackInSlot(0, ItemStack.EMPTY);
        for (ItemStack stack : drops) {
            if (!stack.isEmpty()) Containers.dropItemStack(level, drop.x, drop.y, drop.z, stack);
        }
        energyBuffer.setStored(0L);
        energyBuffer.setDebt(0.0D);
        matter.set(0L);
        work.reset();
        processing = false;
        status = MinerStatus.MULTIBLOCK_INVALID;
        if (s != null) {
            for (MinerStructure.Member m : s.members()) {
                if (level.getBlockEntity(m.pos()) instanceof MinerLinkBlockEntity link) link.unlink();
            }
            s.setFormed(level, false);
            // A machine rebuilt at the same core starts a new survey.
            if (level instanceof ServerLevel serverLevel) SurveyManager.forget(serverLevel, s.core());
        }
        // Refreshes capabilities, visuals and clients after the state reset, so the ports stop
        // serving and the look reverts.
        invalidatePorts();
        updateVisual();
        setChanged();
        syncToClients();
    }

    /**
     * Once every member chunk is loaded, checks the structure once and breaks it if it no
     * longer matches.
     */
    private void verifyLayout() {
        MinerStructure expected = MinerStructure.layout(worldPosition,
                getBlockState().getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING));
        for (MinerStructure.Member m : expected.members()) {
            if (!level.isLoaded(m.pos())) return; // not everything around is here yet — check next tick
        }
        layoutVerified = true;
        if (MinerStructure.check(level, worldPosition).structure().isPresent()) return;

        // invalidate runs first, while formed is still true, and drops items and clears state. The
        // loop then clears FORMED and the links directly on every expected member.
        invalidate();
        // Members still flagged as formed are reset.
        for (MinerStructure.Member m : expected.members()) {
            BlockState state = level.getBlockState(m.pos());
            if (state.hasProperty(prisaro.content.DfmStateProperties.FORMED)
                    && state.getValue(prisaro.content.DfmStateProperties.FORMED)) {
                level.setBlock(m.pos(), state.setValue(prisaro.content.DfmStateProperties.FORMED, false), Block.UPDATE_ALL);
            }
            if (level.getBlockEntity(m.pos()) instanceof MinerLinkBlockEntity link) link.unlink();
        }
    }

    /**
     * Reacts only to a change of kind, so swapping one basic core for another keeps the run state.
     * A change stops the run, resets the work and drops the matter role unless the new core is
     * stabilized.
     */
    private void onCoreChanged() {
        MinerVisualStage.CoreKind now = coreKind();
        if (now != lastCore) {
            runRequested = false;
            lastCore = now;
            work.reset();
            if (now != MinerVisualStage.CoreKind.STABILIZED) ports.clearMatter();
            invalidatePorts();
        }
        setChanged();
    }

    /** Runs a real tick when the counter registers this game time. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, MinerControllerBlockEntity be) {
        if (be.tickCounter.register(level.getGameTime())) be.realTick();
    }

    /**
     * Order matters: layout check, periodic scans, the base cycle, metrics, sound, status
     * correction, full-speed streak and visuals. Metrics therefore see this tick's base cycle plus
     * every accelerator cycle already recorded.
     */
    private void realTick() {
        if (formed && !layoutVerified) verifyLayout();
        if (formed && level != null && level.getGameTime() % ENERGY_SCAN_TICKS == 0) {
            scanEnergyNeighbors();
            scanAutomaticPorts();
            updatePortLooks();
        }
        cycle(true);
        noteLimit(status.limitingFactor());
        // The base cycle plus the accelerator cycles of this tick.
        int cycles = 1 + (level != null ? accelerationDemand.extraPerTick(level.getGameTime()) : 0);
        metrics.closeRealTick(curve().levelRate(rate), cycles, formed, processing || workedRecently());
        if (level != null && throughput.record(level.getGameTime(), metrics.actualRate())) {
            report("thousand_per_second");
        }
        // Work in this or the previous game tick also counts as powered, even after the buffer is
        // drained.
        boolean powered = formed && (energyBuffer.stored() > 0 || workedRecently());
        // The activation sound marks the transition where energy first reaches the core.
        if (powered && !wasPowered && level instanceof ServerLevel serverLevel) {
            BlockPos core = structure() != null ? structure().core() : worldPosition;
            serverLevel.playSound(null, core, DfmSounds.MINER_POWER_ON.get(),
                    SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        wasPowered = powered;
        // If an accelerator cycle worked within the last tick while the base cycle waited for
        // energy, the status shows RUNNING.
        if (status == MinerStatus.WAITING_FOR_ENERGY && workedRecently()) status = MinerStatus.RUNNING;
        // Only ticks at the top rate level with a full-speed base cycle extend the streak.
        if (level != null && fullSpeed.record(level.getGameTime(),
                rate == RateScale.MAX_LEVEL && fullSpeedCycle)) {
            report("max_speed");
        }
        updateVisual();
    }

    /** One extra cycle run by an accelerator. */
    public void acceleratedCycle() {
        // The demand is recorded even when the cycle does no work.
        if (level != null) accelerationDemand.recordExtra(level.getGameTime());
        cycle(false);
        noteLimit(status.limitingFactor());
    }

    private void noteLimit(MinerStatus.LimitingFactor factor) { metrics.noteLimit(factor); }

    /** The limit to report when matter runs out, by core kind. */
    private MinerStatus.LimitingFactor matterLimit(MinerVisualStage.CoreKind core) {
        return core == MinerVisualStage.CoreKind.BASIC
                ? MinerStatus.LimitingFactor.DIMENSIONAL_INTEGRITY
                : MinerStatus.LimitingFactor.DIMENSIONAL_MATTER;
    }

    private void cycle(boolean realTick) {
        // Only real ticks reset fullSpeedCycle, so accelerator cycles cannot clear or set it.
        processing = false;
        if (realTick) {
            fullSpeedCycle = false;
        }
        if (!formed || !(level instanceof ServerLevel serverLevel)) {
            status = MinerStatus.MULTIBLOCK_INVALID;
            return;
        }
        MinerProductionCurve curve = curve();
        long cyclePower = RateScale.powerLimit(curve.levelPower(rate));
        // Headroom is the extra cycles times the per-cycle power, with saturation. Three extra
        // cycles at 200 give 600.
        energyBuffer.setTarget(RateScale.energyBufferTarget(cyclePower));
        energyBuffer.setHeadroom(RateScale.saturatedMultiply(
                accelerationDemand.extraPerTick(serverLevel.getGameTime()), cyclePower));
        MinerVisualStage.CoreKind core = coreKind();

        // Item automation runs before the status checks, so it also works while the miner idles.
        boolean redstoneHalt = redstoneControl && !redstoneSignal();
        if (!redstoneHalt) {
            if (autoEject) ejectOutput();
            if (core == MinerVisualStage.CoreKind.STABILIZED && autoInput) pullSubstrate();
        }

        // Checked in a fixed order, so the first failing gate decides the status shown.
        if (core == MinerVisualStage.CoreKind.NONE) { status = MinerStatus.CORE_MISSING; return; }
        if (!runRequested) { status = MinerStatus.MANUAL_STOP; return; }
        if (redstoneHalt) { status = MinerStatus.REDSTONE_HALT; return; }
        ResourceProfile profile = ResourceProfiles.get(serverLevel);
        // A dimension with an empty resource profile never runs.
        if (profile.isEmpty()) { status = MinerStatus.NO_RESOURCES; return; }
        MinerSurvey survey = null;
        if (core == MinerVisualStage.CoreKind.BASIC) {
            // Only a basic core uses the survey. Accelerator cycles read it but never request a
            // refresh.
            survey = SurveyManager.survey(serverLevel, structure().core());
            // Real ticks keep the survey refreshed.
            if (realTick) SurveyManager.request(serverLevel, structure().core());
            // Without a ready survey the machine waits, unless it already holds matter for an attempt.
            if (!survey.ready() && !matter.canPayAttempt()) {
                status = MinerStatus.DIMENSIONAL_SURVEY;
                return;
            }
        }
        // Checked before any energy is used, so a full output costs nothing.
        if (!output.anyKeptResultFits(profile, filter)) { status = MinerStatus.OUTPUT_BLOCKED; return; }

        double levelPower = curve.levelPower(rate);
        // Power is capped by the level limit and by what the buffer can give.
        double available = Math.min(levelPower, energyBuffer.available());
        double rateNow = curve.rateForPower(rate, available); // speed capped a second time by power
        if (rateNow <= 0.0D) { status = MinerStatus.WAITING_FOR_ENERGY; return; }

        // Running below the level power is noted as a flux limit, but the cycle still works at the
        // reduced rate.
        if (available < levelPower) noteLimit(MinerStatus.LimitingFactor.FLUX);
        // A basic core can refill its matter by draining surveyed columns.
        boolean canRefill = core == MinerVisualStage.CoreKind.BASIC && survey.hasCandidates();
        // A basic core with drainable columns may start with an empty matter store, because
        // attempts can refill it through drainColumn.
        if (!matter.canPayAttempt() && !canRefill) {
            status = core == MinerVisualStage.CoreKind.BASIC
                    ? MinerStatus.NO_DRAINABLE_MATTER : MinerStatus.WAITING_FOR_MATTER;
            noteLimit(matterLimit(core));
            return;
        }
        WorkAccumulator.Plan plan = work.plan(rateNow, MAX_ROLLS_PER_CYCLE);
        // survey is assigned twice, so the lambda needs this single-assignment copy.
        MinerSurvey drainSurvey = survey;
        MinerAttempts.Result attempts = MinerAttempts.run(
                plan.operations(), profile, serverLevel.getRandom(), filter, hasEfficiencyUpgrade(),
                matter, core == MinerVisualStage.CoreKind.BASIC ? () -> drainColumn(serverLevel, drainSurvey) : () -> false,
                output);
        long executed = attempts.executed();
        boolean missed = attempts.missed();

        MinerStatus stop = null;
        // Running out of matter partway through is recorded, and the status uses it only if
        // nothing was executed.
        if (attempts.matterRanOut()) {
            stop = core == MinerVisualStage.CoreKind.BASIC
                    ? MinerStatus.NO_DRAINABLE_MATTER : MinerStatus.WAITING_FOR_MATTER;
            noteLimit(matterLimit(core));
        }
        // Shrinks the plan to the attempts actually executed, so energy and progress count only
        // real work.
        plan = work.truncate(plan, executed);

        // Energy is charged for the truncated work, after the attempts have run.
        energyBuffer.charge(curve.powerForRate(rate, plan.workDone()));
        work.commit(plan);
        metrics.addWork(plan.workDone());
        if (missed) noteLimit(MinerStatus.LimitingFactor.OUTPUT);

        processing = plan.workDone() > 0.0D || missed;
        if (processing) lastWorkGameTime = serverLevel.getGameTime();
        if (processing && animationStartTick == 0L) animationStartTick = serverLevel.getGameTime();
        // A cycle that executed at least one attempt reports RUNNING even if matter then ran out.
        status = stop != null && executed == 0 ? stop : MinerStatus.RUNNING;
        if (realTick) {
            // A real tick counts as full speed only with full power, no stop, no missed output and
            // some work.
            fullSpeedCycle = available >= levelPower && stop == null && !missed && plan.workDone() > 0.0;
        }
        if (attempts.producedOre()) report("first_ore");
        if (attempts.filteredOre()) report("ore_filtered");

        if (autoEject) ejectOutput(); // push out what this cycle produced
        setChanged();
    }

    /** Throttled advancement award to the owner. */
    private void report(String event) {
        if (level instanceof ServerLevel serverLevel
                && advancements.ready(event, serverLevel.getGameTime())) {
            DfmAdvancements.awardOwner(serverLevel, owner, worldPosition, event);
        }
    }

    public long columnsDrained() { return columnsDrained; }
    public long cobblestoneInjected() { return cobblestoneInjected; }

    /**
     * Drains the next corruptible surveyed column into the matter buffer.
     */
    private boolean drainColumn(ServerLevel level, MinerSurvey survey) {
        while (survey.hasCandidates()) {
            long packed = survey.pollCandidate();
            int x = (int) (packed >> 32);
            int z = (int) packed;
            // Stop when a column's matter would not fit; the polled column is skipped.
            if (matter.room() < MatterValues.COLUMN_UNITS) return false;
            if (CorruptionService.corrupt(level, x, z, owner)) {
                matter.add(MatterValues.COLUMN_UNITS);
                columnsDrained++;
                report("column_drained");
                // Checked on every success after the threshold, so the throttle limits repeat
                // reports.
                if (columnsDrained >= worldDrainedColumns()) report("world_drained");
                return true;
            }
        }
        return false;
    }

    /** True if any redstone-receiving member is powered. */
    private boolean redstoneSignal() {
        MinerStructure s = structure();
        if (s == null || level == null) return false;
        for (MinerStructure.Member m : s.members()) {
            if (m.slot().redstoneReceiver() && level.hasNeighborSignal(m.pos())) return true;
        }
        return false;
    }

    /** Pushes finished drops into the inventory in front of the chosen output port. */
    private void ejectOutput() {
        MinerStructure s = structure();
        if (s == null || level == null || ports.outputFace() < 0) return;
        MinerLayout.Front front = MinerStructure.toFront(s.front());
        MinerPorts.Face face = MinerPorts.Face.VALUES[ports.outputFace()];
        ItemSlots target = NeighborTransfer.neighbor(level, face.owner(s.core(), front), face.outward(front));
        if (target != null) output.ejectTo(target);
    }

    /** Sucks matter substrates out of the inventory in front of the matter port. */
    private void pullSubstrate() {
        MinerStructure s = structure();
        if (s == null || level == null || ports.matterFace() < 0) return;
        MinerLayout.Front front = MinerStructure.toFront(s.front());
        MinerPorts.Face face = MinerPorts.Face.VALUES[ports.matterFace()];
        NeighborTransfer.pull(level, face.owner(s.core(), front), face.outward(front),
                this::insertSubstrate, Long.MAX_VALUE);
    }

    /** True if work was done in this or the previous game tick. */
    private boolean workedRecently() {
        // Example: work at game time 100 counts as recent at 100 and 101, but not at 102.
        return level != null && lastWorkGameTime != Long.MIN_VALUE
                && level.getGameTime() - lastWorkGameTime <= 1L;
    }

    /**
     * The energy look needs stored energy of at least the curve's minimum power, or recent work.
     * Halting states clear the linger at once, otherwise it counts down one per call.
     */
    private void updateVisual() {
        MinerVisualStage.CoreKind core = formed ? coreKind() : MinerVisualStage.CoreKind.NONE;
        boolean worked = formed && (processing || workedRecently());
        boolean hasEnergy = formed && (energyBuffer.stored() >= curve().minPower() || worked);
        // A halted machine drops the linger immediately.
        boolean halted = !formed || !runRequested || status == MinerStatus.MANUAL_STOP
                || status == MinerStatus.REDSTONE_HALT || status == MinerStatus.CORE_MISSING;
        if (worked && !halted) {
            visualLinger = VISUAL_LINGER_TICKS;
        } else if (halted) {
            visualLinger = 0;
        } else if (visualLinger > 0) {
            visualLinger--;
        }
        MinerVisualStage next = MinerVisualStage.select(core, hasEnergy,
                formed && (worked || visualLinger > 0));
        // A smoothed load of 0.374 becomes 37.
        int percent = (int) Math.round(metrics.smoothedLoad() * 100.0D);
        // Syncs only on a stage change or a load change of at least one point.
        boolean changed = next != visualStage || Math.abs(percent - loadPercent) >= 1;
        // Restarts the animation clock only when the stage enters a processing look.
        if (next.processing() && !visualStage.processing() && level != null) {
            animationStartTick = level.getGameTime();
        }
        visualStage = next;
        loadPercent = percent;
        if (changed) syncToClients();
    }

    /**
     * Runs only on the server. The block update makes the game send getUpdatePacket, which carries
     * getUpdateTag.
     */
    private void syncToClients() {
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("formed", formed);
        tag.putString("stage", visualStage.key());
        tag.putInt("load", loadPercent);
        tag.putInt("rate", rate);
        tag.putLong("anim_start", animationStartTick);
        tag.putInt("port_looks", portLooks);
        tag.putIntArray("node_colors", nodeColors);
        return tag;
    }

    @Override
    protected void readUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        readClient(tag);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Missing keys fall back to defaults, and a colour array of the wrong length becomes all
     * zeros, so the renderer can index by face ordinal.
     */
    private void readClient(CompoundTag tag) {
        formed = tag.getBooleanOr("formed", false);
        visualStage = MinerVisualStage.byKey(tag.getStringOr("stage", ""));
        loadPercent = tag.getIntOr("load", 0);
        rate = RateScale.clampLevel(tag.getIntOr("rate", 0));
        animationStartTick = tag.getLongOr("anim_start", 0L);
        portLooks = tag.getIntOr("port_looks", 0);
        int[] colors = tag.getIntArray("node_colors").orElse(new int[0]);
        nodeColors = colors.length == MinerPorts.Face.VALUES.length
                ? colors : new int[MinerPorts.Face.VALUES.length];
        clientFront = getBlockState().getValue(
                net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING);
    }

    /** Render bounds around the core, padded past the block. */
    public net.minecraft.world.phys.AABB renderBounds() {
        Direction facing = getBlockState().getValue(
                net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING);
        MinerStructure s = MinerStructure.layout(worldPosition, facing);
        return new net.minecraft.world.phys.AABB(s.core()).inflate(1.6D);
    }

    /**
     * True only when the client counter accepts the current game time.
     */
    public boolean firstClientTick() {
        return level != null && clientTickCounter.register(level.getGameTime());
    }

    /**
     * Computed from the layout even while unformed.
     */
    public BlockPos corePos() {
        return MinerStructure.layout(worldPosition,
                getBlockState().getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)).core();
    }

    /** Without a core nothing can be configured. */
    public boolean locked() { return coreKind() == MinerVisualStage.CoreKind.NONE; }

    /** Handles a menu button; returns whether it was accepted. */
    public boolean handleButton(net.minecraft.world.entity.player.Player player, int id) {
        if (locked()) return false;
        if (handlePortButton(id)) {
            invalidatePorts();
            setChanged();
            return true;
        }
        switch (id) {
            case BUTTON_RATE_DOWN, BUTTON_RATE_UP -> {
                // A step that clamps back to the current level is refused.
                int next = RateScale.clampLevel(rate + (id == BUTTON_RATE_UP ? 1 : -1));
                if (next == rate) return false;
                setRate(next);
            }
            case BUTTON_AUTO_IO_NEXT, BUTTON_AUTO_IO_PREVIOUS -> {
                // Two bits, input = 1 and eject = 2, stepped modulo 4. From input only (1), next
                // gives eject only (2). From off (0), previous gives both (3).
                int mode = (autoInput ? 1 : 0) | (autoEject ? 2 : 0);
                int next = Math.floorMod(mode + (id == BUTTON_AUTO_IO_NEXT ? 1 : -1), 4);
                autoInput = (next & 1) != 0;
                autoEject = (next & 2) != 0;
            }
            case BUTTON_AUTO_INPUT -> autoInput = !autoInput;
            case BUTTON_AUTO_EJECT -> autoEject = !autoEject;
            case BUTTON_REDSTONE -> redstoneControl = !redstoneControl;
            case BUTTON_RUN -> {
                if (!formed) return false;
                // Running can be toggled only while formed.
                runRequested = !runRequested;
            }
            case BUTTON_RATE_CYCLE, BUTTON_RATE_CYCLE_BACK -> setRate(
                    RateScale.cycleLevel(rate, id == BUTTON_RATE_CYCLE));
            case BUTTON_FILTER_CLEAR -> filter.clear();
            default -> {
                // The offset from BUTTON_FILTER_TOGGLE indexes the profile families. Out-of-range
                // ids are refused. remove returning false means the key was absent, so it is
                // added.
                if (id < BUTTON_FILTER_TOGGLE || !(level instanceof ServerLevel serverLevel)) return false;
                java.util.List<ResourceFamily> families = ResourceProfiles.get(serverLevel).families();
                int index = id - BUTTON_FILTER_TOGGLE;
                if (index >= families.size()) return false;
                Identifier key = families.get(index).key();
                if (!filter.remove(key)) filter.add(key);
            }
        }
        setChanged();
        return true;
    }

    /** Port buttons: item roles cycle per face (matter only with a stabilized core),
     *  energy toggles per face. */
    private boolean handlePortButton(int id) {
        int faces = MinerPorts.Face.VALUES.length;
        if (id >= BUTTON_PORT_ITEMS && id < BUTTON_PORT_ITEMS + faces * 2) {
            int local = id - BUTTON_PORT_ITEMS;
            MinerPorts.Face face = MinerPorts.Face.VALUES[local / 2];
            ports.cycleItems(face, coreKind() == MinerVisualStage.CoreKind.STABILIZED, local % 2 == 0);
            return true;
        }
        if (id >= BUTTON_PORT_ENERGY && id < BUTTON_PORT_ENERGY + faces) {
            ports.toggleEnergy(MinerPorts.Face.VALUES[id - BUTTON_PORT_ENERGY]);
            return true;
        }
        if (id == BUTTON_PORTS_CLEAR_ITEMS) { ports.clearItems(); return true; }
        if (id == BUTTON_PORTS_RESET_ENERGY) { ports.resetEnergy(); return true; }
        return false;
    }

    /**
     * Drops keys whose family no longer exists in the profile, such as after a data change.
     */
    private void pruneFilter(ResourceProfile profile) {
        filter.removeIf(key -> profile.family(key).isEmpty());
    }

    /** Everything the terminal has to show, for one sync packet. */
    public void writeMenuData(CompoundTag tag) {
        tag.putBoolean("formed", formed);
        tag.putString("status", status.name());
        tag.putString("limit", metrics.shownLimit().name());
        tag.putString("core", coreKind().name());
        tag.putInt("rate", rate);
        tag.putLong("power", powerLimit());
        tag.putLong("fe", energyBuffer.stored());
        tag.putLong("fe_capacity", energyBuffer.capacity());
        tag.putLong("dm", matter.units());
        tag.putBoolean("run", runRequested);
        tag.putBoolean("redstone", redstoneControl);
        tag.putBoolean("redstone_signal",
                formed && redstoneSignal());
        tag.putBoolean("auto_input", autoInput);
        tag.putBoolean("auto_eject", autoEject);
        tag.putBoolean("locked", locked());
        tag.put("ports", ports.save());
        tag.putInt("energy_connected", energyConnected);
        tag.putInt("node_item_faces", ports.nodeItemFaces());
        tag.putInt("node_energy_faces", ports.nodeEnergyFaces());
        tag.putInt("cable_faces", cableFaces);
        tag.putDouble("potential", metrics.potentialRate());
        tag.putDouble("actual", metrics.actualRate());
        tag.putDouble("load", metrics.smoothedLoad());
        tag.putDouble("nominal", curve().levelRate(rate));
        if (level != null) tag.putString("dimension", level.dimension().identifier().toString());
        tag.putInt("output_used", output.usedSlots());
        if (level instanceof ServerLevel serverLevel) {
            ResourceProfile profile = ResourceProfiles.get(serverLevel);
            pruneFilter(profile);
            ListTag families = new ListTag();
            for (ResourceFamily f : profile.families()) {
                CompoundTag ft = new CompoundTag();
                ft.putString("key", f.key().toString());
                ft.putString("icon", net.minecraft.core.registries.BuiltInRegistries.ITEM
                        .getKey(f.icon()).toString());
                ft.putInt("weight", f.weight());
                ft.putBoolean("selected", filter.contains(f.key()));
                families.add(ft);
            }
            tag.put("families", families);
            tag.putDouble("empty_share", profile.emptyShare());
            if (coreKind() == MinerVisualStage.CoreKind.BASIC && structure() != null) {
                MinerSurvey survey = SurveyManager.survey(serverLevel, structure().core());
                tag.putDouble("survey_coverage", survey.coverage());
                tag.putInt("known_drainable", survey.knownDrainable());
                tag.putBoolean("survey_ready", survey.ready());
                tag.putDouble("blight_threat",
                        prisaro.miner.corruption.BlightSpawnManager.threatAround(
                                serverLevel, structure().core()));
            }
        }
        tag.putString("substrate", lastSubstrate);
        tag.putLong("substrate_units", lastSubstrateUnits);
    }

    @Override
    public Component getDisplayName() { return Component.translatable("block.prisaro.miner_terminal"); }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new MinerMenu(containerId, inventory, this);
    }

    @Override
    protected void saveTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveTag(tag, registries);
        tag.putBoolean("formed", formed);
        tag.putLong("energy", energyBuffer.stored());
        tag.putDouble("energy_debt", energyBuffer.debt());
        tag.putDouble("work_progress", work.progress());
        tag.putLong("dm", matter.units());
        tag.putInt("rate", rate);
        tag.putBoolean("run_requested", runRequested);
        tag.putBoolean("redstone_control", redstoneControl);
        tag.putBoolean("auto_input", autoInput);
        tag.putBoolean("auto_eject", autoEject);
        tag.put("ports", ports.save());
        ListTag filterTag = new ListTag();
        filter.forEach(key -> filterTag.add(StringTag.valueOf(key.toString())));
        tag.put("filter", filterTag);
        if (owner != null) tag.store("owner", UUIDUtil.CODEC, owner);
        tag.putLong("columns_drained", columnsDrained);
        tag.putLong("cobblestone_injected", cobblestoneInjected);
        tag.put("core", coreSlot.serializeNBT(registries));
        tag.put("upgrade", upgradeSlot.serializeNBT(registries));
        tag.put("output", output.save(registries));
    }

    @Override
    protected void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Derived fields are reset after the slots load: lastCore matches the loaded core,
        // structure is rebuilt on demand, and wasPowered follows stored energy so a load with
        // energy does not replay the power-on sound.
        super.loadTag(tag, registries);
        formed = tag.getBooleanOr("formed", false);
        energyBuffer.setStored(tag.getLongOr("energy", 0L));
        energyBuffer.setDebt(tag.getDoubleOr("energy_debt", 0.0D));
        work.setProgress(tag.getDoubleOr("work_progress", 0.0D));
        matter.set(tag.getLongOr("dm", 0L));
        // An absent key gives level 1, matching the field default.
        rate = RateScale.clampLevel(tag.contains("rate") ? tag.getIntOr("rate", 0) : 1);
        // A saved run request survives only if the machine was saved as formed.
        runRequested = tag.getBooleanOr("run_requested", false) && formed;
        redstoneControl = tag.getBooleanOr("redstone_control", false);
        autoInput = tag.getBooleanOr("auto_input", false);
        autoEject = tag.getBooleanOr("auto_eject", false);
        ports.load(tag.getCompoundOrEmpty("ports"));
        filter.clear();
        ListTag filterTag = tag.getListOrEmpty("filter");
        for (int i = 0; i < filterTag.size(); i++) {
            Identifier key = Identifier.tryParse(filterTag.getStringOr(i, ""));
            if (key != null) filter.add(key);
        }
        owner = tag.read("owner", UUIDUtil.CODEC).orElse(null);
        columnsDrained = tag.getLongOr("columns_drained", 0L);
        cobblestoneInjected = tag.getLongOr("cobblestone_injected", 0L);
        coreSlot.deserializeNBT(registries, tag.getCompoundOrEmpty("core"));
        upgradeSlot.deserializeNBT(registries, tag.getCompoundOrEmpty("upgrade"));
        output.load(registries, tag.getCompoundOrEmpty("output"));
        lastCore = coreKind();
        structure = null;
        wasPowered = energyBuffer.stored() > 0;
    }
}
