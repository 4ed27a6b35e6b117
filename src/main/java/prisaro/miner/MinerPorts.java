package prisaro.miner;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/**
 * Dimensional miner port configuration: one output face, one matter-input
 * face, and a manual energy-inlet set.
 *
 * Faces linked to adjacent Machine Transport Nodes ({@code nodeOutput},
 * {@code nodeMatter}, {@code nodeEnergy}) carry the node's role, are locked
 * against manual changes and are not persisted.
 */
public final class MinerPorts {

    /**
     * Each face is one port block. dx/dy/dz give its offset from the core in the unrotated frame,
     * and side gives its outward direction (0 west, 1 east, anything else rear). The ordinal is
     * the bit index in the masks, the stored face index and the packLooks slot, so reordering
     * constants changes what saved values mean.
     */
    public enum Face {
        WEST_REAR(-1, -1, -1, 0),
        WEST_CENTER(-1, -1, 0, 0),
        WEST_FRONT(-1, -1, 1, 0),
        EAST_REAR(1, -1, -1, 1),
        EAST_CENTER(1, -1, 0, 1),
        EAST_FRONT(1, -1, 1, 1),
        REAR_WEST(-1, -1, -1, 2),
        REAR_CENTER(0, -1, -1, 2),
        REAR_EAST(1, -1, -1, 2);

        public static final Face[] VALUES = values();

        private final int dx;
        private final int dy;
        private final int dz;
        private final int side;

        Face(int dx, int dy, int dz, int side) {
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            this.side = side;
        }

        /** The energy/option bit for this face. */
        public int bit() {
            // The nine faces use bits 0..8. For example, REAR_CENTER (ordinal 7) maps to 128.
            return 1 << ordinal();
        }

        /** The position of this face's port block for a core at {@code core}
         * and the given front. */
        public BlockPos owner(BlockPos core, MinerLayout.Front front) {
            int[] o = MinerLayout.rotate(dx, dz, front);
            return core.offset(o[0], dy, o[1]);
        }

        /** The outward side as a horizontal direction. */
        public Direction outward(MinerLayout.Front front) {
            int[] o = switch (side) {
                case 0 -> MinerLayout.rotate(-1, 0, front);
                case 1 -> MinerLayout.rotate(1, 0, front);
                default -> MinerLayout.rotate(0, -1, front);
            };
            // The rotated vector is always a unit step on x or z, so the nearest direction is that
            // exact horizontal side.
            return Direction.getNearest(o[0], 0, o[1], null);
        }

        /** Offset from the core in the unrotated base frame. */
        public int[] baseOffset() {
            return new int[]{dx, dy, dz};
        }

        /** Outward x/z direction in the unrotated base frame. */
        public int[] baseOutward() {
            return switch (side) {
                case 0 -> new int[]{-1, 0};
                case 1 -> new int[]{1, 0};
                default -> new int[]{0, -1};
            };
        }

        /** Lower-case enum name. */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** How a port is drawn. Priority: output+matter > output > matter >
     * energy > none. */
    public enum Look {
        NONE,
        ENERGY,
        OUTPUT,
        MATTER,
        OUTPUT_MATTER;

        public static final Look[] VALUES = values();
    }

    /** Index = Face ordinal, -1 = unassigned. Output and matter may share a
     * face. */
    private int outputFace = -1;
    private int matterFace = -1;
    /** Bit i = Face i: 0 = auto (every face accepts energy), otherwise a
     * manual whitelist (only the set faces accept). */
    private int energyMask;
    /** Auto-linked ports from adjacent Machine Transport Nodes (faces, -1 =
     * none) — locked against manual changes, never persisted. */
    private int nodeOutput = -1;
    private int nodeMatter = -1;
    /** Per-face bit = linked to an adjacent Machine Transport Node's energy
     * export: always accepting, locked, never persisted. */
    private int nodeEnergy;

    public int outputFace() {
        return outputFace;
    }

    public int matterFace() {
        return matterFace;
    }

    public int energyMask() {
        return energyMask;
    }

    public boolean energyManual() {
        return energyMask != 0;
    }

