// Stand-in for Minecraft's net.minecraft.locale.Language (host API), written from the mod's callers.
package net.minecraft.locale;

import java.util.Map;

/** The current translation table; without injected entries every key shows as itself. */
public abstract class Language {
    private static volatile Language instance = fromMap(Map.of());

    public static Language getInstance() {
        return instance;
    }

    /** Installs the table the launcher loaded. */
    public static void inject(Language language) {
        instance = language;
    }

    public static Language fromMap(Map<String, String> entries) {
        Map<String, String> copy = Map.copyOf(entries);
        return new Language() {
            @Override
            public String getOrDefault(String key, String defaultValue) {
                return copy.getOrDefault(key, defaultValue);
            }

            @Override
            public boolean has(String key) {
                return copy.containsKey(key);
            }
        };
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public abstract String getOrDefault(String key, String defaultValue);

    public abstract boolean has(String key);
}
