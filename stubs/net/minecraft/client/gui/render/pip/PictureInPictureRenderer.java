// Stand-in for Minecraft's net.minecraft.client.gui.render.pip.PictureInPictureRenderer (client rendering; never invoked), written from the mod's callers.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    public abstract Class<T> getRenderStateClass();

    protected abstract void renderToTexture(T state, PoseStack pose, SubmitNodeCollector collector);

    protected float getTranslateY(int height, int guiScale) {
        return height / 2.0F;
    }

    protected abstract String getTextureLabel();
}
