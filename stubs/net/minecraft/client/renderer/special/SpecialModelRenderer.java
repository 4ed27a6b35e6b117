// Stand-in for Minecraft's net.minecraft.client.renderer.special.SpecialModelRenderer (client item rendering), written from the mod's callers.
package net.minecraft.client.renderer.special;

import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** Draws an item model in code, from an argument taken from the stack. */
public interface SpecialModelRenderer<T> {
    @Nullable T extractArgument(ItemStack stack);

    void submit(@Nullable T argument, PoseStack pose, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
            boolean hasFoil, int outlineColor);

    void getExtents(Consumer<Vector3fc> output);

    /** The item-model form, decoded by its {@link #type()} codec. */
    interface Unbaked<T> {
        @Nullable SpecialModelRenderer<T> bake(BakingContext context);

        MapCodec<? extends Unbaked<T>> type();

        interface BakingContext {
        }
    }
}
