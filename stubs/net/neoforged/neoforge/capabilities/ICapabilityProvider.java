// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.ICapabilityProvider (host API), written from the mod's callers.
package net.neoforged.neoforge.capabilities;

import org.jspecify.annotations.Nullable;

/** Answers a capability query for an object (block entity, item stack) and a context (side, item access). */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable T getCapability(O object, C context);
}
