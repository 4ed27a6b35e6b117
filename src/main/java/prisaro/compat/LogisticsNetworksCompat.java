/*
 * Reads the Logistics Networks nodes attached to one block by reflection and can hide them.
 * nodesAt first checks loaded(), then scans nearby entities whose class name matches the node
 * class. On the first node it binds the shared static Method fields, keeps only nodes attached to
 * the given position, and sums up each node's enabled channels as a Node record. hide reuses those
 * bound methods, so it expects a Node that nodesAt returned. If nodesAt fails, the broken flag
 * makes loaded() return false from then on.
 */
package prisaro.compat;

import prisaro.PrisaRo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

/**
 * Logistics Networks compatibility: reads the nodes attached to a machine and can hide them.
 *
 * <p>The mod is read reflectively. If reading a node fails, support is turned off for the rest of
 * the session and a warning is logged.
 */
public final class LogisticsNetworksCompat {
    public static final String MOD_ID = "logisticsnetworks";
    private static final String NODE_CLASS = "me.almana.logisticsnetworks.entity.LogisticsNodeEntity";

    /**
     * Null until the first loaded() call checks the mod list; that answer is cached from then on.
     */
    private static Boolean loaded;
    /**
     * Set only by a failed nodesAt and never cleared.
     */
    private static boolean broken;

    /** Snapshot of one node's attachment plus its enabled channels. */
    public record Node(Entity entity, boolean takesItems, boolean givesItems, boolean givesEnergy,
                       int color, List<Channel> channels) {
    }

    /**
     * sends is true for an EXPORT mode; type holds the channel type's enum constant name.
     */
    public record Channel(String type, boolean sends, Direction side) {
    }

    // Bound lazily against the first node met.
    private static Method attachedPos;
    private static Method channels;
    private static Method enabled;
    private static Method mode;
    private static Method type;
    private static Method ioDirection;
    private static Method networkColor;
    private static Method renderVisible;
    private static Method setRenderVisible;

    private LogisticsNetworksCompat() {
    }

    public static boolean loaded() {
        if (loaded == null) {
            loaded = ModList.get().isLoaded(MOD_ID);
        }
        return loaded && !broken;
    }

    /** Nodes attached to this position right now, or nothing. */
    public static List<Node> nodesAt(ServerLevel level, BlockPos pos) {
        List<Node> nodes = new ArrayList<>();
        if (!loaded()) {
            return nodes;
        }
        try {
            // The box reaches 0.25 beyond the block on every side, and the name test matches that
            // exact class only, not subclasses.
            for (Entity entity : level.getEntities((Entity) null, new AABB(pos).inflate(0.25),
                    candidate -> candidate.getClass().getName().equals(NODE_CLASS))) {
                bind(entity.getClass());
                // The box can hold nodes on neighbouring blocks, so only nodes attached to pos are
                // kept.
                if (!pos.equals(attachedPos.invoke(entity))) {
                    continue;
                }
                boolean takes = false;
                boolean gives = false;
                boolean energy = false;
                List<Channel> list = new ArrayList<>();
                for (Object channel : (Object[]) channels.invoke(entity)) {
                    if (channel == null || !((boolean) enabled.invoke(channel))) {
                        continue;
                    }
                    String m = ((Enum<?>) mode.invoke(channel)).name();
                    String t = ((Enum<?>) type.invoke(channel)).name();
                    list.add(new Channel(t, "EXPORT".equals(m), (Direction) ioDirection.invoke(channel)));
                    // An ITEM channel in EXPORT mode makes the node take items, IMPORT makes it
                    // give them, and an ENERGY channel in IMPORT mode makes it give energy. Other
                    // types still appear in the channel list.
                    if ("ITEM".equals(t)) {
                        takes |= "EXPORT".equals(m);
                        gives |= "IMPORT".equals(m);
                    } else if ("ENERGY".equals(t)) {
                        energy |= "IMPORT".equals(m);
                    }
                }
                // The mask keeps the low 24 bits, so 0xFF112233 becomes 0x112233.
                nodes.add(new Node(entity, takes, gives, energy,
                        (int) networkColor.invoke(entity) & 0xFFFFFF, List.copyOf(list)));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            broken = true;
            PrisaRo.LOGGER.warn("Logistics Networks support turned off: its nodes could not be read", e);
            // Clears any nodes read before the failure, so a failure returns an empty list.
            nodes.clear();
        }
        return nodes;
    }

    public static void hide(Node node) {
        try {
            // A failure here is only logged at debug level and leaves the broken flag unset.
            if (((boolean) renderVisible.invoke(node.entity()))) {
                setRenderVisible.invoke(node.entity(), false);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            PrisaRo.LOGGER.debug("Could not hide a Logistics Networks node", e);
        }
    }

    /** Resolves the node and channel accessors once; throws if one is missing. */
    private static void bind(Class<?> node) throws ReflectiveOperationException {
        if (attachedPos != null) {
            return;
        }
        attachedPos = node.getMethod("getAttachedPos");
        channels = node.getMethod("getChannels");
        networkColor = node.getMethod("getNetworkColor");
        renderVisible = node.getMethod("isRenderVisible");
        setRenderVisible = node.getMethod("setRenderVisible", boolean.class);
        // The channel accessors come from the element type of the array that getChannels returns.
        Class<?> channel = channels.getReturnType().getComponentType();
        enabled = channel.getMethod("isEnabled");
        mode = channel.getMethod("getMode");
        type = channel.getMethod("getType");
        ioDirection = channel.getMethod("getIoDirection");
    }
}
