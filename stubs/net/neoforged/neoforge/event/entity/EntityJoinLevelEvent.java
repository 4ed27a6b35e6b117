// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.EntityJoinLevelEvent (host API), written from the mod's callers.
package net.neoforged.neoforge.event.entity;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus when an entity is added to a level; cancelling keeps it out. */
public class EntityJoinLevelEvent extends Event implements ICancellableEvent {
}
