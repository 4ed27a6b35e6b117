// Stand-in for Minecraft's fluid-state model lookup (client models), written from the mod's callers.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FluidState;

/** No fluid models are baked: every fluid state looks like untinted water. */
public class FluidStateModelSet {
    private final FluidModel water;

    public FluidStateModelSet(TextureAtlas blocks) {
        this.water = new FluidModel(
                new Material.Baked(blocks.getSprite(Identifier.withDefaultNamespace("block/water_still")), false),
                new Material.Baked(blocks.getSprite(Identifier.withDefaultNamespace("block/water_flow")), false),
                null, null);
    }

    public FluidModel get(FluidState state) {
        return water;
    }
}
