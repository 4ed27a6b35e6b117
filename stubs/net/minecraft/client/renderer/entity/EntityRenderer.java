// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer (client rendering; never invoked), written from the mod's callers.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }
}
