/*
 * Edits a list-valued setting as one text box per entry, paged to fit the screen, with a delete
 * button per row, an add button, Cancel and Done. The boxes write straight into the entries list
 * as the user types. Adding, removing and scrolling only set a flag, and the next render rebuilds
 * every widget from that list through init. Done trims the entries, drops blank ones and validates
 * the list with ConfigSettings.checkedValue before passing it to the callback. Both Done and
 * Cancel then return to the parent screen.
 */
package prisaro.client.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class ConfigListScreen extends Screen {
    private final Screen parent;
    private final String key;
    private final List<String> entries = new ArrayList<>();
    private final Consumer<List<?>> apply;
    /**
     * scroll is the index of the first visible entry. rebuild puts off rebuilding the widgets
     * until the next render, so a button callback never rebuilds the widget list it was called
     * from.
     */
    private int scroll, pageSize; private boolean rebuild; private Component error = Component.empty();

    ConfigListScreen(Screen parent, Component title, String key, List<?> values, Consumer<List<?>> apply) {
        super(title); this.parent = parent; this.key = key; this.apply = apply; values.forEach(value -> entries.add(value.toString()));
    }

    @Override protected void init() {
        int width = Math.min(380, this.width - 24), left = (this.width - width) / 2;
        // Example: a 240 px tall screen with a one-line hint gives top = 42 and pageSize = (240 -
        // 42 - 58) / 24 = 5. pageSize is never below 1.
        int top = 32 + font.split(hint(), this.width - 24).size() * 10; pageSize = Math.max(1, (height - top - 58) / ConfigStyle.ROW);
        // Clamping here also repairs a scroll that mouseScrolled pushed negative or that a removal
        // left too large. With 7 entries and a page of 5, scroll ends up between 0 and 2.
        scroll = Math.clamp(scroll, 0, Math.max(0, entries.size() - pageSize));
        for (int i = scroll; i < Math.min(entries.size(), scroll + pageSize); i++) {
            // index holds the entry's position in the whole list, not the row number, so the
            // responder and the delete button act on the right entry when the list is scrolled.
            int index = i, y = top + (i - scroll) * ConfigStyle.ROW; EditBox box = new EditBox(font, left, y, width - 26, 20, title); box.setMaxLength(256);
            box.setValue(entries.get(i)); box.setResponder(value -> { entries.set(index, value); error = Component.empty(); }); addRenderableWidget(box);
            addRenderableWidget(ConfigStyle.button(Component.literal("×"), left + width - 20, y, 20, 20, button -> { entries.remove(index); rebuild = true; }));
        }
        // Moves scroll to the last page so the new blank entry is visible. The button is disabled
        // once the list reaches 1024 entries.
        Button add = addRenderableWidget(ConfigStyle.button(DfmConfigScreen.text("add_entry"), left, height - 50, width, 20, button -> { entries.add(""); scroll = Math.max(0, entries.size() - pageSize); rebuild = true; }));
        add.active = entries.size() < 1024;
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose()).bounds(left, height - 26, (width - 4) / 2, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> {
            try {
                // Blank entries are dropped rather than rejected. If validation fails, the screen
                // stays open and shows the error until any box is edited.
                List<?> value = (List<?>) ConfigSettings.checkedValue(key, entries.stream().map(String::trim).filter(entry -> !entry.isEmpty()).toList(), false);
                apply.accept(value); onClose();
            } catch (IllegalArgumentException invalid) { error = DfmConfigScreen.text("invalid_entry"); }
        }).bounds(left + (width + 4) / 2, height - 26, width / 2 - 2, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        if (rebuild) { rebuild = false; rebuildWidgets(); }
        super.extractRenderState(g, mouseX, mouseY, partial);
        ConfigPaint.text(g, font, title, (width - font.width(title)) / 2, 10, ConfigStyle.ACCENT, false);
        // While the error is non-empty it replaces the hint and is drawn in red.
        Component message = error.getString().isEmpty() ? hint() : error; int y = 27;
        for (FormattedCharSequence line : font.split(message, width - 24)) { ConfigPaint.text(g, font, line, 12, y, error.getString().isEmpty() ? ConfigStyle.TEXT : 0xFFFF7777, false); y += 10; }
    }

    private Component hint() {
        return DfmConfigScreen.text(key.endsWith("ByLevel") ? "levels_hint" : key.equals("corruption.protectedRegions") ? "regions_hint" : "list_hint");
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0) { scroll -= (int) Math.signum(scrollY); rebuild = true; return true; }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Cancel and Done both close through here. Nothing is stored unless Done has already called
     * apply.
     */
    @Override public void onClose() { ConfigSettings.screen(minecraft, parent); }
}
