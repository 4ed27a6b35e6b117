// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType (host API), written from the mod's callers.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A registered kind of particle with the codecs of its options. */
public abstract class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: shown even when the client limits particles (particles draw nothing here). */
    protected ParticleType(boolean overrideLimiter) {
    }

    public abstract MapCodec<T> codec();

    public abstract StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();
}
