/*
 * Forces the sunburn check to return false, skipping the vanilla check entirely, for a mob that is
 * on the ground and whose supporting block carries the corrupted-terrain tag; any other mob gets
 * the normal check.
 */
package prisaro.mixin;

import prisaro.registry.DfmTags;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mobs standing on corrupted terrain don't burn in sunlight.
 */
@Mixin(Mob.class)
public abstract class MobSunlightMixin {
    @Inject(method = "isSunBurnTick", at = @At("HEAD"), cancellable = true)
    private void prisaro$corruptedTerrainShade(CallbackInfoReturnable<Boolean> cir) {
        // The mixin class is not a Mob at compile time, so it is cast through Object to reach the
        // target instance.
        Mob self = (Mob) (Object) this;
        // The block under the mob's feet is only read when it is on the ground.
        if (self.onGround() && self.level().getBlockState(self.getOnPos()).is(DfmTags.Blocks.CORRUPTED_TERRAIN)) {
            cir.setReturnValue(false);
        }
    }
}
