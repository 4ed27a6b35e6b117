/*
 * Gives the configuration screens one interface over two sides. Server option keys, file and
 * effective values, validation and saving are passed on to DfmConfig. The client side has no TOML
 * options, so its lookups return empty maps and saving it accepts only an empty set of changes.
 * Appearance preferences are validated here against the fixed defaults below.
 */
package prisaro.client.config;

import prisaro.DfmConfig;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Adapts DFM server configuration and cosmetic preferences for the configuration screens. */
final class ConfigSettings {
    private ConfigSettings() { }

    static Map<String, ModConfigSpec.ConfigValue<?>> clientOptions() {
        return Map.of();
    }

    static Map<String, ModConfigSpec.ConfigValue<?>> serverOptions() { return DfmConfig.keys(); }

    /**
     * The client side counts as loaded because it has nothing to load.
     */
    static boolean isLoaded(boolean client) { return client || DfmConfig.SPEC.isLoaded(); }

    static Map<String, Object> fileValues(boolean client) {
        return client ? Map.of() : DfmConfig.fileValues();
    }

    static Map<String, Object> effectiveServerValues() { return DfmConfig.effectiveValues(); }

    static Map<String, Object> appearanceDefaults() {
        // The linked map keeps insertion order for callers that iterate over it.
        var defaults = new LinkedHashMap<String, Object>();
        defaults.put("appearance.dark", false);
        defaults.put("appearance.shared", true);
        defaults.put("appearance.icons", "blue");
        defaults.put("appearance.color", "EF8B32");
        return Collections.unmodifiableMap(defaults);
    }

    static Object checkedValue(String key, Object raw, boolean client) {
        // Keys outside the appearance prefix follow DfmConfig's rules.
        if (!key.startsWith("appearance.")) return DfmConfig.checkedValue(key, raw);
        Object fallback = appearanceDefaults().get(key);
        // A boolean preference accepts only a Boolean, not a string such as "true".
        if (fallback instanceof Boolean && raw instanceof Boolean) return raw;
        if (key.equals("appearance.icons") && List.of("blue", "purple", "custom").contains(raw)) return raw;
        // The leading hash is optional and is removed, and letters become upper case, so "#ef8b32"
        // becomes "EF8B32".
        if (key.equals("appearance.color") && raw instanceof String value && value.matches("#?[0-9a-fA-F]{6}")) return value.replace("#", "").toUpperCase(Locale.ROOT);
        throw new IllegalArgumentException("Invalid appearance preference");
    }

    static void saveValues(boolean client, Map<String, ?> changes) {
        // An empty set of client changes is a no-op.
        if (client && !changes.isEmpty()) throw new IllegalArgumentException("No client TOML settings");
        if (!client) DfmConfig.saveValues(changes);
    }

    static void screen(Minecraft minecraft, Screen screen) { minecraft.gui.setScreen(screen); }
}
