// Stand-in for Minecraft's net.minecraft.client.particle.BubbleParticle (client particles; makes none), written from the mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import org.jspecify.annotations.Nullable;

/**
 * Its provider ignores the sprites and returns null, unlike Minecraft's, which makes a bubble
 * particle.
 */
public final class BubbleParticle {
    private BubbleParticle() {
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        public Provider(SpriteSet sprites) {
        }

        @Override
        public @Nullable Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y,
                double z, double xSpeed, double ySpeed, double zSpeed, RandomSource random) {
            return null;
        }
    }
}
