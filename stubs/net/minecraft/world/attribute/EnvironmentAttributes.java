// Stand-in for Minecraft's net.minecraft.world.attribute.EnvironmentAttributes (host API), written from the mod's callers.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    /** Whether placed water boils away (true in the nether). */
    public static final EnvironmentAttribute<Boolean> WATER_EVAPORATES = new EnvironmentAttribute<>("gameplay/water_evaporates", false);

    private EnvironmentAttributes() {
    }
}
