// Stand-in for NeoForge's net.neoforged.neoforge.client.model.standalone.StandaloneModelKey (client), written from the mod's callers.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

/** The key of a model baked on its own; {@code T} is the baked form. */
public final class StandaloneModelKey<T> {
    public StandaloneModelKey(Supplier<String> name) {
    }
}
