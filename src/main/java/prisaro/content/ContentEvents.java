package prisaro.content;

import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Game-bus listeners for the mod's content, registered by PrisaRo.
 *
 * <p>Nothing in the mod states what these two listeners change: no test, comment or data names
 * an entity they adjust or a loot table they extend. They stay without effect until that is
 * decided.
 */
public final class ContentEvents {
    private ContentEvents() {
    }

    public static void onEntityJoin(EntityJoinLevelEvent event) {
    }

    public static void onLootTableLoad(LootTableLoadEvent event) {
    }
}
