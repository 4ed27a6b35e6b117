/*
 * A Jade tooltip row that draws either a tiled, animated energy bar or a fluid tank bar, with a
 * label on top. The two factories choose the mode: energy passes a null fluid, while fluid passes
 * a null sheet and tint -1. The constructor sizes the row from the label's width, and layout can
 * only widen it. extractRenderState draws the bar, then the text. Both animations read the wall
 * clock on every frame and keep no state between frames.
 */
package prisaro.compat.jade;

import prisaro.PrisaRo;
import prisaro.client.render.FluidSprites;
import prisaro.client.screen.IconColor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.level.material.Fluid;

import snownee.jade.api.ui.ResizeableElement;

/**
 * A bottom-bar row drawn inside a machine's Jade box: an animated energy bar with compact
 * {@code FE} numbers, or a fluid bar drawn from the fluid's own sprite.
 */
final class MachineBarElement extends ResizeableElement {
    /** Frame sprite of the energy bar. */
    private static final Identifier ENERGY_FRAME = PrisaRo.id("textures/gui/energy/energy_empty.png");
    private static final int ENERGY_FRAME_LENGTH = 72;
    private static final int ENERGY_BORDER = 3;
    /**
     * The frame has a 3-pixel cap at each end, so the animated fill strip between the caps is 72 -
     * 6 = 66 pixels long.
     */
    private static final int ENERGY_FILL_LENGTH = ENERGY_FRAME_LENGTH - 6;
    private static final int ENERGY_FILL_THICKNESS = 8;
    /**
     * At 42 frames of 100 ms each, the energy animation loops every 4.2 seconds.
     */
    private static final int ENERGY_FRAMES = 42;
    private static final long ENERGY_FRAME_MS = 100;

    private static final int THICKNESS = 14;
    private static final int MIN_LENGTH = 100;
    private static final int MAX_LENGTH = 140;
    private static final int TEXT_PADDING = 4;

    private static final int FLUID_BORDER = 0xFF6E6E6E;
    private static final int FLUID_BACKGROUND = 0xFF1E1E1E;
    private static final int TEXT = 0xFFFFFFFF;

    private final double fraction;
    private final Component text;
    /** {@code null} = energy bar; otherwise a fluid bar of this fluid. */
    private final Fluid fluid;
    private final Identifier energySheet;
    private final int energyTint;

    private MachineBarElement(double fraction, Component text, Fluid fluid, Identifier energySheet, int energyTint) {
        // Clamping keeps the fill within the bar, so energy above capacity still draws a full bar
        // rather than overrunning it.
        this.fraction = Mth.clamp(fraction, 0.0, 1.0);
        this.text = text;
        this.fluid = fluid;
        this.energySheet = energySheet;
        this.energyTint = energyTint;
        // The width is the label width plus 4 pixels each side, held to 100..140. For example, a
        // 50-pixel label gives 100 and a 150-pixel label gives 140.
        int natural = Minecraft.getInstance().font.width(text) + 2 * TEXT_PADDING;
        width = Mth.clamp(natural, MIN_LENGTH, MAX_LENGTH);
        // The extra pixel leaves a one-pixel gap below the 14-pixel bar.
        height = THICKNESS + 1;
        flexGrow(1);
    }

    static MachineBarElement energy(double fraction, Component text, IconColor icons, int energyTint) {
        return new MachineBarElement(fraction, text, null, icons.energySheet(), energyTint);
    }

    static MachineBarElement fluid(Fluid fluid, double fraction, Component text) {
        return new MachineBarElement(fraction, text, fluid, null, -1);
    }

    @Override
    public void setFreeSpace(int space, int height) {
        // The row only grows into offered space and never shrinks below its own label-based width.
        width = Math.max(width, space);
    }

    @Override
    public Component getNarration() {
        return text;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        // The drawn length never drops below 100, even if layout reports a narrower width.
        int length = Math.max(MIN_LENGTH, getWidth());

        if (fluid == null) {
            drawEnergy(graphics, x, y, length);
        } else {
            drawFluid(graphics, x, y, length);
        }
        // The text box is inset 4 pixels horizontally and spans y+3 to y+12 inside the 14-pixel
        // bar.
        drawText(graphics, x + TEXT_PADDING, y + 3, x + length - TEXT_PADDING, y + THICKNESS - 2);
    }

