// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder, written from the mod's callers.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

/**
 * A handle on a registry entry by key. It binds to the registry's Holder.Reference once the entry is
 * registered; get() throws before that.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder.@Nullable Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return create(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @SuppressWarnings("unchecked")
    private Holder.@Nullable Reference<R> bind() {
        if (holder == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(key.registry());
            // When the registry itself is absent, the holder stays null and get() throws the same
            // NullPointerException as for an unregistered entry. NeoForge throws an
            // IllegalStateException naming the missing registry.
            if (registry != null) {
                holder = registry.get(key).orElse(null);
            }
        }
        return holder;
    }

    private Holder.Reference<R> bound() {
        Holder.Reference<R> reference = bind();
        if (reference == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return reference;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) bound().value();
    }

    @Override
    public R value() {
        return bound().value();
    }

    public Identifier getId() {
        return key.identifier();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean isBound() {
        return bind() != null;
    }

    @Override
    public boolean is(ResourceKey<R> key) {
        return this.key == key;
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder.Reference<R> reference = bind();
        return reference != null && reference.is(tag);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        Holder.Reference<R> reference = bind();
        return reference == null ? Stream.empty() : reference.tags();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public <A> @Nullable A getData(DataMapType<R, A> type) {
        Holder.Reference<R> reference = bind();
        return reference == null ? null : reference.getData(type);
    }

    @Override
    public boolean equals(Object o) {
        // Here only another DeferredHolder with the same key is equal. NeoForge's DeferredHolder
        // also equals any reference Holder of that key, such as the bound Holder.Reference.
        return this == o || o instanceof DeferredHolder<?, ?> other && key == other.key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
