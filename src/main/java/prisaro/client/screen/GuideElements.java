/*
 * Defines the element kinds that make up guide pages, each implementing GuideElement as a pair of
 * height(screen, width) and render(...) calls, with click(...) overridden where an element reacts
 * to the mouse. Both calls take the same width, so the height an element reports matches what it
 * draws at that width. Some elements keep per-instance caches: Text re-wraps only when the width
 * changes, and Lines works out its reference spans on its first render. The recipe elements look
 * up their recipe in the client level on every render and show a "missing" line when it can't be
 * found. Ingredient and fluid choices rotate once a second from Util.getMillis, and elements send
 * hovered references and hover text back to the screen.
 */
package prisaro.client.screen;

import prisaro.compat.RecipeViewers;
import prisaro.recipe.Recipes;
import prisaro.recipe.TankContainerRecipe;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/** The building blocks of guide pages and the colours they are drawn in. */
final class GuideElements {
    /**
     * Colours are 0xAARRGGBB; RULE, TINT and REFERENCE reuse HEADING's RGB with a lower alpha, so
     * they draw as translucent shades of the heading purple.
     */
    static final int BODY = 0xFF343442, HEADING = 0xFF6B44B5, MUTED = 0xFF706A81;
    static final int TIP = 0xFF0D8080, WARNING = 0xFFB0402A;
    static final int RULE = 0x606B44B5, TINT = 0x226B44B5, REFERENCE = 0xA06B44B5;
    /**
     * Pixel pitch of one text line, shared by Text, Lines and their hover bands.
     */
    static final int LINE = 10;

    private GuideElements() {}

    /**
     * Fixed 15 px tall: text 2 px below the top and a one-pixel rule at y+12, leaving 2 px below
     * it.
     */
    record Heading(Component text) implements GuideElement {
        @Override
        public int height(GuideScreen screen, int width) {
            return 15;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
            screen.fittedText(g, text, x, y + 2, width, HEADING);
            g.fill(x, y + 12, x + width, y + 13, RULE);
        }
    }

    /** A chapter title: an item icon before the heading, over a double rule. */
    record ChapterTitle(Supplier<ItemStack> icon, Component title) implements GuideElement {
        @Override
        public int height(GuideScreen screen, int width) {
            return 24;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
            // The 16 px icon sits at x, so the title starts 20 px in and its width shrinks by the
            // same 20; the two rules at y+20 and y+22 leave a 1 px gap between them.
            g.item(icon.get(), x, y + 1);
            screen.fittedText(g, title, x + 20, y + 5, width - 20, HEADING);
            g.fill(x, y + 20, x + width, y + 21, RULE);
            g.fill(x, y + 22, x + width, y + 23, RULE);
        }
    }

    /** Wrapped body text, re-split only when the width changes. */
    static final class Text implements GuideElement {
        /**
         * Stored as returned by GuideReferences.ink, applied once here rather than on each split.
         */
        private final Component text;
        /**
         * -1 makes the first lines() call split for any non-negative width.
         */
        private int cachedWidth = -1;
        /**
         * Replaced with a fresh Lines whenever the width changes, which also discards that Lines'
         * span cache.
         */
        private Lines lines = new Lines(List.of());

        Text(Component text) {
            this.text = GuideReferences.ink(text);
        }

        /**
         * Wraps the text with the screen font at this width and reuses the result until a call
         * with a different width arrives; height and render both go through here, so they always
         * agree on the line count.
         */
        List<FormattedCharSequence> lines(GuideScreen screen, int width) {
            if (width != cachedWidth) {
                cachedWidth = width;
                lines = new Lines(screen.font().split(text, width));
            }
            return lines.lines();
        }

        @Override
        public int height(GuideScreen screen, int width) {
            return lines(screen, width).size() * LINE;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
            // Refreshes the lines field for this width before drawing; skipping it would draw
            // lines wrapped for a previous width.
            lines(screen, width);
            lines.render(screen, g, x, y, width, mouseX, mouseY);
        }
    }

    /** Already-wrapped lines; references in them are dotted-underlined and highlighted on hover. */
    static final class Lines implements GuideElement {
        private final List<FormattedCharSequence> lines;
        /**
         * One span list per line, in line order; null until the first render, because the spans
         * need the screen's font to measure.
         */
        private List<List<GuideReferences.Span>> spans;

        Lines(List<FormattedCharSequence> lines) {
            this.lines = lines;
        }

        List<FormattedCharSequence> lines() {
            return lines;
        }

