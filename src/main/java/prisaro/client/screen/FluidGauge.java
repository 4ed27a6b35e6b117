package prisaro.client.screen;

import prisaro.PrisaRo;
import prisaro.client.render.FluidSprites;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Util;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Graphic for the fluid tanks: an empty drawing (frame and glass) and a marking overlay; between the two,
 * the liquid — the still sprite of the fluid, tiled from the bottom up to the fill level, inside the frame.
 * Over the liquid, an animated shimmer (sheet of 42 frames, one every 100 ms), clipped to the filled area.
 */
public final class FluidGauge {
    public static final int WIDTH = 30; // viewport width
    public static final int HEIGHT = 64;
    public static final int NARROW_WIDTH = 18; // viewport of the narrow variant
    static final int FRAME = 3; // frame on every side of the viewport
    private static final int INTERIOR_HEIGHT = HEIGHT - FRAME * 2; // vertical room for the liquid
    private static final float FLUID_OPACITY = 0.8f; // the liquid stays slightly translucent
    private static final Identifier EMPTY = PrisaRo.id("textures/gui/fluid/fluid_empty.png");
    private static final Identifier MARKS = PrisaRo.id("textures/gui/fluid/fluid_marks.png");
    private static final Identifier SHIMMER = PrisaRo.id("textures/gui/fluid/fluid_shimmer_sheet.png");
    private static final int FRAMES = 42; // animation frames of the shimmer sheet
    private static final long FRAME_MS = 100; // one frame every 2 ticks

    private FluidGauge() {
    }

    public static void draw(GuiGraphicsExtractor g, int x, int y, FluidStack stack, double capacity) {
        draw(g, x, y, stack, capacity, WIDTH);
    }

    /** The narrow variant: same three layers at width {@link #NARROW_WIDTH}. */
    public static void drawNarrow(GuiGraphicsExtractor g, int x, int y, FluidStack stack, double capacity) {
        draw(g, x, y, stack, capacity, NARROW_WIDTH);
    }

    private static void draw(GuiGraphicsExtractor g, int x, int y, FluidStack stack, double capacity, int width) {
        // Order matters: the empty frame goes first, then liquid and shimmer, then marks on top.
        GuiTheme.chrome(() -> texture(g, EMPTY, x, y, width, 0, width, 0, HEIGHT, HEIGHT));
        int bottom = HEIGHT - FRAME;
        // Liquid top in viewport rows. 1000 of 4000 fills 14 of 58 rows, so top = 61 - 14 = 47. An
        // empty tank gives top == bottom and skips liquid and shimmer.
        int top = bottom - filled(stack, capacity);
        if (top < bottom) {
            liquid(g, x, y, top, stack, width);
            // The shimmer over the liquid, clipped to the filled area.
            int frameV = (int) ((Util.getMillis() / FRAME_MS) % FRAMES) * HEIGHT;
            int shimmerU = FRAME + (WIDTH - width) / 2; // centred in the sheet when narrowed
            // Offsetting v by top samples the same frame rows the liquid covers, so the shimmer
            // does not shift with the level. The sheet is 30 wide with 42 frames of 64; at 100 ms
            // each, the loop takes 4.2 s. Narrow width 18 starts at u 3 + 6 = 9.
            g.blit(RenderPipelines.GUI_TEXTURED, SHIMMER, x + FRAME, y + top, shimmerU, frameV + top, width - FRAME * 2, bottom - top, WIDTH, HEIGHT * FRAMES);
        }
        GuiTheme.chrome(() -> texture(g, MARKS, x, y, width, 0, width, 0, HEIGHT, HEIGHT));
    }

    /** Draws the texture at a given width: the left part as is, the right edge taken from the texture's right edge, so the frame keeps its pixels. */
    private static void texture(GuiGraphicsExtractor g, Identifier texture, int x, int y, int width, int from, int to, int v, int height, int textureHeight) {
        // For width 18 the split is 12. Columns 0-11 come from u 0-11, and columns 12-17 from u
        // 24-29, the texture's right frame. At width 30 this is one plain copy.
        int split = width - FRAME * 2; // start of the right edge
        int leftEnd = Math.min(to, split);
        if (leftEnd > from)
            g.blit(RenderPipelines.GUI_TEXTURED, texture, x + from, y, from, v, leftEnd - from, height, WIDTH, textureHeight);
        int rightStart = Math.max(from, split);
        if (to > rightStart)
            g.blit(RenderPipelines.GUI_TEXTURED, texture, x + rightStart, y, rightStart + WIDTH - width, v, to - rightStart, height, WIDTH, textureHeight);
    }

    /**
     * Rows of liquid, from 0 to 58. Overfull stacks clamp to 58, and 1 in 4000 still shows 1.
     */
    private static int filled(FluidStack stack, double capacity) {
        if (stack.isEmpty() || capacity <= 0) return 0;
        // Truncated, with a minimum of one pixel: a small quantity never looks like an empty tank.
        return (int) Math.max(1, Math.min(INTERIOR_HEIGHT, (double) INTERIOR_HEIGHT * stack.getAmount() / capacity));
    }

    private static void liquid(GuiGraphicsExtractor g, int x, int y, int top, FluidStack stack, int width) {
        TextureAtlasSprite sprite = FluidSprites.still(stack.getFluid());
        int tint = FluidSprites.tint(stack);
        // Scales the tint's alpha by 0.8, so an opaque tint ends at 204.
        int color = ARGB.color(Math.round(ARGB.alpha(tint) * FLUID_OPACITY), tint);
        int spriteWidth = sprite.contents().width();
        int spriteHeight = sprite.contents().height();
        // Real dimensions of the atlas and of the region (in blit coordinates): to sample the sprite as a tile (seamless blit).
        int atlasWidth = Math.round(spriteWidth / (sprite.getU1() - sprite.getU0()));
        int atlasHeight = Math.round(spriteHeight / (sprite.getV1() - sprite.getV0()));
        float spriteU = sprite.getU0() * atlasWidth;
        float spriteV = sprite.getV0() * atlasHeight;
        int bottom = y + HEIGHT - FRAME;
        // Tiles start at the interior top in 16 px steps, so the pattern stays put while the level
        // moves. Rows wholly above the level are skipped, and the cut row samples from its offset
        // into the sprite.
        for (int tileY = y + FRAME; tileY < bottom; tileY += 16) {
            int drawY = Math.max(tileY, y + top);
            int drawHeight = Math.min(tileY + 16, bottom) - drawY;
            if (drawHeight <= 0) continue;
            for (int tileX = x + FRAME; tileX < x + width - FRAME; tileX += 16) {
                int drawWidth = Math.min(16, x + width - FRAME - tileX);
                // Sprite texels are scaled into each 16 px tile, so a 32 px sprite is shown whole
                // at half size.
                g.blit(RenderPipelines.GUI_TEXTURED, sprite.atlasLocation(), tileX, drawY,
                        spriteU, spriteV + (drawY - tileY) * spriteHeight / 16f,
                        drawWidth, drawHeight, drawWidth * spriteWidth / 16, drawHeight * spriteHeight / 16,
                        atlasWidth, atlasHeight, color);
            }
        }
    }
}
