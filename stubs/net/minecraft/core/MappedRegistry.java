// Stand-in for Minecraft's net.minecraft.core.MappedRegistry (host API), written from the mod's callers.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

/** A registry kept in registration order, with Holder.Reference entries, bound tags and data maps. */
public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusiveHolders = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final Map<DataMapType<T, ?>, Map<ResourceKey<T>, ?>> dataMaps = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * This stub has no freeze step, so entries can be registered at any time; Minecraft's
     * MappedRegistry throws once the registry is frozen.
     */
    @Override
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (!entryKey.isFor(key)) {
            throw new IllegalArgumentException("Key " + entryKey + " does not belong to registry " + key);
        }
        if (byKey.containsKey(entryKey)) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
        }
        Holder.Reference<T> reference = intrusiveHolders.remove(value);
        if (reference == null) {
            reference = new Holder.Reference<>(this, entryKey, value);
        } else {
            reference.bindKey(entryKey);
        }
        byKey.put(entryKey, reference);
        byLocation.put(entryKey.identifier(), reference);
        byValue.put(value, reference);
        return reference;
    }

    @Override
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        // Any value gets an intrusive holder here; Minecraft's MappedRegistry throws unless the
        // registry was created to allow intrusive holders.
        return intrusiveHolders.computeIfAbsent(value, v -> new Holder.Reference<>(this, null, v));
    }

    @Override
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> perEntry = new IdentityHashMap<>();
        tags.values().forEach(set -> set.bind(List.of()));
        newTags.forEach((tag, contents) -> {
            HolderSet.Named<T> set = tags.computeIfAbsent(tag, HolderSet.Named::new);
            set.bind(contents);
            for (Holder<T> holder : contents) {
                if (holder instanceof Holder.Reference<T> reference) {
                    perEntry.computeIfAbsent(reference, r -> new HashSet<>()).add(tag);
                }
            }
        });
        for (Holder.Reference<T> reference : byKey.values()) {
            reference.bindTags(perEntry.getOrDefault(reference, Set.of()));
        }
    }

    @Override
    public <A> void bindDataMap(DataMapType<T, A> type, Map<ResourceKey<T>, A> values) {
        dataMaps.put(type, Map.copyOf(values));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A> Map<ResourceKey<T>, A> getDataMap(DataMapType<T, A> type) {
        return (Map<ResourceKey<T>, A>) dataMaps.getOrDefault(type, Map.of());
    }

    @Override
    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? null : reference.key().identifier();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public @Nullable T getValue(@Nullable ResourceKey<T> entryKey) {
        Holder.Reference<T> reference = entryKey == null ? null : byKey.get(entryKey);
        return reference == null ? null : reference.value();
    }

    @Override
    public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> reference = id == null ? null : byLocation.get(id);
        return reference == null ? null : reference.value();
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byKey.get(entryKey));
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byLocation.containsKey(id);
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byKey.entrySet().stream()
                .map(e -> Map.entry(e.getKey(), e.getValue().value()))
                .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    @Override
    public int size() {
        return byKey.size();
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return new ArrayList<>(byKey.values()).stream();
    }

    @Override
    public Stream<HolderSet.Named<T>> listTags() {
        return getTags();
    }

    @Override
    public Stream<HolderSet.Named<T>> getTags() {
        return new ArrayList<>(tags.values()).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
