/*
 * Collects resource profile overrides and void dimension rules from a server script. Each add
 * parses one JSON entry with ResourceProfiles.parseEntry, turns any parse error into an exception,
 * and checks that each resource and crusher output names a registered item. Both remove forms
 * build a disabling entry and send it through add. The plugin reads both lists after the event.
 */
package prisaro.compat.kubejs;

import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.event.KubeEvent;

import prisaro.miner.profile.ProfileDimensionRule;
import prisaro.miner.profile.ProfileOverride;
import prisaro.miner.profile.ResourceProfiles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ResourceProfilesKubeEvent implements KubeEvent {
    private final List<ProfileOverride> entries = new ArrayList<>();
    private final List<ProfileDimensionRule> voidRules = new ArrayList<>();

    public void add(JsonObject entry) {
        List<ProfileOverride> parsed = new ArrayList<>();
        // Parsed overrides wait in a local list and each is kept only after its own items pass the
        // checks; void rules go straight into the shared list.
        ResourceProfiles.parseEntry(entry, parsed, voidRules, err -> {
            throw new IllegalArgumentException("Invalid Resource Profile entry " + entry + ": " + err);
        });
        for (ProfileOverride o : parsed) {
            checkItem(o.resource());
            o.crusherOutput().ifPresent(ResourceProfilesKubeEvent::checkItem);
            entries.add(o);
        }
    }

    /**
     * Disables a resource by adding an entry with enabled false and no dimension.
     */
    public void remove(String resource) {
        JsonObject entry = new JsonObject();
        entry.addProperty("resource", resource);
        entry.addProperty("enabled", false);
        add(entry);
    }

    /**
     * Like the one-argument form, but the disabling entry also names a dimension.
     */
    public void remove(String resource, String dimension) {
        JsonObject entry = new JsonObject();
        entry.addProperty("resource", resource);
        entry.addProperty("dimension", dimension);
        entry.addProperty("enabled", false);
        add(entry);
    }

    private static void checkItem(Identifier id) {
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown item '" + id + "'");
        }
    }

    List<ProfileOverride> entries() {
        return entries;
    }

    List<ProfileDimensionRule> voidRules() {
        return voidRules;
    }
}