    public boolean acceptsEnergy(Face face) {
        // A zero mask accepts on every face, node links included. In manual mode, node-linked
        // energy faces are added to the whitelist.
        return energyMask == 0 || ((energyMask | nodeEnergy) & face.bit()) != 0;
    }

    /** Faces locked by node links (item links + energy links). */
    public int nodeFaces() {
        return nodeItemFaces() | nodeEnergy;
    }

    /** Face bits of the item links only. */
    public int nodeItemFaces() {
        return (nodeOutput >= 0 ? 1 << nodeOutput : 0) | (nodeMatter >= 0 ? 1 << nodeMatter : 0);
    }

    public int nodeEnergyFaces() {
        return nodeEnergy;
    }

    public boolean nodeLocked(Face face) {
        return (nodeFaces() & face.bit()) != 0;
    }

    /**
     * Sets the auto-linked ports from adjacent Machine Transport Nodes: a
     * linked face takes the node's role. -1 for no linked face. Returns
     * whether anything changed.
     */
    public boolean applyNodes(int output, int matter, int energy) {
        // The node fields are compared before they are overwritten. A linked role then takes over
        // its face and replaces any manual assignment. A -1 leaves the manual face as it is.
        boolean changed = output != nodeOutput || matter != nodeMatter || energy != nodeEnergy;
        nodeOutput = output;
        nodeMatter = matter;
        nodeEnergy = energy;
        if (output >= 0 && outputFace != output) {
            outputFace = output;
            changed = true;
        }
        if (matter >= 0 && matterFace != matter) {
            matterFace = matter;
            changed = true;
        }
        if (changed) {
            // Any change drops the cached cycle order, so the next cycleItems rebuilds it from the
            // new assignments.
            cycleOrder = null;
        }
        return changed;
    }

    public boolean isOutput(Face face) {
        return outputFace == face.ordinal();
    }

    public boolean isMatter(Face face) {
        return matterFace == face.ordinal();
    }

    /** The face the current role cycle belongs to. */
    private int cycleFace = -1;
    /** Role states in cycle order, bit-coded: 1 = output, 2 = matter. */
    private int[] cycleOrder;
    private boolean cycleMatter;

    /**
     * Steps the item roles of one face forward or backward through its
     * cycle order. The order is rebuilt when a different face is cycled,
     * the matter permission changes, or the current state isn't in it.
     */
    public void cycleItems(Face face, boolean matterAllowed, boolean forward) {
        if ((nodeItemFaces() & face.bit()) != 0) {
            return; // node-linked: roles are locked to the link
        }
        int current = (isOutput(face) ? 1 : 0) | (isMatter(face) ? 2 : 0);
        // The cached order is kept while the same face is cycled. Taking a role from another face
        // changes the held flags that order() reads, and rebuilding on every step would reshuffle
        // the sequence in the middle of a cycle.
        if (cycleFace != face.ordinal() || cycleMatter != matterAllowed || cycleOrder == null
                || !contains(cycleOrder, current)) {
            cycleFace = face.ordinal();
            cycleMatter = matterAllowed;
            cycleOrder = order(face, matterAllowed);
        }
        int[] order = cycleOrder;
        // If the current state is still missing after a rebuild, for example matter that is no
        // longer allowed, stepping starts from position 0 (none).
        int index = 0;
        for (int i = 0; i < order.length; i++) {
            if (order[i] == current) {
                index = i;
            }
        }
        // floorMod wraps a backward step from index 0 to the last entry.
        int next = order[Math.floorMod(index + (forward ? 1 : -1), order.length)];
        // A role is only cleared when it sits on this face.
        if ((next & 1) != 0) {
            outputFace = face.ordinal();
        } else if (isOutput(face)) {
            outputFace = -1;
        }
        if ((next & 2) != 0) {
            matterFace = face.ordinal();
        } else if (isMatter(face)) {
            matterFace = -1;
        }
    }

