/*
 * Base for a machine block entity that keeps an energy buffer, a speed level, auto input and eject
 * flags, a redstone mode and per-face side routes, and runs one logical cycle per tick call. A
 * server tick registers the call, pulls energy through the AE2 bridge on normal calls, then
 * resizes the buffer, checks redstone, runs the subclass input, process and eject hooks, and every
 * 10 game ticks re-derives side routes and locks from logistics nodes and cable activity. Item
 * handlers are cached per direction and dropped whenever sides change. Button ids from the menu,
 * disk saving, menu data, client sync and block-break drops are handled here, while subclasses
 * supply processing, handlers, snapshots and drops.
 */
package prisaro.machine;

import prisaro.advancement.DfmAdvancements;
import prisaro.compat.Ae2Compat;
import prisaro.compat.LogisticsNetworksCompat;
import prisaro.content.DfmStateProperties;
import prisaro.content.MachineState;
import prisaro.content.TagBlockEntity;
import prisaro.machine.math.DynamicEnergyBuffer;
import prisaro.machine.math.RateScale;
import prisaro.machine.side.NodeInputLanes;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideConfiguration;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.SideRules;
import prisaro.machine.side.Transmission;
import prisaro.machine.transfer.EnergyStore;
import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.SlotStorage;
import prisaro.machine.transfer.Transfer;
import prisaro.registry.DfmItems;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public abstract class AbstractMachineBlockEntity extends TagBlockEntity implements MenuProvider {

    /**
     * Ids decoded by handleButton; the side, clear and batch constants below open ranges of ids
     * rather than single buttons.
     */
    public static final int BUTTON_RATE_DOWN = 0;
    public static final int BUTTON_RATE_UP = 1;
    public static final int BUTTON_AUTO_INPUT = 2;
    public static final int BUTTON_AUTO_EJECT = 3;
    public static final int BUTTON_REDSTONE_NEXT = 6;
    public static final int BUTTON_REDSTONE_PREVIOUS = 7;

    /**
     * Side-cycle ids span BUTTON_SIDE_BASE to BUTTON_SIDE_BASE + faces * 16 - 1, laid out as base
     * + face * 16 + transmission * 2 + (0 forward, 1 backward); for example face 2, transmission
     * 1, backward gives 1000 + 32 + 2 + 1 = 1035.
     */
    public static final int BUTTON_SIDE_BASE = 1000;

    public static final int BUTTON_RATE_CYCLE = 8;
    public static final int BUTTON_RATE_CYCLE_BACK = 9;

    /**
     * Clear ids are BUTTON_SIDE_CLEAR + transmission ordinal; batch ids are BUTTON_SIDE_BATCH +
     * transmission * 2 + (0 forward, 1 backward).
     */
    public static final int BUTTON_SIDE_CLEAR = 2000;
    public static final int BUTTON_SIDE_BATCH = 2100;
    public static final int BUTTON_SIDE_CLEAR_ALL = 2200;

    /**
     * Next and previous step autoInput and autoEject together through their four combinations,
     * treated as a two-bit number.
     */
    public static final int BUTTON_AUTO_IO_NEXT = 2300;
    public static final int BUTTON_AUTO_IO_PREVIOUS = 2301;
    public static final int BUTTON_AUTO_EJECT_FLUID = 2302;
    public static final int BUTTON_AUTO_FLUID_NEXT = 2303;
    public static final int BUTTON_AUTO_FLUID_PREVIOUS = 2304;
    public static final int BUTTON_AUTO_INPUT_FLUID = 2305;

    /**
     * logicalCycle resets the buffer's target and headroom every cycle from effectivePowerLimit,
     * so its size follows the machine's current power limit.
     */
    protected final DynamicEnergyBuffer energyBuffer = new DynamicEnergyBuffer(0);
    /**
     * Energy-capability view over the buffer; it is given setChanged so energy moved through it
     * marks the block entity dirty.
     */
    protected final MachineEnergyStorage energy = new MachineEnergyStorage(energyBuffer, this::setChanged);
    protected final SideConfiguration sides;
    /**
     * register reports whether a call is the normal once-per-game-tick call; any further call in
     * the same tick counts as acceleration.
     */
    protected final LogicalTickCounter tickCounter = new LogicalTickCounter();
    /**
     * Records the extra calls; their per-tick rate times the power limit becomes the buffer's
     * headroom.
     */
    private final AccelerationDemand accelerationDemand = new AccelerationDemand();
    /**
     * Single slot that accepts only the efficiency upgrade item, one at a time, and marks the
     * machine dirty when its contents change.
     */
    protected final SlotStorage upgradeSlot = new SlotStorage(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(DfmItems.EFFICIENCY_UPGRADE.get());
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            AbstractMachineBlockEntity.this.setChanged();
        }
    };

    /**
     * Speed level; setRate, the rate buttons and loadTag all pass it through RateScale.clampLevel.
     */
    protected int rate = 1;
    protected boolean autoInput;
    protected boolean autoEject;
    protected boolean autoEjectFluid;
    /**
     * Set from processCycle each cycle and read by the full-speed check and updateMachineState.
     */
    protected boolean workedThisTick;

    private final DfmAdvancements.Throttle advancements = new DfmAdvancements.Throttle();
    /**
     * Fed once per normal call with whether the machine was at maximum level, worked and reported
     * running; when record returns true the max_speed event is reported nearby.
     */
    private final FullSpeedStreak fullSpeed = new FullSpeedStreak(FullSpeedStreak.REQUIRED_TICKS);

    /**
     * Cycles that ACTIVE survives after the last worked cycle, unless a redstone halt cuts it
     * short.
     */
    private static final int ACTIVE_LINGER_TICKS = 10;
    private int activeLinger;
    protected boolean redstoneHalt;
    protected RedstoneMode redstoneMode = RedstoneMode.IGNORED;

    /**
     * Set by subclasses during processing; this class sets "redstone_halt" itself and compares
     * against "running" for the full-speed streak.
     */
    protected String status = "idle";
    /**
     * Per-direction item handler cache; invalidateSides and loadTag empty it so new routes take
     * effect.
     */
    private final Map<Direction, ItemSlots> itemHandlers = new EnumMap<>(Direction.class);
    private final NodeInputLanes nodeLanes = new NodeInputLanes();
    /**
     * Profile the node lanes were last reset for; starting at -1 makes the first scan reset them
     * for profile 0 or any other non-negative profile.
     */
    private int nodeLanesProfile = -1;
    /**
     * Per-face record of recent pulls and pushes, fed by the callbacks of cable port handlers and
     * read by scanCables.
     */
    private final CableActivity cableActivity = new CableActivity(RelativeFace.VALUES.length);
    /**
     * Bit mask of the faces scanCables last bound to cables, with bit i for the face of ordinal i;
     * sent to the menu as cable_sides.
     */
    private int cableSides;

    /**
     * The snapshot holds stored energy, energy debt and the subclass contents; the restore
     * callback writes all three back and marks the machine dirty, rolling it back to the moment of
     * the snapshot.
     */
    private final Transfer.Journal<Object[]> journal = new Transfer.Journal<>(
            () -> new Object[]{energyBuffer.stored(), energyBuffer.debt(), snapshotContents()},
            snapshot -> {
                energyBuffer.setStored((long) snapshot[0]);
                energyBuffer.setDebt((double) snapshot[1]);
                restoreContents(snapshot[2]);
                setChanged();
            });

    protected AbstractMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, SideRules rules) {
        super(type, pos, state);
        // The subclass's rules decide which routes each face may take for each transmission.
        this.sides = new SideConfiguration(rules);
    }

    public Direction facing() {
        // Reads HORIZONTAL_FACING, so the block state must have that property or getValue throws.
        return getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    public int rate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = RateScale.clampLevel(rate);
        setChanged();
    }

    public void setAutoInput(boolean autoInput) {
        this.autoInput = autoInput;
        setChanged();
    }

    public void setAutoEject(boolean autoEject) {
        this.autoEject = autoEject;
        setChanged();
    }

    public void setAutoEjectFluid(boolean autoEjectFluid) {
        this.autoEjectFluid = autoEjectFluid;
        setChanged();
    }

    public boolean configureSide(RelativeFace face, Transmission transmission, SideRoute route) {
        // Nothing is invalidated when SideConfiguration rejects the route; only an accepted change
        // drops cached handlers and notifies neighbors.
        boolean ok = sides.set(face, transmission, itemProfile(), route);
        if (ok) {
            onSidesChanged();
        }
        return ok;
    }


    public DynamicEnergyBuffer energyBuffer() {
        return energyBuffer;
    }

    public String status() {
        return status;
    }

    public boolean hasEfficiencyUpgrade() {
        return upgradeSlot.getStackInSlot(0).is(DfmItems.EFFICIENCY_UPGRADE.get());
    }

    public SlotStorage upgradeSlot() {
        return upgradeSlot;
    }

    public SideConfiguration sides() {
        return sides;
    }

    /**
     * Item profile selecting which side layout is read and written; every side lookup and change
     * in this class passes it, and this default always returns 0.
     */
    public int itemProfile() {
        return 0;
    }

    public SideRoute route(RelativeFace face, Transmission transmission) {
        return sides.get(face, transmission, itemProfile());
    }

    /**
     * Converts an absolute direction to a face relative to the block's facing before looking up
     * the route.
     */
    public SideRoute route(Direction side, Transmission transmission) {
        return route(RelativeFace.of(facing(), side), transmission);
    }

    /**
     * Per-tick power limit that sets the buffer target, scales the acceleration headroom and is
     * shown in the menu as "power".
     */
    public abstract long effectivePowerLimit();

    public MachineEnergyStorage energy() {
        return energy;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractMachineBlockEntity be) {
        // Only the normal call pulls energy through AE2, with energyFor supplying the store for
        // each side; extra calls skip the pull but still run a logical cycle.
        boolean normalCall = be.tickCounter.register(level.getGameTime());
        if (normalCall) {
            Ae2Compat.pull(be, be::energyFor);
        }
        be.logicalCycle(normalCall);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, AbstractMachineBlockEntity be) {
        // Runs the subclass visual effects, then the client hooks that note the machine as seen
        // and play its sound.
        be.clientEffects();
        ClientHooks.machineSeen.accept(be);
        ClientHooks.machineSound.accept(be);
    }

    protected void logicalCycle(boolean normalCall) {
        // Without a level the game time falls back to 0.
        long gameTime = level != null ? level.getGameTime() : 0L;
        if (!normalCall) {
            accelerationDemand.recordExtra(gameTime);
        }
        energyBuffer.setTarget(RateScale.energyBufferTarget(effectivePowerLimit()));
        // Headroom is extra calls per tick times the power limit, multiplied without overflow; for
        // example 2 extra calls per tick at a limit of 100 gives 200.
        energyBuffer.setHeadroom(RateScale.saturatedMultiply(
                accelerationDemand.extraPerTick(gameTime), effectivePowerLimit()));
        // The redstone check comes before auto input, yet auto input and both ejects still run
        // while halted; only processCycle is skipped.
        redstoneHalt = !redstoneAllows();
        workedThisTick = false;
        if (autoInput) {
            autoInputCycle();
        }
        if (!redstoneHalt) {
            workedThisTick = processCycle();
        } else {
            status = "redstone_halt";
        }
        if (autoEject) {
            autoEjectCycle();
        }
        if (autoEjectFluid) {
            autoEjectFluidCycle();
        }
        // Side scans run only on normal calls at game times divisible by 10, so time 120 scans and
        // 125 does not.
        if (normalCall && gameTime % 10 == 0) {
            scanAutomaticSides();
        }
        if (normalCall && fullSpeed.record(gameTime,
                rate == RateScale.MAX_LEVEL && workedThisTick && "running".equals(status))) {
            reportNearby("max_speed");
        }
        // State is updated last so it sees this cycle's workedThisTick and redstoneHalt.
        updateMachineState();
    }

    private void scanAutomaticSides() {
        // Client levels never scan sides.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // One bit mask per transmission of faces held by automatic routing; it is built fresh each
        // scan and replaces the previous locks.
        int[] locks = new int[Transmission.VALUES.length];
        // Network nodes are scanned first so faces they claim for items are already locked when
        // scanCables checks them; cables are scanned even without the logistics mod.
        boolean routes = LogisticsNetworksCompat.loaded() && scanNetworkNodes(serverLevel, locks);
        routes |= scanCables(locks);

        boolean locksChanged = false;
        for (Transmission transmission : Transmission.VALUES) {
            locksChanged |= sides.setLocks(transmission, locks[transmission.ordinal()]);
        }
        // A route change needs the full onSidesChanged so handlers and neighbors refresh; a change
        // in locks alone only needs saving.
        if (routes) {
            onSidesChanged();
        } else if (locksChanged) {
            setChanged();
        }
    }

    /**
     * Adapts the item route of each face where a cable recently pulled or pushed, skipping faces
     * locked by network nodes and faces whose rules allow fewer than two item routes, and returns
     * whether any route was changed.
     */
    private boolean scanCables(int[] locks) {
        long now = level.getGameTime();
        int profile = itemProfile();
        int cables = 0;
        boolean routes = false;
        for (RelativeFace face : RelativeFace.VALUES) {
            int i = face.ordinal();
            boolean pull = cableActivity.pulling(i, now);
            boolean push = cableActivity.pushing(i, now);
            // A pull means something extracted from the machine, so the route must extract items;
            // a push means something inserted, so it must insert items.
            if ((pull || push) && (locks[Transmission.ITEM.ordinal()] & (1 << i)) == 0
                    && cableSensing(face)) {
                SideRoute current = sides.get(face, Transmission.ITEM, profile);
                boolean ok = (!pull || current.extractsItems()) && (!push || current.insertsItems());
                if (!ok) {
                    // The wanted route keeps what the current route already allows and adds what
                    // was seen; if the current route inserts only and a pull is seen, both are
                    // wanted, so ITEM_INPUT_OUTPUT_ALL is tried, falling back to it whenever the
                    // wanted route is rejected.
                    boolean extracts = pull || current.extractsItems();
                    boolean inserts = push || current.insertsItems();
                    SideRoute wanted = extracts && inserts ? SideRoute.ITEM_INPUT_OUTPUT_ALL
                            : extracts ? SideRoute.ITEM_OUTPUT : SideRoute.ITEM_INPUT_ALL;
                    ok = sides.set(face, Transmission.ITEM, profile, wanted)
                            || sides.set(face, Transmission.ITEM, profile, SideRoute.ITEM_INPUT_OUTPUT_ALL);
                    routes |= ok;
                }
                if (ok) {
                    // Only faces that ended up with a route fitting the activity count as cable
                    // sides and get locked.
                    cables |= 1 << i;
                }
            }
        }
        locks[Transmission.ITEM.ordinal()] |= cables;
        cableSides = cables;
        return routes;
    }

    public int cableSides() {
        return cableSides;
    }

    /**
     * A face counts as cable-sensing when its rules allow at least two item routes; with fewer
     * there is nothing to switch, so it gets a plain handler and is never adapted.
     */
    private boolean cableSensing(RelativeFace face) {
        return sides.rules().allowed(face, Transmission.ITEM, itemProfile()).size() >= 2;
    }

    /**
     * Reads the channels of logistics nodes at this position and maps each to a face: an ITEM
     * channel that sends marks a pull, otherwise a push; an ENERGY channel that does not send
     * needs energy input; a FLUID channel that sends needs experience output.
     */
    private boolean scanNetworkNodes(ServerLevel serverLevel, int[] locks) {
        int faces = RelativeFace.VALUES.length;
        boolean[] pull = new boolean[faces];
        boolean[] push = new boolean[faces];
        boolean[] power = new boolean[faces];
        boolean[] fluidOut = new boolean[faces];
        for (LogisticsNetworksCompat.Node node : LogisticsNetworksCompat.nodesAt(serverLevel, worldPosition)) {
            for (LogisticsNetworksCompat.Channel channel : node.channels()) {
                // Channels without a side cannot be mapped to a face and are skipped.
                if (channel.side() == null) {
                    continue;
                }
                int face = RelativeFace.of(facing(), channel.side()).ordinal();
                switch (channel.type()) {
                    case "ITEM" -> {
                        pull[face] |= channel.sends();
                        push[face] |= !channel.sends();
                    }
                    case "ENERGY" -> power[face] |= !channel.sends();
                    case "FLUID" -> fluidOut[face] |= channel.sends();
                    default -> {
                    }
                }
            }
        }
        int profile = itemProfile();
        boolean routes = false;
        // Lane assignments belong to one profile, so they start over when the profile changes.
        if (profile != nodeLanesProfile) {
            nodeLanes.reset();
            nodeLanesProfile = profile;
        }
        int laneFaces = 0;
        // Faces that only receive items from a node and whose rules allow ITEM_INPUT_1 are handed
        // to the input lanes instead of the generic route adaptation.
        for (RelativeFace face : RelativeFace.VALUES) {
            int i = face.ordinal();
            if (push[i] && !pull[i]
                    && sides.rules().allowed(face, Transmission.ITEM, profile).contains(SideRoute.ITEM_INPUT_1)) {
                laneFaces |= 1 << i;
            }
        }
        // update may rewrite the entries of this array; when it returns true, applyItemRoutes
        // writes the faces whose entries now differ from the configuration.
        SideRoute[] laneRoutes = itemRoutes(profile);
        if (nodeLanes.update(laneRoutes, laneFaces)) {
            routes |= applyItemRoutes(laneRoutes, profile);
        }
        // Lane faces are locked whether or not their routes changed this scan.
        locks[Transmission.ITEM.ordinal()] |= laneFaces;

        for (RelativeFace face : RelativeFace.VALUES) {
            int i = face.ordinal();
            // Other faces with item channels get the same adaptation as scanCables, and are locked
            // only when they end up with a fitting route.
            if ((laneFaces & (1 << i)) == 0 && (pull[i] || push[i])) {
                SideRoute current = sides.get(face, Transmission.ITEM, profile);
                boolean ok = (!pull[i] || current.extractsItems()) && (!push[i] || current.insertsItems());
                if (!ok) {
                    SideRoute wanted = pull[i] && push[i] ? SideRoute.ITEM_INPUT_OUTPUT_ALL
                            : pull[i] ? SideRoute.ITEM_OUTPUT : SideRoute.ITEM_INPUT_ALL;
                    ok = sides.set(face, Transmission.ITEM, profile, wanted)
                            || sides.set(face, Transmission.ITEM, profile, SideRoute.ITEM_INPUT_OUTPUT_ALL);
                    routes |= ok;
                }
                if (ok) {
                    locks[Transmission.ITEM.ordinal()] |= 1 << i;
                }
            }
            // Energy and experience routes are forced on every face that needs them, independently
            // of the item handling above.
            routes |= nodeRoute(face, power[i], Transmission.ENERGY, SideRoute.ENERGY_INPUT, locks);
            routes |= nodeRoute(face, fluidOut[i], Transmission.EXPERIENCE, SideRoute.XP_OUTPUT, locks);
        }
        return routes;
    }

    /**
     * Copy of the current item route of every face, indexed by face ordinal.
     */
    private SideRoute[] itemRoutes(int profile) {
        SideRoute[] result = new SideRoute[RelativeFace.VALUES.length];
        for (RelativeFace face : RelativeFace.VALUES) {
            result[face.ordinal()] = sides.get(face, Transmission.ITEM, profile);
        }
        return result;
    }

    /**
     * Writes only faces whose route differs and returns true only when at least one write was
     * accepted.
     */
    private boolean applyItemRoutes(SideRoute[] routes, int profile) {
        boolean changed = false;
        for (RelativeFace face : RelativeFace.VALUES) {
            if (sides.get(face, Transmission.ITEM, profile) != routes[face.ordinal()]) {
                changed |= sides.set(face, Transmission.ITEM, profile, routes[face.ordinal()]);
            }
        }
        return changed;
    }

    public NodeInputLanes nodeLanes() {
        return nodeLanes;
    }

    /**
     * Sets and locks a face's route for a transmission when a node needs it; returns true only
     * when the route actually changed, and a rejected route leaves the face unlocked.
     */
    private boolean nodeRoute(RelativeFace face, boolean needed, Transmission transmission, SideRoute route,
            int[] locks) {
        if (!needed) {
            return false;
        }
        boolean changed = false;
        if (sides.get(face, transmission, itemProfile()) != route) {
            if (!sides.set(face, transmission, itemProfile(), route)) {
                return false;
            }
            changed = true;
        }
        locks[transmission.ordinal()] |= 1 << face.ordinal();
        return changed;
    }

    /**
     * Runs one unit of work and returns whether the machine worked this cycle.
     */
    protected abstract boolean processCycle();

    protected abstract void autoInputCycle();

    protected abstract void autoEjectCycle();

    /**
     * No fluid ejection by default.
     */
    protected void autoEjectFluidCycle() {
    }

    protected void clientEffects() {
    }

    /**
     * Always allows without a level or in IGNORED mode; otherwise the mode decides from whether
     * the block receives a redstone signal.
     */
    protected boolean redstoneAllows() {
        return level == null || redstoneMode == RedstoneMode.IGNORED
                || redstoneMode.allows(level.hasNeighborSignal(worldPosition));
    }

    public RedstoneMode redstoneMode() {
        return redstoneMode;
    }

    public void setRedstoneMode(RedstoneMode mode) {
        redstoneMode = mode;
        setChanged();
    }

    /**
     * Sets the block's MACHINE_STATE from this cycle's activity and stored energy.
     */
    protected void updateMachineState() {
        if (level == null) {
            return;
        }
        // Working at cycle N sets linger to 10; cycles N+1 to N+9 count down from 9 to 1 and stay
        // ACTIVE, and at N+10 it reaches 0 and the state falls to IDLE or OFF. A halt ends the
        // linger at once.
        if (workedThisTick) {
            activeLinger = ACTIVE_LINGER_TICKS;
        } else if (redstoneHalt) {
            activeLinger = 0;
        } else if (activeLinger > 0) {
            activeLinger--;
        }
        boolean active = workedThisTick || activeLinger > 0;
        MachineState next;
        // OFF needs both no stored energy and no activity. The block state is written only when it
        // differs, with Block.UPDATE_ALL so neighbors and clients are updated.
        if (energyBuffer.stored() <= 0 && !active) {
            next = MachineState.OFF;
        } else if (active) {
            next = MachineState.ACTIVE;
        } else {
            next = MachineState.IDLE;
        }
        BlockState state = getBlockState();
        if (state.getValue(DfmStateProperties.MACHINE_STATE) != next) {
            level.setBlock(worldPosition, state.setValue(DfmStateProperties.MACHINE_STATE, next), Block.UPDATE_ALL);
        }
    }

    public MachineState machineState() {
        return getBlockState().getValue(DfmStateProperties.MACHINE_STATE);
    }

    /**
     * A null side gets a read-only view over a full input/output handler, built fresh and not
     * cached; a face with route NONE that is not cable-sensing gets null.
     */
    public ItemSlots itemHandlerFor(Direction side) {
        if (side == null) {
            return ReadOnlyViews.items(createItemHandler(SideRoute.ITEM_INPUT_OUTPUT_ALL));
        }
        RelativeFace face = RelativeFace.of(facing(), side);
        boolean sensing = cableSensing(face);
        if (!sensing && route(face, Transmission.ITEM) == SideRoute.NONE) {
            return null;
        }
        // The handler is built with the route current at creation and stays cached until
        // invalidateSides clears it.
        return itemHandlers.computeIfAbsent(side, s -> {
            SideRoute route = route(face, Transmission.ITEM);
            return sensing ? cablePort(face, route) : createItemHandler(route);
        });
    }

    /**
     * Wraps the handler for the face's current route with a probe handler for the opposite
     * direction, so cable attempts the route does not yet allow are still noticed.
     */
    private ItemSlots cablePort(RelativeFace face, SideRoute route) {
        // NONE probes both ways, insert-only probes output, extract-only probes input, and a route
        // that already does both needs no probe.
        SideRoute probe = route == SideRoute.NONE ? SideRoute.ITEM_INPUT_OUTPUT_ALL
                : route.insertsItems() && !route.extractsItems() ? SideRoute.ITEM_OUTPUT
                : route.extractsItems() && !route.insertsItems() ? SideRoute.ITEM_INPUT_ALL : null;
        int i = face.ordinal();
        return new CablePortItemHandler(
                createItemHandler(route),
                probe != null ? createItemHandler(probe) : null,
                () -> {
                    // Callbacks note the pull or push with the game time on this face, so the next
                    // scanCables can switch the route to match.
                    if (level != null) {
                        cableActivity.notePull(i, level.getGameTime());
                    }
                },
                () -> {
                    if (level != null) {
                        cableActivity.notePush(i, level.getGameTime());
                    }
                });
    }

    protected abstract ItemSlots createItemHandler(SideRoute route);

    public Transfer.Journal<Object[]> journal() {
        return journal;
    }

    /**
     * Opaque copy of the subclass contents kept in journal snapshots; restoreContents must accept
     * exactly what this returns.
     */
    protected abstract Object snapshotContents();

    protected abstract void restoreContents(Object contents);

    /**
     * A null side gets a read-only energy view; a face gets the real store only when its energy
     * route is ENERGY_INPUT, and null otherwise.
     */
    public EnergyStore energyFor(Direction side) {
        if (side == null) {
            return ReadOnlyViews.energy(energy);
        }
        if (route(side, Transmission.ENERGY) != SideRoute.ENERGY_INPUT) {
            return null;
        }
        return energy;
    }

    /**
     * Drops cached item handlers and asks the level to invalidate capabilities cached for this
     * position, so neighbors fetch fresh ones.
     */
    protected void invalidateSides() {
        itemHandlers.clear();
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
        }
    }

    /**
     * Absolute directions whose item route is not NONE and passes the predicate, in RelativeFace
     * order.
     */
    protected List<Direction> itemSides(Predicate<SideRoute> predicate) {
        List<Direction> result = new ArrayList<>();
        for (RelativeFace face : RelativeFace.VALUES) {
            SideRoute route = route(face, Transmission.ITEM);
            if (route != SideRoute.NONE && predicate.test(route)) {
                result.add(face.toDirection(facing()));
            }
        }
        return result;
    }

    protected void reportNearby(String event) {
        // The throttle decides per event name, using game time, whether nearby players are awarded
        // again.
        if (level instanceof ServerLevel serverLevel
                && advancements.ready(event, serverLevel.getGameTime())) {
            DfmAdvancements.awardNearby(serverLevel, worldPosition, event);
        }
    }

    /**
     * Returns true only when something changed: false for a rate step already at its limit, an
     * unknown id, a transmission index past the last one, or a side cycle or batch that
     * SideConfiguration rejects.
     */
    public boolean handleButton(Player player, int id) {
        if (id == BUTTON_RATE_DOWN || id == BUTTON_RATE_UP) {
            int next = RateScale.clampLevel(rate + (id == BUTTON_RATE_UP ? 1 : -1));
            if (next == rate) {
                return false;
            }
            rate = next;
            setChanged();
            return true;
        }
        if (id == BUTTON_RATE_CYCLE || id == BUTTON_RATE_CYCLE_BACK) {
            // Cycling always reports a change, even where the level may come back unchanged.
            rate = RateScale.cycleLevel(rate, id == BUTTON_RATE_CYCLE);
            setChanged();
            return true;
        }
        if (id == BUTTON_REDSTONE_NEXT || id == BUTTON_REDSTONE_PREVIOUS) {
            redstoneMode = redstoneMode.cycle(id == BUTTON_REDSTONE_NEXT);
            setChanged();
            return true;
        } else if (id == BUTTON_AUTO_IO_NEXT || id == BUTTON_AUTO_IO_PREVIOUS) {
            // Input is bit 1 and eject bit 2; floorMod wraps the step, so next from 3 (both on)
            // gives 0 and previous from 0 gives 3.
            int mode = (autoInput ? 1 : 0) | (autoEject ? 2 : 0);
            int next = Math.floorMod(mode + (id == BUTTON_AUTO_IO_NEXT ? 1 : -1), 4);
            autoInput = (next & 1) != 0;
            autoEject = (next & 2) != 0;
            setChanged();
            return true;
        } else if (id == BUTTON_AUTO_EJECT_FLUID) {
            autoEjectFluid = !autoEjectFluid;
            setChanged();
            return true;
        } else if (id == BUTTON_AUTO_INPUT) {
            autoInput = !autoInput;
            setChanged();
            return true;
        } else if (id == BUTTON_AUTO_EJECT) {
            autoEject = !autoEject;
            setChanged();
            return true;
        } else if (id >= BUTTON_SIDE_BASE && id < BUTTON_SIDE_BASE + RelativeFace.VALUES.length * 16) {
            // 16 ids per face: a forward/backward pair for each transmission
            int local = id - BUTTON_SIDE_BASE;
            // For id 1035: local 35, face 35 / 16 = 2, transmission (35 % 16) / 2 = 1, and 35 is
            // odd so the step is backward.
            int face = local / 16;
            int transmission = (local % 16) / 2;
            boolean forward = local % 2 == 0;
            if (transmission >= Transmission.VALUES.length) {
                return false;
            }
            // On a lane face locked by network nodes, the button steps the lane assignment instead
            // of the plain item route.
            if (Transmission.VALUES[transmission] == Transmission.ITEM && nodeLanes.contains(face)
                    && sides.locked(RelativeFace.VALUES[face], Transmission.ITEM)) {
                SideRoute[] routes = itemRoutes(itemProfile());
                nodeLanes.cycle(routes, face, forward);
                applyItemRoutes(routes, itemProfile());
                onSidesChanged();
                return true;
            }
            if (sides.cycle(RelativeFace.VALUES[face], Transmission.VALUES[transmission], itemProfile(), forward)) {
                onSidesChanged();
                return true;
            }
        } else if (id >= BUTTON_SIDE_CLEAR && id < BUTTON_SIDE_CLEAR + Transmission.VALUES.length) {
            // Clears every face of one transmission for the current profile.
            sides.clear(Transmission.VALUES[id - BUTTON_SIDE_CLEAR], itemProfile());
            onSidesChanged();
            return true;
        } else if (id >= BUTTON_SIDE_BATCH && id < BUTTON_SIDE_BATCH + Transmission.VALUES.length * 2) {
            Transmission transmission = Transmission.VALUES[(id - BUTTON_SIDE_BATCH) / 2];
            boolean forward = (id - BUTTON_SIDE_BATCH) % 2 == 0;
            // The batch target comes from the current configuration and direction, then is applied
            // to all faces at once.
            SideRoute target = sides.batchTarget(transmission, itemProfile(), forward);
            if (sides.applyAll(transmission, itemProfile(), target)) {
                onSidesChanged();
                return true;
            }
        } else if (id == BUTTON_SIDE_CLEAR_ALL) {
            for (Transmission transmission : Transmission.VALUES) {
                sides.clear(transmission, itemProfile());
            }
            onSidesChanged();
            return true;
        }
        return false;
    }

    /**
     * Clears cached handlers, saves, and notifies neighbors so connected blocks re-check this
     * machine's sides.
     */
    protected void onSidesChanged() {
        invalidateSides();
        setChanged();
        if (level != null) {
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    /**
     * Adds runtime values that are not saved to disk, such as capacity, power limit, status, block
     * state, node locks, cable sides and lane mask.
     */
    public void writeMenuData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("rate", rate);
        tag.putBoolean("auto_input", autoInput);
        tag.putBoolean("auto_eject", autoEject);
        tag.putBoolean("auto_eject_fluid", autoEjectFluid);
        tag.putLong("fe", energyBuffer.stored());
        tag.putLong("fe_capacity", energyBuffer.capacity());
        tag.putLong("power", effectivePowerLimit());
        tag.putBoolean("redstone_halt", redstoneHalt);
        tag.putString("redstone_mode", redstoneMode.name());
        tag.putString("status", status);
        tag.putString("state", machineState().getSerializedName());
        tag.putInt("profile", itemProfile());
        tag.put("sides", sides.save());
        int[] locks = new int[Transmission.VALUES.length];
        for (Transmission transmission : Transmission.VALUES) {
            locks[transmission.ordinal()] = sides.locks(transmission);
        }
        tag.putIntArray("node_sides", locks);
        tag.putInt("cable_sides", cableSides);
        tag.putInt("node_lanes", nodeLanes.mask());
    }

    @Override
    protected void saveTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveTag(tag, registries);
        tag.putLong("energy", energyBuffer.stored());
        tag.putDouble("energy_debt", energyBuffer.debt());
        tag.putInt("rate", rate);
        tag.putBoolean("auto_input", autoInput);
        tag.putBoolean("auto_eject", autoEject);
        tag.putBoolean("auto_eject_fluid", autoEjectFluid);
        tag.putString("redstone_mode", redstoneMode.name());
        tag.put("sides", sides.save());
        tag.put("upgrade", upgradeSlot.serializeNBT(registries));
    }

    @Override
    protected void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        energyBuffer.setStored(tag.getLongOr("energy", 0));
        energyBuffer.setDebt(tag.getDoubleOr("energy_debt", 0.0));
        // A missing rate loads as level 1 and a stored rate is clamped.
        rate = RateScale.clampLevel(tag.contains("rate") ? tag.getIntOr("rate", 0) : 1);
        autoInput = tag.getBooleanOr("auto_input", false);
        autoEject = tag.getBooleanOr("auto_eject", false);
        // A missing auto_eject_fluid copies auto_eject.
        autoEjectFluid = tag.contains("auto_eject_fluid")
                ? tag.getBooleanOr("auto_eject_fluid", false)
                : autoEject;
        redstoneMode = RedstoneMode.byName(tag.getStringOr("redstone_mode", ""));
        sides.load(tag.getCompoundOrEmpty("sides"));
        upgradeSlot.deserializeNBT(registries, tag.getCompoundOrEmpty("upgrade"));
        // Cached handlers were built for the routes before loading, so they are dropped.
        itemHandlers.clear();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        writeClientData(tag, registries);
        return tag;
    }

    @Override
    protected void readUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        readClientData(tag, registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The vanilla packet carries the tag from getUpdateTag, which readUpdateTag passes to
        // readClientData on the client.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Hooks with no client data by default.
     */
    protected void writeClientData(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void readClientData(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void syncToClients() {
        // Runs only on the server.
        if (level != null && !level.isClientSide()) {
            // Block.UPDATE_CLIENTS sends the block update to clients without a neighbor update.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Drops subclass contents and a copy of the upgrade at the block position, doing nothing
     * without a level; the slots themselves are not emptied here.
     */
    public void dropContents() {
        if (level == null) {
            return;
        }
        List<ItemStack> drops = new ArrayList<>();
        collectDrops(drops);
        ItemStack upgrade = upgradeSlot.getStackInSlot(0);
        if (!upgrade.isEmpty()) {
            drops.add(upgrade.copy());
        }
        for (ItemStack stack : drops) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
        }
    }

    protected abstract void collectDrops(List<ItemStack> drops);

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Contents drop before the block entity is removed.
        dropContents();
    }
}