    /** The energy bar: the frame sprite rotated a quarter turn, filled bottom-up in sprite space. */
    private void drawEnergy(GuiGraphicsExtractor graphics, int x, int y, int length) {
        int fillLength = length - 2 * ENERGY_BORDER;
        // For example, a length of 100 gives fillLength 94, and a fraction of 0.5 fills 47 pixels.
        int fill = (int) Math.round(fillLength * fraction);
        // The frame is a vertical 14-wide strip; rotated 90° and anchored at the top-right it
        // occupies x..x+length, y..y+14.
        graphics.pose().pushMatrix();
        // Translating before rotating maps the sprite's x (0..14) to screen y and its y
        // (0..length) to screen x+length down to x, so the sprite's bottom lands on the screen's
        // left.
        graphics.pose().translate(x + length, y);
        graphics.pose().rotate((float) Math.toRadians(90));

        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_FRAME, 0, 0, 0, 0, THICKNESS, ENERGY_BORDER, THICKNESS, ENERGY_FRAME_LENGTH);
        // The middle repeats texture rows 3..69 in 66-pixel slices. For a length of 140, the inner
        // 134 pixels become slices of 66, 66 and 2.
        for (int offset = ENERGY_BORDER; offset < length - ENERGY_BORDER; offset += ENERGY_FILL_LENGTH) {
            int slice = Math.min(ENERGY_FILL_LENGTH, length - ENERGY_BORDER - offset);
            graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_FRAME, 0, offset, 0, ENERGY_BORDER, THICKNESS, slice, THICKNESS, ENERGY_FRAME_LENGTH);
        }
        // The end cap is taken from the texture's last three rows, starting at v 69.
        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_FRAME, 0, length - ENERGY_BORDER, 0, ENERGY_FRAME_LENGTH - ENERGY_BORDER, THICKNESS, ENERGY_BORDER, THICKNESS, ENERGY_FRAME_LENGTH);
        int frame = (int) ((Util.getMillis() / ENERGY_FRAME_MS) % ENERGY_FRAMES);
        for (int offset = 0; offset < fill; offset += ENERGY_FILL_LENGTH) {
            int slice = Math.min(ENERGY_FILL_LENGTH, fill - offset);
            // The sheet holds 42 frames stacked vertically, each 66 rows tall. Slices stack upward
            // from the fill region's bottom, so the fill grows left to right on screen. For a fill
            // of 47, y is 3 + 94 - 47 = 50 and v starts 19 rows into the frame.
            graphics.blit(RenderPipelines.GUI_TEXTURED, energySheet, ENERGY_BORDER, ENERGY_BORDER + fillLength - offset - slice, 0,
                    frame * ENERGY_FILL_LENGTH + ENERGY_FILL_LENGTH - slice, ENERGY_FILL_THICKNESS, slice, ENERGY_FILL_THICKNESS,
                    ENERGY_FRAMES * ENERGY_FILL_LENGTH, energyTint);
        }
        // Popping restores the pose, so the following text draw is not rotated.
        graphics.pose().popMatrix();
    }

    /** The fluid bar: a bordered tank drawn from the fluid's still sprite. */
    private void drawFluid(GuiGraphicsExtractor graphics, int x, int y, int length) {
        graphics.fill(x, y, x + length, y + THICKNESS, FLUID_BORDER);
        // The inner background is inset one pixel, leaving a one-pixel grey border.
        graphics.fill(x + 1, y + 1, x + length - 1, y + THICKNESS - 1, FLUID_BACKGROUND);

        int fillWidth = length - 2;
        int fill = (int) Math.round(fillWidth * fraction);
        // An empty tank draws only its frame, and skipping here avoids setting up a zero-width
        // scissor.
        if (fill <= 0) {
            return;
        }
        TextureAtlasSprite sprite = FluidSprites.still(fluid);
        int tint = FluidSprites.tint(fluid);
        // The scissor trims the 16×16 sprite tiles to the filled width and the 12-pixel inner
        // height.
        graphics.enableScissor(x + 1, y + 1, x + 1 + fill, y + THICKNESS - 1);
        for (int tx = 0; tx < fill; tx += 16) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x + 1 + tx, y + 1, 16, 16, tint);
        }
        graphics.disableScissor();
    }

    /**
     * Centred, or panned back and forth when the text is wider than the bar, pausing at each end
     * so it stays readable.
     */
    private void drawText(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        Font font = Minecraft.getInstance().font;
        int textWidth = font.width(text);
        int available = right - left;
        if (textWidth <= available) {
            graphics.text(font, text, left + (available - textWidth) / 2, top, TEXT, true);
            return;
        }
        int overflow = textWidth - available;
        double seconds = Util.getMillis() / 1000.0;
        // y = sin(pi * cos(2 * pi * t / T) / 2) / 2 + 0.5: a full back-and-forth pan every T
        // seconds, lingering at each end.
        double period = Math.max(overflow * 0.5, 3.0);
        // cos spans -1..1, so the sine argument spans ±π/2 and the phase spans 0..1. The sine
        // flattens near ±1, which slows the pan at each end.
        double phase = Math.sin(Math.PI / 2 * Math.cos(2 * Math.PI * seconds / period)) / 2.0 + 0.5;
        int scroll = (int) Math.round(Mth.lerp(phase, 0, overflow));
        // The clip is widened a pixel above and below, so only the horizontal overflow is cut off.
        graphics.enableScissor(left, top - 1, right, bottom + 1);
        graphics.text(font, text, left - scroll, top, TEXT, true);
        graphics.disableScissor();
    }
}
