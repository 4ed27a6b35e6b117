/*
 * Registers the mod's particle types in a deferred particle-type register under the "prisaro"
 * namespace: four plain types that carry no parameters and two flux types whose instances carry
 * CoreFluxOptions. Plain types go through register and flux types through registerFlux, which
 * builds an anonymous ParticleType whose codecs come from CoreFluxOptions. The holders stay
 * unbound until the register's suppliers run during registration.
 */
package prisaro.registry;

import com.mojang.serialization.MapCodec;

import prisaro.content.CoreFluxOptions;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registro de particulas do mod. */
public final class DfmParticles {

    /**
     * The holder fields below all call into this register while static initializers run in textual
     * order, so it must stay declared above them or it would still be null when they call it.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "prisaro");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CORRUPTED_BUBBLE = register("corrupted_bubble");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CORRUPTED_BUBBLE_POP = register("corrupted_bubble_pop");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CORRUPTED_SPLASH = register("corrupted_splash");
    /** Falling leaf of the corrupted leaves. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CORRUPTED_LEAVES = register("corrupted_leaves");
    /** Particulas de fluxo dos cores, parametrizadas por CoreFluxOptions. */
    public static final DeferredHolder<ParticleType<?>, ParticleType<CoreFluxOptions>> CORE_FLUX_BASIC = registerFlux("core_flux_basic");
    public static final DeferredHolder<ParticleType<?>, ParticleType<CoreFluxOptions>> CORE_FLUX_STABILIZED =
            registerFlux("core_flux_stabilized");

    private static DeferredHolder<ParticleType<?>, SimpleParticleType> register(String path) {
        // The false argument keeps the client's particle limiter in force for these types.
        return PARTICLES.register(path, () -> new SimpleParticleType(false));
    }

    private static DeferredHolder<ParticleType<?>, ParticleType<CoreFluxOptions>> registerFlux(String path) {
        // ParticleType leaves codec and streamCodec abstract, so each flux type is an anonymous
        // subclass; passing this gives core_flux_basic and core_flux_stabilized codecs built for
        // their own type rather than a shared one.
        return PARTICLES.register(path, () -> new ParticleType<CoreFluxOptions>(false) {
            @Override public MapCodec<CoreFluxOptions> codec() { return CoreFluxOptions.codec(this); }
            // The MapCodec serves text and data parsing of the options, while this StreamCodec
            // encodes them when particles are sent over the network.
            @Override public StreamCodec<? super RegistryFriendlyByteBuf, CoreFluxOptions> streamCodec() {
                return CoreFluxOptions.streamCodec(this);
            }
        });
    }

    private DfmParticles() {}
}
