// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (host API), written from the mod's callers.
package net.minecraft.world.level.material;

/** A block's colour on maps (a name only; nothing here draws maps). */
public final class MapColor {
    public static final MapColor NONE = new MapColor();
    public static final MapColor COLOR_GRAY = new MapColor();
    public static final MapColor COLOR_PURPLE = new MapColor();
    public static final MapColor TERRACOTTA_PURPLE = new MapColor();

    private MapColor() {
    }
}
