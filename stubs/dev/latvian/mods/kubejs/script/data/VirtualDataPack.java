// Stand-in for KubeJS's dev.latvian.mods.kubejs.script.data.VirtualDataPack (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.script.data;

import com.google.gson.JsonElement;

import dev.latvian.mods.kubejs.generator.KubeResourceGenerator;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * A data pack held in memory, filled by scripts and plugins; files are keyed by their path with {@code .json}. The
 * server loads it with the other packs.
 */
public final class VirtualDataPack implements KubeResourceGenerator, ResourceManager {
    private final Map<Identifier, JsonElement> files = new LinkedHashMap<>();

    public VirtualDataPack(GeneratedDataStage stage) {
    }

    @Override
    public void json(Identifier id, JsonElement json) {
        files.put(id.withSuffix(".json"), json);
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        return Optional.ofNullable(files.get(id)).map(json ->
                new Resource(() -> new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8))));
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        files.keySet().stream().filter(id -> id.getPath().startsWith(path + "/") && filter.test(id))
                .forEach(id -> found.put(id, getResource(id).orElseThrow()));
        return found;
    }
}
