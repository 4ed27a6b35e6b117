// Stand-in for Minecraft's net.minecraft.core.component.DataComponentPatch (host API), written from the mod's callers.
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
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Changes against a prototype map: a type set to a value, or removed (an empty Optional). Encoded as
 * {"namespace:type": value, "!namespace:type": {}}.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch input) {
            Map<String, T> out = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            input.map.forEach((type, value) -> {
                if (type.isTransient()) return;
                String id = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
                if (value.isEmpty()) {
                    out.put("!" + id, ops.createMap(Map.of()));
                } else {
                    DataResult<T> encoded = ComponentValues.encodeValue(ops, type, value.get());
                    if (encoded.isError()) errors.add(encoded.message());
                    else out.put(id, encoded.getOrThrow());
                }
            });
            return errors.isEmpty() ? DataResult.success(ops.createMap(out)) : DataResult.error(() -> String.join("; ", errors));
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(entries -> {
                Map<DataComponentType<?>, Optional<?>> map = new HashMap<>();
                List<String> errors = new ArrayList<>();
                entries.forEach((key, value) -> {
                    boolean removed = key.startsWith("!");
                    DataResult<DataComponentType<?>> type = ComponentValues.typeOf(removed ? key.substring(1) : key);
                    if (type.isError()) {
                        errors.add(type.message());
                    } else if (removed) {
                        map.put(type.getOrThrow(), Optional.empty());
                    } else {
                        DataResult<?> parsed = ComponentValues.parseValue(ops, type.getOrThrow(), value);
                        if (parsed.isError()) errors.add(key + ": " + parsed.message());
                        else map.put(type.getOrThrow(), Optional.of(parsed.getOrThrow()));
                    }
                });
                return errors.isEmpty() ? DataResult.success(new DataComponentPatch(map)) : DataResult.error(() -> String.join("; ", errors));
            });
        }
    };
    /** Count, then per entry the type id, whether it is set, and the value through the type's network codec. */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of(
            (buffer, patch) -> {
                // Writes one count, then a present flag per entry with the type as an Identifier,
                // unlike Minecraft, which writes separate counts of set and removed entries and
                // sends the types by numeric registry id.
                ByteBufCodecs.VAR_INT.encode(buffer, patch.map.size());
                patch.map.forEach((type, value) -> {
                    Identifier.STREAM_CODEC.encode(buffer, BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
                    ByteBufCodecs.BOOL.encode(buffer, value.isPresent());
                    value.ifPresent(v -> encodeNetwork(buffer, type, v));
                });
            },
            buffer -> {
                int size = ByteBufCodecs.VAR_INT.decode(buffer);
                Map<DataComponentType<?>, Optional<?>> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    Identifier id = Identifier.STREAM_CODEC.decode(buffer);
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) throw new IllegalStateException("No data component type " + id);
                    boolean present = ByteBufCodecs.BOOL.decode(buffer);
                    map.put(type, present ? Optional.of(networkCodec(type).decode(buffer)) : Optional.empty());
                }
                return new DataComponentPatch(map);
            });

    private final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    private static <V> StreamCodec<? super RegistryFriendlyByteBuf, V> networkCodec(DataComponentType<V> type) {
        StreamCodec<? super RegistryFriendlyByteBuf, V> codec = type.streamCodec();
        if (codec == null) throw new IllegalStateException("Component " + type + " is not network synchronized");
        return codec;
    }

    @SuppressWarnings("unchecked")
    private static <V> void encodeNetwork(RegistryFriendlyByteBuf buffer, DataComponentType<V> type, Object value) {
        networkCodec(type).encode(buffer, (V) value);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableSet(map.entrySet());
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof DataComponentPatch other && map.equals(other.map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return "Patch" + map;
    }
}
