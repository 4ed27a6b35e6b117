// Stand-in for the host's data-pack loading (Minecraft's reloadable server resources with NeoForge's data maps), written for the stand-in launcher.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the data packs into a server's registries and resources, in the host's order: tags of
 * every registry ({@code tags/<registry>/**.json}), data maps ({@code data_maps/<registry>/<map>.json}),
 * recipes through their serializers' codecs, advancements, loot tables, then the mods' reload
 * listeners.
 */
final class DataPacks {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataPacks.class);

    final RecipeManager recipes = new RecipeManager();
    final ServerAdvancementManager advancements;
    final Map<ResourceKey<LootTable>, LootTable> lootTables = new LinkedHashMap<>();

    DataPacks(RegistryAccess registries, PackStack resources, List<DataMapType<?, ?>> dataMapTypes,
              Collection<PreparableReloadListener> listeners) {
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        registries.registries().forEach(registry -> bindTags(registry, resources));
        dataMapTypes.forEach(type -> bindDataMap(registries, type, resources, ops));
        List<RecipeHolder<?>> holders = new ArrayList<>();
        read(resources, ops, Recipe.CODEC, "recipe")
                .forEach((id, recipe) -> holders.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe)));
        recipes.replaceRecipes(holders);
        advancements = new ServerAdvancementManager(registries);
        advancements.reload(resources);
        read(resources, ops, LootTable.CODEC, "loot_table").forEach((id, table) -> {
            lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, id), table);
            NeoForge.EVENT_BUS.post(new LootTableLoadEvent(id));
        });
        listeners.forEach(listener -> listener.reload(resources));
    }

    /** Every JSON file of a data-pack folder decoded with the codec, by id (files failing their conditions left out). */
    static <T> Map<Identifier, T> read(ResourceManager resources, RegistryOps<JsonElement> ops, Codec<T> codec, String folder) {
        Map<Identifier, T> result = new TreeMap<>(Comparator.comparing(Identifier::toString));
        new SimpleJsonResourceReloadListener<T>(ops, codec, FileToIdConverter.json(folder)) {
            @Override
            protected void apply(Map<Identifier, T> loaded, ResourceManager manager, ProfilerFiller profiler) {
                result.putAll(loaded);
            }
        }.reload(resources);
        return result;
    }

    /** The folder of a registry's files: its path, after its namespace unless that is minecraft. */
    private static String folder(Registry<?> registry) {
        Identifier key = registry.key().identifier();
        return key.getNamespace().equals("minecraft") ? key.getPath() : key.getNamespace() + "/" + key.getPath();
    }

    private static JsonObject json(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void bindTags(Registry<T> registry, ResourceManager resources) {
        FileToIdConverter lister = FileToIdConverter.json("tags/" + folder(registry));
        Map<Identifier, List<JsonElement>> files = new LinkedHashMap<>();
        lister.listMatchingResources(resources).forEach((file, resource) -> json(resource).getAsJsonArray("values")
                .forEach(files.computeIfAbsent(lister.fileToId(file), id -> new ArrayList<>())::add));
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        files.keySet().forEach(id -> resolve(registry, files, id, tags, new HashSet<>()));
        ((WritableRegistry<T>) registry).bindTags(tags);
    }

    /** The members of a tag, with nested tags expanded; null (and the tag left out) when a required entry is missing. */
    private static <T> @Nullable List<Holder<T>> resolve(Registry<T> registry, Map<Identifier, List<JsonElement>> files,
            Identifier id, Map<TagKey<T>, List<Holder<T>>> tags, Set<Identifier> visiting) {
        TagKey<T> key = TagKey.create(registry.key(), id);
        if (tags.containsKey(key) || !files.containsKey(id) || !visiting.add(id)) return tags.get(key);
        Set<Holder<T>> members = new LinkedHashSet<>();
        for (JsonElement element : files.get(id)) {
            JsonObject object = element.isJsonObject() ? element.getAsJsonObject() : null;
            String entry = object != null ? object.get("id").getAsString() : element.getAsString();
            List<Holder<T>> found = entry.startsWith("#")
                    ? resolve(registry, files, Identifier.parse(entry.substring(1)), tags, visiting)
                    : registry.get(Identifier.parse(entry)).<List<Holder<T>>>map(List::of).orElse(null);
            if (found != null) {
                members.addAll(found);
            } else if (object == null || !object.has("required") || object.get("required").getAsBoolean()) {
                LOGGER.error("Tag {} of {} names {}, which does not exist; the tag is left out", id,
                        registry.key().identifier(), entry);
                return null;
            }
        }
        tags.put(key, List.copyOf(members));
        return tags.get(key);
    }

    /**
     * Binds a data map from its file in every pack, lowest first, as NeoForge merges them: a file's {@code values} go
     * over the earlier ones, {@code "replace": true} drops those first, and {@code remove} takes entries out.
     */
    @SuppressWarnings("unchecked")
    private static <R, A> void bindDataMap(RegistryAccess registries, DataMapType<R, A> type, PackStack resources,
                                           RegistryOps<JsonElement> ops) {
        Registry<R> registry = registries.lookupOrThrow(type.registryKey());
        Identifier file = type.id().withPath("data_maps/" + folder(registry) + "/" + type.id().getPath() + ".json");
        Map<ResourceKey<R>, A> values = new LinkedHashMap<>();
        for (Resource resource : resources.getResourceStack(file)) {
            JsonObject json = json(resource);
            if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
            // An entry whose own neoforge:conditions fail is left out, as NeoForge does.
            json.getAsJsonObject("values").entrySet().stream()
                    .filter(entry -> ICondition.conditionsMatched(ops, entry.getValue())).forEach(entry ->
                    type.codec().parse(ops, entry.getValue()).resultOrPartial(error ->
                            LOGGER.error("Couldn't parse {} of data map {}: {}", entry.getKey(), type.id(), error))
                            .ifPresent(value -> keys(registry, entry.getKey()).forEach(key -> values.put(key, value))));
            if (json.has("remove")) {
                json.getAsJsonArray("remove").forEach(entry -> keys(registry, entry.getAsString()).forEach(values::remove));
            }
        }
        ((WritableRegistry<R>) registry).bindDataMap(type, values);
    }

    /** The entries a data-map key names: one entry, or every member of a {@code #tag}. */
    private static <R> List<ResourceKey<R>> keys(Registry<R> registry, String key) {
        if (!key.startsWith("#")) return List.of(ResourceKey.create(registry.key(), Identifier.parse(key)));
        List<ResourceKey<R>> members = new ArrayList<>();
        registry.getTagOrEmpty(TagKey.create(registry.key(), Identifier.parse(key.substring(1))))
                .forEach(holder -> members.add(holder.unwrapKey().orElseThrow()));
        return members;
    }
}
