/*
 * Wraps Screen's full render-state extraction, covering the screen, tooltip and subtitles, so
 * ScreenPaletteGuard.draw receives the screen plus a callback that runs the original extraction
 * with the same arguments.
 */
package prisaro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import prisaro.client.screen.ScreenPaletteGuard;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Screen.class)
public abstract class ScreenPaletteMixin {

    @WrapMethod(method = "extractRenderStateWithTooltipAndSubtitles")
    private void prisaro$preservePalette(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, Operation<Void> original) {
        // The cast through Object is required because the mixin class is not a Screen subtype at
        // compile time, though at runtime this is the screen.
        ScreenPaletteGuard.draw((Screen) (Object) this, () -> original.call(g, mouseX, mouseY, partialTick));
    }
}
