// Part of the stand-in for Minecraft's data components (net.minecraft.core.component): shared value helpers, no host class.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Objects;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Equality, hashing and per-type coding of component values. */
final class ComponentValues {
    private ComponentValues() {
    }

    /** Value equality of two maps: same types, equal values. */
    static boolean sameContents(DataComponentMap a, DataComponentMap b) {
        Set<DataComponentType<?>> types = a.keySet();
        if (!types.equals(b.keySet())) return false;
        for (DataComponentType<?> type : types) {
            if (!Objects.equals(a.get(type), b.get(type))) return false;
        }
        return true;
    }

    static int contentsHash(DataComponentMap map) {
        int hash = 0;
        for (DataComponentType<?> type : map.keySet()) {
            hash += System.identityHashCode(type) ^ Objects.hashCode(map.get(type));
        }
        return hash;
    }

    static DataResult<DataComponentType<?>> typeOf(String key) {
        Identifier id = Identifier.tryParse(key);
        DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
        return type != null ? DataResult.success(type) : DataResult.error(() -> "No data component type " + key);
    }

    @SuppressWarnings("unchecked")
    static <T, V> DataResult<T> encodeValue(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        Codec<V> codec = type.codec();
        return codec == null ? DataResult.error(() -> "Transient component " + type) : codec.encodeStart(ops, (V) value);
    }

    static <T, V> DataResult<V> parseValue(DynamicOps<T> ops, DataComponentType<V> type, T value) {
        Codec<V> codec = type.codec();
        return codec == null ? DataResult.error(() -> "Transient component " + type) : codec.parse(ops, value);
    }
}
