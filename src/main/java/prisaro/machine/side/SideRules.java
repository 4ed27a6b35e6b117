/*
 * Defines per-machine rules for which routes each relative face may use for each transmission,
 * plus the route a face starts with. Each shared instance answers allowed with one of the constant
 * route lists, where an empty list means the face cannot carry that transmission. In these
 * instances defaultRoute returns NONE or a route that the same instance's allowed also returns.
 * The profile argument lets one machine switch lists, as the electric furnace does for alloying.
 */
package prisaro.machine.side;

import java.util.List;

/** Per-device side permissions and default routes. */
public interface SideRules {
    List<SideRoute> allowed(RelativeFace face, Transmission transmission, int profile);

    /**
     * Without an override every face starts at NONE, even where allowed has no NONE entry.
     */
    default SideRoute defaultRoute(RelativeFace face, Transmission transmission, int profile) {
        return SideRoute.NONE;
    }

    /**
     * NONE is the first entry of every list except CRUSHER_TOP, so those faces can be switched
     * off.
     */
    List<SideRoute> ITEM_BASIC = List.of(SideRoute.NONE, SideRoute.ITEM_INPUT_ALL, SideRoute.ITEM_OUTPUT, SideRoute.ITEM_INPUT_OUTPUT_ALL);
    List<SideRoute> ITEM_ALLOY = List.of(SideRoute.NONE, SideRoute.ITEM_INPUT_ALL, SideRoute.ITEM_INPUT_1, SideRoute.ITEM_INPUT_2, SideRoute.ITEM_INPUT_3, SideRoute.ITEM_OUTPUT, SideRoute.ITEM_INPUT_OUTPUT_ALL);
    List<SideRoute> ENERGY = List.of(SideRoute.NONE, SideRoute.ENERGY_INPUT);
    List<SideRoute> EXPERIENCE = List.of(SideRoute.NONE, SideRoute.XP_OUTPUT);
    /**
     * Holds no NONE, so the crusher top can only ever be set to item input.
     */
    List<SideRoute> CRUSHER_TOP = List.of(SideRoute.ITEM_INPUT_ALL);

    /**
     * Among these rules only ELECTRIC_FURNACE reads the profile, choosing ITEM_ALLOY for
     * PROFILE_ALLOY and ITEM_BASIC otherwise.
     */
    int PROFILE_NORMAL = 0;
    int PROFILE_ALLOY = 1;

    /** Crusher: no front or experience routes; the top face only takes item input. */
    SideRules CRUSHER = new SideRules() {
        @Override public List<SideRoute> allowed(RelativeFace face, Transmission transmission, int profile) {
            if (face == RelativeFace.FRONT || transmission == Transmission.EXPERIENCE) return List.of();
            // The top face offers only CRUSHER_TOP for items and nothing for energy or any other
            // transmission.
            if (face == RelativeFace.UP) return transmission == Transmission.ITEM ? CRUSHER_TOP : List.of();
            // The switch has no default arm, so a new Transmission constant needs a case here
            // before this compiles.
            return switch (transmission) {
                case ITEM -> ITEM_BASIC;
                case ENERGY -> ENERGY;
                case REDSTONE, FLUID, EXPERIENCE -> List.of();
            };
        }

        @Override public SideRoute defaultRoute(RelativeFace face, Transmission transmission, int profile) {
            if (face == RelativeFace.UP && transmission == Transmission.ITEM) return SideRoute.ITEM_INPUT_ALL;
            // Energy defaults to input only where allowed offers it, e.g. LEFT with ENERGY gets
            // ENERGY_INPUT, while UP and FRONT stay NONE.
            if (transmission == Transmission.ENERGY && allowed(face, transmission, profile).contains(SideRoute.ENERGY_INPUT)) {
                return SideRoute.ENERGY_INPUT;
            }
            return SideRoute.NONE;
        }
    };

