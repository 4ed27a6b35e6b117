// Stand-in for NeoForge's net.neoforged.neoforge.transfer.resource.Resource (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer.resource;

/** Something a ResourceHandler stores: an item or a fluid with its components, without an amount. */
public interface Resource {
    boolean isEmpty();
}
