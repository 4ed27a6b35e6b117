// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry (host API), written from the mod's callers.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/** A registry that answers its default entry (e.g. air) for unknown ids and values. */
public interface DefaultedRegistry<T> extends Registry<T> {
    @Override
    Identifier getKey(T value);

    @Override
    T getValue(@Nullable Identifier id);
}