    /** Electric furnace alloy profile exposes dedicated input-only lanes. */
    SideRules ELECTRIC_FURNACE = new SideRules() {
        @Override public List<SideRoute> allowed(RelativeFace face, Transmission transmission, int profile) {
            if (face == RelativeFace.FRONT) return List.of();
            return switch (transmission) {
                // The profile affects only item routes; the energy and experience lists are the
                // same in both profiles.
                case ITEM -> profile == PROFILE_ALLOY ? ITEM_ALLOY : ITEM_BASIC;
                case ENERGY -> ENERGY;
                case REDSTONE -> List.of();
                case EXPERIENCE -> EXPERIENCE;
                case FLUID -> List.of();
            };
        }

        @Override public SideRoute defaultRoute(RelativeFace face, Transmission transmission, int profile) {
            // Every non-front face starts as an energy input; item and experience routes start at
            // NONE.
            return transmission == Transmission.ENERGY && face != RelativeFace.FRONT ? SideRoute.ENERGY_INPUT : SideRoute.NONE;
        }
    };

    List<SideRoute> FLUID_SINGLE = List.of(SideRoute.NONE, SideRoute.FLUID_INPUT, SideRoute.FLUID_OUTPUT, SideRoute.FLUID_INPUT_OUTPUT);

    /** Single-tank machines. */
    SideRules TANK_SINGLE = new SideRules() {
        @Override public List<SideRoute> allowed(RelativeFace face, Transmission transmission, int profile) {
            return face == RelativeFace.FRONT || transmission != Transmission.FLUID ? List.of() : FLUID_SINGLE;
        }

        @Override public SideRoute defaultRoute(RelativeFace face, Transmission transmission, int profile) {
            return face != RelativeFace.FRONT && transmission == Transmission.FLUID
                    ? SideRoute.FLUID_INPUT_OUTPUT : SideRoute.NONE;
        }
    };

    /** Tank-plus-container machines. */
    List<SideRoute> CONTAINERS = List.of(SideRoute.NONE,
            SideRoute.CONTAINER_DRAIN_INPUT, SideRoute.CONTAINER_DRAIN_OUTPUT, SideRoute.CONTAINER_DRAIN_BOTH,
            SideRoute.CONTAINER_FILL_INPUT, SideRoute.CONTAINER_FILL_OUTPUT, SideRoute.CONTAINER_FILL_BOTH);

    SideRules TANK_CONTAINERS = new SideRules() {
        @Override public List<SideRoute> allowed(RelativeFace face, Transmission transmission, int profile) {
            if (face == RelativeFace.FRONT) return List.of();
            // Items use the container routes, and other transmissions fall through to the
            // single-tank rules, so fluid sides match TANK_SINGLE.
            return transmission == Transmission.ITEM ? CONTAINERS
                    : TANK_SINGLE.allowed(face, transmission, profile);
        }

        @Override public SideRoute defaultRoute(RelativeFace face, Transmission transmission, int profile) {
            // Delegated, so container faces start at NONE because TANK_SINGLE gives NONE for ITEM.
            return TANK_SINGLE.defaultRoute(face, transmission, profile);
        }
    };

    List<SideRoute> FLUID_DUAL = List.of(SideRoute.NONE,
            SideRoute.FLUID_A_INPUT, SideRoute.FLUID_A_OUTPUT, SideRoute.FLUID_A_INPUT_OUTPUT,
            SideRoute.FLUID_B_INPUT, SideRoute.FLUID_B_OUTPUT, SideRoute.FLUID_B_INPUT_OUTPUT);

    /** Dual-tank machines: the right face defaults to tank A, the left face to tank B. */
    SideRules TANK_DUAL = new SideRules() {
        @Override public List<SideRoute> allowed(RelativeFace face, Transmission transmission, int profile) {
            return face == RelativeFace.FRONT || transmission != Transmission.FLUID ? List.of() : FLUID_DUAL;
        }

        @Override public SideRoute defaultRoute(RelativeFace face, Transmission transmission, int profile) {
            if (transmission != Transmission.FLUID) return SideRoute.NONE;
            // Only RIGHT and LEFT get a default, and every other face starts at NONE; since both
            // defaults are input-output, each tank can be filled and drained from its own side.
            return switch (face) {
                case RIGHT -> SideRoute.FLUID_A_INPUT_OUTPUT;
                case LEFT -> SideRoute.FLUID_B_INPUT_OUTPUT;
                default -> SideRoute.NONE;
            };
        }
    };
}
