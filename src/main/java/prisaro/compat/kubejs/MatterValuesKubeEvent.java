/*
 * Gathers item matter values from a server script and turns them into the JSON of a data map file.
 * set stores an entry with a dm value from 0 to 5000 and optional dimension ids, remove records a
 * removal, and replaceAll raises the file's replace flag. Keys are item ids or tag ids with a
 * leading #, validated and normalized before use. The plugin calls isEmpty, then toJson.
 */
package prisaro.compat.kubejs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.event.KubeEvent;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class MatterValuesKubeEvent implements KubeEvent {
    private static final double MAX_DM = 5000.0;

    private final Map<String, JsonObject> values = new LinkedHashMap<>();
    private final Set<String> removals = new LinkedHashSet<>();
    private boolean replace;

    public void set(String item, double dm) {
        set(item, dm, List.of());
    }

    public void set(String item, double dm, List<String> dimensions) {
        String key = checkedKey(item);
        // Written as a negated range check so that NaN, which fails both comparisons, is rejected
        // too; for example 5000.0 passes, while 5000.1 and -1 throw.
        if (!(dm >= 0.0 && dm <= MAX_DM)) {
            throw new IllegalArgumentException("Invalid dm " + dm + " for " + item
                    + " (allowed: 0 to " + MAX_DM + ")");
        }

        JsonObject entry = new JsonObject();
        entry.addProperty("dm", dm);
        if (!dimensions.isEmpty()) {
            JsonArray dims = new JsonArray();
            for (String dimension : dimensions) {
                // Only the id syntax is checked, so a well-formed id of a dimension that does not
                // exist is kept.
                if (Identifier.tryParse(dimension) == null) {
                    throw new IllegalArgumentException("Invalid dimension id '" + dimension + "'");
                }
                dims.add(dimension);
            }
            entry.add("dimensions", dims);
        }

        // For one key, set and remove cancel each other and the last call wins: remove then set
        // leaves only the value, and set then remove leaves only the removal.
        removals.remove(key);
        values.put(key, entry);
    }

    public void remove(String item) {
        String key = checkedKey(item);
        values.remove(key);
        removals.add(key);
    }

    public void replaceAll() {
        replace = true;
    }

    private static String checkedKey(String item) {
        // A leading # marks a tag, whose id is parsed without the #; only plain ids must name a
        // registered item.
        boolean tag = item.startsWith("#");
        Identifier id = Identifier.tryParse(tag ? item.substring(1) : item);
        if (id == null) {
            throw new IllegalArgumentException("Invalid item id '" + item + "'");
        }
        if (!tag && !BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown item '" + item + "'");
        }
        // The key is rebuilt from the parsed id, so 'stone' becomes 'minecraft:stone' and both
        // spellings land on one entry.
        return (tag ? "#" : "") + id;
    }

    boolean isEmpty() {
        // A replaceAll call alone still counts as content, since it changes the replace flag of
        // the written file.
        return values.isEmpty() && removals.isEmpty() && !replace;
    }

    JsonObject toJson() {
        JsonObject root = new JsonObject();
        // The values object is always written, even when empty, while the remove array appears
        // only when there are removals.
        root.addProperty("replace", replace);
        JsonObject map = new JsonObject();
        values.forEach(map::add);
        root.add("values", map);
        if (!removals.isEmpty()) {
            JsonArray remove = new JsonArray();
            removals.forEach(remove::add);
            root.add("remove", remove);
        }
        return root;
    }
}
