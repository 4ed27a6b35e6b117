// Stand-in for Minecraft's net.minecraft.util.ParticleUtils (host API), written from the mod's callers.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

/** Particle placement helpers. */
public final class ParticleUtils {
    private ParticleUtils() {
    }

    /** One particle at a random spot just under the block (as leaves drip). */
    public static void spawnParticleBelow(Level level, BlockPos pos, RandomSource random, ParticleOptions particle) {
        double x = pos.getX() + random.nextDouble();
        double y = pos.getY() - 0.05;
        double z = pos.getZ() + random.nextDouble();
        level.addParticle(particle, x, y, z, 0.0, 0.0, 0.0);
    }
}
