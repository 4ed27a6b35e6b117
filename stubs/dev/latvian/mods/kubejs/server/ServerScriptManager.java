// Stand-in for KubeJS's dev.latvian.mods.kubejs.server.ServerScriptManager (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.server;

import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.latvian.mods.kubejs.script.data.GeneratedDataStage;
import dev.latvian.mods.kubejs.script.data.VirtualDataPack;

import java.util.EnumMap;
import java.util.Map;

/** Runs the server scripts; it owns one virtual data pack per generated-data stage. */
public class ServerScriptManager extends ScriptManager {
    public final Map<GeneratedDataStage, VirtualDataPack> virtualPacks = new EnumMap<>(GeneratedDataStage.class);

    public ServerScriptManager() {
        super(ScriptType.SERVER);
        for (GeneratedDataStage stage : GeneratedDataStage.values()) {
            virtualPacks.put(stage, new VirtualDataPack(stage));
        }
    }
}
