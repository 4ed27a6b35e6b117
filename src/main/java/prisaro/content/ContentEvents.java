package prisaro.content;

import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Game-bus listeners for the mod's content, registered by PrisaRo: one for entities joining a
 * level and one for loot tables as they load. Both leave the event as it is.
 */
public final class ContentEvents {
    private ContentEvents() {
    }

    public static void onEntityJoin(EntityJoinLevelEvent event) {
    }

    public static void onLootTableLoad(LootTableLoadEvent event) {
    }
}
