// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRules (host API), written from the mod's callers.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

/** The values of a world's game rules; a rule never set reads as its default. */
public final class GameRules {
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawn_mobs", true);
    public static final GameRule<Boolean> WATER_SOURCE_CONVERSION = new GameRule<>("water_source_conversion", true);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
