package prisaro.miner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The miner structure: a 3x3x3 block of parts around the quantum core, described relative to the core in an
 * unrotated frame. When the structure faces another cardinal direction, every horizontal offset is rotated with it.
 */
public final class MinerLayout {
    /**
     * Ordinals are sent to the client by MinerAssembly.highlight, so new parts belong at the end.
     */
    public enum Part {
        STEEL_CHASSIS,
        VENTILATION_UNIT,
        REINFORCED_STRUCTURAL_GLASS,
        DIMENSIONAL_PORT,
        QUANTUM_CORE,
        MINER_TERMINAL
    }

    /** Horizontal facing of the structure, as quarter turns from the base frame. */
    public enum Front {
        /**
         * Quarter turns 0 to 3 count the turns rotate applies to reach this front from the base
         * frame.
         */
        SOUTH(0),
        WEST(1),
        NORTH(2),
        EAST(3);

        private final int quarterTurns;

        Front(int quarterTurns) {
            this.quarterTurns = quarterTurns;
        }

        public int quarterTurns() {
            return quarterTurns;
        }
    }

    /**
     * One block of the structure relative to the core, in the unrotated frame.
     *
     * @param redstoneReceiver       whether redstone on this block is seen by the miner
     * @param accelerationReceiver   whether this block can trigger an accelerated cycle
     */
    public record Slot(int dx, int dy, int dz, Part part, boolean redstoneReceiver, boolean accelerationReceiver) {}

    private MinerLayout() {}

    private static void put(List<Slot> slots, int x, int y, int z, Part part) {
        slots.add(new Slot(x, y, z, part, false, false));
    }

    /** All slots with the core at the origin. */
    public static final List<Slot> BASE_SLOTS = Collections.unmodifiableList(build());

    /**
     * 27 slots, nine per layer. Totals: 7 ports, 7 glass, 6 chassis, 5 ventilation units, 1 core
     * and 1 terminal.
     */
    private static List<Slot> build() {
        List<Slot> s = new ArrayList<>();

        // Layer y = -1: terminal, central chassis and dimensional ports
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            // Only the bottom layer receives redstone. Every bottom slot except the terminal also
            // receives acceleration.
            if (x == 0 && z == 1) s.add(new Slot(0, -1, 1, Part.MINER_TERMINAL, true, false));
            else if (x == 0 && z == 0) s.add(new Slot(0, -1, 0, Part.STEEL_CHASSIS, true, true));
            else s.add(new Slot(x, -1, z, Part.DIMENSIONAL_PORT, true, true));
        }
        put(s, -1, 0, -1, Part.STEEL_CHASSIS);
        put(s, -1, 0,  1, Part.STEEL_CHASSIS);
        put(s,  1, 0, -1, Part.STEEL_CHASSIS);
        put(s,  1, 0,  1, Part.STEEL_CHASSIS);
        put(s, 0, 0, 1, Part.REINFORCED_STRUCTURAL_GLASS);
        put(s, -1, 0, 0, Part.REINFORCED_STRUCTURAL_GLASS);
        put(s,  1, 0, 0, Part.REINFORCED_STRUCTURAL_GLASS);
        put(s, 0, 0, -1, Part.STEEL_CHASSIS);
        put(s, 0, 0, 0, Part.QUANTUM_CORE);
        put(s,  1,  1,  1, Part.VENTILATION_UNIT);
        put(s,  1,  1, -1, Part.VENTILATION_UNIT);
        put(s, -1,  1, -1, Part.VENTILATION_UNIT);
        put(s, -1,  1,  1, Part.VENTILATION_UNIT);
        put(s, 0,  1, -1, Part.VENTILATION_UNIT);
        put(s, 0,  1, 1, Part.REINFORCED_STRUCTURAL_GLASS);
        put(s, 0,  1, 0, Part.REINFORCED_STRUCTURAL_GLASS);
        put(s, -1,  1, 0, Part.REINFORCED_STRUCTURAL_GLASS);
        put(s,  1,  1, 0, Part.REINFORCED_STRUCTURAL_GLASS);
        return s;
    }

    /**
     * Rotates a horizontal offset from {@link Front#SOUTH} to {@code front}.
     */
    public static int[] rotate(int x, int z, Front front) {
        int rx = x;
        int rz = z;
        // Each quarter turn maps (x, z) to (-z, x). For WEST the terminal offset (0, 1) becomes
        // (-1, 0); for NORTH, (0, 1) becomes (0, -1).
        for (int i = 0; i < front.quarterTurns(); i++) {
            int t = rx;
            rx = -rz;
            rz = t;
        }
        return new int[] {rx, rz};
    }

    /** Rotates a base-frame slot offset to the given front, relative to the core. */
    public static int[] offsetFromCore(Slot slot, Front front) {
        int[] r = rotate(slot.dx(), slot.dz(), front);
        return new int[] {r[0], slot.dy(), r[1]};
    }

    /** The core's position relative to the terminal for the given front. */
    public static int[] coreFromTerminal(Front front) {
        // The core sits one up and one back from the terminal. SOUTH gives (0, 1, -1); NORTH gives
        // (0, 1, 1).
        int[] r = rotate(0, -1, front);
        return new int[] {r[0], 1, r[1]};
    }

    /**
     * How many blocks of the given part the build needs.
     */
    public static long count(Part part) {
        // Counts slots in the base frame; rotation never changes the totals, for example 7 for
        // DIMENSIONAL_PORT.
        return BASE_SLOTS.stream().filter(s -> s.part() == part).count();
    }
}
