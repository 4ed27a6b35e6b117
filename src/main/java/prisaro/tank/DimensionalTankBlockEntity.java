/*
 * Runs one tank block, whose fluid chambers resolve to a shared channel picked by the tank's code,
 * to its own local channel when channel-locked, or to a single spawned fluid on creative kinds.
 * Reads go through chamber(), which uses client-synced copies on the client and the bound channel
 * or creative fluid on the server. Pipes reach the chambers through per-side handlers built from
 * the side configuration, and automation, player bucket use and GUI buttons act on those same
 * handlers. The server tick compares the content version with the last synced one and pushes a
 * small update tag at most every SYNC_INTERVAL ticks. Changes made through exposed handlers are
 * recorded in a journal that can snapshot and restore chambers, creative fluid and container
 * slots.
 */
package prisaro.tank;

import prisaro.DfmConfig;
import prisaro.content.TagBlockEntity;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideConfiguration;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.SideRules;
import prisaro.machine.side.Transmission;
import prisaro.machine.transfer.FluidTanks;
import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.TagStacks;
import prisaro.machine.transfer.Transfer;
import prisaro.menu.MachineMenu;
import prisaro.registry.DfmBlockEntities;
import prisaro.registry.DfmDataComponents;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * The tank block entity: chambers bound to a shared channel chosen by the tank's code,
 * or to the tank's own local contents when channel-locked. Single tanks also hold
 * container slots with per-side item routing; creative tanks hold one spawned fluid.
 */
public class DimensionalTankBlockEntity extends TagBlockEntity implements MenuProvider {
    /**
     * Button ids form ranges from these bases: codes use BUTTON_CODE_BASE to BUTTON_CODE_BASE +
     * 47, while container and clear buttons add the chamber index to their base.
     */
    public static final int BUTTON_CODE_BASE = 3000;
    public static final int BUTTON_CONTAINER = 3100;
    public static final int BUTTON_PERSONAL = 3200;
    public static final int BUTTON_CLEAR = 3300;
    public static final int BUTTON_CHANNEL_LOCK = 3400;

    /**
     * Minimum game ticks between two content syncs to clients.
     */
    private static final int SYNC_INTERVAL = 2;

    /**
     * Fixed at construction from the block, so chamber count, capacity and side rules never change
     * for the life of this entity.
     */
    private final TankKind kind;
    private final SideConfiguration sides;
    /** Container slots (Single only). */
    private final TankContainerSlots containers = new TankContainerSlots(this);
    /**
     * Item automation flags; they are only toggled by buttons when the kind is SINGLE and only
     * read by itemAutomation.
     */
    private boolean autoInputItems;
    private boolean autoEjectItems;

    public TankContainerSlots containers() {
        return containers;
    }

    /** Item slots for side access (Single only; null otherwise). */
    public ItemSlots itemFor(Direction side) {
        // The configured ITEM route on the face picks which container slot view a side sees; a
        // null side gets the read-only view of all slots.
        if (kind != TankKind.SINGLE) {
            return null;
        }
        return side == null ? containers.readOnly()
                : containers.face(sides.get(RelativeFace.of(facing(), side), Transmission.ITEM, 0));
    }

    /** Configure a container slot's routing. */
    public boolean configureItems(RelativeFace face, SideRoute route) {
        // The && short-circuits, so non-SINGLE kinds never touch the side configuration here.
        if (kind == TankKind.SINGLE && sides.set(face, Transmission.ITEM, 0, route)) {
            onSidesChanged();
            return true;
        }
        return false;
    }

    /**
     * Starts at the default code; channel() resolves the shared channel for whatever code is
     * current.
     */
    private TankCode code = TankCode.DEFAULT;
    private boolean autoInputFluid, autoEjectFluid;
    /**
     * Cached shared channel, reset to null whenever the code moves to another channel or data is
     * loaded, then filled again lazily by channel().
     */
    private TankChannels.Channel channel;
    /** The tank's own private contents, used when channel-locked. */
    private TankChannels.Channel local;
    /**
     * When true, channel() returns local instead of the shared channel on the server; creative
     * kinds never set it.
     */
    private boolean channelLocked;

    /**
     * -1 forces the next server tick to resync whenever a content version is available; lastSync
     * starts at -2 so that a tick at game time 0 already passes the two-tick interval (0 - (-2) =
     * 2).
     */
    private int syncedVersion = -1;
    private long lastSync = -2;

    /**
     * Client-side copy of the chambers, replaced whole by each update tag.
     */
    private FluidStack[] clientChambers;
    /**
     * Per-Direction cache of pipe-facing handlers; cleared on side changes, channel-lock changes
     * and loads so that the next lookup rebuilds it from the current routes.
     */
    private final Map<Direction, FluidTanks> handlers = new EnumMap<>(Direction.class);