        @Override
        public int height(GuideScreen screen, int width) {
            return lines.size() * GuideElements.LINE;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
            if (spans == null) {
                spans = new ArrayList<>(lines.size());
                for (FormattedCharSequence line : lines) {
                    spans.add(GuideReferences.spans(screen.font(), line));
                }
            }
            for (int i = 0; i < lines.size(); i++) {
                int ly = y + i * LINE;
                // A band behind the hovered reference, which is also reported to the screen.
                for (GuideReferences.Span span : spans.get(i)) {
                    // The hit box runs from one pixel above the line down to the next line; the
                    // band is drawn one pixel wider on each side. Every span under the mouse is
                    // reported to the screen.
                    if (mouseX >= x + span.start() && mouseX < x + span.end()
                            && mouseY >= ly - 1 && mouseY < ly + GuideElements.LINE) {
                        g.fill(x + span.start() - 1, ly - 1, x + span.end() + 1, ly + GuideElements.LINE, GuideElements.TINT);
                        screen.hoverReference(span.id());
                    }
                }
                // Drawn after the band so the tint lies behind the glyphs.
                g.text(screen.font(), lines.get(i), x, ly, BODY, false);
                for (GuideReferences.Span span : spans.get(i)) {
                    // Dotted underline: one pixel on, one off, on the line's last row, stopping
                    // short of the span's end; a span from 0 to 7 gets pixels 0, 2 and 4.
                    for (int px = span.start(); px < span.end() - 1; px += 2) {
                        g.fill(x + px, ly + 9, x + px + 1, ly + 10, REFERENCE);
                    }
                }
            }
        }
    }

    /** A tinted callout with an accent bar. A {@code url} underlines the title
     * and opens the link on click (ConfirmLinkScreen asks before leaving the game). */
    static final class Note implements GuideElement {
        private final Component title;
        private final Text body;
        private final int accent;
        /**
         * Null for a plain callout; when set, the 15 px title strip becomes a clickable link.
         */
        private final String url;

        Note(Component title, Component body, int accent) {
            this(title, body, accent, null);
        }

        Note(Component title, Component body, int accent, String url) {
            this.title = title;
            this.body = new Text(body);
            this.accent = accent;
            this.url = url;
        }

        @Override
        public int height(GuideScreen screen, int width) {
            // A 15 px title strip, then the body wrapped at width - 10, then 4 px padding; a
            // three-line body gives 15 + 30 + 4 = 49.
            return 15 + body.height(screen, width - 10) + 4;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
            int h = height(screen, width);
            // Keeps the accent's RGB and swaps its alpha for 0x1E, so WARNING 0xFFB0402A becomes
            // the faint fill 0x1EB0402A.
            g.fill(x, y, x + width, y + h, (accent & 0x00FFFFFF) | 0x1E000000);
            g.fill(x, y, x + 2, y + h, accent);
            g.text(screen.font(), title, x + 6, y + 4, accent, false);
            if (url != null) {
                // The underline follows the title's width but is capped at width - 12 so it stays
                // inside the box.
                int lineWidth = Math.min(width - 12, screen.font().width(title));
                g.fill(x + 6, y + 13, x + 6 + lineWidth, y + 14, accent);
                // Uses the same 15 px strip that click tests, so the highlight shows exactly where
                // a click would act.
                if (mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + 15) {
                    g.fill(x + 4, y + 2, x + width - 4, y + 15, TINT);
                    screen.hoverText(Component.translatable("guide.prisaro.mod_link"));
                }
            }
            // The body is indented 6 px and given width - 10, the same width height measured it
            // at.
            body.render(screen, g, x + 6, y + 15, width - 10, mouseX, mouseY);
        }

        @Override
        public boolean click(GuideScreen screen, double mx, double my, int x, int y, int width, int button) {
            // Only the left button (0) inside the title strip counts; returning true tells the
            // caller the click was used. URI.create throws IllegalArgumentException if the string
            // isn't a valid URI, and that happens here at click time, not at construction.
            if (url != null && button == 0 && mx >= x && mx < x + width && my >= y && my < y + 15) {
                screen.playClick();
                ConfirmLinkScreen.confirmLinkNow(screen, URI.create(url));
                return true;
            }
            return false;
        }
    }

    /** One item slot beside the item's name and a description. */
    static final class ItemNote implements GuideElement {
        /**
         * Read on every render instead of being resolved once.
         */
        private final Supplier<ItemStack> stack;
        private final Text description;

        ItemNote(Supplier<ItemStack> stack, Component description) {
            this.stack = stack;
            this.description = new Text(description);
        }

