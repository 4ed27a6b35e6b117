// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager (host API), written from the mod's callers.
package net.minecraft.server;

import com.mojang.serialization.JsonOps;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** The advancements of the data packs ({@code data/<ns>/advancement/**.json}), by id. */
public final class ServerAdvancementManager extends SimpleJsonResourceReloadListener<Advancement> {
    private Map<Identifier, AdvancementHolder> advancements = Map.of();

    public ServerAdvancementManager(HolderLookup.Provider registries) {
        super(RegistryOps.create(JsonOps.INSTANCE, registries), Advancement.CODEC, FileToIdConverter.json("advancement"));
    }

    @Override
    protected void apply(Map<Identifier, Advancement> loaded, ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, AdvancementHolder> holders = new LinkedHashMap<>();
        // Each loaded advancement is wrapped as it is. The game's manager also checks each
        // advancement and builds the parent-child advancement tree, and this stub does neither.
        loaded.forEach((id, advancement) -> holders.put(id, new AdvancementHolder(id, advancement)));
        advancements = holders;
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }
}
