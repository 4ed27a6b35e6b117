// Stand-in for Minecraft's net.minecraft.advancements.criterion.EntityPredicate (host API), written from the mod's callers.
package net.minecraft.advancements.criterion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.stream.Stream;

public final class EntityPredicate {
    /** An advancement's entity conditions: a list (or object) of conditions; the stand-in accepts only an empty one. */
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ContextAwarePredicate input) {
            return DataResult.success(ops.createList(Stream.empty()));
        }

        @Override
        public <T> DataResult<ContextAwarePredicate> parse(DynamicOps<T> ops, T input) {
            DataResult<Stream<T>> list = ops.getStream(input);
            if (!list.isError() && list.getOrThrow().findAny().isEmpty()) return DataResult.success(ContextAwarePredicate.ANY);
            DataResult<Map<String, T>> map = ops.getMap(input);
            if (!map.isError() && map.getOrThrow().isEmpty()) return DataResult.success(ContextAwarePredicate.ANY);
            return DataResult.error(() -> "Entity conditions are not supported by the stand-in: " + input);
        }
    };

    private EntityPredicate() {
    }
}
