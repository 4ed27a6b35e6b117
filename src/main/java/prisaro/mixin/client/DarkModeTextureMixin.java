/*
 * Hooks two static checks in another mod's ScreenPaths class at their start so that any texture or
 * sprite in the "prisaro" namespace is reported as not belonging to a screen. @Pseudo and require
 * = 0 let the game load normally when that class or either method is absent.
 */
package prisaro.mixin.client;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps dark mode from darkening the mod's own screen textures. */
@Pseudo
@Mixin(targets = "my.celium.org.darkmode.client.ScreenPaths", remap = false)
public abstract class DarkModeTextureMixin {

    @Inject(method = "isScreenTexture", at = @At("HEAD"), cancellable = true, require = 0)
    private static void prisaro$keepTexture(String ns, String path, boolean modScreens, List<String> skipped, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value cancels the original check with false; any other namespace falls
        // through to the target's own logic unchanged.
        if ("prisaro".equals(ns)) cir.setReturnValue(false);
    }

    @Inject(method = "isScreenSprite", at = @At("HEAD"), cancellable = true, require = 0)
    private static void prisaro$keepSprite(String ns, String path, boolean modScreens, boolean hud, List<String> skipped, CallbackInfoReturnable<Boolean> cir) {
        if ("prisaro".equals(ns)) cir.setReturnValue(false);
    }
}
