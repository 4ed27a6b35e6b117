// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine (client particles; makes none), written from the mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import org.jspecify.annotations.Nullable;

public class ParticleEngine {
    protected @Nullable ClientLevel level;

    /** Particles are not simulated here, so none is made. */
    public @Nullable Particle createParticle(ParticleOptions options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        return null;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
