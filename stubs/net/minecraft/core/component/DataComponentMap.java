// Stand-in for Minecraft's net.minecraft.core.component.DataComponentMap (host API), written from the mod's callers.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import org.jspecify.annotations.Nullable;

/** A set of typed component values; two maps are equal when they hold equal values for the same types. */
public interface DataComponentMap extends DataComponentGetter {
    DataComponentMap EMPTY = new Simple(Map.of());

    /** An object of "namespace:type": value, for the persistent (non-transient) components. */
    Codec<DataComponentMap> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentMap input) {
            Map<String, T> out = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            for (DataComponentType<?> type : input.keySet()) {
                if (type.isTransient()) continue;
                DataResult<T> value = ComponentValues.encodeValue(ops, type, input.get(type));
                if (value.isError()) errors.add(value.message());
                else out.put(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type)), value.getOrThrow());
            }
            return errors.isEmpty() ? DataResult.success(ops.createMap(out)) : DataResult.error(() -> String.join("; ", errors));
        }

        @Override
        public <T> DataResult<DataComponentMap> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(entries -> {
                Builder builder = builder();
                List<String> errors = new ArrayList<>();
                entries.forEach((key, value) -> {
                    DataResult<DataComponentType<?>> type = ComponentValues.typeOf(key);
                    if (type.isError()) {
                        errors.add(type.message());
                        return;
                    }
                    DataResult<?> parsed = ComponentValues.parseValue(ops, type.getOrThrow(), value);
                    if (parsed.isError()) errors.add(key + ": " + parsed.message());
                    else builder.setUnchecked(type.getOrThrow(), parsed.getOrThrow());
                });
                return errors.isEmpty() ? DataResult.success(builder.build()) : DataResult.error(() -> String.join("; ", errors));
            });
        }
    };

    static Builder builder() {
        return new Builder();
    }

    /**
     * Unlike Minecraft's DataComponentMap, this one is not Iterable over typed components, so
     * callers walk keySet and call get instead.
     */
    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default boolean isEmpty() {
        return keySet().isEmpty();
    }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new HashMap<>();

        /** Sets a value; null removes the type. */
        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            return setUnchecked(type, value);
        }

        Builder setUnchecked(DataComponentType<?> type, @Nullable Object value) {
            if (value == null) map.remove(type);
            else map.put(type, value);
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            for (DataComponentType<?> type : other.keySet()) {
                setUnchecked(type, other.get(type));
            }
            return this;
        }

        public DataComponentMap build() {
            return map.isEmpty() ? EMPTY : new Simple(new HashMap<>(map));
        }
    }

    final class Simple implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> map;

        Simple(Map<DataComponentType<?>, Object> map) {
            this.map = map;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> @Nullable T get(DataComponentType<? extends T> type) {
            return (T) map.get(type);
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return Collections.unmodifiableSet(map.keySet());
        }

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof DataComponentMap other && ComponentValues.sameContents(this, other);
        }

        @Override
        public int hashCode() {
            return ComponentValues.contentsHash(this);
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }
}
