// Stand-in for KubeJS's dev.latvian.mods.kubejs.plugin.KubeJSPlugin (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.script.ScriptManager;

/** A KubeJS plugin, listed by class name in {@code kubejs.plugins.txt}. */
public interface KubeJSPlugin {
    default void registerEvents(EventGroupRegistry registry) {}

    /** Called after the scripts of a manager have run, so their event listeners are in place. */
    default void afterScriptsLoaded(ScriptManager manager) {}
}