    /** The role states a face cycles through: none first, then the roles
     * free elsewhere, both roles together, and last the roles taken from
     * other faces. Roles locked to another face's node link (or matter when
     * not allowed) are left out. */
    private int[] order(Face face, boolean matterAllowed) {
        // An output role that is node-linked to another face can never be taken here.
        boolean outputNodeLocked = nodeOutput >= 0 && nodeOutput != face.ordinal();
        boolean matterLocked = !matterAllowed || nodeMatter >= 0 && nodeMatter != face.ordinal();
        boolean heldOutput = outputFace >= 0 && outputFace != face.ordinal();
        boolean heldMatter = matterFace >= 0 && matterFace != face.ordinal();
        // The array holds at most four entries, because a role is either free or held elsewhere,
        // never both. Example: output held elsewhere, matter free and allowed gives [0, 2, 3, 1].
        int[] order = new int[4];
        int n = 0;
        order[n++] = 0;
        if (!heldOutput && !outputNodeLocked) {
            order[n++] = 1;
        }
        if (!heldMatter && !matterLocked) {
            order[n++] = 2;
        }
        if (!outputNodeLocked && !matterLocked) {
            order[n++] = 3;
        }
        if (heldOutput && !outputNodeLocked) {
            order[n++] = 1;
        }
        if (heldMatter && !matterLocked) {
            order[n++] = 2;
        }
        return Arrays.copyOf(order, n);
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles one port in the manual energy whitelist. Clearing the last one
     * falls back to auto-accept — an empty whitelist is auto.
     */
    public void toggleEnergy(Face face) {
        // XOR toggles the face's whitelist bit. Clearing the last bit makes the mask 0, which is
        // auto mode.
        if ((nodeEnergy & face.bit()) == 0) { // node-linked energy ports stay locked
            energyMask ^= face.bit();
        }
    }

    public void clearItems() {
        // Manual roles are cleared, but node-linked roles stay on their faces.
        outputFace = nodeOutput;
        matterFace = nodeMatter;
    }

    public void resetEnergy() {
        energyMask = 0;
    }

    /** Removes the matter face, including a node-linked one. */
    public void clearMatter() {
        // The node matter link is dropped too, until the next applyNodes sets it again.
        matterFace = -1;
        nodeMatter = -1;
    }

    /**
     * How a port should be drawn. Energy counts when node-linked, or when in
     * the manual whitelist, or (in auto mode) when set in
     * {@code energyConnected}.
     */
    public Look look(Face face, int energyConnected) {
        boolean output = isOutput(face);
        boolean matter = isMatter(face);
        if (output && matter) {
            return Look.OUTPUT_MATTER;
        }
        if (output) {
            return Look.OUTPUT;
        }
        if (matter) {
            return Look.MATTER;
        }
        boolean energy = (nodeEnergy & face.bit()) != 0
                || (energyManual() ? (energyMask & face.bit()) != 0 : (energyConnected & face.bit()) != 0);
        return energy ? Look.ENERGY : Look.NONE;
    }

    /**
     * Packs every face's {@link Look} into one int (3 bits × 9 = 27 bits).
     */
    public int packLooks(int energyConnected) {
        int packed = 0;
        for (Face face : Face.VALUES) {
            // Three bits hold Look ordinals 0..4. Face 8 occupies bits 24..26.
            packed |= look(face, energyConnected).ordinal() << (3 * face.ordinal());
        }
        return packed;
    }

    /** Reads one face's look out of {@link #packLooks}'s packing. Out-of-range
     * values read as {@link Look#NONE}. */
    public static Look unpackLook(int packed, Face face) {
        int index = packed >> (3 * face.ordinal()) & 7;
        return index < Look.VALUES.length ? Look.VALUES[index] : Look.NONE;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Only the manual fields are written. Node links are rebuilt through applyNodes after
        // loading.
        tag.putInt("output", outputFace);
        tag.putInt("matter", matterFace);
        tag.putInt("energy", energyMask);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Missing or out-of-range values fall back to unassigned.
        outputFace = valid(tag.contains("output") ? tag.getIntOr("output", 0) : -1);
        matterFace = valid(tag.contains("matter") ? tag.getIntOr("matter", 0) : -1);
        // The mask keeps only the nine face bits (511).
        energyMask = tag.getIntOr("energy", 0) & ((1 << Face.VALUES.length) - 1);
    }

    private static int valid(int face) {
        return face >= 0 && face < Face.VALUES.length ? face : -1;
    }
}
