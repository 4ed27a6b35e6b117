/*
 * Hooks the mod into KubeJS by registering the event group and, once server scripts have loaded,
 * posting the three events in turn and handing each result to the mod. Config overrides are
 * applied and sent to all clients first, then resource profiles are set. Matter values come last
 * and become a generated data-map JSON in the last virtual data pack stage.
 */
package prisaro.compat.kubejs;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.generator.KubeResourceGenerator;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.latvian.mods.kubejs.script.data.GeneratedDataStage;
import dev.latvian.mods.kubejs.server.ServerScriptManager;

import prisaro.DfmConfig;
import prisaro.PrisaRo;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.network.ConfigOverridesPayload;

import java.util.Map;

public final class DfmKubeJSPlugin implements KubeJSPlugin {
    @Override
    public void registerEvents(EventGroupRegistry registry) {
        registry.register(DfmKubeEvents.GROUP);
    }

    @Override
    public void afterScriptsLoaded(ScriptManager manager) {
        // Only the server script manager carries the virtual packs used below, so other script
        // types return early.
        if (manager.scriptType != ScriptType.SERVER || !(manager instanceof ServerScriptManager server)) {
            return;
        }

        ConfigKubeEvent config = new ConfigKubeEvent();
        DfmKubeEvents.CONFIG.post(ScriptType.SERVER, config);
        // Passes the event's own map, in the order the script set the keys.
        DfmConfig.setOverrides(config.values());
        ConfigOverridesPayload.sendToAll();

        ResourceProfilesKubeEvent profiles = new ResourceProfilesKubeEvent();
        DfmKubeEvents.RESOURCE_PROFILES.post(ScriptType.SERVER, profiles);
        ResourceProfiles.setScripted(profiles.entries(), profiles.voidRules());

        MatterValuesKubeEvent matter = new MatterValuesKubeEvent();
        DfmKubeEvents.MATTER_VALUES.post(ScriptType.SERVER, matter);
        // With no sets, no removals and no replaceAll call, no matter value file is generated at
        // all.
        if (!matter.isEmpty()) {
            Map<?, ?> packs = server.virtualPacks;
            // The virtual pack for GeneratedDataStage.LAST is looked up by key and cast to the
            // generator that writes the JSON.
            KubeResourceGenerator resources = (KubeResourceGenerator) packs.get(GeneratedDataStage.LAST);
            // The path data_maps/item/matter_value under the mod namespace is where the item data
            // map named matter_value is read from.
            resources.json(PrisaRo.id("data_maps/item/matter_value"), matter.toJson());
        }
    }
}
