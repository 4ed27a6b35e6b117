// Stand-in for Minecraft's net.minecraft.core.DefaultedMappedRegistry (host API), written from the mod's callers.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

/** A mapped registry whose lookups fall back to the entry registered under the default key. */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Identifier defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = Identifier.parse(defaultKey);
    }

    @Override
    public Identifier getKey(T value) {
        Identifier id = super.getKey(value);
        return id == null ? defaultKey : id;
    }

    @Override
    public T getValue(@Nullable Identifier id) {
        T value = super.getValue(id);
        return value == null ? super.getValue(defaultKey) : value;
    }

    @Override
    public T getValue(@Nullable ResourceKey<T> entryKey) {
        T value = super.getValue(entryKey);
        return value == null ? super.getValue(defaultKey) : value;
    }

    /** Unlike getValue, empty for an unknown id. */
    @Override
    public Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(super.getValue(id));
    }
}
