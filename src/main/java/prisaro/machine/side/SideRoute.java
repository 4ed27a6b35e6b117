/*
 * Enumerates the routes a machine face can be set to, each tagged with the transmission it belongs
 * to and a display color. Query methods classify a route by behavior: item insertion or
 * extraction, a dedicated input lane, a fluid chamber with a fill or drain direction, or a
 * container slot with an insert or extract direction. Each returns false or -1 for routes outside
 * its family, and NONE is the shared off setting.
 */
package prisaro.machine.side;

import java.util.Locale;

/**
 * A side/port route for one transmission, with the color used to show it.
 */
public enum SideRoute {
    /**
     * NONE carries no transmission; belongsTo treats it as a member of every one.
     */
    NONE(null, 0xFFCFCFCF),
    ITEM_INPUT_ALL(Transmission.ITEM, 0xFFC9071F),
    ITEM_INPUT_1(Transmission.ITEM, 0xFFFFA160),
    ITEM_INPUT_2(Transmission.ITEM, 0xFFFFDD4F),
    ITEM_INPUT_3(Transmission.ITEM, 0xFFD55ECB),
    ITEM_OUTPUT(Transmission.ITEM, 0xFF366BD0),
    ITEM_INPUT_OUTPUT_ALL(Transmission.ITEM, 0xFFA460D9),
    ENERGY_INPUT(Transmission.ENERGY, 0xFF36CFEE),
    REDSTONE_INPUT(Transmission.REDSTONE, 0xFFFF383C),
    XP_OUTPUT(Transmission.EXPERIENCE, 0xFF75FF89),
    FLUID_INPUT(Transmission.FLUID, 0xFFC9071F),
    FLUID_OUTPUT(Transmission.FLUID, 0xFF366BD0),
    FLUID_INPUT_OUTPUT(Transmission.FLUID, 0xFFA460D9),
    FLUID_A_INPUT(Transmission.FLUID, 0xFFC9071F),
    FLUID_A_OUTPUT(Transmission.FLUID, 0xFF366BD0),
    FLUID_A_INPUT_OUTPUT(Transmission.FLUID, 0xFFA460D9),
    FLUID_B_INPUT(Transmission.FLUID, 0xFFFFA160),
    FLUID_B_OUTPUT(Transmission.FLUID, 0xFF52D9DB),
    FLUID_B_INPUT_OUTPUT(Transmission.FLUID, 0xFFFFDD4F),
    CONTAINER_DRAIN_INPUT(Transmission.ITEM, 0xFFC9071F),
    CONTAINER_DRAIN_OUTPUT(Transmission.ITEM, 0xFFC9071F),
    CONTAINER_DRAIN_BOTH(Transmission.ITEM, 0xFFC9071F),
    CONTAINER_FILL_INPUT(Transmission.ITEM, 0xFF366BD0),
    CONTAINER_FILL_OUTPUT(Transmission.ITEM, 0xFF366BD0),
    CONTAINER_FILL_BOTH(Transmission.ITEM, 0xFF366BD0);

    /**
     * Cached because values() builds a new array on each call; the array is shared, so callers
     * must not write into it.
     */
    public static final SideRoute[] VALUES = values();
    private final Transmission transmission;
    private final int color;

    SideRoute(Transmission transmission, int color) {
        this.transmission = transmission;
        this.color = color;
    }

    public int color() {
        return color;
    }

    /**
     * True for NONE or for routes tagged with the given transmission, e.g. FLUID_B_INPUT belongs
     * to FLUID, and CONTAINER_DRAIN_BOTH belongs to ITEM because container routes are tagged ITEM.
     */
    public boolean belongsTo(Transmission value) {
        return this == NONE || transmission == value;
    }

    /**
     * Counts the three lane routes as item inputs through dedicatedLane, so ITEM_INPUT_2 gives
     * true; container routes give false here and are answered by insertsContainers instead.
     */
    public boolean insertsItems() {
        return this == ITEM_INPUT_ALL
                || this == ITEM_INPUT_OUTPUT_ALL
                || dedicatedLane() >= 0;
    }

    public boolean extractsItems() {
        return this == ITEM_OUTPUT || this == ITEM_INPUT_OUTPUT_ALL;
    }

    /**
     * Maps the three input-only lane modes to lanes 0, 1 and 2; -1 for every other route.
     */
    public int dedicatedLane() {
        return switch (this) {
            case ITEM_INPUT_1 -> 0;
            case ITEM_INPUT_2 -> 1;
            case ITEM_INPUT_3 -> 2;
            default -> -1;
        };
    }

    /**
     * Selects tank chamber 0 (single tank or tank A) or 1 (tank B); -1 for non-fluid routes.
     */
    public int fluidChamber() {
        // Plain single-tank routes share chamber 0 with tank A, so one tank and tank A are
        // addressed the same way.
        return switch (this) {
            case FLUID_INPUT, FLUID_OUTPUT, FLUID_INPUT_OUTPUT,
                    FLUID_A_INPUT, FLUID_A_OUTPUT, FLUID_A_INPUT_OUTPUT -> 0;
            case FLUID_B_INPUT, FLUID_B_OUTPUT, FLUID_B_INPUT_OUTPUT -> 1;
            default -> -1;
        };
    }

    /**
     * Input-output routes appear in both fillsFluid and drainsFluid, so a FLUID_A_INPUT_OUTPUT
     * face both fills and drains chamber 0.
     */
    public boolean fillsFluid() {
        return this == FLUID_INPUT || this == FLUID_INPUT_OUTPUT
                || this == FLUID_A_INPUT || this == FLUID_A_INPUT_OUTPUT
                || this == FLUID_B_INPUT || this == FLUID_B_INPUT_OUTPUT;
    }

    public boolean drainsFluid() {
        return this == FLUID_OUTPUT || this == FLUID_INPUT_OUTPUT
                || this == FLUID_A_OUTPUT || this == FLUID_A_INPUT_OUTPUT
                || this == FLUID_B_OUTPUT || this == FLUID_B_INPUT_OUTPUT;
    }

    /**
     * Container slot used by a container port: 0 for drain routes, 1 for fill routes, -1 otherwise.
     */
    public int containerSlot() {
        return switch (this) {
            case CONTAINER_DRAIN_INPUT, CONTAINER_DRAIN_OUTPUT, CONTAINER_DRAIN_BOTH -> 0;
            case CONTAINER_FILL_INPUT, CONTAINER_FILL_OUTPUT, CONTAINER_FILL_BOTH -> 1;
            default -> -1;
        };
    }

    /**
     * As with fluids, the _BOTH routes answer true to both insertsContainers and
     * extractsContainers.
     */
    public boolean insertsContainers() {
        return this == CONTAINER_DRAIN_INPUT || this == CONTAINER_DRAIN_BOTH
                || this == CONTAINER_FILL_INPUT || this == CONTAINER_FILL_BOTH;
    }

    public boolean extractsContainers() {
        return this == CONTAINER_DRAIN_OUTPUT || this == CONTAINER_DRAIN_BOTH
                || this == CONTAINER_FILL_OUTPUT || this == CONTAINER_FILL_BOTH;
    }

    public String translationKey() {
        // Locale.ROOT keeps the key independent of the default locale, e.g. ITEM_INPUT_1 gives
        // "gui.prisaro.route.item_input_1". Renaming a constant changes its key.
        return "gui.prisaro.route." + name().toLowerCase(Locale.ROOT);
    }
}