        @Override
        public int height(GuideScreen screen, int width) {
            // Name line (9) plus a 2 px gap plus the description wrapped at width - 22, at least
            // the 20 px slot, plus 2 px spacing; an empty description gives max(20, 11) + 2 = 22,
            // a one-line one gives 21 + 2 = 23.
            return Math.max(20, 9 + 2 + description.height(screen, width - 22)) + 2;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
            ItemStack item = stack.get();
            screen.itemSlot(g, item, x, y, mouseX, mouseY);
            // Text starts 22 px in to clear the slot, the same offset height used to wrap the
            // description.
            screen.fittedText(g, item.getHoverName(), x + 22, y + 1, width - 22, HEADING);
            description.render(screen, g, x + 22, y + 12, width - 22, mouseX, mouseY);
        }
    }

    /** Item slots followed by fluid slots, wrapping with a 20px stride. */
    static final class ItemRow implements GuideElement {
        /**
         * Called by both height and render, so the list is fetched again each time; the fluids are
         * a fixed list of suppliers.
         */
        private final Supplier<List<ItemStack>> items;
        private final List<Supplier<? extends Fluid>> fluids;

        ItemRow(Supplier<List<ItemStack>> items, List<Supplier<? extends Fluid>> fluids) {
            this.items = items;
            this.fluids = fluids;
        }

        private int perRow(int width) {
            // Slots step by 20 px but the last one needs only 18, hence width + 2; width 98 gives
            // 100 / 20 = 5 slots, the fifth ending at 80 + 18 = 98. Kept at least 1 so the
            // divisions in height and render never divide by zero.
            return Math.max(1, (width + 2) / 20);
        }

        @Override
        public int height(GuideScreen screen, int width) {
            int count = items.get().size() + fluids.size();
            // Ceiling division into rows: 7 slots at 5 per row gives (7 + 4) / 5 = 2 rows, 40 px;
            // no slots gives 0.
            return (count + perRow(width) - 1) / perRow(width) * 20;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
            List<ItemStack> list = items.get();
            int per = perRow(width);
            for (int i = 0; i < list.size() + fluids.size(); i++) {
                // Column from the remainder, row from the quotient; with 5 per row, slot 6 lands
                // at column 1 of row 1.
                int sx = x + i % per * 20, sy = y + i / per * 20;
                if (i < list.size()) {
                    screen.itemSlot(g, list.get(i), sx, sy, mouseX, mouseY);
                } else {
                    // Fluids come after all the items.
                    screen.fluidSlot(g, fluids.get(i - list.size()).get(), sx, sy, mouseX, mouseY);
                }
            }
        }
    }

