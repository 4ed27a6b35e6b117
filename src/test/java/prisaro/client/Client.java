package prisaro.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import prisaro.Host;
import prisaro.client.screen.DfmScreen;

/** The player's part on the stand-in client: use blocks, look at a frame, click the screen's controls. */
public final class Client {
    static final StandInLauncher HOST = StandInLauncher.boot();
    static final Minecraft MC = Minecraft.getInstance();
    private static int next;

    private Client() {
    }

    /** A free spot on the surface near the player, a few blocks apart from the last one. */
    static BlockPos spot() {
        return HOST.player.blockPosition().offset(3 + 4 * (next++ % 12), 0, 6 + 4 * (next / 12));
    }

    /** Places the block and uses it as the player does, then ticks once so the menu sync arrives. */
    static Screen use(BlockPos pos, BlockState state) {
        ServerLevel level = HOST.server.overworld();
        level.setBlockAndUpdate(pos, state);
        return use(pos);
    }

    public static Screen use(BlockPos pos) {
        ServerLevel level = HOST.server.overworld();
        Host.walkTo(pos);
        level.getBlockState(pos).useWithoutItem(level, HOST.player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        HOST.tick();
        return MC.screen;
    }

    /** The mouse moves to (x, y) and the client draws a frame: the text drawn and the tooltip shown. */
    public static Frame frame(double x, double y) {
        Frame frame = new Frame();
        MC.mouseHandler.onMove(x, y);
        MC.renderFrame(frame);
        return frame;
    }

    /** The first (or {@code index}-th) control of the machine screen whose tooltip starts with the key: its centre. */
    static double[] control(String key, int index) {
        return control(lines -> key.equals(key(lines.getFirst())), key, index);
    }

    /** The {@code index}-th control of the machine screen whose tooltip fits: its centre. */
    public static double[] control(Predicate<List<Component>> tooltip, String name, int index) {
        frame(0, 0);
        List<DfmScreen.Hotspot> found = new ArrayList<>();
        List<?> windows = field(DfmScreen.class, "windows", MC.screen);
        for (int i = windows.size() - 1; i >= 0; i--) found.addAll(field(DfmScreen.Window.class, "hotspots", windows.get(i)));
        found.addAll(field(DfmScreen.class, "mainHotspots", MC.screen));
        List<DfmScreen.Hotspot> matching = found.stream().filter(h -> h.tooltip() != null && !h.tooltip().get().isEmpty()
                && tooltip.test(h.tooltip().get())).toList();
        if (matching.size() <= index) throw new AssertionError("no control " + name + " #" + index + " on " + MC.screen);
        DfmScreen.Hotspot hotspot = matching.get(index);
        return new double[] {hotspot.x() + hotspot.w() / 2.0, hotspot.y() + hotspot.h() / 2.0};
    }

    /** Left-clicks the control of the machine screen whose tooltip starts with the key. */
    static void click(String key) {
        click(key, 0, MouseButtonEvent.LEFT);
    }

    static void click(String key, int index, int button) {
        double[] at = control(key, index);
        click(at[0], at[1], button);
    }

    /** A click where the mouse rests: the screen has drawn a frame with the mouse there. */
    public static void click(double x, double y, int button) {
        frame(x, y);
        MouseButtonEvent event = new MouseButtonEvent(x, y, button, 0);
        MC.screen.mouseClicked(event, false);
        if (MC.screen != null) MC.screen.mouseReleased(event);
    }

    /** Left-clicks the slot of the open container screen. */
    static void clickSlot(Slot slot) {
        int left = field(AbstractContainerScreen.class, "leftPos", MC.screen);
        int top = field(AbstractContainerScreen.class, "topPos", MC.screen);
        frame(0, 0);
        click(left + slot.x + 8, top + slot.y + 8, MouseButtonEvent.LEFT);
    }

    /** The first slot of the client's open menu that shows the player's inventory (the inventory's slot 9). */
    static Slot firstInventorySlot() {
        return MC.player.containerMenu.slots.stream().filter(slot -> slot.container == MC.player.getInventory()).findFirst().orElseThrow();
    }

    /** How many windows are open on the machine screen. */
    static int openWindows() {
        return Client.<List<?>>field(DfmScreen.class, "windows", MC.screen).size();
    }

    /** The top-left corner of the topmost window of the machine screen. */
    static int[] topWindow() {
        List<?> windows = field(DfmScreen.class, "windows", MC.screen);
        Object window = windows.getLast();
        try {
            Method x = DfmScreen.Window.class.getDeclaredMethod("x"), y = DfmScreen.Window.class.getDeclaredMethod("y");
            x.setAccessible(true);
            y.setAccessible(true);
            return new int[] {(int) x.invoke(window), (int) y.invoke(window)};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The widget of the open screen whose message has that translation key (the screen drew a frame first). */
    static AbstractWidget widget(String key) {
        return widget(key, 0);
    }

    /** The {@code index}-th such widget; -1 is the last. */
    static AbstractWidget widget(String key, int index) {
        frame(0, 0);
        List<AbstractWidget> found = MC.screen.children().stream().filter(widget -> key.equals(key(widget.getMessage()))).toList();
        if (found.isEmpty()) throw new AssertionError("no widget " + key + " on " + MC.screen);
        return found.get(index < 0 ? found.size() + index : index);
    }

    /** Left-clicks the middle of the widget with that message key. */
    static void clickWidget(String key) {
        clickWidget(widget(key));
    }

    static void clickWidget(AbstractWidget widget) {
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, MouseButtonEvent.LEFT);
    }

    /** Types the text on the keyboard. */
    static void type(String text) {
        text.codePoints().forEach(codePoint -> MC.keyboardHandler.charTyped(new CharacterEvent(codePoint, 0)));
    }

    /** Presses and releases a key (SDL scancode). */
    static void press(int key) {
        MC.keyboardHandler.keyPress(new KeyEvent(key, 0, 0), true);
        MC.keyboardHandler.keyPress(new KeyEvent(key, 0, 0), false);
    }

    /** The tooltip shown over the control with that tooltip key. */
    static List<Component> tooltip(String key) {
        double[] at = control(key, 0);
        return frame(at[0], at[1]).tooltip;
    }

    public static @Nullable String key(Component line) {
        return line.getContents() instanceof TranslatableContents translatable ? translatable.getKey() : null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> owner, String name, Object target) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A frame as the host's renderer would take it: the text and items drawn (where, on screen) and the tooltip set. */
    static final class Frame extends GuiGraphicsExtractor {
        final List<Component> text = new ArrayList<>();
        final List<float[]> textAt = new ArrayList<>();
        final List<ItemStack> items = new ArrayList<>();
        final List<float[]> sprites = new ArrayList<>();
        List<Component> tooltip = List.of();

        /** Where the text with that translation key was drawn, on screen (or the {@code next}-th text drawn after it). */
        float[] where(String key, int next) {
            for (int i = 0; i < text.size(); i++) if (key.equals(key(text.get(i)))) return textAt.get(i + next);
            throw new AssertionError("no text " + key + " drawn");
        }

        private void add(Component value, int x, int y) {
            Vector2f at = pose().transformPosition(x, y, new Vector2f());
            text.add(value);
            textAt.add(new float[] {at.x, at.y});
        }

        @Override
        public void text(Font font, String value, int x, int y, int argb, boolean shadow) {
            add(Component.literal(value), x, y);
        }

        @Override
        public void text(Font font, Component value, int x, int y, int argb, boolean shadow) {
            add(value, x, y);
        }

        @Override
        public void text(Font font, FormattedCharSequence value, int x, int y, int argb, boolean shadow) {
            StringBuilder line = new StringBuilder();
            value.accept((index, style, codePoint) -> {
                line.appendCodePoint(codePoint);
                return true;
            });
            add(Component.literal(line.toString()), x, y);
        }

        @Override
        public void item(ItemStack stack, int x, int y) {
            items.add(stack);
        }

        @Override
        public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
            Vector2f from = pose().transformPosition(x, y, new Vector2f()), to = pose().transformPosition(x + width, y + height, new Vector2f());
            sprites.add(new float[] {from.x, from.y, to.x, to.y});
        }

        /** The sprite drawn under the text with that translation key (such as its button): its centre. */
        float[] spriteUnder(String key) {
            float[] at = where(key, 0);
            float right = at[0] + MC.font.width(text.get(textAt.indexOf(at)));
            return sprites.stream().filter(box -> box[1] <= at[1] && at[1] < box[3] && box[0] < right && at[0] < box[2]).findFirst()
                    .map(box -> new float[] {(box[0] + box[2]) / 2, (box[1] + box[3]) / 2})
                    .orElseThrow(() -> new AssertionError("nothing drawn under " + key));
        }

        @Override
        public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
            tooltip = List.copyOf(lines);
        }
    }
}
