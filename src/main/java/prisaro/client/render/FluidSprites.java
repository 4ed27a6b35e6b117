/*
 * Looks up a fluid's client model from the model manager using the fluid's default state, then
 * exposes its still sprite and its tint colour.
 */
package prisaro.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class FluidSprites {

    private FluidSprites() {
    }

    private static FluidModel model(Fluid fluid) {
        return Minecraft.getInstance().getModelManager().getFluidStateModelSet().get(fluid.defaultFluidState());
    }

    public static TextureAtlasSprite still(Fluid fluid) {
        return model(fluid).stillMaterial().sprite();
    }

    /** Tint from the fluid model's tint source for the stack, or white without one. */
    public static int tint(FluidStack stack) {
        FluidModel model = model(stack.getFluid());
        // The tint source receives the whole stack, so its colour may depend on the stack's
        // contents.
        return model.fluidTintSource() != null ? model.fluidTintSource().colorAsStack(stack) : 0xFFFFFFFF;
    }

    public static int tint(Fluid fluid) {
        // Wraps the fluid in a stack of 1000 and defers to the stack overload.
        return tint(new FluidStack(fluid, 1000));
    }
}
