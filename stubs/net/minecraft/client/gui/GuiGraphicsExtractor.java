// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor (client GUI drawing; draws nothing), written from the mod's callers.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Collects one frame of GUI drawing. Drawing calls do nothing here; the 2D pose stack and the
 * scissor stack are kept, since callers read them back, and so are the pictures submitted, which
 * their renderers draw after the frame.
 */
public class GuiGraphicsExtractor {
    public final List<PictureInPictureRenderState> pictures = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<ScreenRectangle> scissors = new ArrayDeque<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void nextStratum() {
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
    }

    public void fill(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int argb) {
    }

    public void outline(int x, int y, int width, int height, int argb) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        ScreenRectangle area = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
        ScreenRectangle outer = scissors.peek();
        if (outer != null) {
            int left = Math.max(outer.left(), x0), top = Math.max(outer.top(), y0);
            int right = Math.min(outer.left() + outer.width(), x1), bottom = Math.min(outer.top() + outer.height(), y1);
            area = new ScreenRectangle(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
        }
        scissors.push(area);
    }

    public void disableScissor() {
        scissors.pop();
    }

    public @Nullable ScreenRectangle peekScissorStack() {
        return scissors.peek();
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int argb) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight, int argb) {
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int argb) {
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int argb) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight, int u, int v,
            int x, int y, int width, int height, int argb) {
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void fakeItem(ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y, @Nullable String count) {
    }

    /**
     * The game keeps the tooltip set here and draws it over the rest of the frame; this stub and
     * the one below drop it, so no tooltip is recorded.
     */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
    }

    public void submitPictureInPictureRenderState(PictureInPictureRenderState state) {
        pictures.add(state);
    }
}
