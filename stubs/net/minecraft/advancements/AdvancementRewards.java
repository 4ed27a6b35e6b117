// Stand-in for Minecraft's net.minecraft.advancements.AdvancementRewards (host API), written from the mod's callers.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** What completing an advancement gives: experience and the loot of the named tables. */
public record AdvancementRewards(int experience, List<Holder<LootTable>> loot) {
    public static final AdvancementRewards EMPTY = new AdvancementRewards(0, List.of());
    public static final Codec<AdvancementRewards> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("experience", 0).forGetter(AdvancementRewards::experience),
            ResourceKey.codec(Registries.LOOT_TABLE).<Holder<LootTable>>xmap(LootTableHolder::new,
                    holder -> holder.unwrapKey().orElseThrow()).listOf().optionalFieldOf("loot", List.of())
                    .forGetter(AdvancementRewards::loot))
            .apply(i, AdvancementRewards::new));

    /**
     * Gives the experience and the items the loot tables roll (a reward table names no block or tool: it is rolled as
     * for air, with no tool); what does not fit in the inventory is dropped.
     */
    public void grant(ServerPlayer player) {
        player.giveExperiencePoints(experience);
        for (Holder<LootTable> table : loot) {
            for (ItemStack stack : table.value().getRandomItems(player.level().getRandom(), Blocks.AIR.defaultBlockState(), null,
                    ItemStack.EMPTY)) {
                if (!player.getInventory().add(stack)) player.drop(stack, false);
            }
        }
    }

    /** A loot table named by key, looked up in the running server's reloadable registries. */
    private record LootTableHolder(ResourceKey<LootTable> key) implements Holder<LootTable> {
        @Override
        public LootTable value() {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            return server == null ? LootTable.EMPTY : server.reloadableRegistries().getLootTable(key);
        }

        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public boolean is(ResourceKey<LootTable> other) {
            return key.equals(other);
        }

        @Override
        public boolean is(TagKey<LootTable> tag) {
            return false;
        }

        @Override
        public Stream<TagKey<LootTable>> tags() {
            return Stream.empty();
        }

        @Override
        public Optional<ResourceKey<LootTable>> unwrapKey() {
            return Optional.of(key);
        }
    }
}
