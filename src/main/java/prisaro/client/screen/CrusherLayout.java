/*
 * Draws the crusher mechanism strip, the mill and two progress bars at fixed offsets from a
 * caller-given origin, so that every screen using it places them the same way. The mechanism and
 * mill draws are wrapped in GuiTheme.chrome, but the bars are not. The mill animation and the
 * preview progress are computed from the clock on each call, so nothing is kept between calls.
 */
package prisaro.client.screen;

import prisaro.PrisaRo;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/** Shared drawing of the crusher mechanism. */
public final class CrusherLayout {
    private static final Identifier MECHANISM =
            PrisaRo.id("textures/gui/crusher/mechanism.png");
    private static final Identifier MILL =
            PrisaRo.id("textures/gui/crusher/mill.png");
    private static final Identifier MILL_SHEET =
            PrisaRo.id("textures/gui/crusher/mill_sheet.png");
    private static final Identifier PROGRESS_LEFT =
            PrisaRo.id("textures/gui/crusher/progress_left.png");
    private static final Identifier PROGRESS_RIGHT =
            PrisaRo.id("textures/gui/crusher/progress_right.png");

    /** Mechanism texture size. */
    public static final int WIDTH = 109;
    public static final int HEIGHT = 36;
    public static final int PIPE_END = 91;

    public static final int INPUT_X = 0;
    public static final int INPUT_Y = 8;
    public static final int OUTPUT_X = 91;
    public static final int OUTPUT_Y = 8;
    public static final int MILL_X = 31;
    public static final int MILL_Y = 0;
    /** Progress bars on either side of the 42px mill. */
    public static final int LEFT_BAR_X = 28;
    public static final int RIGHT_BAR_X = 74;
    public static final int BAR_Y = 1;
    public static final int BAR_HEIGHT = 34;
    /** Recipe area over the mill. */
    public static final int CHAMBER_X = 27;
    public static final int CHAMBER_WIDTH = 50;

    private static final int MILL_W = 42;
    private static final int MILL_H = 36;
    private static final int MILL_FRAMES = 17;
    private static final long MILL_FRAME_MS = 100L;

    private CrusherLayout() {}

    public static void drawMechanism(GuiGraphicsExtractor g, int x, int y, int width) {
        // Sampling starts at u=0 at the texture's own size, so a width under 109 crops the strip
        // from the right rather than squeezing it.
        GuiTheme.chrome(() ->
                g.blit(RenderPipelines.GUI_TEXTURED, MECHANISM, x, y, 0f, 0f, width, HEIGHT, WIDTH, HEIGHT));
    }

    public static void drawMill(GuiGraphicsExtractor g, int x, int y, boolean turning) {
        // At 100 ms per frame, the 17 frames repeat every 1.7 s; for example, 1,234 ms gives 12 %
        // 17 = frame 12.
        int frame = (int) ((Util.getMillis() / MILL_FRAME_MS) % MILL_FRAMES);
        GuiTheme.chrome(() -> {
            if (turning) {
                // The frames are stacked down a 612px-tall sheet, so frame 12 starts at v = 12 ×
                // 36 = 432.
                g.blit(RenderPipelines.GUI_TEXTURED, MILL_SHEET, x + MILL_X, y + MILL_Y, 0f, frame * MILL_H,
                        MILL_W, MILL_H, MILL_W, MILL_H * MILL_FRAMES);
            } else {
                g.blit(RenderPipelines.GUI_TEXTURED, MILL, x + MILL_X, y + MILL_Y, 0f, 0f, MILL_W, MILL_H,
                        MILL_W, MILL_H);
            }
        });
    }

    /** Left bar fills bottom-up, right bar top-down, with {@code progress} (0..1). */
    public static void drawProgress(GuiGraphicsExtractor g, int x, int y, double progress) {
        // For example, 0.5 gives floor(34 × 0.5) = 17 px; any progress below 1/34 gives 0 and
        // draws nothing.
        int height = (int) Math.floor(BAR_HEIGHT * Mth.clamp(progress, 0d, 1d));
        if (height <= 0) {
            return;
        }
        // The bar is anchored at the bottom and samples the same lower rows of its texture, so the
        // fill grows upward.
        g.blit(RenderPipelines.GUI_TEXTURED, PROGRESS_LEFT,
                x + LEFT_BAR_X, y + BAR_Y + BAR_HEIGHT - height, 0f, BAR_HEIGHT - height, 2, height, 2, BAR_HEIGHT);
        g.blit(RenderPipelines.GUI_TEXTURED, PROGRESS_RIGHT,
                x + RIGHT_BAR_X, y + BAR_Y, 0f, 0f, 2, height, 2, BAR_HEIGHT);
    }

    /** Turning mill with progress looping every {@code cycleMs}. */
    public static void drawPreview(GuiGraphicsExtractor g, int x, int y, long cycleMs) {
        drawMill(g, x, y, true);
        // A cycleMs of 0 makes the modulo throw. With cycleMs 2000 at 5,500 ms, progress is
        // 1500/2000 = 0.75, which gives 25 px.
        drawProgress(g, x, y, (Util.getMillis() % cycleMs) / (double) cycleMs);
    }
}
