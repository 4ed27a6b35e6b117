// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (host API), written from the mod's callers.
package net.minecraft.core.particles;

/** One particle's type and parameters. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
