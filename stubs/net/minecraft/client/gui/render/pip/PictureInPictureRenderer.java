// Stand-in for Minecraft's net.minecraft.client.gui.render.pip.PictureInPictureRenderer (client rendering; draws into the frame's collector), written from the mod's callers.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** Draws the pictures of one state class that the GUI frame collected. */
public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    public abstract Class<T> getRenderStateClass();

    /** Draws one of this renderer's states into the collector from a fresh pose, as the GUI renderer does each frame. */
    public void prepare(PictureInPictureRenderState state, SubmitNodeCollector collector) {
        renderToTexture(getRenderStateClass().cast(state), new PoseStack(), collector);
    }

    protected abstract void renderToTexture(T state, PoseStack pose, SubmitNodeCollector collector);

    protected float getTranslateY(int height, int guiScale) {
        return height / 2.0F;
    }

    protected abstract String getTextureLabel();
}
