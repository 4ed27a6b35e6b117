/*
 * Shows an in-game settings screen that groups client options, appearance preferences and server
 * options into four tabs. Every edit goes into a draft map. That draft is compared against a
 * snapshot taken when the screen opened, which drives change detection, undo and the per-row reset
 * buttons. Widget callbacks only set a rebuild flag, and the next render pass recreates all
 * widgets through init for the current tab and scroll position. Done writes client values directly
 * and appearance values through the theme store. Changed server values are saved on the integrated
 * server thread, and a saving flag locks the screen until that thread reports back.
 */
package prisaro.client.config;

import prisaro.DfmConfig;
import prisaro.PrisaRo;
import prisaro.client.screen.GuiThemes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Built-in settings for local client values and singleplayer server values; server values
 * are saved on the integrated server thread.
 */
public final class DfmConfigScreen extends Screen {
    /**
     * Registers a factory so the mod's config entry opens this screen, with the calling screen
     * kept as the parent to return to.
     */
    public static void register(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (modContainer, parent) -> new DfmConfigScreen(parent));
    }

    /**
     * Tab runs from 0 (client) to 3 (world). Appearance options are built with client set to true.
     * The fallback is the default value: it is used by reset and by the defaults action, and its
     * type chooses which control a row gets.
     */
    private record Option(String key, int tab, boolean client, boolean appearance, Object fallback) {
    }

    /**
     * Holds one visible row, its top y and its two widgets; hover detection and background
     * painting read it.
     */
    private record Row(Option option, int y, AbstractWidget control, Button reset) {
    }

    private final Screen parent;
    private final List<Option> options = new ArrayList<>();
    /**
     * Snapshot of values at open time. Later puts override earlier ones for the same key, so theme
     * preferences win over server values, which win over client file values.
     */
    private final Map<String, Object> opened = new LinkedHashMap<>();
    /**
     * Current edits; an edit box stores its raw text here even when that text does not validate.
     */
    private final Map<String, Object> draft = new LinkedHashMap<>();
    /**
     * Maps option key to a validation message for edit-box text that failed checkedValue.
     */
    private final Map<String, String> errors = new LinkedHashMap<>();
    private final List<Row> rows = new ArrayList<>();
    private int tab;
    private int scroll;
    private int panelX;
    private int panelWidth;
    private int listWidth;
    private int contentTop;
    private int visibleRows;
    private int controlWidth;
    private int barRight;
    /**
     * Key of the option whose description fills the side panel; hover or focus sets it and a tab
     * switch clears it.
     */
    private String inspected;
    private boolean rebuild;
    /**
     * True while server values are being saved on the server thread; it disables editing, Done,
     * Escape and onClose.
     */
    private boolean saving;
    private Component saveError = Component.empty();
    private Button done;

    public DfmConfigScreen(Screen parent) {
        super(text("title"));
        this.parent = parent;
        ConfigSettings.clientOptions().forEach((key, option) ->
                options.add(new Option(key, 0, true, false, option.getDefault())));
        ConfigSettings.appearanceDefaults().forEach((key, fallback) ->
                options.add(new Option(key, 0, true, true, fallback)));
        // Server keys starting with "miner." go to tab 1, "crusher." or "electric_furnace." to tab
        // 2, and all others to tab 3.
        ConfigSettings.serverOptions().forEach((key, option) -> options.add(new Option(key,
                key.startsWith("miner.") ? 1 : key.startsWith("crusher.") || key.startsWith("electric_furnace.") ? 2 : 3,
                false, false, option.getDefault())));
        opened.putAll(ConfigSettings.fileValues(true));
        opened.putAll(ConfigSettings.effectiveServerValues());
        opened.putAll(GuiThemes.globalPreferences());
        draft.putAll(opened);
        ConfigPreview.reset();
    }

    static Component text(String key, Object... args) {
        return Component.translatable("config.prisaro." + key, args);
    }

    private Component name(Option option) {
        return text("option." + option.key);
    }

    /**
     * Only server options can be scripted; a scripted option is shown locked, with a tooltip.
     */
    private boolean scripted(Option option) {
        return !option.client && DfmConfig.scriptedKeys().contains(option.key);
    }

    /**
     * Nothing is editable while saving. Appearance options need nothing else, client options need
     * the client config loaded, and server options need a singleplayer server plus the loaded
     * server config.
     */
    private boolean editable(Option option) {
        return !saving && !scripted(option) && (option.appearance
                || option.client && ConfigSettings.isLoaded(true)
                || !option.client && minecraft.getSingleplayerServer() != null && ConfigSettings.isLoaded(false));
    }

    @Override
    protected void init() {
        rows.clear();
        // For width 400, (400 - 18) * 36 / 100 = 137, which lies inside 110..224. That gives
        // panelX 257, listWidth 245, barRight 219 and controlWidth 213 * 42 / 100 = 89.
        panelWidth = Math.clamp((width - 18) * 36 / 100, 110, 224);
        panelX = width - 6 - panelWidth;
        listWidth = panelX - 12;
        contentTop = 30;
        // At least one row is shown, even on a very short window.
        visibleRows = Math.max(1, (height - contentTop - 6) / ConfigStyle.ROW);
        barRight = 6 + listWidth - 20 - 12;
        controlWidth = Math.clamp((barRight - 6) * 42 / 100, 52, 110);
        String[] tabs = {"client", "miner", "machines", "world"};
        // For width 400 each tab is 95 wide with a 2-pixel gap. The last tab starts at x = 297 and
        // stretches to the right margin, giving width 97.
        int tabWidth = (width - 12 - 6) / 4;
        for (int i = 0; i < 4; i++) {
            int selected = i;
            int x = 6 + i * (tabWidth + 2);
            int w = i == 3 ? width - 6 - x : tabWidth;
            addRenderableWidget(ConfigStyle.button(text("tab." + tabs[i]), x, 6, w, 20, button -> {
                tab = selected;
                scroll = 0;
                inspected = null;
                rebuild = true;
            }, () -> tab == selected));
        }
        List<Option> current = options.stream().filter(option -> option.tab == tab).toList();
        // Scroll is clamped so the last page stays full; with 10 options and 6 visible rows it
        // ranges 0..4.
        scroll = Math.clamp(scroll, 0, Math.max(0, current.size() - visibleRows));
        for (int i = scroll; i < Math.min(current.size(), scroll + visibleRows); i++) {
            Option option = current.get(i);
            int y = contentTop + (i - scroll) * ConfigStyle.ROW;
            AbstractWidget control;
            // These two keys get a button that cycles through a fixed list of choices instead of
            // an edit box.
            if (option.key.equals("appearance.icons") || option.key.equals("corruption.claimFailurePolicy")) {
                List<String> choices = option.appearance ? List.of("blue", "purple", "custom") : List.of("deny", "ignore");
                control = ConfigStyle.button(text("choice." + draft.get(option.key)), barRight - controlWidth - 6, y + 1, controlWidth, 20, button -> {
                    // An unknown current value gives indexOf -1, so (−1 + 1) % size selects the
                    // first choice.
                    String next = choices.get((choices.indexOf(draft.get(option.key)) + 1) % choices.size());
                    draft.put(option.key, next);
                    rebuild = true;
                });
            } else if (option.fallback instanceof Boolean) {
                control = new ConfigToggle(barRight - 34, y + 4, name(option),
                        () -> Boolean.TRUE.equals(draft.get(option.key)),
                        () -> draft.put(option.key, !Boolean.TRUE.equals(draft.get(option.key))));
            } else if (option.fallback instanceof List) {
                // The button shows the list size and opens a list editor; the callback stores the
                // edited list and triggers a rebuild so the count refreshes.
                control = ConfigStyle.button(text("edit_list", ((List<?>) draft.get(option.key)).size()),
                        barRight - controlWidth - 6, y + 1, controlWidth, 20, button -> ConfigSettings.screen(minecraft,
                        new ConfigListScreen(this, name(option), option.key, (List<String>) draft.get(option.key), values -> {
                            draft.put(option.key, values);
                            rebuild = true;
                        })));
            } else {
                EditBox editBox = new EditBox(font, barRight - controlWidth - 6, y + 2, controlWidth, 18, name(option));
                // Text options allow at least 256 characters, or more if the current value is
                // longer, so the existing value fits; other types are limited to 32.
                editBox.setMaxLength(option.fallback instanceof String ? Math.max(256, String.valueOf(draft.get(option.key)).length()) : 32);
                editBox.setValue(String.valueOf(draft.get(option.key)));
                // Each keystroke stores the raw text, then validates it. A failing value keeps its
                // message in errors, and Done stays disabled while any editable option has an
                // error.
                editBox.setResponder(raw -> {
                    draft.put(option.key, raw);
                    try {
                        ConfigSettings.checkedValue(option.key, raw, option.client);
                        errors.remove(option.key);
                    } catch (IllegalArgumentException error) {
                        errors.put(option.key, error.getMessage());
                    }
                });
                control = editBox;
            }
            control.active = editable(option);
            // The scripted tooltip takes precedence; the read-only tooltip is shown only for
            // non-editable server options.
            if (scripted(option)) {
                control.setTooltip(Tooltip.create(text("scripted")));
            } else if (!editable(option) && !option.client) {
                control.setTooltip(Tooltip.create(text("server_read_only")));
            }
            addRenderableWidget(control);
            // Reset puts the default back into the draft and clears any error for that option.
            Button reset = addRenderableWidget(ConfigStyle.button(Component.literal("↺"), barRight + 4, y + 1, 20, 20, button -> {
                draft.put(option.key, option.fallback);
                errors.remove(option.key);
                rebuild = true;
            }));
            reset.setTooltip(Tooltip.create(text("reset_option")));
            rows.add(new Row(option, y, control, reset));
        }
        int footerX = panelX + 8;
        int footerWidth = panelWidth - 16;
        int half = (footerWidth - 4) / 2;
        // Defaults and Undo act only on editable options in the current tab, restoring either the
        // fallbacks or the values from when the screen opened.
        Button defaults = addRenderableWidget(ConfigStyle.button(text("defaults"), footerX, height - 52, half, 20,
                button -> restoreCategory(false)));
        defaults.setTooltip(Tooltip.create(text("category_actions")));
        Button undo = addRenderableWidget(ConfigStyle.button(text("undo"), footerX + half + 4, height - 52,
                footerWidth - half - 4, 20, button -> restoreCategory(true)));
        undo.setTooltip(Tooltip.create(text("category_actions")));
        done = addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> saveAndClose())
                .bounds(footerX, height - 28, footerWidth, 20).build());
        updateControls();
    }

    /**
     * A draft that fails validation counts as changed, so it is not silently skipped.
     */
    private boolean changed(Option option) {
        try {
            return !Objects.equals(checked(option), opened.get(option.key));
        } catch (IllegalArgumentException error) {
            return true;
        }
    }

    /**
     * Converts the draft value with ConfigSettings.checkedValue, which throws
     * IllegalArgumentException when the value is invalid.
     */
    private Object checked(Option option) {
        return ConfigSettings.checkedValue(option.key, draft.get(option.key), option.client);
    }

    private void restoreCategory(boolean undo) {
        for (Option option : options) {
            if (option.tab == tab && editable(option)) {
                draft.put(option.key, undo ? opened.get(option.key) : option.fallback);
                errors.remove(option.key);
            }
        }
        saveError = Component.empty();
        rebuild = true;
    }

    /**
     * Runs on every frame, so widget state follows the saving flag and edits without needing a
     * rebuild.
     */
    private void updateControls() {
        for (Row row : rows) {
            row.control.active = editable(row.option);
            // Reset is enabled only when the draft differs from the default.
            row.reset.active = editable(row.option) && !Objects.equals(draft.get(row.option.key), row.option.fallback);
        }
        // done is null until init has run for the first time.
        if (done != null) {
            done.active = !saving && options.stream().noneMatch(option ->
                    editable(option) && errors.containsKey(option.key));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The rebuild happens here, outside widget callbacks; rebuildWidgets clears the widgets
        // and runs init again.
        if (rebuild) {
            rebuild = false;
            rebuildWidgets();
        }
        updateControls();
        for (Row row : rows) {
            // A row counts as inspected if the mouse is over its area left of the panel, or if
            // either of its widgets has focus; when several rows match, the last one wins.
            if (mouseX >= 6 && mouseX < panelX - 6 && mouseY >= row.y && mouseY < row.y + ConfigStyle.ROW
                    || row.control.isFocused() || row.reset.isFocused()) {
                inspected = row.option.key;
            }
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        for (Row row : rows) {
            boolean focused = Objects.equals(inspected, row.option.key);
            // The inspected row is drawn darker, and an accent strip marks it when it can be
            // edited.
            ConfigStyle.fill(graphics, 6, row.y, barRight, row.y + 22, focused ? 0x99000000 : 0x66000000);
            if (focused && editable(row.option)) {
                ConfigStyle.fill(graphics, 6, row.y, 8, row.y + 22, ConfigStyle.ACCENT);
            }
            // A red box behind the control marks a value that failed validation.
            if (errors.containsKey(row.option.key)) {
                ConfigStyle.fill(graphics, row.control.getX() - 1, row.y + 1,
                        row.control.getX() + row.control.getWidth() + 1, row.y + 22, 0xFF8B3333);
            }
            // The option name scrolls within the space left of the control and is greyed out when
            // the option is not editable.
            ConfigPaint.scrollingText(graphics, font, name(row.option).getString(), 14, row.y + 7,
                    Math.max(1, row.control.getX() - 20), editable(row.option) ? ConfigStyle.TEXT : ConfigStyle.MUTED);
        }

        ConfigStyle.fill(graphics, panelX, contentTop, panelX + panelWidth, height - 6, 0xB4101014);
        ConfigStyle.fill(graphics, panelX, contentTop, panelX + panelWidth, contentTop + 1, ConfigStyle.ACCENT);
        // The panel describes the inspected option only if it belongs to the current tab;
        // otherwise it shows the title and intro text.
        Option selected = options.stream().filter(option ->
                option.key.equals(inspected) && option.tab == tab).findFirst().orElse(null);
        int y = contentTop + 8;
        Component heading = selected == null ? title : name(selected);
        Component description = selected == null ? text("intro") : text("description." + selected.key);
        y = paragraph(graphics, heading, y, ConfigStyle.ACCENT);
        y = paragraph(graphics, description, y + 4, ConfigStyle.TEXT);
        if (selected != null) {
            y = paragraph(graphics, text("default_value", String.valueOf(selected.fallback)), y + 6, ConfigStyle.MUTED);
            // The range comes from the spec of the DfmConfig entry and is shown only when that
            // spec defines one.
            if (!selected.appearance && DfmConfig.keys().get(selected.key).getSpec().getRange() != null) {
                y = paragraph(graphics, text("range", DfmConfig.keys().get(selected.key).getSpec().getRange().toString()), y + 4, ConfigStyle.MUTED);
            }
            if (scripted(selected)) {
                y = paragraph(graphics, text("scripted"), y + 4, ConfigStyle.ACCENT);
            } else if (!editable(selected) && !selected.client) {
                y = paragraph(graphics, text("server_read_only"), y + 4, ConfigStyle.MUTED);
            }
            if (errors.containsKey(selected.key)) {
                y = paragraph(graphics, text("invalid_value"), y + 4, 0xFFFF7777);
            }
            // The preview fills whatever height is left between the text and the footer buttons.
            ConfigPreview.draw(graphics, selected.key, draft.get(selected.key), panelX + 8,
                    y + 8, panelWidth - 16, height - 60 - (y + 8));
        }
        // A save error is drawn at the top of the panel.
        if (!saveError.getString().isEmpty()) {
            paragraph(graphics, saveError, contentTop + 8, 0xFFFF7777);
        }

        List<Option> current = options.stream().filter(option -> option.tab == tab).toList();
        // The thumb size is proportional to the visible share, with a minimum of 12. With 5
        // visible rows out of 10, the thumb is half the track, and at scroll 5 it sits at the
        // bottom.
        if (current.size() > visibleRows) {
            int track = visibleRows * ConfigStyle.ROW;
            int thumb = Math.max(12, track * visibleRows / current.size());
            int top = contentTop + (track - thumb) * scroll / Math.max(1, current.size() - visibleRows);
            ConfigStyle.fill(graphics, panelX - 9, top, panelX - 7, top + thumb, 0xFFBFBFBF);
        }
    }

    /**
     * Wraps text to the panel width, 10 pixels per line. It stops before a line would cross height
     * - 60, leaving room for the footer, and returns the next free y.
     */
    private int paragraph(GuiGraphicsExtractor graphics, Component value, int y, int color) {
        for (FormattedCharSequence line : font.split(value, panelWidth - 16)) {
            if (y + 9 > height - 60) {
                break;
            }
            ConfigPaint.text(graphics, font, line, panelX + 8, y, color, false);
            y += 10;
        }
        return y;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the list area scrolls, one row per wheel notch; the clamp in init keeps scroll in
        // range.
        if (mouseX < panelX && mouseY >= contentTop && scrollY != 0) {
            scroll -= (int) Math.signum(scrollY);
            rebuild = true;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Client values are saved directly, and all appearance values are written together if any of
     * them changed. Changed server values are saved later on the server thread. A failure before
     * that stage logs the error and shows save_failed.
     */
    private void saveAndClose() {
        Map<String, Object> client = new LinkedHashMap<>();
        Map<String, Object> server = new LinkedHashMap<>();
        try {
            for (Option option : options) {
                // Only editable, changed values are collected; appearance options are handled
                // separately below.
                if (editable(option) && !option.appearance && changed(option)) {
                    (option.client ? client : server).put(option.key, checked(option));
                }
            }
            if (!client.isEmpty()) {
                ConfigSettings.saveValues(true, client);
            }
            if (options.stream().anyMatch(option -> option.appearance && changed(option))) {
                Map<String, Object> appearance = new LinkedHashMap<>();
                for (Option option : options) {
                    if (option.appearance) {
                        appearance.put(option.key, checked(option));
                    }
                }
                GuiThemes.setGlobalPreferences(appearance);
            }
            // With no server changes the screen closes at once.
            if (server.isEmpty()) {
                onClose();
                return;
            }
            IntegratedServer localServer = minecraft.getSingleplayerServer();
            // Server values cannot be saved without a local integrated server, so this case ends
            // in the save_failed message.
            if (localServer == null) {
                throw new IllegalStateException("Server settings are read-only");
            }
            // Setting saving before posting the task locks the screen until the server thread
            // replies.
            saving = true;
            localServer.execute(() -> {
                try {
                    ConfigSettings.saveValues(false, server);
                    // Results come back through minecraft.execute, so screen state changes on the
                    // client thread. Success closes the screen; failure keeps it open with the
                    // error.
                    minecraft.execute(() -> { saving = false; onClose(); });
                } catch (RuntimeException error) {
                    PrisaRo.LOGGER.error("Could not save server configuration", error);
                    minecraft.execute(() -> { saving = false; saveError = text("save_failed"); });
                }
            });
        } catch (RuntimeException error) {
            PrisaRo.LOGGER.error("Could not save configuration", error);
            saveError = text("save_failed");
        }
    }

    @Override
    public void onClose() {
        // Closing is ignored while saving, so the pending result still has a screen to report to.
        if (!saving) {
            ConfigSettings.screen(minecraft, parent);
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return !saving;
    }
}