    private FluidStack creativeFluid = FluidStack.EMPTY;
    /** Render-cache version for creative tanks (their "content version"). */
    private int creativeVersion;

    /**
     * Snapshot side of the journal: captures the current channel reference with copies of its
     * chambers, the creative fluid and the container slot, completion and progress states, in that
     * array order.
     */
    private final Transfer.Journal<Object[]> journal = new Transfer.Journal<>(() -> {
        var c = channel();
        var copy = new FluidStack[c == null ? 0 : c.chambers()];
        for (int i = 0; i < copy.length; i++) {
            // Copies so later changes to the channel do not alter the snapshot.
            copy[i] = c.get(i).copy();
        }
        return new Object[]{c, copy, creativeFluid.copy(),
                containers.snapshot(), containers.completionSnapshot(), containers.progressSnapshot()};
    }, s -> {
        // Restore writes chamber copies back into the channel captured in the snapshot, not into
        // whatever channel is bound at restore time; a null channel skips this step.
        if (s[0] instanceof TankChannels.Channel c) {
            var copy = (FluidStack[]) s[1];
            for (int i = 0; i < copy.length; i++) {
                c.set(i, copy[i]);
            }
        }
        containers.restore((ItemStack[]) s[3]);
        containers.restoreCompletion((boolean[]) s[4]);
        containers.restoreProgress((int[]) s[5]);
        FluidStack creative = (FluidStack) s[2];
        // The creative version is bumped only when the restored fluid differs, so unchanged
        // rollbacks do not trigger a client resync.
        if (!FluidStack.matches(creative, creativeFluid)) {
            creativeFluid = creative;
            creativeVersion++;
        }
    });

    public Transfer.Journal<Object[]> journal() {
        return journal;
    }

    public DimensionalTankBlockEntity(BlockPos pos, BlockState state) {
        super(DfmBlockEntities.DIMENSIONAL_TANK.get(), pos, state);
        // A block that is not a DimensionalTankBlock falls back to the SINGLE kind.
        this.kind = state.getBlock() instanceof DimensionalTankBlock b ? b.kind() : TankKind.SINGLE;
        // The local channel reports changes through setChanged so its contents are saved with this
        // block.
        this.local = TankChannels.local(kind, this::setChanged);
        // DUAL uses TANK_DUAL, SINGLE uses TANK_CONTAINERS, and every other kind uses TANK_SINGLE.
        this.sides = new SideConfiguration(kind == TankKind.DUAL ? SideRules.TANK_DUAL
                : kind == TankKind.SINGLE ? SideRules.TANK_CONTAINERS : SideRules.TANK_SINGLE);
        this.clientChambers = emptyChambers(kind);
    }

    /**
     * Gives one EMPTY stack per chamber so client reads before the first sync never see null.
     */
    private static FluidStack[] emptyChambers(TankKind kind) {
        var a = new FluidStack[kind.chambers()];
        Arrays.fill(a, FluidStack.EMPTY);
        return a;
    }

    // ---- identity ----------------------------------------------------------

    public TankKind kind() {
        return kind;
    }

    public TankCode code() {
        return code;
    }

    public boolean channelLocked() {
        return channelLocked;
    }

    public boolean setChannelLocked(boolean locked) {
        // Returns false when nothing changes or the kind is creative, so callers can tell whether
        // a button did anything.
        if (kind.creative() || channelLocked == locked) {
            return false;
        }
        channelLocked = locked;
        // Resetting the synced version makes the next tick push the newly selected contents to
        // clients.
        syncedVersion = -1;
        handlers.clear();
        if (level != null) {
            // Capabilities are invalidated so neighbours fetch handlers again for the switched
            // contents.
            level.invalidateCapabilities(worldPosition);
        }
        setChanged();
        updateLight();
        syncToClients();
        return true;
    }

