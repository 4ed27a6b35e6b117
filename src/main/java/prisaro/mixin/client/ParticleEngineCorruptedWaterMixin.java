/*
 * At the head of createParticle, bubble, bubble-pop, splash and rain requests at a position in
 * corrupted water are made again with the mod's particle type, and that particle becomes the
 * result instead of the vanilla one. At the return, a quad particle made for underwater specks in
 * corrupted water is recoloured. Both hooks use the same fluid lookup on the client level.
 */
package prisaro.mixin.client;

import prisaro.registry.DfmFluids;
import prisaro.registry.DfmParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives corrupted water its own particles. Bubbles, bubble pops, splashes and rain
 * created in corrupted water are replaced with the mod's particle types, and underwater
 * specks there are recoloured.
 */
@Mixin(ParticleEngine.class)
public abstract class ParticleEngineCorruptedWaterMixin {
    @Shadow
    protected ClientLevel level;

    @Inject(method = "createParticle", at = @At("HEAD"), cancellable = true)
    private void prisaro$corruptedWaterParticle(ParticleOptions options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed, CallbackInfoReturnable<Particle> cir) {
        // A null replacement means the options are not one of the swapped types, so the vanilla
        // call goes ahead.
        SimpleParticleType replacement = null;
        boolean surface = false;
        if (options == ParticleTypes.BUBBLE) {
            replacement = DfmParticles.CORRUPTED_BUBBLE.get();
        } else if (options == ParticleTypes.BUBBLE_POP) {
            replacement = DfmParticles.CORRUPTED_BUBBLE_POP.get();
        } else if (options == ParticleTypes.SPLASH || options == ParticleTypes.RAIN) {
            replacement = DfmParticles.CORRUPTED_SPLASH.get();
            // Splash and rain appear at the water surface, where the particle's own cell may be
            // air, so the cell below is checked as well.
            surface = true;
        }
        if (replacement != null && prisaro$inCorruptedWater(x, y, z, surface)) {
            // The replacement types match none of the checks above, so this nested call goes
            // through without being swapped again.
            cir.setReturnValue(((ParticleEngine) (Object) this).createParticle(replacement, x, y, z, xSpeed, ySpeed, zSpeed));
        }
    }

    @Inject(method = "createParticle", at = @At("RETURN"))
    private void prisaro$tintUnderwaterSpecks(ParticleOptions options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed, CallbackInfoReturnable<Particle> cir) {
        // The returned particle may be null or of another class; the instanceof test skips both.
        if (cir.getReturnValue() instanceof SingleQuadParticle particle
                && (options == ParticleTypes.UNDERWATER
                        && prisaro$inCorruptedWater(x, y, z, false))) {
            particle.setColor(0.55F, 0.30F, 0.75F);
        }
    }

    private boolean prisaro$inCorruptedWater(double x, double y, double z, boolean surface) {
        // Without a client level no fluid can be read, so nothing counts as corrupted.
        if (level == null) {
            return false;
        }
        BlockPos pos = BlockPos.containing(x, y, z);
        // Example: a splash at y 64.2 above a corrupted water block at y 63 lands in cell 64,
        // which is not corrupted, but the cell below it is, so the result is true.
        return prisaro$corrupted(pos) || (surface && prisaro$corrupted(pos.below()));
    }

    private boolean prisaro$corrupted(BlockPos pos) {
        return level.getFluidState(pos).getFluidType() == DfmFluids.CORRUPTED_WATER_TYPE.get();
    }
}
