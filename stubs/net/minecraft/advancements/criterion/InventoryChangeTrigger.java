// Stand-in for Minecraft's InventoryChangeTrigger (host API): "minecraft:inventory_changed", for the mod's advancement data.
package net.minecraft.advancements.criterion;

import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.crafting.Ingredient;

/** Passes when the player's inventory holds an item of every listed kind. */
public class InventoryChangeTrigger extends SimpleCriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    public void trigger(ServerPlayer player, Inventory inventory) {
        trigger(player, instance -> instance.items().stream().allMatch(items -> {
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                if (items.test(inventory.getItem(slot))) return true;
            }
            return false;
        }));
    }

    /** Each entry of "items" names its items as an ingredient does: an id, a list of ids or a #tag. */
    public record TriggerInstance(Optional<ContextAwarePredicate> player, List<Ingredient> items)
            implements SimpleCriterionTrigger.SimpleInstance {
        private static final Codec<Ingredient> ITEMS = Ingredient.CODEC.fieldOf("items").codec();
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                ITEMS.listOf().optionalFieldOf("items", List.of()).forGetter(TriggerInstance::items))
                .apply(instance, TriggerInstance::new));
    }
}
