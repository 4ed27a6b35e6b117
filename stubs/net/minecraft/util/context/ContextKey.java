// Stand-in for Minecraft's net.minecraft.util.context.ContextKey (host API), written from the mod's callers.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

/** A typed key of a ContextMap. */
public final class ContextKey<T> {
    private final Identifier name;

    public ContextKey(Identifier name) {
        this.name = name;
    }

    public static <T> ContextKey<T> vanilla(String name) {
        return new ContextKey<>(Identifier.withDefaultNamespace(name));
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
