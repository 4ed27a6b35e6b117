// Stand-in for Minecraft's EnterBlockTrigger (host API): "minecraft:enter_block", for the mod's advancement data.
package net.minecraft.advancements.criterion;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Passes when the player stands in a block of the named kind. */
public class EnterBlockTrigger extends SimpleCriterionTrigger<EnterBlockTrigger.TriggerInstance> {
    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    public void trigger(ServerPlayer player, BlockState state) {
        // The game's trigger also reads a "state" field of block property values and tests it;
        // this stub reads none, so any block of the named kind passes.
        trigger(player, instance -> instance.block().map(state::is).orElse(true));
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player, Optional<Block> block)
            implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                BuiltInRegistries.BLOCK.byNameCodec().optionalFieldOf("block").forGetter(TriggerInstance::block))
                .apply(instance, TriggerInstance::new));
    }
}
