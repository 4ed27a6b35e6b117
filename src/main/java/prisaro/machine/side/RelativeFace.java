/*
 * Maps each machine-relative face to a world direction for a given facing, maps a world direction
 * back to a face, and builds each face's translation key.
 */
package prisaro.machine.side;

import java.util.Locale;

import net.minecraft.core.Direction;

/**
 * De sex fysiska sidorna, definierade relativt maskinens riktning.
 */
public enum RelativeFace {
    FRONT, BACK, LEFT, RIGHT, UP, DOWN;

    public static final RelativeFace[] VALUES = values();

    public Direction toDirection(Direction facing) {
        return switch (this) {
            case FRONT -> facing;
            case BACK -> facing.getOpposite();
            case LEFT -> facing.getClockWise();
            case RIGHT -> facing.getCounterClockWise();
            case UP -> Direction.UP;
            case DOWN -> Direction.DOWN;
        };
    }

    /**
     * Inverts toDirection by searching all six faces; for a horizontal facing the six faces cover
     * all six directions, so a match is found.
     */
    public static RelativeFace of(Direction facing, Direction side) {
        for (RelativeFace face : VALUES) {
            if (face.toDirection(facing) == side) {
                return face;
            }
        }
        throw new IllegalStateException("Unreachable side " + side);
    }

    public String translationKey() {
        // Locale.ROOT keeps the key the same under any default locale; for example, FRONT gives
        // gui.prisaro.face.front.
        return "gui.prisaro.face." + this.name().toLowerCase(Locale.ROOT);
    }
}
