package prisaro.miner.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import prisaro.PrisaRo;
import prisaro.crusher.CrusherProcessing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.conditions.ConditionalOps;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Per-dimension resource profiles: data file entries plus script entries,
 * lazily computed on first use and cached until the next data reload, script reload or server stop.
 *
 * <p>Declarative entries load from {@code data/<ns>/dimensional_miner_resources/**.json}. Each
 * entry is either an override (fields {@code resource}, optional {@code dimension}, {@code family},
 * {@code weight}, {@code enabled}, {@code crusher_output}) or a void rule (has field
 * {@code empty_share}). Files may be a bare array, an {@code {"entries": [...]}} object, or a single
 * entry; files whose {@code neoforge:conditions} don't match are skipped.
 */
public final class ResourceProfiles {

    /**
     * Holds one resolved profile per dimension. It is emptied only by invalidate.
     */
    private static final Map<ResourceKey<Level>, ResourceProfile> CACHE = new ConcurrentHashMap<>();

    private static volatile List<ProfileOverride> overrides = List.of();
    private static volatile List<ProfileDimensionRule> rules = List.of();
    private static volatile List<ProfileOverride> dataOverrides = List.of();
    private static volatile List<ProfileDimensionRule> dataRules = List.of();
    private static volatile List<ProfileOverride> scriptOverrides = List.of();
    private static volatile List<ProfileDimensionRule> scriptRules = List.of();
    /**
     * Callers holding a profile can compare this against a saved value to detect that it is stale.
     */
    private static volatile int generation;

    private ResourceProfiles() {
    }

    public static ResourceProfile get(ServerLevel level) {
        // The lists are read when the entry is first built. The build function must not update
        // this cache, since ConcurrentHashMap forbids that inside computeIfAbsent.
        return CACHE.computeIfAbsent(level.dimension(), key -> ProfileBuilder.build(level, overrides, rules));
    }

    /** Bumped on every invalidation. */
    public static int generation() {
        return generation;
    }

    public static void invalidate() {
        CACHE.clear();
        // combine replaces the lists before calling this, so any profile built after the clear
        // sees the new entries.
        generation++;
    }

    public static List<ProfileOverride> overrides() {
        return overrides;
    }

    public static List<ProfileDimensionRule> rules() {
        return rules;
    }

    /**
     * Replace the script-sourced entries. Data-file entries are kept separately, so script reloads
     * and data reloads never clobber each other.
     */
    public static void setScripted(List<ProfileOverride> entries, List<ProfileDimensionRule> voidRules) {
        // The inputs are copied so that later changes by the caller do not leak in.
        scriptOverrides = List.copyOf(entries);
        scriptRules = List.copyOf(voidRules);
        combine();
    }

    /**
     * Parse one JSON entry into an override or a void rule.
     * @param onError receives decode errors
     */
    public static void parseEntry(JsonElement entry, List<ProfileOverride> entries,
            List<ProfileDimensionRule> voidRules, Consumer<String> onError) {
        if (isRule(entry)) {
            // Decode errors go to onError. A partial result, when the codec produces one, is still
            // added.
            ProfileDimensionRule.CODEC.parse(JsonOps.INSTANCE, entry).resultOrPartial(onError).ifPresent(voidRules::add);
        } else {
            ProfileOverride.CODEC.parse(JsonOps.INSTANCE, entry).resultOrPartial(onError).ifPresent(entries::add);
        }
    }

    private static boolean isRule(JsonElement entry) {
        // Any object with empty_share is a rule, whatever its other fields. Arrays and primitives
        // go to the override codec and fail there.
        return entry instanceof JsonObject obj && obj.has("empty_share");
    }

    /** Merge data-file and script entries and drop the resolved caches. */
    private static void combine() {
        List<ProfileOverride> combined = new ArrayList<>(dataOverrides);
        combined.addAll(scriptOverrides);
        // Overrides list data entries before script entries, while rules list script entries
        // first. The builder receives them in that order.
        List<ProfileDimensionRule> combinedRules = new ArrayList<>(scriptRules);
        combinedRules.addAll(dataRules);
        overrides = List.copyOf(combined);
        rules = List.copyOf(combinedRules);

        // hand crusher_output overrides to the crusher product map
        Map<Item, Item> crusherOverrides = new HashMap<>();
        for (ProfileOverride o : combined) {
            o.crusherOutput().ifPresent(out -> {
                Item ore = BuiltInRegistries.ITEM.getValue(o.resource());
                Item product = BuiltInRegistries.ITEM.getValue(out);
                // The item registry returns air for unknown ids, so overrides naming unknown items
                // are skipped.
                if (ore != Items.AIR && product != Items.AIR) {
                    // A later override for the same ore replaces an earlier one, so a script entry
                    // beats a data entry.
                    crusherOverrides.put(ore, product);
                }
            });
        }
        // The crusher map is replaced as a whole on every combine.
        CrusherProcessing.setProfileOverrides(crusherOverrides);

        invalidate();
    }

    public static void onAddReloadListeners(AddServerReloadListenersEvent event) {
        event.addListener(PrisaRo.id("dimensional_miner_resources"), new Loader());
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        invalidate();
    }

    private static final class Loader extends SimpleJsonResourceReloadListener<JsonElement> {

        Loader() {
            super(ExtraCodecs.JSON, FileToIdConverter.json("dimensional_miner_resources"));
        }

        @Override
        protected void apply(Map<Identifier, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            List<ProfileOverride> parsed = new ArrayList<>();
            List<ProfileDimensionRule> parsedRules = new ArrayList<>();
            var conditionalOps = new ConditionalOps<>(
                    RegistryOps.create(JsonOps.INSTANCE, RegistryAccess.EMPTY),
                    ICondition.IContext.EMPTY);
            files.forEach((id, json) -> {
                // Only objects carrying the key are checked. Arrays and objects without it always
                // load.
                if (json instanceof JsonObject root
                        && root.has("neoforge:conditions")
                        && !ICondition.conditionsMatched(conditionalOps, json)) {
                    return;
                }

                List<JsonElement> entries = new ArrayList<>();
                if (json instanceof JsonArray array) {
                    array.forEach(entries::add);
                } else if (json instanceof JsonObject obj
                        && obj.has("entries") && obj.get("entries").isJsonArray()) {
                    obj.getAsJsonArray("entries").forEach(entries::add);
                } else {
                    entries.add(json);
                }
                for (JsonElement entry : entries) {
                    // One bad entry is logged with its file id and skipped, and the rest of the
                    // file still loads.
                    parseEntry(entry, parsed, parsedRules, err -> PrisaRo.LOGGER
                            .warn("Invalid dimensional miner {} {}: {}", isRule(entry) ? "rule" : "resource", id, err));
                }
            });

            // Data entries are replaced wholesale on every reload, and script entries are left
            // untouched.
            dataOverrides = List.copyOf(parsed);
            dataRules = List.copyOf(parsedRules);
            combine();
        }
    }
}
