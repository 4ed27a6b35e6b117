// Stand-in for Minecraft's net.minecraft.client.renderer.block.FluidModel (client models), written from the mod's callers.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.sprite.Material;
import net.neoforged.neoforge.client.fluid.FluidTintSource;
import org.jspecify.annotations.Nullable;

/** How a fluid looks: still and flowing sprites, an optional overlay and an optional tint. */
public record FluidModel(Material.Baked stillMaterial, Material.Baked flowingMaterial,
        Material.@Nullable Baked overlayMaterial, @Nullable FluidTintSource fluidTintSource) {

    public record Unbaked(Material stillMaterial, Material flowingMaterial, @Nullable Material overlayMaterial,
            @Nullable FluidTintSource fluidTintSource) {
    }
}
