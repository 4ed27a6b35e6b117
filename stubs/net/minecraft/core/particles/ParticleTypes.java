// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (host API), written from the mod's callers.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** The vanilla particle types the mod names, registered in BuiltInRegistries.PARTICLE_TYPE. */
public final class ParticleTypes {
    public static final SimpleParticleType BUBBLE = register("bubble", false);
    public static final SimpleParticleType BUBBLE_POP = register("bubble_pop", false);
    /**
     * Registered with overrideLimiter false, where Minecraft passes true; the flag is ignored in
     * this stub anyway.
     */
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", false);
    public static final SimpleParticleType RAIN = register("rain", false);
    public static final SimpleParticleType SPLASH = register("splash", false);
    public static final SimpleParticleType UNDERWATER = register("underwater", false);
    public static final SimpleParticleType PALE_OAK_LEAVES = register("pale_oak_leaves", false);
    public static final ParticleType<ItemParticleOption> ITEM = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "item",
            new ParticleType<ItemParticleOption>(false) {
                @Override
                public MapCodec<ItemParticleOption> codec() {
                    return ItemParticleOption.codec(this);
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, ItemParticleOption> streamCodec() {
                    return ItemParticleOption.streamCodec(this);
                }
            });

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(overrideLimiter));
    }
}
