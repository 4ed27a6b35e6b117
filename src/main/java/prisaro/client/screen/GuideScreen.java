/*
 * Shows the guide as an open two-page book scaled to the window, with `init` sizing the book and
 * building a `GuideBook` whose pages fit the content area, two pages to a spread. Each frame
 * clears the hover state, then draws the cover, the pages or a page-turn animation, the ribbon and
 * the arrows. Page elements call back into the drawing helpers here (`itemSlot`, `fluidSlot`,
 * `textButton`, `fittedText`, `hoverText`, `hoverReference`), which record what is hovered so a
 * single tooltip is chosen at the end of the frame. Clicks, drags, scrolling and keys turn spreads
 * or reach the elements. The static `lastSpread` and `EXPANDED` outlive each screen instance.
 */
package prisaro.client.screen;

import prisaro.client.render.FluidSprites;
import prisaro.client.render.GuideBookAnimation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import org.lwjgl.glfw.GLFW;

public class GuideScreen extends Screen {
    private static final int MIN_BOOK_W = 312, MAX_BOOK_W = 470;
    private static final float BOOK_RATIO = 1.5f;
    // Cover margin around the pages and the gap between them at the spine.
    private static final int COVER = 6, SPINE = 4;
    static final int PAD_X = 12, PAD_TOP = 10;
    private static final int FOOTER = 18;

    /**
     * Derived in `init` from the window size; every position and hit box below is computed from
     * these fields, so they must be set before any render or input.
     */
    private int bookW, bookH, pageW, pageH, contentW, contentH;

    // Colours: aged paper, steel binding, violet ribbon.
    private static final int PAPER = 0xFFD9D3BF;
    private static final int PAPER_LIGHT = 0xFFF1ECDC;
    private static final int PAPER_EDGE = 0xFFA7A192;
    private static final int PAPER_EDGE_DARK = 0xFF988568;
    private static final int STEEL = 0xFF343442;
    private static final int STEEL_LIGHT = 0xFF424252;
    private static final int STEEL_DARK = 0xFF22232F;
    private static final int STEEL_EDGE = 0xFF606374;
    private static final int RIVET = 0xFF959BAA;
    private static final int VIOLET = 0xFF9366DE;
    private static final int VIOLET_LIGHT = 0xFFC6A5FF;

    /**
     * Duration of one page-turn animation in milliseconds; clicks are ignored until it completes.
     */
    private static final long TURN_MS = 380;

    private static final Identifier PAGE_FORWARD = Identifier.withDefaultNamespace("widget/page_forward");
    private static final Identifier PAGE_FORWARD_HOVER = Identifier.withDefaultNamespace("widget/page_forward_highlighted");
    private static final Identifier PAGE_BACKWARD = Identifier.withDefaultNamespace("widget/page_backward");
    private static final Identifier PAGE_BACKWARD_HOVER = Identifier.withDefaultNamespace("widget/page_backward_highlighted");
    private static final int ARROW_W = 23, ARROW_H = 13;

    // The most recently read page survives the screen being closed and recreated.
    private static int lastSpread;

    private GuideBook book;
    private int spread;

    private int bookX, bookY;

    /**
     * `turnFrom` is -1 when no turn is running; otherwise it and `turnTo` are the spreads being
     * left and entered.
     */
    private int turnFrom = -1, turnTo;
    private long turnStart;

    /**
     * Element that accepted the last click; it receives drag deltas until the button is released.
     */
    private GuideElement dragTarget;
    /**
     * Hover state is cleared at the start of every frame and refilled by whichever helper finds
     * the mouse over it.
     */
    private ItemStack hoveredStack = ItemStack.EMPTY;
    private List<Component> hoveredText = List.of();
    private Identifier hoveredReference;

    public GuideScreen() {
        super(Component.translatable("item.prisaro.guide_book"));
    }

    Font font() {
        return this.font;
    }

    int pageWidth() {
        return this.pageW;
    }

    int pageHeight() {
        return this.pageH;
    }

    boolean turning() {
        return this.turnFrom >= 0;
    }

