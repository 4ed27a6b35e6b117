/*
 * Particle options for Core Flux particles, holding one speed float next to the particle type.
 * Both codecs carry only the speed and rebuild the record with the type given to the factory
 * method, so both sides must pass the same type.
 */
package prisaro.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Core Flux particle options carrying a speed value.
 */
public record CoreFluxOptions(ParticleType<CoreFluxOptions> type, float speed) implements ParticleOptions {
    @Override
    public ParticleType<CoreFluxOptions> getType() {
        return type;
    }

    /**
     * Reads and writes a map with the single field speed, such as {speed: 0.5}.
     */
    public static MapCodec<CoreFluxOptions> codec(ParticleType<CoreFluxOptions> type) {
        return Codec.FLOAT.fieldOf("speed")
                .xmap(speed -> new CoreFluxOptions(type, speed), CoreFluxOptions::speed);
    }

    public static StreamCodec<RegistryFriendlyByteBuf, CoreFluxOptions> streamCodec(ParticleType<CoreFluxOptions> type) {
        // On the network the options are just the speed, written as one float.
        return ByteBufCodecs.FLOAT.<RegistryFriendlyByteBuf>cast()
                .map(speed -> new CoreFluxOptions(type, speed), CoreFluxOptions::speed);
    }
}
