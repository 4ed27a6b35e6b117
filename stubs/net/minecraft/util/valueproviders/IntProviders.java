// Stand-in for Minecraft's net.minecraft.util.valueproviders.IntProviders (host API), written from the mod's callers.
package net.minecraft.util.valueproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The int provider codec: a plain number is a constant; otherwise {"type": "minecraft:constant", "value": n}
 * or {"type": "minecraft:uniform", "min_inclusive": a, "max_inclusive": b}.
 */
public final class IntProviders {
    public static final Codec<IntProvider> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, IntProvider input) {
            if (input instanceof ConstantInt constant) {
                return DataResult.success(ops.createNumeric(constant.getValue()));
            }
            if (input instanceof UniformInt uniform) {
                Map<String, T> map = new LinkedHashMap<>();
                map.put("type", ops.createString("minecraft:uniform"));
                map.put("min_inclusive", ops.createNumeric(uniform.minInclusive()));
                map.put("max_inclusive", ops.createNumeric(uniform.maxInclusive()));
                return DataResult.success(ops.createMap(map));
            }
            return DataResult.error(() -> "Unknown int provider " + input);
        }

        @Override
        public <T> DataResult<IntProvider> parse(DynamicOps<T> ops, T input) {
            DataResult<Number> number = ops.getNumberValue(input);
            if (!number.isError()) {
                return DataResult.success(ConstantInt.of(number.getOrThrow().intValue()));
            }
            return ops.getMap(input).flatMap(map -> {
                T type = map.get("type");
                String name = type == null ? "" : ops.getStringValue(type).result().orElse("");
                // Only the constant and uniform types are read here; Minecraft's codec also
                // dispatches its other int provider types, such as clamped, biased_to_bottom and
                // weighted_list, which this stub rejects as unknown.
                return switch (name) {
                    case "minecraft:constant", "constant" -> intField(ops, map, "value").map(ConstantInt::of);
                    case "minecraft:uniform", "uniform" -> intField(ops, map, "min_inclusive").flatMap(min ->
                            intField(ops, map, "max_inclusive").flatMap(max -> max < min
                                    ? DataResult.<IntProvider>error(() -> "max_inclusive below min_inclusive")
                                    : DataResult.<IntProvider>success(UniformInt.of(min, max))));
                    default -> DataResult.error(() -> "Unknown int provider type " + name);
                };
            });
        }
    };

    private IntProviders() {
    }

    private static <T> DataResult<Integer> intField(DynamicOps<T> ops, Map<String, T> map, String name) {
        T value = map.get(name);
        return value == null ? DataResult.error(() -> "Missing field " + name) : ops.getNumberValue(value).map(Number::intValue);
    }
}