    @Override
    public void added() {
        super.added();
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        sounds.play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PUT, 1.1f, 0.9f));
        sounds.play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 0.9f, 0.7f));
    }

    @Override
    protected void init() {
        // Width is capped both by the window width and by the height times 1.5, then held within
        // 312..470. For a 640x360 window: min(616, 504) = 504, clamped to 470; bookH =
        // round(313.3) = 313; pageW = (470-12-4)/2 = 227; pageH = 301; contentW = 203; contentH =
        // 273; bookX = 85, bookY = 23.
        this.bookW = Mth.clamp(Math.min(this.width - 24, Math.round((this.height - 24) * BOOK_RATIO)), MIN_BOOK_W, MAX_BOOK_W);
        this.bookH = Math.round(this.bookW / BOOK_RATIO);
        this.pageW = (this.bookW - 2 * COVER - SPINE) / 2;
        this.pageH = this.bookH - 2 * COVER;
        this.contentW = this.pageW - 2 * PAD_X;
        this.contentH = this.pageH - PAD_TOP - FOOTER;
        this.bookX = (this.width - this.bookW) / 2;
        this.bookY = (this.height - this.bookH) / 2;

        // Pagination depends on the content size, so the book is rebuilt whenever the screen is
        // resized and `init` runs again.
        this.book = GuideBook.build(this, GuideContent.chapters(), this.contentW, this.contentH);
        // The remembered spread is clamped because the number of spreads may have changed since it
        // was stored.
        this.spread = Mth.clamp(lastSpread, 0, this.book.spreads() - 1);
        // Any turn that was running is dropped so a resize never resumes a half-finished
        // animation.
        this.turnFrom = -1;
    }

    /**
     * Keys of expanded sections, shared by every instance and kept for as long as the class stays
     * loaded.
     */
    private static final Set<String> EXPANDED = new HashSet<>();

    static boolean expanded(String key) {
        return EXPANDED.contains(key);
    }

    void toggleExpanded(String key) {
        // `remove` returns false when the key was absent, so a single call flips the key in either
        // direction.
        if (!EXPANDED.remove(key)) EXPANDED.add(key);
        playClick();
        // Expanding or collapsing changes element heights and therefore the page count, so the
        // whole book is re-paginated and the current spread is clamped into the new range.
        this.book = GuideBook.build(this, GuideContent.chapters(), this.contentW, this.contentH);
        this.spread = Mth.clamp(this.spread, 0, this.book.spreads() - 1);
    }

    private int leftPageX() {
        return this.bookX + COVER;
    }

    private int rightPageX() {
        return this.bookX + COVER + this.pageW + SPINE;
    }

    private int spineX() {
        return this.bookX + this.bookW / 2;
    }

    private int pageY() {
        return this.bookY + COVER;
    }

    void turnTo(int target) {
        // Out-of-range targets, such as going back from spread 0, are clamped, which leaves them
        // equal to the current spread and turns them into no-ops.
        target = Mth.clamp(target, 0, this.book.spreads() - 1);
        if (target == this.spread || turning()) return;
        GuideMultiblock.reset();
        this.turnFrom = this.spread;
        this.turnTo = target;
        this.turnStart = Util.getMillis();
        // The current spread switches at once; the animation reads `turnFrom`/`turnTo` instead,
        // and `turning()` blocks input until it ends.
        this.spread = target;
        lastSpread = target;
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0f));
        GuideBookAnimation.pageTurned(this.turnTo > this.turnFrom);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        this.hoveredStack = ItemStack.EMPTY;
        this.hoveredText = List.of();
        this.hoveredReference = null;

        float progress = 1f;
        if (turning()) {
            // Linear progress from 0 to 1, e.g. 190 ms after the start gives 0.5.
            progress = Math.min(1f, (Util.getMillis() - this.turnStart) / (float) TURN_MS);
        }

        renderCover(g);
        if (!turning()) {
            renderPage(g, 2 * this.spread, leftPageX(), true, mouseX, mouseY);
            renderPage(g, 2 * this.spread + 1, rightPageX(), false, mouseX, mouseY);
        } else {
            renderTurn(g, progress);
            // The frame at full progress still draws the turn; only after it is the animation
            // state cleared.
            if (progress >= 1f) this.turnFrom = -1;
        }
        GuideMultiblock.endFrame();

        renderRibbon(g, mouseX, mouseY);
        renderArrows(g, mouseX, mouseY);

        // Tooltip priority: a reference card first, then an item tooltip, then plain text. Text
        // from the ribbon or a fluid slot yields to a hovered item.
        GuideReferences.Target reference = this.hoveredReference == null ? null : GuideReferences.target(this.hoveredReference);
        if (reference != null) {
            renderReference(g, reference, mouseX, mouseY);
        } else if (!this.hoveredStack.isEmpty()) {
            g.setTooltipForNextFrame(this.font, this.hoveredStack, mouseX, mouseY);
        } else if (!this.hoveredText.isEmpty()) {
            g.setComponentTooltipForNextFrame(this.font, this.hoveredText, mouseX, mouseY);
        }
    }

    private void renderCover(GuiGraphicsExtractor g) {
        int x0 = this.bookX, y0 = this.bookY, x1 = this.bookX + this.bookW, y1 = this.bookY + this.bookH;

        // Drop shadow offset 3 px down and right of the cover.
        g.fill(x0 + 3, y1, x1 + 3, y1 + 3, 0x55000000);
        g.fill(x0, y0, x1, y1, STEEL_DARK);
        g.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, STEEL);
        g.fill(x0 + 1, y0 + 1, x1 - 1, y0 + 2, STEEL_LIGHT);
        g.fill(x0 + 1, y0 + 1, x0 + 2, y1 - 1, STEEL_LIGHT);

        // Corner clasps with rivet centres.
        for (int[] c : new int[][] {
                { x0, y0 }, { x1 - 7, y0 }, { x0, y1 - 7 }, { x1 - 7, y1 - 7 } }) {
            g.fill(c[0], c[1], c[0] + 7, c[1] + 7, STEEL_EDGE);
            g.fill(c[0] + 3, c[1] + 3, c[0] + 4, c[1] + 4, RIVET);
        }

        int sx = spineX();
        // Dark spine strip spanning the spine gap plus 1 px on each side, with a 2 px highlight
        // down its centre.
        g.fill(sx - SPINE / 2 - 1, y0, sx + SPINE / 2 + 1, y1, STEEL_DARK);
        g.fill(sx - 1, y0, sx + 1, y1, STEEL_LIGHT);
        // Three hinge plates down the spine.
        for (int band : new int[] { y0 + 22, y0 + this.bookH / 2 - 2, y1 - 26 }) {
            g.fill(sx - SPINE / 2 - 1, band, sx + SPINE / 2 + 1, band + 4, STEEL_EDGE);
        }

        int py = pageY();
        // Two offset strips of edge colour behind each page, drawn before the page paper so they
        // show only as a stacked-sheet border on the outer and bottom sides.
        g.fill(leftPageX() - 2, py + 2, leftPageX() + this.pageW, py + this.pageH + 2, PAPER_EDGE_DARK);
        g.fill(leftPageX() - 1, py + 1, leftPageX() + this.pageW, py + this.pageH + 1, PAPER_EDGE);
        g.fill(rightPageX(), py + 2, rightPageX() + this.pageW + 2, py + this.pageH + 2, PAPER_EDGE_DARK);
        g.fill(rightPageX(), py + 1, rightPageX() + this.pageW + 1, py + this.pageH + 1, PAPER_EDGE);
    }

    private void renderPage(GuiGraphicsExtractor g, int index, int x, boolean left, int mouseX, int mouseY) {
        int y = pageY();
        g.fill(x, y, x + this.pageW, y + this.pageH, PAPER);
        // One-pixel highlight on the outer edge: the left edge of the left page, the right edge of
        // the right page.
        g.fill(left ? x : x + this.pageW - 1, y, left ? x + 1 : x + this.pageW, y + this.pageH, PAPER_LIGHT);
        // Shading towards the spine makes the two sheets read as one open book.
        for (int i = 0; i < 6; i++) {
            // The alpha fades by column from the spine outward: 48, 40, 32, 24, 16, 8.
            int alpha = (int) (48 * (1.0 - i / 6.0));
            int sx = left ? x + this.pageW - 1 - i : x + i;
            g.fill(sx, y, sx + 1, y + this.pageH, (alpha << 24) | 0x22232F);
        }

        // An index past the last page, such as the unused right side of a final spread, leaves a
        // blank sheet.
        if (index < 0 || index >= this.book.pages.size()) return;
        GuideBook.Page page = this.book.pages.get(index);
        int cx = x + PAD_X, cy = y + PAD_TOP;
        boolean over = !turning() && mouseX >= cx && mouseX < cx + this.contentW
                && mouseY >= cy && mouseY < cy + this.contentH;
        // Elements get -1 coordinates when the mouse is outside the content area or a turn is
        // running, so nothing on the page reacts to hover.
        int mx = over ? mouseX : -1, my = over ? mouseY : -1;
        for (GuideBook.Placed p : page.elements()) {
            p.element().render(this, g, cx, cy + p.y(), this.contentW, mx, my);
        }

        String number = Integer.toString(index + 1);
        int footerY = y + this.pageH - FOOTER + 7;
        int color = GuideElements.MUTED;
        // The page number sits at the outer bottom corner; indices are zero-based, so page 0 is
        // labelled 1.
        g.text(this.font, number, left ? x + PAD_X : x + this.pageW - PAD_X - this.font.width(number), footerY, color, false);
        if (page.chapter() >= 0) {
            Component name = Component.translatable(
                    "guide.prisaro.chapter." + this.book.chapters.get(page.chapter()).id());
            // The chapter name's slot leaves room for the number plus 6 px on both sides, so the
            // centred name stays clear of the number and centred on the page.
            int nameW = this.contentW - 2 * (this.font.width(number) + 6);
            fittedText(g, name, x + PAD_X + this.font.width(number) + 6, footerY, nameW, color, true);
        }
    }

    // The turning sheet is squashed horizontally about the spine and slightly stretched
    // vertically mid-turn; it shows the old page for the first half and the new one after.
    private void renderTurn(GuiGraphicsExtractor g, float progress) {
        boolean forward = this.turnTo > this.turnFrom;
        // Cosine easing: slow at both ends, fastest mid-turn. At progress 0.5, eased = 0.5 and the
        // angle is 90 degrees.
        float eased = (float) (0.5 - 0.5 * Math.cos(Math.PI * progress));
        float angle = eased * 180f;
        float cos = Mth.cos(angle * Mth.DEG_TO_RAD);
        int from = this.turnFrom, to = this.turnTo;

        // The static pages beneath the sheet already show the destination on the side the sheet is
        // leaving. Forward from spread 1 to 2 draws page 2 on the left and page 5 on the right.
        if (forward) {
            renderPage(g, 2 * from, leftPageX(), true, -1, -1);
            renderPage(g, 2 * to + 1, rightPageX(), false, -1, -1);
        } else {
            renderPage(g, 2 * to, leftPageX(), true, -1, -1);
            renderPage(g, 2 * from + 1, rightPageX(), false, -1, -1);
        }

        boolean firstHalf = angle < 90f;
        int pageIndex;
        boolean onLeft;
        if (forward) {
            // Continuing that example, the sheet shows page 3 on the right until 90 degrees, then
            // page 4 on the left.
            pageIndex = firstHalf ? 2 * from + 1 : 2 * to;
            onLeft = !firstHalf;
        } else {
            pageIndex = firstHalf ? 2 * from : 2 * to + 1;
            onLeft = firstHalf;
        }

        // Width factor |cos angle|, floored at 0.02 so the sheet never collapses to zero width at
        // 90 degrees.
        float squash = Math.max(0.02f, Math.abs(cos));
        // Vertical stretch peaks at 1.04 when the sheet stands upright.
        float lift = 1f + 0.04f * Mth.sin(angle * Mth.DEG_TO_RAD);
        int sx = spineX();
        g.pose().pushMatrix();
        // Translating to the spine and page centre before scaling makes the squash and stretch
        // pivot about that point rather than the screen origin.
        g.pose().translate(sx, pageY() + this.pageH / 2f);
        g.pose().scale(squash, lift);
        g.pose().translate(-sx, -(pageY() + this.pageH / 2f));
        renderPage(g, pageIndex, onLeft ? leftPageX() : rightPageX(), onLeft, -1, -1);
        // The darkening grows as the sheet narrows, reaching alpha 109 at the minimum squash of
        // 0.02.
        int shade = (int) (112 * (1f - squash));
        int px = onLeft ? leftPageX() : rightPageX();
        g.fill(px, pageY(), px + this.pageW, pageY() + this.pageH, (shade << 24) | 0x22232F);
        g.pose().popMatrix();
    }

    // A bookmark ribbon at the top of the right page: click it to return to the first spread.
    private void renderRibbon(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int x = ribbonX(), y = this.bookY;
        boolean hover = overRibbon(mouseX, mouseY);
        // The ribbon lengthens from 18 to 22 px on hover; the 24 px hit box in `overRibbon` covers
        // the longer ribbon and its 2 px tail.
        int length = hover ? 22 : 18;
        g.pose().pushMatrix();
        g.pose().translate(0, 0);
        g.fill(x, y, x + 6, y + length, VIOLET);
        g.fill(x + 1, y, x + 2, y + length, VIOLET_LIGHT);
        // Forked tail.
        g.fill(x, y + length, x + 2, y + length + 2, VIOLET);
        g.fill(x + 4, y + length, x + 6, y + length + 2, VIOLET);
        g.pose().popMatrix();
        if (hover) {
            // Set after the pages have rendered, so the ribbon's text replaces any hover text from
            // page elements.
            this.hoveredText = List.of(Component.translatable("guide.prisaro.index.back"));
        }
    }

    private int ribbonX() {
        return rightPageX() + this.pageW - 30;
    }

    private boolean overRibbon(double mouseX, double mouseY) {
        return mouseX >= ribbonX() && mouseX < ribbonX() + 6 && mouseY >= this.bookY && mouseY < this.bookY + 24;
    }

    // Vanilla page arrow sprites; hover is tracked against our own hit boxes.
    private void renderArrows(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Each arrow is drawn only where a turn in its direction exists. `overBack` and
        // `overForward` repeat the same checks, so a hidden arrow cannot be clicked.
        if (this.spread > 0) {
            boolean hover = overBack(mouseX, mouseY);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, hover ? PAGE_BACKWARD_HOVER : PAGE_BACKWARD, backX(), arrowY(), ARROW_W, ARROW_H);
        }
        if (this.spread < this.book.spreads() - 1) {
            boolean hover = overForward(mouseX, mouseY);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, hover ? PAGE_FORWARD_HOVER : PAGE_FORWARD, forwardX(), arrowY(), ARROW_W, ARROW_H);
        }
    }

    private int arrowY() {
        return this.bookY + this.bookH - ARROW_H - 4;
    }

    private int backX() {
        return leftPageX() + 26;
    }

    private int forwardX() {
        return rightPageX() + this.pageW - 26 - ARROW_W;
    }

    private boolean overBack(double mouseX, double mouseY) {
        return this.spread > 0 && mouseX >= backX() && mouseX < backX() + ARROW_W
                && mouseY >= arrowY() && mouseY < arrowY() + ARROW_H;
    }

    private boolean overForward(double mouseX, double mouseY) {
        return this.spread < this.book.spreads() - 1 && mouseX >= forwardX() && mouseX < forwardX() + ARROW_W
                && mouseY >= arrowY() && mouseY < arrowY() + ARROW_H;
    }

    void itemSlot(GuiGraphicsExtractor g, ItemStack stack, int x, int y, int mouseX, int mouseY) {
        // An 18x18 slot frame with the 16x16 item inset by 1 px, matching the hover square below.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, DfmScreen.SlotKind.NORMAL.sprite, x, y, 18, 18);
        if (stack.isEmpty()) return;
        g.item(stack, x + 1, y + 1);
        g.itemDecorations(this.font, stack, x + 1, y + 1);
        if (mouseX >= x + 1 && mouseX < x + 17 && mouseY >= y + 1 && mouseY < y + 17) {
            g.fill(x + 1, y + 1, x + 17, y + 17, 0x80FFFFFF);
            // Only the last hovered slot in a frame is kept, and it decides the tooltip unless a
            // reference is hovered.
            this.hoveredStack = stack;
        }
    }

    void hoverText(Component text) {
        this.hoveredText = List.of(text);
    }

    void hoverReference(Identifier id) {
        this.hoveredReference = id;
    }

    // Card for a linked entry: a 2x icon plus the name in rarity colour, drawn in a new
    // stratum so it sits above the page.
    private void renderReference(GuiGraphicsExtractor g, GuideReferences.Target reference, int mouseX, int mouseY) {
        Component name = reference.stack().isEmpty()
                ? reference.name()
                : reference.name().copy().withStyle(reference.stack().getRarity().getStyleModifier());
        // The 2x icon is 32 px wide, so the text starts at 38 to leave a gap; the card is 32 px
        // tall to fit the icon.
        int w = 38 + this.font.width(name), h = 32;
        int x = mouseX + 12;
        // The card flips to the left of the cursor when it would run off the right edge. With a
        // 640-wide screen, mouseX 600 and a 60 px name: w = 98, x = 612 overflows, so x = max(4,
        // 490) = 490.
        if (x + w + 4 > this.width) x = Math.max(4, mouseX - 12 - w);
        int y = Mth.clamp(mouseY - 12, 4, this.height - h - 4);

        // A new stratum makes the card draw above everything already emitted this frame, including
        // page content and slot highlights.
        g.nextStratum();
        g.pose().pushMatrix();
        TooltipRenderUtil.extractTooltipBackground(g, x, y, w, h, null);
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(2f, 2f);
        if (!reference.stack().isEmpty()) {
            g.item(reference.stack(), 0, 0);
        } else {
            fluidIcon(g, reference.fluid(), 0, 0);
        }
        g.pose().popMatrix();
        g.text(this.font, name, x + 38, y + 12, 0xFFFFFFFF, true);
        g.pose().popMatrix();
    }

    private void fluidIcon(GuiGraphicsExtractor g, Fluid fluid, int x, int y) {
        TextureAtlasSprite sprite = FluidSprites.still(fluid);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, 16, 16, FluidSprites.tint(fluid));
    }

    void fluidSlot(GuiGraphicsExtractor g, Fluid fluid, int x, int y, int mouseX, int mouseY) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, DfmScreen.SlotKind.NORMAL.sprite, x, y, 18, 18);
        fluidIcon(g, fluid, x + 1, y + 1);
        if (mouseX >= x + 1 && mouseX < x + 17 && mouseY >= y + 1 && mouseY < y + 17) {
            g.fill(x + 1, y + 1, x + 17, y + 17, 0x80FFFFFF);
            // Fluids record their description as plain hover text instead of an item tooltip.
            this.hoveredText = List.of(fluid.getFluidType().getDescription());
        }
    }

    void textButton(GuiGraphicsExtractor g, int x, int y, int w, int h, Component label, int mouseX, int mouseY) {
        textButton(g, x, y, w, h, label, mouseX, mouseY, true);
    }

    void textButton(GuiGraphicsExtractor g, int x, int y, int w, int h, Component label, int mouseX, int mouseY,
            boolean active) {
        // An inactive button never shows hover, and its label is drawn in the inactive text
        // colour.
        boolean hover = active && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        g.blitSprite(RenderPipelines.GUI_TEXTURED,
                !active ? DfmScreen.BUTTON_DISABLED : hover ? DfmScreen.BUTTON_HIGHLIGHTED : DfmScreen.BUTTON_NORMAL,
                x, y, w, h);
        // The label gets 3 px of padding on each side and is centred vertically, assuming 8 px
        // tall text.
        fittedText(g, label, x + 3, y + (h - 8) / 2, w - 6, active ? DfmScreen.BUTTON_TEXT : DfmScreen.BUTTON_TEXT_INACTIVE, true);
    }

    void fittedText(GuiGraphicsExtractor g, Component text, int x, int y, int maxWidth, int color) {
        fittedText(g, text, x, y, maxWidth, color, false);
    }

    // Text wider than its slot glides side to side, clipped to the slot. While a page is
    // turning it is shrunk to fit instead.
    void fittedText(GuiGraphicsExtractor g, Component text, int x, int y, int maxWidth, int color, boolean center) {
        int w = this.font.width(text);
        // Scrolling applies only to overflowing text outside a turn. During a turn, and when
        // maxWidth is not positive, the scaling path below is used.
        if (w > maxWidth && maxWidth > 0 && !turning()) {
            int overflow = w - maxWidth;
            // Dwell at the ends: scrolling is fastest through the middle of the travel.
            double seconds = Util.getMillis() / 1000.0;
            // The period grows with the overflow, at least 3 seconds. With 20 px of overflow it is
            // 10 s, and at time 0 the phase is 1, so the text sits fully shifted left by 20 px.
            double period = Math.max(overflow * 0.5, 3.0);
            // The nested sine of a cosine keeps the phase within 0..1 and flattens it near both
            // ends, which produces the dwell.
            double phase = Math.sin(Math.PI / 2 * Math.cos(2 * Math.PI * seconds / period)) / 2 + 0.5;
            int offset = (int) Math.round(Mth.lerp(phase, 0.0, overflow));
            // The clip extends 1 px above and below the line so glyphs are not cut off. `center`
            // has no effect while scrolling.
            g.enableScissor(x, y - 1, x + maxWidth, y + this.font.lineHeight + 1);
            g.text(this.font, text, x - offset, y, color, false);
            g.disableScissor();
            return;
        }
        // Overflowing text is shrunk to fit, e.g. 120 px into 90 gives a scale of 0.75. Text that
        // already fits keeps a scale of 1 and, when centred, is placed at x + (maxWidth - w) / 2.
        float scale = w > maxWidth && w > 0 ? (float) maxWidth / w : 1f;
        g.pose().pushMatrix();
        float drawX = center ? x + (maxWidth - w * scale) / 2f : x;
        // Shifting down by (1 - scale) * 4 keeps the shrunk text vertically centred on the 8 px
        // line; at 0.75 that is 1 px.
        g.pose().translate(drawX, y + (1 - scale) * 4f);
        g.pose().scale(scale, scale);
        g.text(this.font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    void playClick() {
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(), mouseY = event.y();
        // Elements receive button 1 only for the right button (3 in SDL's numbering, the value of
        // GLFW_MOUSE_BUTTON_4), and 0 for every other button.
        int button = event.button() == GLFW.GLFW_MOUSE_BUTTON_4 ? 1 : 0;
        // Every click is swallowed while a page turns, so nothing can act on a spread that is
        // still animating.
        if (turning()) return true;
        // Ribbon and arrows are tested before page elements, so they win where they overlap page
        // content.
        if (overRibbon(mouseX, mouseY)) {
            turnTo(0);
            return true;
        }
        if (overBack(mouseX, mouseY)) {
            turnTo(this.spread - 1);
            return true;
        }
        if (overForward(mouseX, mouseY)) {
            turnTo(this.spread + 1);
            return true;
        }
        for (int side = 0; side < 2; side++) {
            int index = 2 * this.spread + side;
            int cx = (side == 0 ? leftPageX() : rightPageX()) + PAD_X;
            int cy = pageY() + PAD_TOP;
            // Only a page that exists on the current spread and whose content area holds the mouse
            // is searched.
            if (index >= this.book.pages.size() || mouseX < cx || mouseX >= cx + this.contentW
                    || mouseY < cy || mouseY >= cy + this.contentH) continue;
            for (GuideBook.Placed p : this.book.pages.get(index).elements()) {
                int top = cy + p.y();
                // Elements are hit-tested by their vertical band only; each element's `click`
                // decides about the horizontal position and returns whether it took the click.
                if (mouseY < top || mouseY >= top + p.height()) continue;
                if (p.element().click(this, mouseX, mouseY, cx, top, this.contentW, button)) {
                    // The first element that accepts the click becomes the drag target and stops
                    // the search.
                    this.dragTarget = p.element();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (this.dragTarget != null && this.dragTarget.drag(this, dragX, dragY)) return true;
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // A multiblock viewer is told of the release before the drag target is cleared.
        if (this.dragTarget instanceof GuideMultiblock.Viewer viewer) viewer.release();
        this.dragTarget = null;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling down turns forward and scrolling up turns back. The event is always consumed,
        // even when the turn is clamped away or a turn is already running.
        if (scrollY < 0) turnTo(this.spread + 1);
        else if (scrollY > 0) turnTo(this.spread - 1);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        switch (event.key()) {
            // J jumps to the first spread, K or P goes back, and N or O goes forward; all of them
            // rely on `turnTo` clamping at either end.
            case GLFW.GLFW_KEY_J -> turnTo(0);
            case GLFW.GLFW_KEY_K, GLFW.GLFW_KEY_P -> turnTo(this.spread - 1);
            case GLFW.GLFW_KEY_N, GLFW.GLFW_KEY_O -> turnTo(this.spread + 1);
            default -> {
                // The inventory key closes the guide, as it does for container screens; any other
                // key goes to the default handling, which includes Escape.
                if (this.minecraft != null && this.minecraft.options.keyInventory.matches(event)) {
                    onClose();
                    return true;
                }
                return super.keyPressed(event);
            }
        }
        return true;
    }

    @Override
    public void removed() {
        super.removed();
        // The animation hook runs on every close, whatever caused it.
        GuideBookAnimation.screenClosed();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while the guide is open.
        return false;
    }
}
