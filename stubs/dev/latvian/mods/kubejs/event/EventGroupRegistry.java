// Stand-in for KubeJS's dev.latvian.mods.kubejs.event.EventGroupRegistry (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.event;

import java.util.ArrayList;
import java.util.List;

/** Keeps the event groups plugins register; scripts see each group by its name. */
public final class EventGroupRegistry {
    private final List<EventGroup> groups = new ArrayList<>();

    public void register(EventGroup group) {
        groups.add(group);
    }

    public List<EventGroup> getGroups() {
        return List.copyOf(groups);
    }
}
