// Stand-in for Minecraft's net.minecraft.core.component.PatchedDataComponentMap (host API), written from the mod's callers.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import org.jspecify.annotations.Nullable;

/** A prototype map (an item's defaults) plus a patch of changes; an item stack's components. */
public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this(prototype, new HashMap<>());
    }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    public static PatchedDataComponentMap fromPatch(DataComponentMap prototype, DataComponentPatch patch) {
        PatchedDataComponentMap map = new PatchedDataComponentMap(prototype);
        map.applyPatch(patch);
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        return changed != null ? (T) changed.orElse(null) : prototype.get(type);
    }

    /** Sets a value (null removes it); returns the previous value. */
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        T previous = get(type);
        setUnchecked(type, value);
        return previous;
    }

    private void setUnchecked(DataComponentType<?> type, @Nullable Object value) {
        Object base = prototype.get(type);
        if (Objects.equals(value, base)) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.ofNullable(value));
        }
    }

    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        setUnchecked(type, null);
        return previous;
    }

    public void applyPatch(DataComponentPatch changes) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : changes.entrySet()) {
            setUnchecked(entry.getKey(), entry.getValue().orElse(null));
        }
    }

    public void restorePatch(DataComponentPatch changes) {
        // Entries equal to the prototype are dropped here because the changes go through
        // applyPatch, unlike Minecraft, which copies the patch's entries in as given.
        patch.clear();
        applyPatch(changes);
    }

    public DataComponentPatch asPatch() {
        return patch.isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(new HashMap<>(patch));
    }

    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(prototype, new HashMap<>(patch));
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        patch.forEach((type, value) -> {
            if (value.isPresent()) keys.add(type);
            else keys.remove(type);
        });
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        // Any DataComponentMap with the same contents counts as equal in this stub, unlike
        // Minecraft, which needs another PatchedDataComponentMap with an equal prototype and an
        // equal patch.
        return this == o || o instanceof DataComponentMap other && ComponentValues.sameContents(this, other);
    }

    @Override
    public int hashCode() {
        return ComponentValues.contentsHash(this);
    }

    @Override
    public String toString() {
        return "{" + prototype + " + " + patch + "}";
    }
}
