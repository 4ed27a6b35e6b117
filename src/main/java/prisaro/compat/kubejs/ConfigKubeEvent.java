/*
 * Collects the config overrides a server script sets, storing each value as returned by
 * DfmConfig.checkedOverride, and lists the known config keys for scripts; the plugin reads the map
 * once the event ends.
 */
package prisaro.compat.kubejs;

import dev.latvian.mods.kubejs.event.KubeEvent;

import prisaro.DfmConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigKubeEvent implements KubeEvent {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void set(String key, Object value) {
        // A second set with the same key replaces the earlier value, and insertion order is kept.
        values.put(key, DfmConfig.checkedOverride(key, value));
    }

    public List<String> getKeys() {
        return List.copyOf(DfmConfig.keys().keySet());
    }

    Map<String, Object> values() {
        return values;
    }
}
