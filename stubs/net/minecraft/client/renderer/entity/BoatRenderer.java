// Stand-in for Minecraft's net.minecraft.client.renderer.entity.BoatRenderer (client rendering; never invoked), written from the mod's callers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.world.entity.Entity;

public class BoatRenderer extends EntityRenderer<Entity> {
    public BoatRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer) {
        super(context);
    }
}
