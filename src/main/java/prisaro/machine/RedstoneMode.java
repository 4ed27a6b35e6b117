/*
 * Three redstone modes that decide whether work may run from a powered flag. Modes cycle in
 * declaration order, and byName turns a stored enum name back into a mode.
 */
package prisaro.machine;

import java.util.Locale;

public enum RedstoneMode {
    IGNORED,
    HIGH,
    LOW;

    public static final RedstoneMode[] VALUES = values();

    public boolean allows(boolean powered) {
        return switch (this) {
            case IGNORED -> true;
            case HIGH -> powered;
            case LOW -> !powered;
        };
    }

    /** Cycles through the modes, wrapping around at both ends. */
    public RedstoneMode cycle(boolean forward) {
        // floorMod keeps a backward step in range: from IGNORED (ordinal 0), 0 - 1 = -1 wraps to
        // 2, which is LOW.
        return VALUES[Math.floorMod(ordinal() + (forward ? 1 : -1), VALUES.length)];
    }

    public String translationKey() {
        return "gui.prisaro.redstone_mode." + name().toLowerCase(Locale.ROOT);
    }

    public static RedstoneMode byName(String name) {
        for (RedstoneMode mode : VALUES) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        // Unknown names, and null, fall back to IGNORED.
        return IGNORED;
    }
}
