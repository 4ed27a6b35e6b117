// Stand-in for KubeJS's dev.latvian.mods.kubejs.event.EventGroup (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** A named group of event handlers, such as {@code PrisaRoEvents}. */
public final class EventGroup {
    private final String name;
    private final Map<String, EventHandler> handlers = new LinkedHashMap<>();

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    /** A handler whose listeners live in server scripts. */
    public EventHandler server(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        EventHandler handler = new EventHandler(this, name, ScriptType.SERVER, eventType);
        handlers.put(name, handler);
        return handler;
    }

    public String getName() {
        return name;
    }

    public Map<String, EventHandler> getHandlers() {
        return Collections.unmodifiableMap(handlers);
    }
}
