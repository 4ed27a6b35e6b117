// Stand-in for KubeJS's dev.latvian.mods.kubejs.event.EventHandler (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One event of a group, such as {@code PrisaRoEvents.config}. Scripts of the handler's type add listeners; a post
 * hands the event to each in order. A listener that throws is reported as a script error and the others still run.
 */
public final class EventHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("KubeJS");

    private final EventGroup group;
    private final String name;
    private final ScriptType scriptType;
    private final Supplier<Class<? extends KubeEvent>> eventType;
    private final List<Consumer<KubeEvent>> listeners = new ArrayList<>();

    EventHandler(EventGroup group, String name, ScriptType scriptType, Supplier<Class<? extends KubeEvent>> eventType) {
        this.group = group;
        this.name = name;
        this.scriptType = scriptType;
        this.eventType = eventType;
    }

    /** What a script's {@code Group.name(event => ...)} call does. */
    public void listen(Consumer<KubeEvent> listener) {
        listeners.add(listener);
    }

    /** What a reload of the scripts does first: the listeners the old scripts added are dropped. */
    public void clearListeners() {
        listeners.clear();
    }

    /** Posts to the listeners when the event is of this handler's script type and event class. */
    public void post(ScriptType type, KubeEvent event) {
        if (type != scriptType || !eventType.get().isInstance(event)) {
            return;
        }
        for (Consumer<KubeEvent> listener : listeners) {
            try {
                listener.accept(event);
            } catch (RuntimeException e) {
                LOGGER.error("Error in '{}.{}': {}", group.getName(), name, e.getMessage());
            }
        }
    }
}
