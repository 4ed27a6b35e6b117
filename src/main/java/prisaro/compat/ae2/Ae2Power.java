package prisaro.compat.ae2;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.config.PowerUnit;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.parts.IPartHost;
import appeng.blockentity.networking.CreativeEnergyCellBlockEntity;
import appeng.blockentity.networking.EnergyCellBlockEntity;
import appeng.parts.networking.QuartzFiberPart;

import prisaro.machine.transfer.EnergyStore;
import prisaro.registry.DfmBlockEntities;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Drains an ME network's stored power into a machine's FE buffer.
 *
 * <p>The machine joins the grid through an in-world grid node exposed on the sides
 * that face an energy cell or a quartz fiber, and pulls AE power from the grid's
 * energy service.
 */
public final class Ae2Power {

    private Ae2Power() {}

    /** Ticks between scans of the neighbouring power links. */
    private static final int LINK_CHECK_TICKS = 10;

    /** Machine -> its grid host, so a link can be removed from the grid with it. */
    private static final Map<BlockEntity, Node> NODES = new WeakHashMap<>();

    public static void register(IEventBus modBus) {
        modBus.addListener(Ae2Power::onRegisterCapabilities);
    }

    private static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {

        for (BlockEntityType<?> type : List.of(
                DfmBlockEntities.MECHANICAL_CRUSHER.get(),
                DfmBlockEntities.ELECTRIC_FURNACE.get(),
                DfmBlockEntities.MINER_LINK.get())) {

            event.registerBlockEntity(
                    AECapabilities.IN_WORLD_GRID_NODE_HOST,
                    type,
                    (be, context) -> NODES.get(be));
        }
    }

    /**
     * Called per tick by every machine that carries an AE2 link. Joins {@code be} to the
     * ME grid through the input faces that touch an energy cell or a quartz fiber and
     * pulls stored power into the buffer behind {@code input}. The node is created on a
     * scan tick once such a face exists.
     */
    public static void pull(BlockEntity be, Function<Direction, EnergyStore> input) {

        Level level = be.getLevel();

        // Grid nodes exist only on the server, and a removed machine must not create one.
        if (level == null || level.isClientSide() || be.isRemoved()) {
            return;
        }

        /* the faces able to draw from the grid: anything with a receiving energy buffer. */
        Set<Direction> inputs = EnumSet.noneOf(Direction.class);

        for (Direction side : Direction.values()) {
            EnergyStore s = input.apply(side);

            if (s != null && s.canReceive()) {
                inputs.add(side);
            }
        }

        BlockPos pos = be.getBlockPos();

        // The position offsets the phase so neighbouring machines scan on different ticks.
        // floorMod keeps the result non-negative for negative pos.asLong. For example, time 103
        // and offset 7 give 110, which is a scan tick.
        boolean check = Math.floorMod(level.getGameTime() + pos.asLong(), LINK_CHECK_TICKS) == 0;

        Node node = NODES.get(be);

        if (node == null) {

            if (inputs.isEmpty() || !check) {
                return; // nothing can draw, or this is not a scan tick
            }

            Set<Direction> links = powerLinks(level, pos, inputs);

            if (links.isEmpty()) {
                return; // no cell or fiber next to an input face
            }

            node = new Node(be);

            // The node is stored before create and invalidateCapabilities, so the capability
            // provider can find it.
            NODES.put(be, node);

            // The sides are exposed before create, so the node only offers connections on the
            // linked faces.
            node.managed.setExposedOnSides(links);

            node.sides = links;

            node.managed.create(level, pos);

            be.invalidateCapabilities(); // the grid host capability appears with the node

        } else if (check || !inputs.containsAll(node.sides)) {

            Set<Direction> links = powerLinks(level, pos, inputs);

            // The sides are only reset when the set of linked faces has changed.
            if (!node.sides.equals(links)) {
                node.managed.setExposedOnSides(links);

                node.sides = links;
            }
        }

        if (node.sides.isEmpty()) {
            return; // an in-world node with every face closed is a member nothing can reach
        }

        // Power enters only through the store of the first linked face.
        EnergyStore store = input.apply(node.sides.iterator().next());

        IGrid grid = node.managed.getGrid();

        if (store == null || grid == null) {
            return;
        }

        // This is a simulated insert, used only to learn how much room the buffer has.
        int room = store.receiveEnergy(Integer.MAX_VALUE, true);

        if (room <= 0) {
            return;
        }

        double wanted = PowerUnit.FE.convertTo(PowerUnit.AE, room);

        // The grid may hand over less than was asked for.
        double taken = grid.getEnergyService().extractAEPower(wanted, Actionable.MODULATE, PowerMultiplier.ONE);

        // The small epsilon stops a conversion like 99.9999999 from flooring to 99 instead of 100.
        int fe = (int) Math.floor(PowerUnit.AE.convertTo(PowerUnit.FE, taken) + 1.0e-6);

        if (fe > 0) {
            store.receiveEnergy(fe, false);
        }
    }

    /**
     * The input faces whose loaded neighbour is a power link: an energy cell, or a
     * quartz fiber on the face toward us.
     */
    private static Set<Direction> powerLinks(Level level, BlockPos pos, Set<Direction> inputs) {

        Set<Direction> links = EnumSet.noneOf(Direction.class);

        for (Direction side : inputs) {

            BlockPos other = pos.relative(side);

            if (level.isLoaded(other) && isPowerLink(level.getBlockEntity(other), side.getOpposite())) {
                links.add(side);
            }
        }

        return links;
    }

    /** Whether a neighbour links us to the network: an energy cell, or a quartz fiber facing us. */
    private static boolean isPowerLink(BlockEntity other, Direction towardUs) {

        if (other instanceof EnergyCellBlockEntity || other instanceof CreativeEnergyCellBlockEntity) {
            return true; // energy cells link directly
        }

        return other instanceof IPartHost host && host.getPart(towardUs) instanceof QuartzFiberPart;
    }

    /** Removes the machine's grid node from the network, if it is on one. */
    public static void release(BlockEntity be) {

        Node node = NODES.remove(be);

        if (node != null) {
            node.managed.destroy();
        }
    }

    /** One in-world node, exposed only on the machine's linked faces. */
    private static final class Node implements IInWorldGridNodeHost {

        /**
         * Any change to the node marks the owning machine as changed.
         */
        private static final IGridNodeListener<BlockEntity> LISTENER = (owner, gridNode) -> owner.setChanged();

        final IManagedGridNode managed;

        /** Kept equal to the exposed sides, so a stored face is a connected face. */
        Set<Direction> sides = Set.of();

        Node(BlockEntity be) {
            // An in-world node joins through adjacent blocks. An idle usage of 0 means the node
            // draws nothing from the grid while sitting idle.
            this.managed = GridHelper.createManagedNode(be, LISTENER)
                    .setInWorldNode(true)
                    .setIdlePowerUsage(0)
                    .setTagName("prisaro_power")
                    .setVisualRepresentation(be.getBlockState().getBlock());
        }

        @Override
        public IGridNode getGridNode(Direction dir) {
            // Returning null on the unlinked faces keeps the grid from connecting there.
            return this.sides.contains(dir) ? this.managed.getNode() : null;
        }
    }
}
