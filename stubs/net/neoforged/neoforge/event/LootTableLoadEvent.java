// Stand-in for NeoForge's net.neoforged.neoforge.event.LootTableLoadEvent (host API), written from the mod's callers.
package net.neoforged.neoforge.event;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Posted on the game bus for each loot table loaded from the data packs. */
public class LootTableLoadEvent extends Event {
    public LootTableLoadEvent(Identifier name) {
    }
}