    public Direction facing() {
        return getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    public SideConfiguration sides() {
        return sides;
    }

    public boolean autoInputFluid() {
        return autoInputFluid;
    }

    public boolean autoEjectFluid() {
        return autoEjectFluid;
    }

    public void setAutoInputFluid(boolean on) {
        this.autoInputFluid = on;
        setChanged();
    }

    public void setAutoEjectFluid(boolean on) {
        this.autoEjectFluid = on;
        setChanged();
    }

    /** Set the identity code — swaps channels (contents do not move). */
    public void setCode(TankCode code) {
        // Ignored on creative kinds, while channel-locked, or when the code is unchanged.
        if (kind.creative() || channelLocked || code.equals(this.code)) {
            return;
        }
        // Codes that map to the same channel keep the cached channel; otherwise it is dropped and
        // channel() looks it up again on next use.
        boolean sameChannel = code.sameChannel(this.code);
        this.code = code;
        if (!sameChannel) {
            this.channel = null;
        }
        syncedVersion = -1;
        setChanged();
        syncToClients();
    }

    /** Personalize with the configured personal item (one is consumed). */
    public boolean makePersonal(Player player, ItemStack item) {
        // Requires an unlocked, non-creative, not yet personal tank and an item matching the
        // configured personal item.
        if (kind.creative() || channelLocked || code.personal() || !item.is(DfmConfig.tankPersonalItem())) {
            return false;
        }
        setCode(code.withOwner(player));
        // Players with infinite materials keep the item.
        if (!player.hasInfiniteMaterials()) {
            item.shrink(1);
        }
        return true;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState old) {
        super.preRemoveSideEffects(pos, old);
        if (level == null) {
            return;
        }
        // Only SINGLE tanks hold container slots; each is dropped at the block position and
        // emptied so it cannot be dropped twice.
        if (!level.isClientSide() && kind == TankKind.SINGLE) {
            for (int slot = 0; slot < containers.getSlots(); slot++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(),
                        containers.getStackInSlot(slot));
                containers.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
        // In anarchy mode a personal tank also gives back one personal item when removed.
        if (DfmConfig.tankAnarchyMode() && code().personal()) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), new ItemStack(DfmConfig.tankPersonalItem()));
        }
    }

    /** Who may re-bind or swap this tank. */
    public boolean mayConfigure(Player player) {
        // A null player is allowed; otherwise a code with no owner lets anyone configure, and an
        // owned code only its owner.
        return player == null || code.owner().map(player.getUUID()::equals).orElse(true);
    }

    /** Free it from its owner into the public channel; the item goes back. */
    public boolean makePublic(Player player) {
        // Reverses makePersonal: only an unlocked personal tank, and only for a player allowed to
        // configure it.
        if (channelLocked || !code.personal() || !mayConfigure(player)) {
            return false;
        }
        setCode(code.withoutOwner());
        // The personal item is handed back unless the player has infinite materials.
        if (!player.hasInfiniteMaterials()) {
            MachineMenu.giveToPlayer(player,
                    new ItemStack(DfmConfig.tankPersonalItem()), true);
        }
        return true;
    }

    /** The bound channel (created on first touch, server-side). */
    public TankChannels.Channel channel() {
        // Server-side and locked, the local channel wins; creative kinds never reach either branch
        // and so get the field, which stays null for them.
        if (channelLocked && !kind.creative() && level != null && !level.isClientSide()) {
            return local;
        }
        // Lookup happens only on the server with a running server; on the client the field is
        // returned as is.
        if (channel == null && !kind.creative() && level != null && !level.isClientSide()
                && level.getServer() != null) {
            channel = TankChannels.get(level.getServer()).channel(kind, code);
        }
        return channel;
    }

    public FluidStack chamber(int index) {
        // The client never consults channels; indexes past the synced array read as EMPTY.
        if (level != null && level.isClientSide()) {
            return index < clientChambers.length ? clientChambers[index] : FluidStack.EMPTY;
        }
        if (kind.creative()) {
            // Creative tanks expose their fluid only in chamber 0.
            return index == 0 ? creativeFluid : FluidStack.EMPTY;
        }
        var c = channel();
        return c == null ? FluidStack.EMPTY : c.get(index);
    }

    /** Handler for the player's bucket actions (bypasses side configuration). */
    public FluidTanks chamberHandler(int index) {
        // Player bucket handlers may always fill and drain, unlike fluidFor, which follows side
        // routes.
        return kind.creative() ? CreativeFluidHandler.forPlayer(this)
                : new ChamberFluidHandler(this::channel, index, true, true);
    }

    /** Creative spawner: replace the fluid, filling to capacity (empty clears). */
    public void setCreativeFluid(FluidStack fluid) {
        if (!kind.creative()) {
            return;
        }
        // Any non-empty fluid is stored at full capacity, so the spawner always reads as full; an
        // empty argument clears it.
        FluidStack next = fluid.isEmpty() ? FluidStack.EMPTY : fluid.copyWithAmount(kind.capacity());
        // No version bump and no save when the fluid is already the same.
        if (FluidStack.matches(next, creativeFluid)) {
            return;
        }
        creativeFluid = next;
        creativeVersion++;
        setChanged();
    }

    /**
     * Returns -1 when no channel is bound, which serverTick treats as nothing to sync.
     */
    private int contentVersion() {
        if (kind.creative()) {
            return creativeVersion;
        }
        var c = channel();
        return c == null ? -1 : c.version();
    }

    // ---- sides & handlers ---------------------------------------------------

    private FluidTanks handler(int chamber, BooleanSupplier fills, boolean drains) {
        // Creative handlers read chamber 0 live through the supplier; other kinds read the channel
        // through this::channel, so a re-bound channel is picked up without rebuilding the
        // handler.
        return kind.creative() ? new CreativeFluidHandler(() -> chamber(0), null, fills, drains)
                : new ChamberFluidHandler(this::channel, chamber, fills, drains);
    }

    /** Side routing: the fluid route configured for a face. */
    public SideRoute route(RelativeFace face) {
        return sides.get(face, Transmission.FLUID, 0);
    }

    public boolean configureSide(RelativeFace face, SideRoute route) {
        boolean ok = sides.set(face, Transmission.FLUID, 0, route);
        if (ok) {
            onSidesChanged();
        }
        return ok;
    }

    /** Content glow: the brightest fluid in any chamber. */
    public int lightLevel() {
        // Takes the highest light level any non-empty chamber reports and caps it at 15, the
        // maximum block light.
        int light = 0;
        for (int i = 0; i < kind.chambers(); i++) {
            FluidStack c = chamber(i);
            if (!c.isEmpty()) {
                light = Math.max(light, c.getFluid().getFluidType().getLightLevel(c));
            }
        }
        return Math.min(15, light);
    }

    /**
     * -1 makes the first updateLight call with a level always ask the light engine to recheck the
     * block.
     */
    private int litLevel = -1;

    private void updateLight() {
        int light = lightLevel();
        // The light engine is asked to recheck only when the computed level actually changes.
        if (light != litLevel && level != null) {
            litLevel = light;
            level.getChunkSource().getLightEngine().checkBlock(worldPosition);
        }
    }

    public int syncedVersion() {
        return syncedVersion;
    }

    // ---- ticking ------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, DimensionalTankBlockEntity be) {
        // Fluid automation runs when either flag is set; item automation and container ticking run
        // only on SINGLE tanks.
        if (be.autoInputFluid || be.autoEjectFluid) {
            be.automation();
        }
        if (be.kind == TankKind.SINGLE) {
            be.itemAutomation();
            be.containers.tick();
        }
        int version = be.contentVersion();
        long now = level.getGameTime();
        // Syncs only when a channel exists, its version moved, and at least SYNC_INTERVAL ticks
        // passed; for example, changes at ticks 10 and 11 sync at 10, and the one at 11 waits
        // until tick 12.
        if (version >= 0 && version != be.syncedVersion && now - be.lastSync >= SYNC_INTERVAL) {
            be.syncedVersion = version;
            be.lastSync = now;
            be.syncToClients();
            // Light is refreshed together with each sync, since contents may have changed.
            be.updateLight();
        }
    }

    /** Container automation per side routing (Single tank only). */
    private void itemAutomation() {
        if (!autoInputItems && !autoEjectItems) {
            return;
        }
        for (RelativeFace face : RelativeFace.VALUES) {
            var route = sides.get(face, Transmission.ITEM, 0);
            // Faces whose ITEM route names no container slot are skipped.
            if (route.containerSlot() < 0) {
                continue;
            }
            // Wrapping with the journal lets Transfer roll back container changes it records.
            var own = Transfer.exposeItems(containers.face(route), journal);
            // The relative face is turned into a world direction from the current horizontal
            // facing.
            Direction side = face.toDirection(facing());
            if (autoEjectItems && route.extractsContainers()) {
                Transfer.moveContainer(level, worldPosition, side, own, false);
            }
            if (autoInputItems && route.insertsContainers()) {
                Transfer.moveContainer(level, worldPosition, side, own, true);
            }
        }
    }

    /** Pipe flow per side routing (bound chamber only, honors directions). */
    private void automation() {
        // Each face moves fluid only when its route names a chamber and at least one of the
        // enabled directions applies to that route.
        for (RelativeFace face : RelativeFace.VALUES) {
            SideRoute route = route(face);
            int chamber = route.fluidChamber();
            boolean in = autoInputFluid && route.fillsFluid();
            boolean out = autoEjectFluid && route.drainsFluid();
            if (chamber < 0 || !(in || out)) {
                continue;
            }
            Direction side = face.toDirection(facing());
            BlockPos adjacent = worldPosition.relative(side);
            // Unloaded neighbours are skipped so automation never loads chunks.
            if (!level.isLoaded(adjacent)) {
                continue;
            }
            FluidTanks neighbor = Transfer.fluids(level, adjacent, side.getOpposite());
            if (neighbor == null) {
                continue;
            }
            // The automation handler is always fillable and drainable, so the auto-eject
            // restriction in fluidFor does not apply to this tank's own pushes and pulls.
            FluidTanks own = handler(chamber, () -> true, true);
            // The fill pass calls move with this tank's handler first and the neighbour second;
            // the eject pass reverses the order, both without an amount limit.
            if (in) {
                FluidTanks.move(own, neighbor, Integer.MAX_VALUE);
            }
            if (out) {
                FluidTanks.move(neighbor, own, Integer.MAX_VALUE);
            }
        }
    }

    public FluidTanks fluidFor(Direction side) {
        // A null side gets a fresh view that only reports contents.
        if (side == null) {
            return new ReadOnlyChambers();
        }
        SideRoute route = route(RelativeFace.of(facing(), side));
        // A face with no chamber route exposes no fluid handler.
        if (route.fluidChamber() < 0) {
            return null;
        }
        boolean fills = route.fillsFluid();
        boolean drains = route.drainsFluid();
        // Cached per side; fills and drains are fixed when the handler is built, while
        // autoEjectFluid is read on each fill, so a face that both fills and drains refuses
        // outside fills while auto-eject is on.
        return handlers.computeIfAbsent(side, s -> handler(route.fluidChamber(),
                () -> fills && (!drains || !autoEjectFluid), drains));
    }

    /**
     * Dropping cached handlers, invalidating capabilities and notifying neighbours makes pipes
     * pick up the new routes.
     */
    private void onSidesChanged() {
        handlers.clear();
        setChanged();
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    /** Read-only chamber view for unsided queries (inert both ways). */
    private final class ReadOnlyChambers implements FluidTanks {
        @Override
        public int getTanks() {
            return kind.chambers();
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // Returns copies so callers cannot change the chamber contents through the view.
            return chamber(tank).copy();
        }

        @Override
        public int getTankCapacity(int tank) {
            return kind.capacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Reports nothing as valid and moves nothing in either direction.
            return false;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    }

    // ---- menu ----------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new TankMenu(containerId, inventory, this);
    }

    /** Apply a GUI button (server side). */
    public boolean handleButton(Player player, int id) {
        // Container buttons skip the ownership check, so any player may fill or empty with a
        // carried item; every other button needs mayConfigure.
        boolean containerButton = id >= BUTTON_CONTAINER && id < BUTTON_CONTAINER + kind.chambers();
        if (!containerButton && !mayConfigure(player)) {
            return false;
        }
        if (id == BUTTON_CHANNEL_LOCK) {
            // The lock toggle is handled before the locked-state check below, so a locked tank can
            // still be unlocked.
            return setChannelLocked(!channelLocked);
        }
        // While locked, personal and code buttons are refused, since the identity is not in use.
        if (channelLocked
                && (id == BUTTON_PERSONAL || (id >= BUTTON_CODE_BASE && id < BUTTON_CODE_BASE + 48))) {
            return false;
        }
        if (kind.creative() && (id == BUTTON_PERSONAL || (id >= BUTTON_CODE_BASE && id < BUTTON_CODE_BASE + 48))) {
            return false; // spawners are unbound — no identity to change
        }
        // Clear buttons empty one chamber; an already empty chamber returns false.
        if (id >= BUTTON_CLEAR && id < BUTTON_CLEAR + kind.chambers()) {
            int chamber = id - BUTTON_CLEAR;
            if (chamber(chamber).isEmpty()) {
                return false;
            }
            if (kind.creative()) {
                setCreativeFluid(FluidStack.EMPTY);
            } else {
                channel().set(chamber, FluidStack.EMPTY);
            }
            return true;
        }
        if (id >= BUTTON_CODE_BASE && id < BUTTON_CODE_BASE + 48) {
            // Each code button encodes position and colour; for example, id BUTTON_CODE_BASE + 37
            // gives position 37 / 16 = 2 and colour id 37 % 16 = 5.
            int position = (id - BUTTON_CODE_BASE) / 16;
            DyeColor color = DyeColor.byId((id - BUTTON_CODE_BASE) % 16);
            TankCode sel = code.with(position, color);
            if (sel.equals(code)) {
                return false;
            }
            setCode(sel);
            return true;
        }
        // A personal tank is made public again; otherwise the carried item is tried as the
        // personal item.
        if (id == BUTTON_PERSONAL && player != null) {
            if (code.personal()) {
                return makePublic(player);
            }
            ItemStack carried = player.containerMenu.getCarried();
            boolean done = makePersonal(player, carried);
            // A carried stack shrunk to empty is replaced with ItemStack.EMPTY in the menu.
            if (done && carried.isEmpty()) {
                player.containerMenu.setCarried(ItemStack.EMPTY);
            }
            return done;
        }
        if (id >= BUTTON_CONTAINER && id < BUTTON_CONTAINER + kind.chambers()) {
            return useCarried(player, id - BUTTON_CONTAINER);
        }
        if (id == AbstractMachineBlockEntity.BUTTON_AUTO_FLUID_NEXT || id == AbstractMachineBlockEntity.BUTTON_AUTO_FLUID_PREVIOUS) {
            // The two flags form a two-bit mode stepped around four states; from mode 3 (both on)
            // NEXT gives floorMod(4, 4) = 0, both off, and from 0 PREVIOUS gives 3.
            int mode = (autoInputFluid ? 1 : 0) | (autoEjectFluid ? 2 : 0);
            int next = Math.floorMod(mode + (id == AbstractMachineBlockEntity.BUTTON_AUTO_FLUID_NEXT ? 1 : -1), 4);
            autoInputFluid = (next & 1) != 0;
            autoEjectFluid = (next & 2) != 0;
            setChanged();
            return true;
        }
        if (id == AbstractMachineBlockEntity.BUTTON_AUTO_INPUT_FLUID) {
            autoInputFluid = !autoInputFluid;
            setChanged();
            return true;
        }
        if (id == AbstractMachineBlockEntity.BUTTON_AUTO_EJECT_FLUID) {
            autoEjectFluid = !autoEjectFluid;
            setChanged();
            return true;
        }
        if (kind == TankKind.SINGLE && id == AbstractMachineBlockEntity.BUTTON_AUTO_INPUT) {
            autoInputItems = !autoInputItems;
            setChanged();
            return true;
        }
        if (kind == TankKind.SINGLE && id == AbstractMachineBlockEntity.BUTTON_AUTO_EJECT) {
            autoEjectItems = !autoEjectItems;
            setChanged();
            return true;
        }
        int cycleBase = AbstractMachineBlockEntity.BUTTON_SIDE_BASE;
        // Each face owns 16 ids: local / 16 picks the face, local % 16 / 2 the transmission and
        // the low bit the direction, so local 35 is face 2, transmission 1, cycled with false.
        if (id >= cycleBase && id < cycleBase + RelativeFace.VALUES.length * 16) {
            int local = id - cycleBase;
            int transmission = local % 16 / 2;
            // Only fluid routes may be cycled, plus item routes on SINGLE tanks.
            if (transmission != Transmission.FLUID.ordinal()
                    && (kind != TankKind.SINGLE || transmission != Transmission.ITEM.ordinal())) {
                return false;
            }
            if (sides.cycle(RelativeFace.VALUES[local / 16], Transmission.VALUES[transmission], 0,
                    local % 2 == 0)) {
                onSidesChanged();
                return true;
            }
            return false;
        }
        if (id == AbstractMachineBlockEntity.BUTTON_SIDE_CLEAR_ALL) {
            sides.clear(Transmission.FLUID, 0);
            sides.clear(Transmission.ITEM, 0);
            onSidesChanged();
            return true;
        }
        // Per-transmission clear and batch buttons; item ones are ignored unless the kind is
        // SINGLE.
        for (Transmission transmission : new Transmission[]{Transmission.ITEM, Transmission.FLUID}) {
            if (transmission == Transmission.ITEM && kind != TankKind.SINGLE) {
                continue;
            }
            if (id == AbstractMachineBlockEntity.BUTTON_SIDE_CLEAR + transmission.ordinal()) {
                sides.clear(transmission, 0);
                onSidesChanged();
                return true;
            }
            // Each transmission owns two batch ids, with the even one passing true to batchTarget.
            int batch = AbstractMachineBlockEntity.BUTTON_SIDE_BATCH + transmission.ordinal() * 2;
            if (id == batch || id == batch + 1) {
                SideRoute target = sides.batchTarget(transmission, 0, id == batch);
                if (sides.applyAll(transmission, 0, target)) {
                    onSidesChanged();
                    return true;
                }
            }
        }
        return false;
    }

    /** Fill/empty toward the carried item (the player-inventory special case). */
    private boolean useCarried(Player player, int chamber) {
        ItemStack carried = player.containerMenu.getCarried();
        // Needs a non-empty carried stack that exposes a fluid capability.
        if (carried.isEmpty() || level == null) {
            return false;
        }
        var item = ItemAccess.forPlayerCursor(player, player.containerMenu)
                .oneByOne().getCapability(Capabilities.Fluid.ITEM);
        if (item == null) {
            return false; // not a fluid container
        }
        ResourceHandler<FluidResource> tank = Transfer.exposeFluids(chamberHandler(chamber), journal);
        // Both attempts share one root transaction, which is committed only on success; if neither
        // moves anything, it closes uncommitted and nothing changes.
        try (var tx = Transaction.openRoot()) {
            boolean pickup = false;
            // Emptying the item into the chamber is tried first; only if nothing moves is the
            // chamber drained into the item, which counts as a pickup for the sound.
            var moved = ResourceHandlerUtil.moveFirst(item, tank, r -> true, Integer.MAX_VALUE, tx);
            if (moved == null) {
                pickup = true;
                moved = ResourceHandlerUtil.moveFirst(tank, item, r -> true, Integer.MAX_VALUE, tx);
            }
            if (moved == null) {
                return false;
            }
            tx.commit();
            FluidUtil.triggerSoundAndGameEvent(moved.resource(), level, player.position(), player, pickup);
            return true;
        }
    }

    /** Everything the client needs for the screen + glow, into a tag (menu open). */
    public void writeMenuData(CompoundTag tag, HolderLookup.Provider registries) {
        // Unlike the update tag, the menu data also carries kind, capacity, automation flags and
        // side routes for the screen.
        tag.putBoolean("channel_locked", channelLocked);
        tag.putString("kind", kind.id());
        tag.put("code", code.save());
        tag.put("chambers", writeChambers(registries));
        tag.putInt("capacity", kind.capacity());
        tag.putBoolean("auto_input_fluid", autoInputFluid);
        tag.putBoolean("auto_eject_fluid", autoEjectFluid);
        tag.put("sides", sides.save());
        tag.putBoolean("auto_input", autoInputItems);
        tag.putBoolean("auto_eject", autoEjectItems);
    }

    private ListTag writeChambers(HolderLookup.Provider registries) {
        var list = new ListTag();
        for (int i = 0; i < kind.chambers(); i++) {
            list.add(TagStacks.save(registries, chamber(i)));
        }
        return list;
    }

    /**
     * Always returns exactly count stacks: missing entries become EMPTY and extra list entries are
     * ignored.
     */
    public static FluidStack[] readChambers(ListTag list, int count, HolderLookup.Provider registries) {
        var chambers = new FluidStack[count];
        for (int i = 0; i < count; i++) {
            chambers[i] = i < list.size() ? TagStacks.parseFluid(registries, list.getCompoundOrEmpty(i)) : FluidStack.EMPTY;
        }
        return chambers;
    }

    // ---- persistence ----------------------------------------------------------

    @Override
    protected void saveTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the local chambers are written here; the shared channel contents are not part of
        // this tag.
        super.saveTag(tag, registries);
        tag.putBoolean("channel_locked", channelLocked);
        var localChambers = new ListTag();
        for (int i = 0; i < kind.chambers(); i++) {
            localChambers.add(TagStacks.save(registries, local.get(i)));
        }
        tag.put("local_chambers", localChambers);
        tag.put("code", code.save());
        tag.put("sides", sides.save());
        tag.putBoolean("auto_input", autoInputItems);
        tag.putBoolean("auto_eject", autoEjectItems);
        tag.putBoolean("auto_input_fluid", autoInputFluid);
        tag.putBoolean("auto_eject_fluid", autoEjectFluid);
        // Containers are written only for SINGLE tanks, and creative fluid only when present.
        if (kind == TankKind.SINGLE) {
            tag.put("containers", containers.serializeNBT(registries));
        }
        if (!creativeFluid.isEmpty()) {
            tag.put("creative_fluid", TagStacks.save(registries, creativeFluid));
        }
    }

    @Override
    protected void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        // Creative kinds always load as unlocked whatever the tag says.
        channelLocked = !kind.creative() && tag.getBooleanOr("channel_locked", false);
        // A fresh local channel is built before filling it, so chambers missing from the tag load
        // as empty.
        this.local = TankChannels.local(kind, this::setChanged);
        var savedLocal = readChambers(tag.getListOrEmpty("local_chambers"), kind.chambers(), registries);
        for (int i = 0; i < savedLocal.length; i++) {
            // Saved amounts are clamped to the kind's capacity, so an amount over capacity loads
            // as a full chamber.
            local.set(i, savedLocal[i].copyWithAmount(Math.min(kind.capacity(), savedLocal[i].getAmount())));
        }
        syncedVersion = -1;
        code = tag.getCompound("code").map(TankCode::load).orElse(TankCode.DEFAULT);
        sides.load(tag.getCompoundOrEmpty("sides"));
        autoInputItems = tag.getBooleanOr("auto_input", false);
        autoEjectItems = tag.getBooleanOr("auto_eject", false);
        if (kind == TankKind.SINGLE) {
            containers.load(registries, tag.getCompoundOrEmpty("containers"));
        }
        autoInputFluid = tag.getBooleanOr("auto_input_fluid", false);
        autoEjectFluid = tag.getBooleanOr("auto_eject_fluid", false);
        creativeFluid = FluidStack.EMPTY;
        if (kind.creative()) {
            // The creative fluid is restored at full capacity whatever amount was stored.
            creativeFluid = tag.getCompound("creative_fluid")
                    .map(t -> TagStacks.parseFluid(registries, t))
                    .orElse(FluidStack.EMPTY);
            if (!creativeFluid.isEmpty()) {
                creativeFluid = creativeFluid.copyWithAmount(kind.capacity());
            }
        }
        // Bumping the creative version and dropping the cached channel and handlers makes the next
        // tick resync and re-bind after a load.
        creativeVersion++;
        channel = null;
        handlers.clear();
    }

    // ---- item data components --------------------------------------------------

    @Override
    protected void applyImplicitComponents(DataComponentGetter input) {
        super.applyImplicitComponents(input);
        // Creative tanks only take their fluid from the item; all other components are ignored for
        // them.
        if (kind.creative()) {
            var fluid = input.get(DfmDataComponents.CREATIVE_TANK_FLUID.get());
            if (fluid != null) {
                setCreativeFluid(fluid.copy());
            }
            return;
        }
        TankCode stored = input.get(DfmDataComponents.TANK_CODE.get());
        Boolean locked = input.get(DfmDataComponents.TANK_CHANNEL_LOCKED.get());
        // Without an explicit lock flag, an item with no code places a locked tank; for example,
        // an item carrying neither component gives a locked tank using only local chambers.
        channelLocked = locked != null ? locked : stored == null;
        for (int i = 0; i < kind.chambers(); i++) {
            // Chamber 0 reads the A component and every later chamber the B component.
            var saved = input.get(i == 0 ? DfmDataComponents.TANK_LOCAL_A.get() : DfmDataComponents.TANK_LOCAL_B.get());
            local.set(i, saved == null ? FluidStack.EMPTY
                    : saved.copy().copyWithAmount(Math.min(kind.capacity(), saved.getAmount())));
        }
        // The code is taken only when the item carries one; dropping the channel makes channel()
        // re-bind on next use.
        if (stored != null) {
            code = stored;
            channel = null; // re-bind to the item's channel
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (kind.creative()) {
            if (!creativeFluid.isEmpty()) {
                // The creative fluid is stored with amount 1, since setCreativeFluid refills it to
                // capacity when placed.
                components.set(DfmDataComponents.CREATIVE_TANK_FLUID.get(),
                        SimpleFluidContent.copyOf(creativeFluid.copyWithAmount(1)));
            }
            return;
        }
        // In anarchy mode the item keeps the code without its owner.
        components.set(DfmDataComponents.TANK_CODE.get(), DfmConfig.tankAnarchyMode() ? code.withoutOwner() : code);
        if (channelLocked) {
            components.set(DfmDataComponents.TANK_CHANNEL_LOCKED.get(), true);
        }
        // Display components show the current channel contents only while unlocked.
        if (!channelLocked) {
            for (int i = 0; i < kind.chambers(); i++) {
                components.set(i == 0 ? DfmDataComponents.TANK_DISPLAY_A.get() : DfmDataComponents.TANK_DISPLAY_B.get(),
                        SimpleFluidContent.copyOf(chamber(i)));
            }
        }
        // Local contents go on the item only for non-empty chambers, so applyImplicitComponents
        // reads empty ones as EMPTY.
        for (int i = 0; i < kind.chambers(); i++) {
            if (!local.get(i).isEmpty()) {
                components.set(i == 0 ? DfmDataComponents.TANK_LOCAL_A.get() : DfmDataComponents.TANK_LOCAL_B.get(),
                        SimpleFluidContent.copyOf(local.get(i)));
            }
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        // These keys are carried by item components instead, so they are removed from the item's
        // stored block data.
        output.discard("code");
        output.discard("creative_fluid");
        output.discard("channel_locked");
        output.discard("local_chambers");
    }

    // ---- client sync ------------------------------------------------------------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag holds only what rendering needs: lock state, code and chamber contents.
        var tag = new CompoundTag();
        tag.putBoolean("channel_locked", channelLocked);
        tag.put("code", code.save());
        tag.put("chambers", writeChambers(registries));
        return tag;
    }

    @Override
    protected void readUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        readClientData(tag, registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private void readClientData(CompoundTag tag, HolderLookup.Provider registries) {
        // Clients apply the same rule as loading: creative kinds are never treated as locked.
        channelLocked = !kind.creative() && tag.getBooleanOr("channel_locked", false);
        code = TankCode.load(tag.getCompoundOrEmpty("code"));
        clientChambers = readChambers(tag.getListOrEmpty("chambers"), kind.chambers(), registries);
        // Light is rechecked on the client as synced contents may change the glow.
        updateLight();
    }

    private void syncToClients() {
        // Only the server sends; UPDATE_CLIENTS asks the level to send clients the update packet
        // built from getUpdateTag.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }
}
