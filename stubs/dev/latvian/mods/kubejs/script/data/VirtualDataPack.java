// Stand-in for KubeJS's dev.latvian.mods.kubejs.script.data.VirtualDataPack (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.script.data;

import com.google.gson.JsonElement;

import dev.latvian.mods.kubejs.generator.KubeResourceGenerator;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** A data pack held in memory, filled by scripts and plugins; files are keyed by their path with {@code .json}. */
public final class VirtualDataPack implements KubeResourceGenerator {
    private final GeneratedDataStage stage;
    private final Map<Identifier, JsonElement> files = new LinkedHashMap<>();

    public VirtualDataPack(GeneratedDataStage stage) {
        this.stage = stage;
    }

    @Override
    public void json(Identifier id, JsonElement json) {
        files.put(id.withSuffix(".json"), json);
    }

    public GeneratedDataStage getStage() {
        return stage;
    }

    public Map<Identifier, JsonElement> getFiles() {
        return Collections.unmodifiableMap(files);
    }
}
