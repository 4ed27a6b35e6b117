// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRules (host API), written from the mod's callers.
package net.minecraft.world.level.gamerules;

/** The values of a world's game rules; nothing here sets them, so each reads as its default. */
public final class GameRules {
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawn_mobs", true);
    public static final GameRule<Boolean> WATER_SOURCE_CONVERSION = new GameRule<>("water_source_conversion", true);

    public <T> T get(GameRule<T> rule) {
        return rule.defaultValue();
    }
}
