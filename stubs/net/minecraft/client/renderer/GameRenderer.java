// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer (client rendering; draws nothing), written from the mod's callers.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.Lighting;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** Keeps the lighting and the picture-in-picture renderers; what the pictures submit is kept for the frame and not drawn. */
public class GameRenderer {
    private final Lighting lighting = new Lighting();
    private final Map<Class<?>, PictureInPictureRenderer<?>> pictureRenderers = new HashMap<>();
    private final SubmitNodeStorage pictureSubmissions = new SubmitNodeStorage();

    public Lighting lighting() {
        return lighting;
    }

    /** Makes one renderer per state class from the registered factories, as the client's start does. */
    public void createPictureInPictureRenderers(
            Map<Class<? extends PictureInPictureRenderState>, Supplier<? extends PictureInPictureRenderer<?>>> factories) {
        pictureRenderers.clear();
        factories.forEach((stateClass, factory) -> pictureRenderers.put(stateClass, factory.get()));
    }

    /** The pictures of a GUI frame, each through the renderer made for its state class (those without one are skipped). */
    public void renderPictures(List<PictureInPictureRenderState> pictures) {
        pictureSubmissions.clear();
        for (PictureInPictureRenderState state : pictures) {
            PictureInPictureRenderer<?> renderer = pictureRenderers.get(state.getClass());
            if (renderer != null) renderer.prepare(state, pictureSubmissions);
        }
    }

    /** What the picture renderers submitted in the last frame (kept, not drawn). */
    public SubmitNodeStorage pictureSubmissions() {
        return pictureSubmissions;
    }
}