    /** A crafting recipe drawn as a 3x3 grid with an arrow to its result. */
    record Crafting(Identifier id) implements GuideElement {
        @Override
        public int height(GuideScreen screen, int width) {
            return 9 + 2 + 54 + 2;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
            // With no client level, for example outside a world, the lookup is skipped and the
            // missing-recipe line is drawn.
            Level level = Minecraft.getInstance().level;
            RecipeHolder<?> holder = level == null ? null
                    : Recipes.byKey(level, ResourceKey.create(Registries.RECIPE, id)).orElse(null);
            if (holder == null) {
                screen.fittedText(g, Component.translatable("guide.prisaro.recipe_missing"), x, y + 4, width, MUTED);
                return;
            }
            Recipe<?> recipe = holder.value();
            ItemStack result = Recipes.result(level.registryAccess(), recipe);
            // A count above one is prefixed, e.g. "4× " followed by the item name.
            screen.fittedText(g, result.getCount() > 1 ? Component.literal(result.getCount() + "× ").append(result.getHoverName())
                    : result.getHoverName(), x, y + 1, width, HEADING);
            int gridY = y + 11;
            List<Optional<Ingredient>> ingredients = Recipes.grid(recipe);
            // Shaped recipes use their own width to step through the ingredient list; every other
            // recipe is laid out as if 3 wide.
            int recipeW = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    // Row-major index at the recipe's width: in a 2-wide shaped recipe, row 1
                    // column 0 is index 2, and column 2 is skipped by the col < recipeW test.
                    int index = row * recipeW + col;
                    // Ingredients run row by row at the recipe's width; columns past it stay empty.
                    ItemStack shown = ItemStack.EMPTY;
                    if (col < recipeW && index < ingredients.size()) {
                        // An empty Optional, or an ingredient with no stacks, leaves the slot
                        // empty.
                        shown = ingredients.get(index).map(Crafting::cycle).orElse(ItemStack.EMPTY);
                    }
                    screen.itemSlot(g, shown, x + col * 18, gridY + row * 18, mouseX, mouseY);
                }
            }
            // Arrow 6 px past the 54 px grid; the result slot sits at arrowX + 16 on the grid's
            // middle row.
            int arrowX = x + 3 * 18 + 6;
            g.text(screen.font(), "→", arrowX + 2, gridY + 23, HEADING, false);
            screen.itemSlot(g, result, arrowX + 16, gridY + 18, mouseX, mouseY);
            Component kind = Component.translatable(recipe instanceof ShapedRecipe
                    ? "guide.prisaro.recipe_shaped"
                    : "guide.prisaro.recipe_shapeless");
            // The shaped/shapeless label follows the result slot with a small gap and is drawn
            // only if more than 16 px remain.
            int kindX = arrowX + 18 + 20;
            if (x + width - kindX > 16) {
                screen.fittedText(g, kind, kindX, gridY + 23, x + width - kindX, MUTED);
            }
        }

        /**
         * Picks an option from the whole seconds of Util.getMillis, so every slot changes together
         * once a second; 3 options at 7500 ms gives 7 % 3 = option 1. No options gives an empty
         * stack. TankConversion uses it too.
         */
        private static ItemStack cycle(Ingredient ingredient) {
            ItemStack[] options = Recipes.stacks(ingredient);
            return options.length == 0 ? ItemStack.EMPTY
                    : options[(int) (Util.getMillis() / 1000 % options.length)];
        }
    }

    /** A tank recipe as one row: fluid + item = result when filling, item =
     * result + fluid otherwise, cycling through the recipe's fluids. */
    record TankConversion(Identifier id) implements GuideElement {
        @Override
        public int height(GuideScreen screen, int width) {
            // A 13 px title strip above an 18 px slot row, with 1 px to spare.
            return 18 + 14;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
            Level level = Minecraft.getInstance().level;
            RecipeHolder<?> holder = level == null ? null
                    : Recipes.byKey(level, ResourceKey.create(Registries.RECIPE, id)).orElse(null);
            // A recipe that exists but isn't a TankContainerRecipe is shown as missing as well.
            if (!(holder != null && holder.value() instanceof TankContainerRecipe recipe)) {
                screen.fittedText(g, Component.translatable("guide.prisaro.recipe_missing"), x, y + 4, width, MUTED);
                return;
            }
            ItemStack result = recipe.result();
            screen.fittedText(g, result.getHoverName(), x, y + 1, width, HEADING);
            List<FluidStack> fluids = recipe.fluids();
            // Chosen from the same one-second clock as cycle, so the fluid and ingredient change
            // in step.
            FluidStack fluid = fluids.get((int) (Util.getMillis() / 1000 % fluids.size()));
            // Centre the 98px-wide row in the available width.
            int start = x + Math.max(0, (width - 98) / 2);
            int row = y + 13;
            if (recipe.filling()) {
                screen.fluidSlot(g, fluid.getFluid(), start, row, mouseX, mouseY);
                screen.fittedText(g, Component.literal("+"), start + 22, row + 5, 12, HEADING, true);
                screen.itemSlot(g, Crafting.cycle(recipe.ingredient()), start + 36, row, mouseX, mouseY);
                screen.fittedText(g, Component.literal("="), start + 60, row + 5, 16, HEADING, true);
                screen.itemSlot(g, result, start + 80, row, mouseX, mouseY);
            } else {
                screen.itemSlot(g, Crafting.cycle(recipe.ingredient()), start, row, mouseX, mouseY);
                screen.fittedText(g, Component.literal("="), start + 22, row + 5, 16, HEADING, true);
                screen.itemSlot(g, result, start + 42, row, mouseX, mouseY);
                screen.fittedText(g, Component.literal("+"), start + 64, row + 5, 12, HEADING, true);
                screen.fluidSlot(g, fluid.getFluid(), start + 80, row, mouseX, mouseY);
            }
        }
    }

    /** Opens the given categories in the installed recipe viewer; takes no
     * space and does nothing when no viewer is available. */
    static final class ViewerButton implements GuideElement {
        private final Component label;
        /**
         * Passed as given to RecipeViewers.show on click.
         */
        private final Identifier[] categories;

        ViewerButton(Component label, Identifier... categories) {
            this.label = label;
            this.categories = categories;
        }

        @Override
        public int height(GuideScreen screen, int width) {
            // Zero height when no viewer is available, so the hidden button leaves no gap;
            // availability is checked again on each call.
            return RecipeViewers.available() ? 16 : 0;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
            if (RecipeViewers.available()) {
                screen.textButton(g, x, y, buttonWidth(screen, width), 15, label, mouseX, mouseY);
            }
        }

        private int buttonWidth(GuideScreen screen, int width) {
            // Label width plus 16 px padding, capped at the available width; click uses the same
            // width, so the hit area matches the drawn button.
            return Math.min(width, screen.font().width(label) + 16);
        }

        @Override
        public boolean click(GuideScreen screen, double mouseX, double mouseY, int x, int y, int width, int button) {
            if (RecipeViewers.available() && mouseX >= x && mouseX < x + buttonWidth(screen, width)
                    && mouseY >= y && mouseY < y + 15) {
                screen.playClick();
                RecipeViewers.show(categories);
                return true;
            }
            return false;
        }
    }

    /** A table with weighted column widths. The rows come from a supplier,
     * so they are only built when the table is measured or drawn. */
    static final class Table implements GuideElement {
        /**
         * Pixel height of the header band and of each data row.
         */
        static final int ROW = 11;
        private final List<Component> headers;
        private final Supplier<List<List<String>>> rows;
        /**
         * Relative weights, not pixels; render divides each by their sum.
         */
        private final float[] columns;

        Table(List<Component> headers, float[] columns, Supplier<List<List<String>>> rows) {
            this.headers = headers;
            this.columns = columns;
            this.rows = rows;
        }

        /**
         * Calls the supplier, so the rows are built again on each call.
         */
        int rowCount() {
            return rows.get().size();
        }

        /** The same table showing only the rows from {@code from} up to {@code to}. */
        Table slice(int from, int to) {
            // The bounds are clamped to the row count each time the rows are built, so a range
            // past the end yields fewer or no rows; from must not exceed to, or subList throws.
            return new Table(headers, columns, () -> {
                List<List<String>> all = rows.get();
                return all.subList(Math.min(from, all.size()), Math.min(to, all.size()));
            });
        }

        @Override
        public int height(GuideScreen screen, int width) {
            // Header plus rows at ROW each, plus 3 px for the closing rule and spacing; 4 rows
            // gives 5 * 11 + 3 = 58.
            return (rows.get().size() + 1) * ROW + 3;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
            // Left edge of each column plus a closing edge at x + width; weights {2, 1, 1} over
            // width 100 give offsets 0, 50, 75 and 100.
            int[] starts = new int[columns.length + 1];
            float total = 0;
            for (float c : columns) {
                total += c;
            }
            float acc = 0;
            for (int i = 0; i < columns.length; i++) {
                // Each edge is rounded from the running sum, not from the previous edge, so
                // rounding errors don't add up across columns.
                starts[i] = x + Math.round(acc / total * width);
                acc += columns[i];
            }
            starts[columns.length] = x + width;
            // Header band, striped rows and a closing rule under the last row.
            g.fill(x, y, x + width, y + ROW, 0x336B44B5);
            for (int c = 0; c < headers.size(); c++) {
                // Text is inset 2 px and fitted to the column width minus 3; there must be no more
                // headers than weights, or starts[c + 1] is out of range.
                screen.fittedText(g, headers.get(c), starts[c] + 2, y + 2, starts[c + 1] - starts[c] - 3, HEADING);
            }
            List<List<String>> list = rows.get();
            for (int r = 0; r < list.size(); r++) {
                int ry = y + (r + 1) * ROW;
                // Odd-indexed rows, the 2nd, 4th and so on, get the tint stripe.
                if (r % 2 == 1) {
                    g.fill(x, ry, x + width, ry + ROW, TINT);
                }
                List<String> cells = list.get(r);
                // Cells beyond the column count are dropped and short rows leave later columns
                // blank; the first column is drawn in the heading colour.
                for (int c = 0; c < cells.size() && c < columns.length; c++) {
                    screen.fittedText(g, Component.literal(cells.get(c)), starts[c] + 2, ry + 2,
                            starts[c + 1] - starts[c] - 3, c == 0 ? HEADING : BODY);
                }
            }
            // One-pixel rule right under the last row, inside the 3 px that height adds.
            g.fill(x, y + (list.size() + 1) * ROW, x + width, y + (list.size() + 1) * ROW + 1, RULE);
        }
    }

    /**
     * A blank vertical gap of size pixels that draws nothing.
     */
    record Spacer(int size) implements GuideElement {
        @Override
        public int height(GuideScreen screen, int width) {
            return size;
        }

        @Override
        public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
        }
    }
}
