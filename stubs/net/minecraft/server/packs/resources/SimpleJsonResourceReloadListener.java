// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener (host API), written from the mod's callers.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.common.conditions.ConditionalOps;
import net.neoforged.neoforge.common.conditions.ICondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads every JSON file of one data-pack folder through a codec, keyed by id without folder and
 * extension; files whose {@code neoforge:conditions} fail are skipped.
 */
public abstract class SimpleJsonResourceReloadListener<T> extends SimplePreparableReloadListener<Map<Identifier, T>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private final RegistryOps<JsonElement> ops;
    private final Codec<T> codec;
    private final FileToIdConverter lister;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter lister) {
        this(RegistryOps.create(JsonOps.INSTANCE, RegistryAccess.EMPTY), codec, lister);
    }

    protected SimpleJsonResourceReloadListener(RegistryOps<JsonElement> ops, Codec<T> codec, FileToIdConverter lister) {
        this.ops = ops;
        this.codec = codec;
        this.lister = lister;
    }

    @Override
    protected Map<Identifier, T> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, T> result = new HashMap<>();
        // Conditions are tested with an empty context here. NeoForge's listener tests them with
        // the condition context its reload supplies, so conditions that depend on tags can give a
        // different answer.
        ConditionalOps<JsonElement> conditionalOps = new ConditionalOps<>(ops, ICondition.IContext.EMPTY);
        lister.listMatchingResources(manager).forEach((file, resource) -> {
            Identifier id = lister.fileToId(file);
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                // A file whose NeoForge load conditions fail is left out.
                if (json instanceof JsonObject root && root.has("neoforge:conditions")
                        && !ICondition.conditionsMatched(conditionalOps, json)) {
                    return;
                }
                DataResult<T> parsed = codec.parse(ops, json);
                parsed.result().ifPresentOrElse(value -> result.put(id, value), () -> LOGGER.error(
                        "Couldn't parse data file {} from {}: {}", id, file, parsed.error().orElseThrow().message()));
            } catch (IOException | RuntimeException e) {
                // Here any runtime exception skips the file with a log line. Vanilla catches only
                // IO, JSON-parse and illegal-argument errors, so other exceptions propagate there.
                LOGGER.error("Couldn't parse data file {} from {}", id, file, e);
            }
        });
        return result;
    }

}
