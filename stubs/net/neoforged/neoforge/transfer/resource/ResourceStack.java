// Stand-in for NeoForge's net.neoforged.neoforge.transfer.resource.ResourceStack (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer.resource;

/** A resource with an amount, as returned by a move. */
public record ResourceStack<T extends Resource>(T resource, int amount) {
}
