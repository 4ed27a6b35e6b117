// Stand-in for Minecraft's net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState (client rendering), written from the mod's callers.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import org.jspecify.annotations.Nullable;

/** A 3D picture drawn into a GUI rectangle. */
public interface PictureInPictureRenderState {
    /** The picture's rectangle, cut to the scissor area; null when nothing of it is visible. */
    static @Nullable ScreenRectangle getBounds(int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissorArea) {
        int left = x0, top = y0, right = x1, bottom = y1;
        if (scissorArea != null) {
            left = Math.max(left, scissorArea.left());
            top = Math.max(top, scissorArea.top());
            right = Math.min(right, scissorArea.left() + scissorArea.width());
            bottom = Math.min(bottom, scissorArea.top() + scissorArea.height());
        }
        return right > left && bottom > top ? new ScreenRectangle(left, top, right - left, bottom - top) : null;
    }
}
