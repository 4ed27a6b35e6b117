// Stand-in for Minecraft's net.minecraft.core.particles.ItemParticleOption (host API), written from the mod's callers.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStackTemplate;

/** Item-crumb particles showing one item. */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStackTemplate item;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStackTemplate item) {
        this.type = type;
        this.item = item;
    }

    public static MapCodec<ItemParticleOption> codec(ParticleType<ItemParticleOption> type) {
        return ItemStackTemplate.CODEC.xmap(item -> new ItemParticleOption(type, item), ItemParticleOption::getItem).fieldOf("item");
    }

    public static StreamCodec<? super RegistryFriendlyByteBuf, ItemParticleOption> streamCodec(ParticleType<ItemParticleOption> type) {
        return ItemStackTemplate.STREAM_CODEC.map(item -> new ItemParticleOption(type, item), ItemParticleOption::getItem);
    }

    @Override
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }

    public ItemStackTemplate getItem() {
        return item;
    }
}
