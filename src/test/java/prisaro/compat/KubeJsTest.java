/*
 * Checks that server scripts, through the KubeJS plugin that kubejs.plugins.txt names, can
 * override a config value, remove and add resource profiles, and set or remove matter values. The
 * test finds the plugin's PrisaRoEvents group and attaches listeners to its config,
 * resourceProfiles and matterValues handlers. It then reloads, asserts the changed values, clears
 * every listener and reloads again. The host is static and shared, so the finally block restores
 * it before the closing assertions compare against the values read at the start.
 */
package prisaro.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.OptionalInt;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.data.GeneratedDataStage;
import dev.latvian.mods.kubejs.server.ServerScriptManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;
import prisaro.DfmConfig;
import prisaro.compat.kubejs.ConfigKubeEvent;
import prisaro.compat.kubejs.MatterValuesKubeEvent;
import prisaro.compat.kubejs.ResourceProfilesKubeEvent;
import prisaro.miner.MatterValues;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.registry.DfmDataMaps;
import prisaro.registry.DfmTags;

/** X5: KubeJS loads the plugin its list names; server scripts override the config, edit resource profiles and set matter values. */
class KubeJsTest {
    /**
     * Shared with the other compat tests through Compat.HOST, so a reload done here changes the
     * data they read afterwards.
     */
    private static final StandInLauncher HOST = Compat.HOST;
    /**
     * Each assertion calls ResourceProfiles.get on this level again instead of keeping an earlier
     * result, so it sees the profiles of the latest reload.
     */
    private final ServerLevel overworld = HOST.server.overworld();

    /** KubeJS makes the plugins kubejs.plugins.txt names. */
    private static KubeJSPlugin plugin() throws IOException, ReflectiveOperationException {
        try (InputStream in = KubeJsTest.class.getClassLoader().getResourceAsStream("kubejs.plugins.txt")) {
            // The whole file, stripped of surrounding whitespace, is taken as one fully qualified
            // class name.
            String name = new String(in.readAllBytes(), StandardCharsets.UTF_8).strip();
            // Needs a public no-argument constructor; the instance is cast to KubeJSPlugin and
            // fails with ClassCastException if it is anything else.
            return (KubeJSPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
        }
    }

    /** A reload: the server scripts run, the plugin follows them, then the data packs load with KubeJS's generated pack on top. */
    private static void reload(KubeJSPlugin plugin) {
        ServerScriptManager scripts = new ServerScriptManager();
        // A fresh manager is made on each reload, so nothing generated by an earlier reload
        // carries over into the pack read on the next line.
        plugin.afterScriptsLoaded(scripts);
        HOST.reloadData(scripts.virtualPacks.get(GeneratedDataStage.LAST));
    }

    @Test
    void x5ScriptsOverrideTheConfigEditResourceProfilesAndSetMatterValues() throws Exception {
        KubeJSPlugin plugin = plugin();
        EventGroupRegistry groups = new EventGroupRegistry();
        plugin.registerEvents(groups);
        // orElseThrow fails the test if the plugin registered no group with this exact name; the
        // handlers are keyed by event name.
        Map<String, EventHandler> events = groups.getGroups().stream().filter(group -> group.getName().equals("PrisaRoEvents"))
                .findFirst().orElseThrow().getHandlers();
        // Takes the first variant of the first overworld family, so the removal below has an item
        // that is known to be in a profile.
        Item resource = ResourceProfiles.get(overworld).families().getFirst().variants().getFirst().item();
        // Any item with a matter value entry, skipping null lookups, dirt (which the script sets)
        // and items tagged as common ores, so the removal and the set touch different items.
        Item valued = BuiltInRegistries.ITEM.getDataMap(DfmDataMaps.MATTER_VALUE).keySet().stream()
                .map(BuiltInRegistries.ITEM::getValue).filter(item -> item != null && item != Items.DIRT && !item.getDefaultInstance().is(DfmTags.Items.common("ores")))
                .findFirst().orElseThrow();
        // Read before any script runs, so the last assertion can show that the value comes back
        // after the restoring reload.
        OptionalInt valuedUnits = MatterValues.baseUnits(new ItemStack(valued));
        // The default overworld profile has no empty share, so reading 0.5 after the reload can
        // only come from the added profile.
        assertEquals(0.0, ResourceProfiles.get(overworld).emptyShare());

        // The scripts; a bad value is a script error, and the other values still apply.
        events.get("config").listen(event -> ((ConfigKubeEvent) event).set("crusher.energyPerOperation", 12_345));
        // The expected value below is 12 345, so this bad string must be rejected without undoing
        // the earlier listener's value.
        events.get("config").listen(event -> ((ConfigKubeEvent) event).set("crusher.energyPerOperation", "lots"));
        events.get("resourceProfiles").listen(event -> {
            ResourceProfilesKubeEvent profiles = (ResourceProfilesKubeEvent) event;
            // Removal is keyed by the item's registry id as a string.
            profiles.remove(BuiltInRegistries.ITEM.getKey(resource).toString());
            profiles.add(JsonParser.parseString("""
                    {"dimension": "minecraft:overworld", "empty_share": 0.5, "min_families": 1000, "curve": "step"}""").getAsJsonObject());
        });
        events.get("matterValues").listen(event -> {
            MatterValuesKubeEvent matter = (MatterValuesKubeEvent) event;
            // The assertion below reads 125 base units for dirt, so 12.5 maps to ten base units
            // per value unit: 12.5 × 10 = 125.
            matter.set("dirt", 12.5);
            matter.remove(BuiltInRegistries.ITEM.getKey(valued).toString());
        });
        try {
            reload(plugin);
            assertEquals(12_345L, DfmConfig.energy(DfmConfig.CRUSHER_ENERGY_PER_OPERATION));
            assertTrue(ResourceProfiles.get(overworld).familyOf(resource).isEmpty(), "removed from the profile");
            // The 0.01 tolerance allows for floating-point rounding of the 0.5 read back.
            assertEquals(0.5, ResourceProfiles.get(overworld).emptyShare(), 0.01, "the void rule applies");
            assertEquals(OptionalInt.of(125), MatterValues.baseUnits(new ItemStack(Items.DIRT)));
            assertTrue(MatterValues.baseUnits(new ItemStack(valued)).isEmpty(), "removed");
        } finally {
            // Without scripts, a reload puts everything back.
            events.values().forEach(EventHandler::clearListeners);
            reload(plugin);
        }
        // 20 000 FE per operation is the config default the script had overridden.
        assertEquals(20_000L, DfmConfig.energy(DfmConfig.CRUSHER_ENERGY_PER_OPERATION));
        assertTrue(ResourceProfiles.get(overworld).familyOf(resource).isPresent());
        assertEquals(valuedUnits, MatterValues.baseUnits(new ItemStack(valued)));
    }
}
