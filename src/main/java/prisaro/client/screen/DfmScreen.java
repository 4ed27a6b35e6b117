package prisaro.client.screen;

import prisaro.PrisaRo;
import prisaro.compat.RecipeViewers;
import prisaro.menu.MachineMenu;
import prisaro.menu.WindowSlot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Custom machine screen base — {@link AbstractContainerScreen} with the menu's sync-data {@code CompoundTag} exposed via
 * {@link #data()}.
 *
 * <p>Owns the machine-widget toolkit (tabs, panels, gauges, item areas, hotspots) plus the floating-window system that those
 * widgets draw into: {@link Window}s are parented to this screen ({@link #openWindow(Window)}), drawn above the machine in their
 * own stratum, draggable by their title bar, clamped on screen, top one focused for keys and clicks. Window geometry is stored
 * relative to the parent panel and remembered in {@link #LAST_POSITIONS} so reopening returns to the last spot.
 */
public abstract class DfmScreen<M extends MachineMenu<?>> extends AbstractContainerScreen<M> {

    /** Title text. */
    public static final int TITLE = 0xFF404040;

    /** Heading text. */
    public static final int HEADING = 0xFF202020;

    /** Subheading text. */
    public static final int SUBHEADING = 0xFF787878;

    // Screen and button text colors.
    public static final int SCREEN_TEXT = 0xFF52D9DB, SCREEN_WARN = 0xFFFFD04A, SCREEN_ERROR = 0xFFFF5A5A;
    public static final int BUTTON_TEXT = 0xFFFFFFFF, BUTTON_TEXT_INACTIVE = 0xFFA0A0A0;
    public static final int TAB_DEFAULT = 0xFFFFFFFF, TAB_REDSTONE = 0xFFC9071F;

    /** Side-tab outer size. */
    protected static final int TAB_SIZE = 26;
    /**
     * The 8px difference from TAB_SIZE is the ear margin around the tab button.
     */
    protected static final int TAB_INNER = 18;

    private static final int TAB_BUTTON_LEFT = 5, TAB_BUTTON_TOP = 4;

    static final int MATERIAL_TAB_INNER = 20, MATERIAL_TAB_SIZE = 28;

    static final int MATERIAL_TAB_PITCH = 24;

    /** Floating-window title bar height. */
    protected static final int WINDOW_BAR = 18;
    private static final int WINDOW_Z = 400;
    private static final int WINDOW_Z_STEP = 400;

    static final Identifier BUTTON_DISABLED = sprite("button/disabled"), BUTTON_NORMAL = sprite("button/normal"), BUTTON_HIGHLIGHTED = sprite("button/highlighted");
    static final int SMALL_BUTTON = 10;
    /**
     * The title starts after the 6px inset, the 10px close button and a 2px gap.
     */
    private static final int CLOSE_SIZE = 10, TITLE_START = 18;
    static final Identifier ENERGY_EMPTY = PrisaRo.id("textures/gui/energy/energy_empty.png");
    /**
     * 42 frames of 66px make the 2772px sheet height used when blitting the fill.
     */
    static final int ENERGY_FRAME_HEIGHT = 72, ENERGY_FILL_HEIGHT = 66, ENERGY_FRAMES = 42;
    /** Milliseconds per animated energy frame (42 frames ≈ 4.2 s per loop). */
    static final long ENERGY_FRAME_MS = 100;
    /** The configured UI icon theme's screen text color. */
    public static int screenText () { return GuiTheme.icons().screenText(); }

    /** The configured energy sheet (42 frames × 66px of fill over the shared 14×72 frame). */
    static Identifier energySheet () { return GuiTheme.icons().energySheet(); }

    /** The configured energy tint. */
    static int energyTint () { return GuiTheme.icons().energyTint(); }

    static final Identifier CHECK = sprite("slot/overlay_check");

    // ── Icons ──
    static final GuiIcon ICON_SIDE_CONFIG = GuiIcon.SIDE_CONFIG, ICON_UPGRADE = GuiIcon.UPGRADE;
    static final GuiIcon ICON_REDSTONE_OFF = GuiIcon.REDSTONE_OFF, ICON_REDSTONE_ON = GuiIcon.REDSTONE_ON;
    static final GuiIcon ICON_ENERGY = GuiIcon.ENERGY, ICON_ITEMS = GuiIcon.ITEMS, ICON_FLUIDS = GuiIcon.FLUIDS;
    static final GuiIcon ICON_SORTING = GuiIcon.SORTING, ICON_STATS = GuiIcon.STATS, ICON_SMELTING = GuiIcon.SMELTING;
    static final GuiIcon ICON_SMELTING_ALLOY = GuiIcon.SMELTING_ALLOY, ICON_SMELTING_ALLOY_FURNACE = GuiIcon.SMELTING_ALLOY_FURNACE, ICON_SETTINGS = GuiIcon.SETTINGS;

    /** Rate indicator colors, lowest level first. */
    private static final int[] RATE_COLORS = {0xFF65DEF5, 0xFF24ADC7, 0xFF0D798E, 0xFF65F565, 0xFF24C724, 0xFF0D8E0D, 0xFFF5657D, 0xFFC7243F, 0xFF8E0D22, 0xFF6F0D8E};

    /** Width of the rate indicator strip. */
    private static final int RATE_STRIP_WIDTH = 8;

    /** Blink interval of the top rate level in ms — off for half, on for half. */
    private static final long RATE_BLINK_MS = 500;
    static final GuiIcon ICON_REDSTONE_LOW = GuiIcon.REDSTONE_LOW;
    static final Identifier WARNING_SIGN = sprite("tab/warning_sign");

    /** Last position a closed window held, keyed by its type. */
    private static final Map<String, int[]> LAST_POSITIONS = new HashMap<>();
    /**
     * Stacking order: the last window is topmost and gets keys, chars, drags and releases first.
     * LAST_POSITIONS is static, shared by every screen and keyed only by the window key.
     */
    private final List<Window> windows = new ArrayList<>();
    private final ThemeWindow themeWindow = new ThemeWindow(this);
    /** Hotspots of the machine panel, rebuilt each frame; each {@link Window} gathers its own list while drawn. Click routing
     * checks windows first (topmost = last in list). */
    private final List<Hotspot> mainHotspots = new ArrayList<>();
    /** Item entries drawn this frame, for looking up the item under the cursor. */
    private final List<ItemArea> itemAreas = new ArrayList<>();
    /** The window being drawn this frame — tab/slot hovers count only on its surface; null during main-layer draws. */
    private Window drawing;
    private Window dragged;
    private double dragOffsetX, dragOffsetY;

    protected DfmScreen (M menu, Inventory playerInventory, Component title) { super(menu, playerInventory, title); }

    protected DfmScreen (M menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(menu, playerInventory, title, imageWidth, imageHeight);
    }

    /** Resource id under the mod namespace. */
    static Identifier sprite (String path) { return PrisaRo.id(path); }

    protected CompoundTag data() { return menu.data(); }

    int left () { return leftPos; }

    int top () { return topPos; }

    int panelWidth () { return imageWidth; }

    int panelHeight () { return imageHeight; }

    BlockPos machinePos () { return menu.pos(); }

    /** The theme window's side tab, one tab width left of {@code x}. */
    void themeTab (GuiGraphicsExtractor g, int x, int y, int row, int mouseX, int mouseY) {
        // The row offset moves the theme tab down within the column.
        windowTab(g, x - TAB_SIZE, y + row, true, TAB_DEFAULT, ICON_SETTINGS, themeWindow, mouseX, mouseY,
                () -> List.of(Component.translatable("gui.prisaro.theme")));
    }

    @Override
    protected void init () {
        super.init();
        titleLabelY = 6;
        inventoryLabelX = 8;
        inventoryLabelY = imageHeight - 94;
        // init runs again when the screen resizes and leftPos, topPos, width and height change;
        // clamping keeps open windows on the new screen.
        for (var w : windows) clamp(w);
    }

    /** Draws the machine-specific panel contents. */
    protected abstract void renderMain (GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY);

    /** Top of the player inventory grid, relative to the panel. */
    protected abstract int inventoryTop ();

    @Override
    public final void extractBackground (GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The theme is chosen per machine position before anything draws and reset in
        // extractRenderState after the frame.
        GuiTheme.setDark(GuiThemes.dark(menu.pos()));
        GuiTheme.setIcons(GuiThemes.icons(menu.pos()));
        GuiTheme.setCustomRgb(GuiThemes.customRgb(menu.pos()));
        // Per-frame lists are emptied before drawing so main-layer widgets re-register. Window
        // lists are rebuilt in renderWindows.
        pendingAreas.clear();
        mainHotspots.clear();
        itemAreas.clear();
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x = leftPos, y = topPos;
        renderPanel(g, x, y);
        // Drawn here at full scale, centered across the panel, because extractLabels draws
        // nothing.
        fitted(g, title, x, y + titleLabelY, imageWidth, GuiTheme.title(), 1.0F, true);
        g.text(font, playerInventoryTitle, x + inventoryLabelX, y + inventoryLabelY, GuiTheme.title(), false);
        renderMain(g, x, y, mouseX, mouseY);
        drawTabs(g);
    }

    /** The metal panel with the player inventory and hotbar slots. */
    protected void renderPanel (GuiGraphicsExtractor g, int x, int y) {
        // Three rows of nine at an 18px pitch, then the hotbar 4px below the last row (that row
        // ends at top + 53).
        MetalFrame.panel(g, x, y, imageWidth, imageHeight);
        int top = inventoryTop();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) slot(g, SlotKind.NORMAL, x + 7 + col * 18, y + top - 1 + row * 18);
        }
        for (int col = 0; col < 9; col++) slot(g, SlotKind.NORMAL, x + 7 + col * 18, y + top + 57);
    }

    /** Labels are drawn with the background instead. */
    protected final void extractLabels (GuiGraphicsExtractor g, int mouseX, int mouseY) { }

    @Override
    public void extractContents (GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Windows are drawn after the menu's contents, so they sit above slots and items.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        renderWindows(graphics, mouseX, mouseY);
    }

    @Override
    public void extractRenderState (GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        try {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            // Covered areas are published only after a full frame. The finally block restores the
            // default theme even if drawing throws.
            outsideAreas = List.copyOf(pendingAreas);
        } finally {
            // Restore the default theme for screens outside this machine.
            GuiTheme.setDark(false);
            GuiTheme.setIcons(IconColor.BLUE);
            GuiTheme.setCustomRgb(GuiThemes.DEFAULT_CUSTOM_COLOR);
        }
    }

    @Override
    protected void extractTooltip (GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // No tooltips are shown while an item is carried.
        if (!menu.getCarried().isEmpty()) return;
        var top = windowAt(mouseX, mouseY);
        // Only the layer under the cursor is searched. The first hotspot with a tooltip decides:
        // non-empty lines are shown, while an empty list stops the search and leaves the tooltip
        // to super.
        List<Hotspot> layer = top == null ? mainHotspots : top.hotspots;
        for (var hotspot : layer) {
            if (!hotspot.contains(mouseX, mouseY) || hotspot.tooltip == null) continue;
            List<Component> lines = hotspot.tooltip.get();
            if (!lines.isEmpty()) {
                graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
                return;
            }
            break;
        }
        super.extractTooltip(graphics, mouseX, mouseY);
    }

    /** A floating panel over the machine GUI, parented to the screen, with its own hotspots and slots. These are rebuilt on each
     * draw and hit-tested topmost-first. */
    public abstract static class Window {

        /**
         * key selects the remembered position. relX/relY are relative to the panel's top-left, so
         * windows follow the panel when it moves.
         */
        protected final DfmScreen<?> screen;
        private final String key;
        protected final int width;
        private int relX, relY;
        private List<Hotspot> hotspots = new ArrayList<>();
        /** The window's live slot positions (panel-relative x/y pairs), recorded each draw and consulted during hit testing. */
        private List<int[]> slotRects = new ArrayList<>();
        /** This frame's hotspots — swapped into the live list after each draw. */
        private List<Hotspot> pendingHotspots = new ArrayList<>();
        /**
         * Hit testing reads hotspots and slotRects from the last draw while the current draw fills
         * these pending lists.
         */
        private List<int[]> pendingSlots = new ArrayList<>();

        protected Window (DfmScreen<?> screen, String key, int width) {
            this.screen = screen;
            this.key = key;
            this.width = width;
        }

        /** Title drawn in the window's bar. */
        public abstract Component title ();

        /** Panel height. */
        public abstract int height ();

        /** Initial position relative to the parent machine panel (used when no position is remembered). */
        protected int defaultX () { return (screen.panelWidth() - width) / 2; }

        /**
         * defaultX centers the window; a 176 panel and a 120 window give 28. defaultY sits 15px
         * below the panel's top.
         */
        protected int defaultY () { return 15; }

        /** Space kept free at the right end of the title bar. */
        protected int titlePadEnd () { return 0; }

        /** Draws the window body ({@code x/y} are the panel's top-left). */
        protected abstract void render (GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY);

        /** Called when the window closes. */
        protected void onClose () { }

        /**
         * These hooks return true to consume the event; only the topmost window receives them.
         */
        protected boolean keyPressed (int key, int scan, int modifiers) { return false; }
        protected boolean charTyped (char c, int modifiers) { return false; }

        /** Focus hook for text inputs: {@code onThisWindow} says whether the click landed on this window. */
        protected void mousePressed (double mouseX, double mouseY, boolean onThisWindow) { }
        protected boolean mouseDragged (double mouseX, double mouseY) { return false; }
        protected boolean mouseReleased () { return false; }

        int x () { return screen.left() + relX; }
        int y () { return screen.top() + relY; }

        /** Panel or hotspot area — for click routing and tooltip suppression. */
        boolean contains (double mouseX, double mouseY) {
            // Hotspots outside the rectangle, such as tabs sticking out of the window, also count
            // as the window.
            if (mouseX >= x() && mouseY >= y() && mouseX < x() + width && mouseY < y() + height()) return true;
            for (var h : hotspots) if (h.contains(mouseX, mouseY)) return true;
            return false;
        }

        boolean hasSlot (int macX, int macY) {
            // Exact match against the panel-relative pairs recorded by windowSlot.
            for (var r : slotRects) if (r[0] == macX && r[1] == macY) return true;
            return false;
        }
    }

    /** Whether the window is open (currently shown over the machine). */
    protected boolean isWindowOpen (Window w) { return windows.contains(w); }

    /** Opens (or raises to the top of) the window, restoring its remembered position. */
    protected void openWindow (Window w) {
        // A window that is already open is only raised. It keeps its position and is not clamped
        // again.
        if (windows.remove(w)) {
            windows.add(w);
            return;
        }
        // Remembered positions are panel-relative and may not fit the current screen size, so the
        // window is clamped after placing.
        var last = LAST_POSITIONS.get(w.key);
        w.relX = last != null ? last[0] : w.defaultX();
        w.relY = last != null ? last[1] : w.defaultY();
        windows.add(w);
        clamp(w);
    }

    /** Closes the window, remembering its position for the next open. */
    protected void closeWindow (Window w) {
        // Only an open window records its position. A drag on it ends, and onClose runs after it
        // has been removed.
        if (windows.remove(w)) {
            LAST_POSITIONS.put(w.key, new int[] { w.relX, w.relY });
            if (dragged == w) dragged = null;
            w.onClose();
        }
    }

    /**
     * Keeps the whole window on screen when it fits, otherwise pins its left or top edge to 0; the
     * result is stored panel-relative again. Example: screen width 400, window width 120, leftPos
     * 100, relX 250: absolute 350 clamps to 280, so relX becomes 180.
     */
    private void clamp (Window w) {
        int ax = Mth.clamp(leftPos + w.relX, 0, Math.max(0, width - w.width));
        int ay = Mth.clamp(topPos + w.relY, 0, Math.max(0, height - w.height()));
        w.relX = ax - leftPos;
        w.relY = ay - topPos;
    }

    private Window windowAt (double mouseX, double mouseY) {
        for (int i = windows.size() - 1; i >= 0; i--) if (windows.get(i).contains(mouseX, mouseY)) return windows.get(i);
        return null;
    }

    /** Draws every open window above the machine panel, each in its own stratum. Windows gather their hotspots and slots during
     * their {@code render()} into the pending lists, which become the live ones after each draw. */
    private void renderWindows (GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Each window draws in a fresh stratum so it covers everything drawn before it, and list
        // order makes the last window topmost. While drawing is set, hotspot(), buttonHotspot()
        // and windowSlot() record into this window's pending lists. Hit tests keep reading the
        // previous frame's lists until the swap at the end of the loop.
        for (int i = 0; i < windows.size(); i++) {
            var w = windows.get(i);
            w.pendingHotspots = new ArrayList<>();
            w.pendingSlots = new ArrayList<>();
            int x = w.x(), y = w.y(), h = w.height();
            g.nextStratum();
            drawing = w;
            MetalFrame.panel(g, x, y, w.width, h);

            // Title strip with the close button at the top left.
            pendingAreas.add(new Rect2i(x, y, w.width, h));
            // The close button is registered before the body renders, so it comes first in the
            // hotspot list. Because click() stops at the first hotspot under the cursor, it wins
            // any overlapping click.
            closeButton(g, x + 6, y + 6, mouseX, mouseY, w);
            // At least 6px of the bar stays free on the right; a 120-wide window with no extra
            // padding leaves 96px for the title.
            int titleEnd = x + w.width - Math.max(6, w.titlePadEnd());
            scrollingText(g, w.title(), x + TITLE_START, y + 5, titleEnd - (x + TITLE_START), GuiTheme.title());
            w.render(g, x, y, mouseX, mouseY);
            drawTabs(g); // the window's own tabs, within its stratum

            // This frame's hotspots become the window's click targets.
            w.hotspots = w.pendingHotspots;
            w.slotRects = w.pendingSlots;
            drawing = null;
        }
    }

    @Override
    public boolean mouseClicked (MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(), mouseY = event.y();
        int button = event.button();
        var top = windowAt(mouseX, mouseY);
        // The list is copied because a window's mousePressed may open or close windows. Every
        // window hears the press, so windows other than the clicked one can react through the
        // focus hook.
        for (var w : java.util.List.copyOf(windows)) w.mousePressed(mouseX, mouseY, w == top); // every open window hears the click; the top one handles it
        if (top != null) {
            windows.remove(top); // bring to front
            windows.add(top);
            if (click(top.hotspots, mouseX, mouseY, button, event.hasShiftDown())) return true;
            // A slot click goes to vanilla handling only when the hovered slot belongs to the top
            // window.
            if (hoveredSlot != null && top.hasSlot(hoveredSlot.x, hoveredSlot.y)) return super.mouseClicked(event, doubleClick);
            // A button-1 press within the top 18px bar starts a move. The stored offset keeps the
            // grab point under the cursor.
            if (button == 1 && mouseY < top.y() + WINDOW_BAR) {
                dragged = top;
                dragOffsetX = mouseX - top.x();
                dragOffsetY = mouseY - top.y();
            }
            // Any other click on a window is consumed, so it never reaches the machine panel
            // beneath.
            return true;
        }
        if (click(mainHotspots, mouseX, mouseY, button, event.hasShiftDown())) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged (MouseButtonEvent event, double dragX, double dragY) {
        // The topmost window's own drag handling comes first. A window being moved follows the
        // cursor only when that handler declines.
        if (!windows.isEmpty() && windows.getLast().mouseDragged(event.x(), event.y())) return true;
        if (dragged != null) {
            dragged.relX = (int) Math.round(event.x() - dragOffsetX) - leftPos; // window position is parent-relative
            dragged.relY = (int) Math.round(event.y() - dragOffsetY) - topPos;
            // Example: mouse x 250, grab offset 30 and leftPos 100 give relX 120, which clamp then
            // pulls back on screen if needed.
            clamp(dragged);
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased (MouseButtonEvent event) {
        if (!windows.isEmpty() && windows.getLast().mouseReleased()) return true;
        // The move ends only on a button-1 release.
        if (dragged != null && event.button() == 1)
        {
            dragged = null;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed (KeyEvent event) {
        // Key code 41 closes only the topmost window and is consumed. With no window open, it goes
        // to super.
        if (event.key() == 41 && !windows.isEmpty())
        {
            closeWindow(windows.getLast());
            return true;
        }
        if (!windows.isEmpty() && windows.getLast().keyPressed(event.key(), event.keycode(), event.modifiers())) return true;
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped (CharacterEvent event) {
        // Only Basic Multilingual Plane code points fit in one char; others skip the window.
        // Modifiers are passed as 0.
        if (!windows.isEmpty() && Character.isBmpCodePoint(event.codepoint()) && windows.getLast().charTyped((char) event.codepoint(), 0)) return true;
        return super.charTyped(event);
    }

    @Override
    protected boolean isHovering (int x, int y, int width, int height, double mouseX, double mouseY) {
        var top = windowAt(mouseX, mouseY);
        // Over a window, only that window's recorded slots can count as hovered. Panel slots, or
        // slots of lower windows beneath it, neither highlight nor take clicks.
        if (top != null) return top.hasSlot(x, y) && super.isHovering(x, y, width, height, mouseX, mouseY);
        return super.isHovering(x, y, width, height, mouseX, mouseY);
    }

    @Override
    protected boolean hasClickedOutside (double mouseX, double mouseY, int guiLeft, int guiTop) {
        // Clicks on a window or on a main-layer hotspot, such as a tab outside the panel, are not
        // treated as outside the container.
        if (windowAt(mouseX, mouseY) != null) return false;
        for (var h : mainHotspots) if (h.contains(mouseX, mouseY)) return false;
        return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop);
    }

    @Override
    public void removed () {
        // The list is copied because closeWindow removes from it. Closing each window stores its
        // position for the next screen.
        for (var w : java.util.List.copyOf(windows)) closeWindow(w);
        super.removed();
    }

    private boolean click (List<Hotspot> list, double mouseX, double mouseY, int button, boolean shift) {
        // The list is copied because an action can open or close windows. The first hotspot under
        // the cursor always consumes the click, even when it is inert.
        for (var hotspot : List.copyOf(list)) {
            if (!hotspot.contains(mouseX, mouseY)) continue;
            boolean middle = button == 2;
            // Button 3 maps to the right id, 1 to the left id and 2 to the middle id. Any other
            // button gets no action and is consumed silently.
            IntSupplier action = button == 3 ? hotspot.rightId
                    : button == 1 ? hotspot.leftId
                    : middle ? hotspot.middleId : null;
            if (action == null) return true;
            // Only button hotspots play the click sound.
            if (hotspot.sound) Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            // Ids are read at click time. A negative id means the action did its work on the
            // client and nothing is sent. Example: id 4, shiftOffset 100, shift held sends 104.
            int id = action.getAsInt();
            if (id >= 0) {
                if (!middle && shift && hotspot.shiftOffset > 0) id += hotspot.shiftOffset; // shift adds the hotspot's offset
                send(id);
            }
            return true; // inert areas (id < 0) still consume the click — nothing behind them reacts
        }
        return false;
    }

    /** Sends a button click to the menu through Minecraft's game mode. */
    protected void send (int id) {
        // Sends nothing when there is no client or game mode.
        if (minecraft != null && minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    protected boolean hovered (int x, int y, int w, int h, int mouseX, int mouseY) {
        // The layer check lets a widget light up only when the topmost surface under the cursor is
        // the one being drawn. windowAt uses the bounds and hotspots recorded on the previous
        // frame.
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h && windowAt(mouseX, mouseY) == drawing;
    }

    protected Hotspot hotspot (int x, int y, int w, int h, IntSupplier leftId, IntSupplier rightId, Supplier<List<Component>> tooltip, int shiftOffset) {
        return hotspot(x, y, w, h, leftId, rightId, tooltip, shiftOffset, null);
    }

    /** Registers a silent, invisible click hotspot with its own left/right/middle id suppliers (null = inert for that button) and
     * a shift-click offset added to the left or right id only. It goes to the window being drawn, or to the main layer. */
    protected Hotspot hotspot (int x, int y, int w, int h, IntSupplier leftId, IntSupplier rightId, Supplier<List<Component>> tooltip, int shiftOffset, IntSupplier middleId) {
        // Hotspots added here never play the click sound.
        var box = new Hotspot(x, y, w, h, leftId, rightId, tooltip, shiftOffset, false, middleId);
        (drawing != null ? drawing.pendingHotspots : mainHotspots).add(box);
        return box;
    }

    /** A pick id that applies only for players with infinite materials and an empty cursor; −1 otherwise. */
    protected IntSupplier creativePick (int id) {
        // Evaluated at click time, so the player's mode and cursor at that moment decide; -1 makes
        // the click inert.
        return () -> minecraft != null && minecraft.player != null && minecraft.player.hasInfiniteMaterials() && menu.getCarried().isEmpty() ? id : -1;
    }

    /** A button hotspot: like {@link #hotspot}, but it plays the UI click sound. */
    void buttonHotspot (int x, int y, int w, int h, IntSupplier left, IntSupplier right, Supplier<List<Component>> tooltip) {
        // No shift offset and no middle action.
        var box = new Hotspot(x, y, w, h, left, right, tooltip, 0, true, null);
        (drawing != null ? drawing.pendingHotspots : mainHotspots).add(box);
    }

    enum SlotKind {
        NORMAL("slot/normal"), OUTPUT("slot/output"), EXTRA("slot/extra"), OUTPUT_WARNING("slot/output_warning");
        final Identifier sprite;
        SlotKind (String path) { sprite = DfmScreen.sprite(path); }
    }

    protected void slot (GuiGraphicsExtractor g, SlotKind kind, int x, int y) {
        GuiTheme.chrome(() -> g.blitSprite(RenderPipelines.GUI_TEXTURED, kind.sprite, x, y, 18, 18));
    }

    /** A window-owned slot with vanilla item mechanics, drawn at absolute {@code macX/macY}. Hits are claimed topmost-first by
     * {@link Window#hasSlot} via the window-aware {@code isHovering} override. */
    protected void windowSlot (GuiGraphicsExtractor g, WindowSlot slot, SlotKind kind, int macX, int macY, ItemStack ghost, int mouseX, int mouseY) {
        // rx/ry are the panel-relative position of the 16px item area, one pixel inside the 18px
        // frame, the same form as Slot x/y. Recording the same pair lets hasSlot match hoveredSlot
        // exactly. Example: macX 120 with leftPos 100 gives rx 21.
        int rx = macX + 1 - leftPos, ry = macY + 1 - topPos;
        slot.place(true, rx, ry);
        if (drawing != null) drawing.pendingSlots.add(new int[] { rx, ry });
        slot(g, kind, macX, macY);
        var stack = slot.getItem();
        if (!stack.isEmpty()) {
            g.item(stack, macX + 1, macY + 1);
            g.itemDecorations(font, stack, macX + 1, macY + 1);
        } else if (!ghost.isEmpty()) ghost(g, ghost, macX + 1, macY + 1);
        // Half-transparent white over the 16px item area.
        if (hovered(macX + 1, macY + 1, 16, 16, mouseX, mouseY)) g.fill(macX + 1, macY + 1, macX + 17, macY + 17, 0x80FFFFFF);
    }

    /** A faded item preview: the item under a translucent gray plate. */
    protected void ghost (GuiGraphicsExtractor g, ItemStack stack, int x, int y) {
        g.fakeItem(stack, x, y);
        g.fill(x, y, x + 16, y + 16, GuiTheme.gray(0xA08B8B8B));
    }

    /** An always-visible queue entry: the item with its compact count. */
    protected void queueEntry (GuiGraphicsExtractor g, ItemStack prototype, long count, int x, int y) {
        // Empty prototypes and non-positive counts draw nothing. Entries are recorded with the
        // current window for tooltip lookup.
        if (prototype.isEmpty() || count <= 0) return;
        itemAreas.add(new ItemArea(new HoveredItem(prototype, x, y), drawing));
        g.item(prototype, x, y);
        g.itemDecorations(font, prototype, x, y, compact(count));
    }

    protected void innerScreen (GuiGraphicsExtractor g, int x, int y, int w, int h) { GlassViewport.draw(g, x, y, w, h); }

    protected void screenLines (GuiGraphicsExtractor g, List<Component> lines, int x, int y, int maxWidth, int pitch) {
        for (int i = 0; i < lines.size(); i++) fitted(g, lines.get(i), x, y + i * pitch, maxWidth, screenText(), 0.8F, false);
    }

    /** Draws text at {@code scale}, shrunk further to fit {@code maxWidth}, optionally centered. */
    protected void fitted (GuiGraphicsExtractor g, Component text, int x, int y, int maxWidth, int color, float scale, boolean center) {
        int width = font.width(text);
        // Shrinks only when the scaled text exceeds maxWidth, and then exactly to fit; width 0
        // keeps the scale. Example: width 100, maxWidth 80, scale 1 gives s 0.8.
        float s = width * scale > maxWidth && width > 0 ? (float) maxWidth / width : scale;
        float drawn = width * s;
        float dx = center ? x + (maxWidth - drawn) / 2.0f : x;
        // Centers the shrunk text vertically within the line height the requested scale would
        // take.
        float dy = y + font.lineHeight * (scale - s) / 2.0f;
        g.pose().pushMatrix();
        g.pose().translate(dx, dy);
        g.pose().scale(s, s);
        g.text(font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    /** Plain unshadowed text. */
    protected void text (GuiGraphicsExtractor g, Component text, int x, int y, int color) { g.text(font, text, x, y, color, false); }

    /** Centered text that, when too wide, pans back and forth within a scissor clip. */
    protected void scrollingText (GuiGraphicsExtractor g, Component text, int x, int y, int width, int color) {
        int textWidth = font.width(text);
        if (textWidth <= width) {
            g.text(font, text, x + (width - textWidth) / 2, y, color, false);
            return;
        }
        int overflow = textWidth - width;
        double seconds = Util.getMillis() / 1000.0;
        // The period is at least 3 s and otherwise 0.5 s per overflowing pixel: an overflow of 10
        // gives 5 s, an overflow of 40 gives 20 s.
        double period = Math.max(overflow * 0.5, 3.0);
        // Eases between 0 and 1 with pauses at both ends, so the text rests at each end before
        // panning back.
        double phase = Math.sin(Math.PI / 2 * Math.cos(2 * Math.PI * seconds / period)) / 2.0 + 0.5;
        int offset = (int) Math.round(Mth.lerp(phase, 0.0, overflow));
        // The clip extends one pixel above and below the line.
        g.enableScissor(x, y - 1, x + width, y + font.lineHeight + 1);
        g.text(font, text, x - offset, y, color, false);
        g.disableScissor();
    }

    /** The window's close button. */
    private void closeButton (GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY, Window window) {
        boolean hover = hovered(x, y, CLOSE_SIZE, CLOSE_SIZE, mouseX, mouseY);
        // Closes directly and returns -1, so nothing is sent.
        buttonHotspot(x, y, CLOSE_SIZE, CLOSE_SIZE, () -> {
            closeWindow(window);
            return -1;
        }, null, null);
        ButtonArt.draw(g, x, y, CLOSE_SIZE, CLOSE_SIZE, true, hover, false);
        GuiIcon.CLOSE.drawCentered(g, x, y, CLOSE_SIZE, CLOSE_SIZE);
    }

    /** The animated energy bar: a column of up to 72px whose bottom {@code filled} pixels come from the looping 42-frame sheet,
     * framed by {@link #ENERGY_EMPTY} (3px caps). */
    protected void energyBar (GuiGraphicsExtractor g, int x, int y, int height, double fraction) {
        // Capped at 72px. The top cap comes from rows 0-2. The body is taken from the bottom of
        // the texture so the bottom cap is always included: h 50 reads 47 rows from v 25.
        int h = Math.min(ENERGY_FRAME_HEIGHT, height);
        GuiTheme.chrome(() -> {
            g.blit(RenderPipelines.GUI_TEXTURED, ENERGY_EMPTY, x, y, 0, 0, 14, 3, 14, ENERGY_FRAME_HEIGHT);
            g.blit(RenderPipelines.GUI_TEXTURED, ENERGY_EMPTY, x, y + 3, 0, ENERGY_FRAME_HEIGHT - (h - 3), 14, h - 3, 14, ENERGY_FRAME_HEIGHT);
        }); // top cap, then the body with its bottom cap
        int area = h - 6;
        // The fill area leaves 3px caps at each end. Example: h 72, fraction 0.5 gives area 66 and
        // 33 filled.
        int filled = (int) Math.round(area * Mth.clamp(fraction, 0.0, 1.0));
        if (filled > 0) {
            int frame = (int) (Util.getMillis() / ENERGY_FRAME_MS % DfmScreen.ENERGY_FRAMES);
            int tint = energyTint();
            // Frames are stacked 66px apart in a 2772px sheet (42 × 66), so v picks the bottom
            // filled rows of the current frame. Frame 5 with 33 filled reads from v 363. Frames
            // advance every 100 ms.
            g.blit(RenderPipelines.GUI_TEXTURED, energySheet(), x + 3, y + 3 + area - filled, 0, frame * ENERGY_FILL_HEIGHT + ENERGY_FILL_HEIGHT - filled, 8, filled, 8, 2772, tint);
        }
    }

    /** Draws a button and registers its hotspot in one go — the active layer if called in a window's render, main otherwise.
     * {@code left} and {@code right} may be null (inert for that button); inactive buttons are inert. */
    protected void button (GuiGraphicsExtractor g, int x, int y, int w, int h, Component label, boolean active, int mouseX, int mouseY, IntSupplier left, IntSupplier right, Supplier<List<Component>> tooltip) {
        toggleButton(g, x, y, w, h, label, active, false, mouseX, mouseY, left, right, tooltip);
    }

    /** As {@link #button}, with {@code pressed} drawing the button lit. */
    protected void toggleButton (GuiGraphicsExtractor g, int x, int y, int w, int h, Component label, boolean active, boolean pressed, int mouseX, int mouseY, IntSupplier left, IntSupplier right, Supplier<List<Component>> tooltip) {
        boolean hover = hovered(x, y, w, h, mouseX, mouseY);
        // Inactive buttons keep a hotspot with no actions, so clicks on them are consumed but do
        // nothing.
        buttonHotspot(x, y, w, h, active ? left : null, active ? right : null, tooltip);
        ButtonArt.draw(g, x, y, w, h, active, hover, pressed);
        int textWidth = font.width(label);
        // The label shrinks to leave 2px on each side: w 40 with text 50 gives 0.72. Vertical
        // centering assumes an 8px glyph height.
        float s = textWidth > w - 4 ? (float) (w - 4) / textWidth : 1.0f;
        g.pose().pushMatrix();
        g.pose().translate(x + (w - textWidth * s) / 2.0f, y + (h - 8.0f * s) / 2.0f);
        g.pose().scale(s, s);
        g.text(font, label, 0, 0, active ? BUTTON_TEXT : BUTTON_TEXT_INACTIVE, true);
        g.pose().popMatrix();
    }

    /** A square button of {@code size} with the icon centered; {@code pressed} draws it lit. */
    protected void iconButton (GuiGraphicsExtractor g, int x, int y, int size, GuiIcon icon, boolean pressed, int mouseX, int mouseY, IntSupplier left, Supplier<List<Component>> tooltip) {
        boolean hover = hovered(x, y, size, size, mouseX, mouseY);
        buttonHotspot(x, y, size, size, left, null, tooltip);
        ButtonArt.draw(g, x, y, size, size, true, hover, pressed);
        icon.drawCentered(g, x, y, size, size, pressed);
    }

    /** The animated energy bar as a HORIZONTAL gauge — the vertical strip rotated 90° clockwise (its bottom fill now slides in
     * from the left). Same frame sheets and cap sprites as {@link #energyBar}. */
    protected void energyBarHorizontal (GuiGraphicsExtractor g, int x, int y, int length, double fraction) {
        // After the 90° rotation, local y runs right-to-left along the screen, so the
        // bottom-anchored fill grows from the left. Example: length 150 gives area 144.
        int border = 3, area = length - 2 * border;
        int filled = (int) Math.round(area * Mth.clamp(fraction, 0.0, 1.0));
        g.pose().pushMatrix();
        g.pose().translate(x + length, y);
        g.pose().rotate((float) Math.toRadians(90));
        GuiTheme.chrome(() -> {
            g.blit(RenderPipelines.GUI_TEXTURED, ENERGY_EMPTY, 0, 0, 0, 0, 14, border, 14, DfmScreen.ENERGY_FRAME_HEIGHT);
            // Pieces are at most 66px because the empty texture's body has only 66 rows between
            // its caps.
            for (int pos = border; pos < length - border; pos += DfmScreen.ENERGY_FILL_HEIGHT) {
                int piece = Math.min(DfmScreen.ENERGY_FILL_HEIGHT, length - border - pos);
                g.blit(RenderPipelines.GUI_TEXTURED, ENERGY_EMPTY, 0, pos, 0, border, 14, piece, 14, DfmScreen.ENERGY_FRAME_HEIGHT);
            }
            g.blit(RenderPipelines.GUI_TEXTURED, ENERGY_EMPTY, 0, length - border, 0, DfmScreen.ENERGY_FRAME_HEIGHT - border, 14, border, 14, DfmScreen.ENERGY_FRAME_HEIGHT);
        }); // top cap, empty middle in 66px pieces, bottom cap
        int frame = (int) (Util.getMillis() / DfmScreen.ENERGY_FRAME_MS % DfmScreen.ENERGY_FRAMES);
        int tint = energyTint();
        for (int drawn = 0; drawn < filled; drawn += DfmScreen.ENERGY_FILL_HEIGHT) { // bottom-anchored fill, one draw per 66px piece
            // Each piece repeats the bottom rows of the current 66px frame. A full 144px fill
            // draws pieces of 66, 66 and 12; a zero fill draws nothing.
            int piece = Math.min(DfmScreen.ENERGY_FILL_HEIGHT, filled - drawn);
            g.blit(RenderPipelines.GUI_TEXTURED, energySheet(), border, border + area - drawn - piece, 0, frame * DfmScreen.ENERGY_FILL_HEIGHT + DfmScreen.ENERGY_FILL_HEIGHT - piece, 8, piece, 8, 2772, tint);
        }
        g.pose().popMatrix();
    }

    /** A square icon button; the icon is drawn lit only when active and lit. */
    protected void imageButton (GuiGraphicsExtractor g, int x, int y, int size, GuiIcon icon, boolean active, boolean lit, int mouseX, int mouseY, IntSupplier left, IntSupplier right, Supplier<List<Component>> tooltip) {
        boolean hover = hovered(x, y, size, size, mouseX, mouseY);
        buttonHotspot(x, y, size, size, active ? left : null, active ? right : null, tooltip);
        ButtonArt.draw(g, x, y, size, size, active, hover, lit);
        icon.drawCentered(g, x, y, size, size, active && lit);
    }

    /** A square button marked with {@code color}, or a plain one when the color is null. */
    protected void colorButton (GuiGraphicsExtractor g, int x, int y, int size, Integer color, boolean active, int mouseX, int mouseY, IntSupplier left, IntSupplier right, Supplier<List<Component>> tooltip) {
        boolean hover = hovered(x, y, size, size, mouseX, mouseY);
        buttonHotspot(x, y, size, size, active ? left : null, active ? right : null, tooltip);
        if (color != null) ButtonArt.drawMarked(g, x, y, size, size, active, hover, buttonTint(color));
        else ButtonArt.draw(g, x, y, size, size, active, hover, false);
    }

    /** The color slightly desaturated and brightened in HSV space. */
    private static int buttonTint (int rgb) {
        // Manual RGB-to-HSV conversion, then saturation down 0.1 and value up 0.1, both kept in
        // 0..1. Pure red stays full red with the other channels at about a tenth.
        float r = (rgb >> 16 & 0xFF) / 255.0F;
        float gr = (rgb >> 8 & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        float max = Math.max(r, Math.max(gr, b));
        float min = Math.min(r, Math.min(gr, b));
        float delta = max - min;
        float hue;
        if (delta == 0.0F) hue = 0.0F;
        else if (max == r) hue = (gr - b) / delta % 6.0F;
        else if (max == gr) hue = (b - r) / delta + 2.0F;
        else hue = (r - gr) / delta + 4.0F;
        hue /= 6.0F;
        if (hue < 0.0F) hue += 1.0F;
        float sat = max == 0.0F ? 0.0F : delta / max;
        return Mth.hsvToRgb(hue, Math.max(0.0F, sat - 0.1F), Math.min(1.0F, max + 0.1F));
    }

    protected void tab (GuiGraphicsExtractor g, int x, int y, boolean leftSide, int color, GuiIcon icon, boolean enabled, int mouseX, int mouseY, IntSupplier left, IntSupplier right, Supplier<List<Component>> tooltip) {
        iconTab(g, x, y, leftSide, color, icon, TAB_INNER, enabled, false, mouseX, mouseY, left, right, tooltip);
    }

    protected void iconTab (GuiGraphicsExtractor g, int x, int y, boolean leftSide, int color, GuiIcon icon, int iconSize, boolean enabled, boolean lit, int mouseX, int mouseY, IntSupplier left, IntSupplier right, Supplier<List<Component>> tooltip) {
        iconTab(g, x, y, leftSide, color, icon, iconSize, enabled, lit, false, mouseX, mouseY, left, right, tooltip);
    }

    protected void iconTab (GuiGraphicsExtractor g, int x, int y, boolean leftSide, int color, GuiIcon icon, int iconSize, boolean enabled, boolean lit, boolean warning, int mouseX, int mouseY, IntSupplier left, IntSupplier right, Supplier<List<Component>> tooltip) {
        int[] inner = tabFrame(g, x, y, TAB_INNER, leftSide, color, enabled, lit, warning, mouseX, mouseY, left, right, tooltip);
        // Centers a smaller icon in the 18px button; an icon size of 16 gives an offset of 1.
        int offset = (TAB_INNER - iconSize) / 2;
        // Contents are queued so they draw after the merged ear art, above it.
        tabContents.add(() -> icon.drawCentered(g, inner[0] + offset, inner[1] + offset, iconSize, iconSize, enabled && lit));
    }

    void materialTab (GuiGraphicsExtractor g, int x, int y, boolean leftSide, GuiIcon icon, boolean enabled, int mouseX, int mouseY, IntSupplier left, Supplier<List<Component>> tooltip) {
        int[] inner = tabFrame(g, x, y, MATERIAL_TAB_INNER, leftSide, TAB_DEFAULT, enabled, false, false, mouseX, mouseY, left, null, tooltip);
        tabContents.add(() -> icon.drawCentered(g, inner[0], inner[1], MATERIAL_TAB_INNER, MATERIAL_TAB_INNER));
    }

    /** A left-side tab showing a warning sign, listing {@code problems} in its tooltip. */
    protected void warningTab (GuiGraphicsExtractor g, int x, int y, List<Component> problems) {
        // The ear is always on the left. The whole 26px ear is a tooltip-only hotspot, so clicks
        // on it are consumed. The 10px sign sits 4px in, centered in the 18px button.
        ears.add(new Ear(x, y, TAB_SIZE, TAB_SIZE, true));
        int bx = x + TAB_BUTTON_LEFT, by = y + TAB_BUTTON_TOP;
        tabContents.add(() -> {
            GlassViewport.button(g, bx, by, TAB_INNER);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, WARNING_SIGN, bx + 4, by + 4, 10, 10);
        });
        hotspot(x, y, TAB_SIZE, TAB_SIZE, null, null, () -> {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.prisaro.problems").withStyle(ChatFormatting.YELLOW));
            for (var problem : problems) lines.add(Component.literal(" - ").append(problem));
            return lines;
        }, 0);
    }

    /** Queues a tab ear and its button frame, registers the button hotspot, and returns the button's top-left. */
    private int[] tabFrame (GuiGraphicsExtractor g, int x, int y, int buttonSize, boolean leftSide, int color, boolean enabled, boolean lit, boolean warning, int mouseX, int mouseY, IntSupplier left, IntSupplier right, Supplier<List<Component>> tooltip) {
        // The ear keeps the same 8px margin as a standard tab, so a 20px material button gets a
        // 28px ear. Buttons on the right side sit 5px from the far edge: with 18 inside 26, bx is
        // x + 3.
        int size = buttonSize + TAB_SIZE - TAB_INNER;
        ears.add(new Ear(x, y, size, size, leftSide));
        int bx = x + (leftSide ? TAB_BUTTON_LEFT : size - TAB_BUTTON_LEFT - buttonSize);
        int by = y + TAB_BUTTON_TOP;
        boolean hover = hovered(bx, by, buttonSize, buttonSize, mouseX, mouseY);
        buttonHotspot(bx, by, buttonSize, buttonSize, enabled ? left : null, enabled ? right : null, tooltip);
        tabContents.add(() -> {
            // A ring is drawn only for warning tabs or colors other than the default.
            if (warning || color != TAB_DEFAULT) MetalFrame.ring(g, bx, by, buttonSize, color, warning);
            ButtonArt.draw(g, bx, by, buttonSize, buttonSize, enabled, hover, lit);
        });
        return new int[] { bx, by };
    }

    /** Screen areas covered by panels, windows and tabs, published after each frame. */
    private List<Rect2i> outsideAreas = List.of();
    private final List<Rect2i> pendingAreas = new ArrayList<>();

    public List<Rect2i> outsideAreas () { return outsideAreas; }

    private record Ear (int x, int y, int width, int height, boolean left) { }

    private final List<Ear> ears = new ArrayList<>();
    private final List<Runnable> tabContents = new ArrayList<>();

    /** Draws the queued tab ears, merging adjacent ones in the same column into one block, then their contents. */
    private void drawTabs (GuiGraphicsExtractor g) {
        List<Ear> sorted = new ArrayList<>(ears);
        // Sorting by side, x, then y makes tabs of one column adjacent. A tab joins the block when
        // side, x and width match and it starts within 2px of the block's bottom. Size-26 tabs at
        // y 10 and 38 merge into height 54; one at 39 would not.
        sorted.sort(Comparator.comparing(Ear::left).thenComparingInt(Ear::x).thenComparingInt(Ear::y));
        Ear block = null;
        for (var ear : sorted) {
            if (block != null && block.left() == ear.left() && block.x() == ear.x() && block.width() == ear.width()
                    && ear.y() <= block.y() + block.height() + 2) {
                block = new Ear(block.x(), block.y(), block.width(), Math.max(block.height(), ear.y() + ear.height() - block.y()), block.left());
                continue;
            }
            if (block != null) drawEar(g, block);
            block = ear;
        }
        if (block != null) drawEar(g, block);
        // Contents run after all ears. The lists are then cleared so the next layer starts empty.
        for (var content : tabContents) content.run();
        ears.clear();
        tabContents.clear();
    }

    private void drawEar (GuiGraphicsExtractor g, Ear block) {
        MetalFrame.ear(g, block.x(), block.y(), block.width(), block.height(), block.left());
        // Every drawn ear, merged or not, counts as covered area.
        pendingAreas.add(new Rect2i(block.x(), block.y(), block.width(), block.height()));
    }

    /** A side tab that opens {@code window}; disabled while the window is open. */
    protected void windowTab (GuiGraphicsExtractor g, int x, int y, boolean leftSide, int color, GuiIcon icon, Window window, int mouseX, int mouseY, Supplier<List<Component>> tooltip) {
        // The tab is disabled while the window is open. Opening returns -1, so nothing is sent.
        tab(g, x, y, leftSide, color, icon, !isWindowOpen(window), mouseX, mouseY, () -> {
            openWindow(window);
            return -1;
        }, null, tooltip);
    }

    protected void slotHover (GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
        if (hovered(x + 1, y + 1, 16, 16, mouseX, mouseY)) g.fill(x + 1, y + 1, x + 17, y + 17, 0x80FFFFFF);
    }

    /** A tooltip area that, when a recipe viewer is present, shows the given recipe categories on click. */
    protected void recipeArea (int x, int y, int w, int h, Supplier<Identifier[]> categories, Supplier<List<Component>> tooltip) {
        // Without a recipe viewer, the area is tooltip-only but still consumes clicks. With one,
        // the categories are read at click time and nothing is sent.
        if (!RecipeViewers.available()) {
            hotspot(x, y, w, h, null, null, tooltip, 0);
            return;
        }
        hotspot(x, y, w, h, () -> {
            RecipeViewers.show(categories.get());
            return -1;
        }, null, () -> {
            List<Component> lines = new ArrayList<>(tooltip.get());
            lines.add(Component.translatable("gui.prisaro.show_recipes").withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        }, 0);
    }

    /** A side tab showing {@code rate} as a stack of colored levels, the top one blinking; clicks cycle the rate. */
    protected void rateTab (GuiGraphicsExtractor g, int x, int y, boolean leftSide, int rate, int nextId, int previousId, int mouseX, int mouseY, Supplier<List<Component>> details) {
        // The left action sends nextId and the right sends previousId.
        int[] inner = tabFrame(g, x, y, TAB_INNER, leftSide, TAB_DEFAULT, true, false, false, mouseX, mouseY, () -> nextId, () -> previousId, () -> {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.prisaro.rate.tooltip", rate));
            lines.addAll(details.get());
            lines.add(Component.translatable("gui.prisaro.rate.cycle").withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        });
        // The 8px strip is centered in the 18px button: (18 - 8) / 2 = 5.
        int left = inner[0] + 5;
        // Levels stack upward one pixel each from here. The full 10 occupy rows 4 to 13 of the
        // button, centered vertically.
        int bottom = inner[1] + (TAB_INNER + RATE_COLORS.length) / 2;
        boolean blinkOn = Util.getMillis() / RATE_BLINK_MS % 2L == 0L;
        // A rate of 0 or below draws nothing. Rates above 10 show all ten levels.
        int shown = Mth.clamp(rate, 0, RATE_COLORS.length);
        tabContents.add(() -> {
            for (int level = 1; level <= shown; level++) {
                // The top level shows only during the on half of each 1 s cycle. blinkOn is fixed
                // when the tab is queued.
                if (level < shown || blinkOn) g.fill(left, bottom - level, left + RATE_STRIP_WIDTH, bottom - level + 1, RATE_COLORS[level - 1]);
            }
        });
    }

    /**
     * Examples: 999 gives "999", 45_600 gives "45.6k", 123_456 gives "123k", 1_200_000 gives
     * "1.2M". Negative values are printed in full.
     */
    public static String compact (long value) {
        if (value < 1_000) return Long.toString(value);
        if (value < 1_000_000) return trim(value / 1_000.0) + "k";
        if (value < 1_000_000_000) return trim(value / 1_000_000.0) + "M";
        return trim(value / 1_000_000_000.0) + "G";
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator in every user locale.
     */
    private static String trim (double v) { return v >= 100 ? String.format(java.util.Locale.ROOT, "%.0f", v) : String.format(java.util.Locale.ROOT, "%.1f", v); }

    public static String fe (long value) { return compact(value) + " FE"; }

    /**
     * Examples: 123.4 gives "123", 3.14159 gives "3.14", 0.01234 gives "0.0123". Negative values
     * get four decimals.
     */
    public static String number (double value) {
        if (value >= 100.0) return String.format(Locale.ROOT, "%.0f", value);
        if (value >= 1.0) return String.format(Locale.ROOT, "%.2f", value);
        return String.format(Locale.ROOT, "%.4f", value);
    }

    /** A render-only item drawn at a screen position. */
    public record HoveredItem (ItemStack stack, int x, int y) { }

    /** A drawn item and the window it was drawn in (null for the main layer). */
    private record ItemArea (HoveredItem item, Window owner) { }

    /** The item drawn on the surface the cursor actually hovers — for the tooltip. */
    public Optional<HoveredItem> machineItemAt (double mouseX, double mouseY) {
        // The latest-drawn item is checked first. Only items on the surface under the cursor
        // match, so main-layer items count only when no window covers them.
        var top = windowAt(mouseX, mouseY);
        for (int i = itemAreas.size() - 1; i >= 0; i--) {
            var area = itemAreas.get(i);
            var item = area.item();
            if (area.owner() == top && mouseX >= item.x() && mouseY >= item.y() && mouseX < item.x() + 16 && mouseY < item.y() + 16) return Optional.of(item);
        }
        return Optional.empty();
    }

    /** An invisible click area with per-button id suppliers, a tooltip, a shift offset and whether it plays the click sound. */
    public record Hotspot (int x, int y, int w, int h, IntSupplier leftId, IntSupplier rightId, Supplier<List<Component>> tooltip, int shiftOffset, boolean sound, IntSupplier middleId) {

        /**
         * Right and bottom edges are exclusive: x 10 with w 18 covers 10 to 27.
         */
        public boolean contains (double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
        }
    }

}
