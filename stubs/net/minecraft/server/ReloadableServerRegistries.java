// Stand-in for Minecraft's net.minecraft.server.ReloadableServerRegistries (host API), written from the mod's callers.
package net.minecraft.server;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /** The registries reloaded with the data packs: loot tables by key. */
    public record Holder(Map<ResourceKey<LootTable>, LootTable> lootTables) {
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
