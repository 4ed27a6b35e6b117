// Stand-in for Minecraft's net.minecraft.advancements.Criterion (host API), written from the mod's callers.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;

/** A trigger and the conditions it must meet. JSON: {"trigger": id, "conditions": {...}}. */
public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
    public static final Codec<Criterion<?>> CODEC = new Codec<>() {
        @Override
        public <O> DataResult<O> encodeStart(DynamicOps<O> ops, Criterion<?> input) {
            return encode(ops, input);
        }

        private <O, T extends CriterionTriggerInstance> DataResult<O> encode(DynamicOps<O> ops, Criterion<T> input) {
            return BuiltInRegistries.TRIGGER_TYPES.byNameCodec().encodeStart(ops, input.trigger()).flatMap(trigger ->
                    input.trigger().codec().encodeStart(ops, input.triggerInstance()).map(conditions -> {
                        Map<String, O> map = new LinkedHashMap<>();
                        map.put("trigger", trigger);
                        map.put("conditions", conditions);
                        return ops.createMap(map);
                    }));
        }

        @Override
        public <O> DataResult<Criterion<?>> parse(DynamicOps<O> ops, O input) {
            return ops.getMap(input).flatMap(map -> {
                O trigger = map.get("trigger");
                if (trigger == null) return DataResult.error(() -> "Criterion without a trigger");
                return BuiltInRegistries.TRIGGER_TYPES.byNameCodec().parse(ops, trigger)
                        .flatMap(type -> decode(ops, type, map.getOrDefault("conditions", ops.createMap(Map.of()))));
            });
        }

        private <O, T extends CriterionTriggerInstance> DataResult<Criterion<?>> decode(DynamicOps<O> ops, CriterionTrigger<T> trigger,
                O conditions) {
            return trigger.codec().parse(ops, conditions).map(instance -> new Criterion<>(trigger, instance));
        }
    };
}
