// Stand-in for KubeJS's dev.latvian.mods.kubejs.event.KubeEvent (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.event;

/** An event object handed to script listeners; its public methods are what scripts call. */
public interface KubeEvent {
}
