// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState (client rendering), written from the mod's callers.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;

/** What an item looks like for one frame; nothing is resolved, so it draws nothing. */
public class ItemStackRenderState {
    public boolean usesBlockLight() {
        return false;
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
    }
}
