/*
 * Builds the Manual's chapters as ordered lists of guide elements. Each chapter method creates a
 * Builder, whose constructor calls GuideReferences.startChapter, and then chains headings,
 * paragraphs, notes, item rows, recipes and tables onto it; the translation keys are built from
 * the chapter id. chapters() calls the chapter methods in reading order, so each call builds every
 * chapter afresh. Tables are given suppliers that compute their rows from machine formulas and the
 * matter value data map when those suppliers run, not when the chapter is built. number() formats
 * every numeric table cell.
 */
package prisaro.client.screen;

import prisaro.PrisaRo;
import prisaro.compat.RecipeViewers;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.furnace.ElectricFurnaceEnergy;
import prisaro.machine.math.MinerProductionCurve;
import prisaro.machine.math.RateScale;
import prisaro.miner.MatterExamples;
import prisaro.miner.MatterValues;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.registry.DfmDataMaps;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmTags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.fml.ModList;

/**
 * Static layout of the Manual. Order and wording only; structure is {@link GuideElement}s.
 */
final class GuideContent {
    /**
     * Reference recipe length in ticks for the furnace rate table; the alloy table uses half of
     * it, 100 ticks.
     */
    private static final int STANDARD_RECIPE_TICKS = 200;

    /**
     * A chapter: its id, icon and elements in read order.
     */
    record Chapter(String id, Supplier<ItemStack> icon, List<GuideElement> elements) { }

    /**
     * Builds element lists with chapter-local translation keys. Creating one calls
     * {@link GuideReferences#startChapter}.
     */
    private static final class Builder {
        /**
         * Chapter id, reused both as the Chapter's id and as the middle segment of every
         * translation key this builder makes.
         */
        private final String id;
        /**
         * Elements are appended in call order, which becomes read order; chapter() passes this
         * same list on, and assembly() also adds to it directly.
         */
        private final List<GuideElement> elements = new ArrayList<>();

        /**
         * startChapter runs once per Builder, so every chapter method starts its chapter before it
         * adds any element.
         */
        Builder(String id) {
            this.id = id;
            GuideReferences.startChapter();
        }

        private Component key(String kind, String name) {
            // kind is joined straight onto name, so headings ("h.") and paragraphs with the same
            // name get different keys. Example: heading("cores") in "miner" gives
            // guide.prisaro.miner.h.cores, while text("cores") gives
            // guide.prisaro.miner.cores.
            return Component.translatable("guide.prisaro." + id + "." + kind + name);
        }

        /** Plain paragraph. */
        Builder text(String name) {
            // An empty kind gives the key guide.prisaro.<id>.<name>, the same form used by note
            // bodies, item notes and viewer buttons.
            elements.add(new GuideElements.Text(key("", name)));
            return this;
        }

        Builder heading(String name) {
            elements.add(new GuideElements.Heading(key("h.", name)));
            return this;
        }

        /** Purely informational note, marked "Tip" with a teal accent. */
        Builder tip(String name) {
            // The "Tip" title comes from one shared key, guide.prisaro.tip, for every chapter, and
            // only the body key is chapter-local.
            elements.add(new GuideElements.Note(Component.translatable("guide.prisaro.tip"),
                    key("", name), GuideElements.TIP));
            return this;
        }

        /** A warning note with a warm red accent. */
        Builder warning(String name) {
            // Same layout as tip(), but with the shared guide.prisaro.warning title and the
            // WARNING accent.
            elements.add(new GuideElements.Note(Component.translatable("guide.prisaro.warning"),
                    key("", name), GuideElements.WARNING));
            return this;
        }

        /** Optional cross-mod note, marked with the mod name instead of a generic "Tip". */
        Builder modTip(String name, String mod, String url) {
            // The title is a literal, untranslated mod name, and the url is handed to the note
            // along with the body key.
            elements.add(new GuideElements.Note(Component.literal(mod), key("", name), GuideElements.TIP, url));
            return this;
        }

        Builder item(ItemLike item, String name) {
            // The supplier makes a new one-item stack each time it is called, and no stack is
            // shared between calls.
            elements.add(new GuideElements.ItemNote(() -> new ItemStack(item), key("", name)));
            return this;
        }

        Builder items(ItemLike... items) {
            // Delegates with an empty fluid list, so the row shows only the given items.
            return itemsAndFluids(List.of(items), List.of());
        }

        /**
         * One item per slot, each cycling through its list of substitutes once a second.
         */
        Builder cycling(List<? extends List<? extends ItemLike>> slots) {
            // Wall-clock seconds drive the rotation, so every cycling row on screen advances
            // together whatever the game tick rate is.
            elements.add(new GuideElements.ItemRow(() -> {
                long tick = Util.getMillis() / 1000L;
                List<ItemStack> stacks = new ArrayList<>();
                for (List<? extends ItemLike> slot : slots) {
                    // Index is seconds modulo slot size, for example 3 substitutes at 7 seconds
                    // gives index 1. Each slot list must be non-empty, because modulo by zero
                    // throws.
                    stacks.add(new ItemStack(slot.get((int) (tick % slot.size()))));
                }
                return stacks;
            }, List.of()));
            return this;
        }

        Builder itemsAndFluids(List<? extends ItemLike> items, List<Supplier<? extends Fluid>> fluids) {
            // The item list is captured and a fresh stack list is rebuilt on each call, while
            // fluids are passed through as suppliers unchanged.
            elements.add(new GuideElements.ItemRow(() -> {
                List<ItemStack> stacks = new ArrayList<>();
                for (ItemLike item : items) stacks.add(new ItemStack(item));
                return stacks;
            }, fluids));
            return this;
        }

        /**
         * A tank container-conversion recipe.
         */
        Builder tankConversion(String recipe) {
            // Recipe names are prefixed with tank_container/ inside the mod's namespace, so
            // "fill_experience_bottle" resolves to tank_container/fill_experience_bottle.
            elements.add(new GuideElements.TankConversion(PrisaRo.id("tank_container/" + recipe)));
            return this;
        }

        Builder crafting(String recipe) {
            // The recipe id is placed in the mod's namespace without any prefix.
            elements.add(new GuideElements.Crafting(PrisaRo.id(recipe)));
            return this;
        }

        Builder viewer(String name, Identifier... categories) {
            // The button is labelled with a chapter-local key and carries every given recipe
            // viewer category.
            elements.add(new GuideElements.ViewerButton(key("", name), categories));
            return this;
        }

        /** Adds a prebuilt element such as a table. */
        Builder add(GuideElement element) {
            elements.add(element);
            return this;
        }

        Chapter chapter(ItemLike icon) {
            // Builds the icon lazily through a supplier, the same way as the item rows.
            return new Chapter(id, () -> new ItemStack(icon), elements);
        }
    }

    private GuideContent() {
    }

    static List<Chapter> chapters() {
        // Chapter order here is read order; automation comes before tanks even though its method
        // is defined after blight. List.of returns an unmodifiable list.
        return List.of(
                start(),
                materials(),
                crusher(),
                furnace(),
                assembly(),
                miner(),
                automation(),
                tanks(),
                dimensions(),
                rates(),
                blight(),
                trouble()
        );
    }

    private static Chapter start() {
        var b = new Builder("start");
        b.heading("welcome").text("welcome");
        b.heading("energy").text("energy");
        // The mod name becomes the note title and the link is attached to the note.
        b.modTip("reactors", "Bigger Reactors Rework", "https://www.curseforge.com/minecraft/mc-mods/biggerreactors-rework");
        b.heading("path").text("path");
        b.heading("interface").text("interface").text("slots");
        b.heading("breaking").text("breaking");
        b.heading("guide").text("guide");
        b.crafting("guide_book");
        return b.chapter(DfmItems.GUIDE_BOOK);
    }

    private static Chapter materials() {
        var b = new Builder("materials");
        b.heading("steel").text("steel");
        // Dust items are looked up by name in the DUSTS map, iron and coal here, ahead of the
        // calcite, steel and slag items.
        b.items(DfmItems.DUSTS.get("iron"), DfmItems.DUSTS.get("coal"),
                DfmItems.GRAIN_CALCITE, DfmItems.INGOT_STEEL, DfmItems.SLAG);
        b.text("slag").crafting("slag_aggregate");
        b.heading("eye").text("eye").crafting("ender_eye_reinforced");
        b.heading("parts").text("parts");
        // Adds one crafting display per part, in this order.
        for (String part : List.of("reinforced_structural_glass", "steel_chassis",
                "ventilation_unit", "dimensional_port", "quantum_core", "miner_terminal")) {
            b.crafting(part);
            // Extra quantum core recipe when the dimensionalflux mod is loaded.
            if (part.equals("quantum_core") && ModList.get().isLoaded("dimensionalflux")) {
                b.crafting("quantum_core_dimensional_block");
            }
        }
        b.heading("cores")
                .crafting("basic_dimensional_core")
                .crafting("stabilized_dimensional_core")
                .crafting("efficiency_upgrade");
        return b.chapter(DfmItems.INGOT_STEEL);
    }

    private static Chapter crusher() {
        var b = new Builder("crusher");
        b.item(DfmItems.MECHANICAL_CRUSHER, "about").crafting("mechanical_crusher");
        b.heading("ores").text("ores");
        b.heading("dusts").text("dusts");
        b.heading("slots").text("slots");
        b.heading("sides").text("sides");
        b.tip("speed");
        b.viewer("viewer", RecipeViewers.CRUSHING);
        return b.chapter(DfmItems.MECHANICAL_CRUSHER);
    }

    private static Chapter furnace() {
        var b = new Builder("electric_furnace");
        b.item(DfmItems.ELECTRIC_FURNACE, "about").crafting("electric_furnace");
        b.heading("modes").text("modes");
        b.heading("bulk").text("bulk");
        b.heading("split").text("split");
        b.heading("outputs").text("outputs");
        b.heading("lanes").text("lanes");
        b.heading("xp").text("xp");
        b.viewer("viewer", RecipeViewers.ALLOYING, RecipeViewers.SMELTING);
        b.tip("multiply");
        return b.chapter(DfmItems.ELECTRIC_FURNACE);
    }

    private static Chapter assembly() {
        var b = new Builder("assembly");
        // Multiblock elements are added straight into the list so they appear before the intro
        // paragraph, bypassing the Builder methods.
        b.elements.addAll(GuideMultiblock.elements());
        b.text("intro");
        b.heading("layers").text("layers");
        b.heading("front").text("front");
        b.heading("build").text("build");
        b.warning("power");
        return b.chapter(DfmItems.MINER_TERMINAL);
    }

    private static Chapter miner() {
        var b = new Builder("miner");
        b.heading("how").text("how");
        // Both core item notes fall under the single "cores" heading, followed by the shared
        // "compare" paragraph.
        b.heading("cores")
                .item(DfmItems.BASIC_DIMENSIONAL_CORE, "basic")
                .item(DfmItems.STABILIZED_DIMENSIONAL_CORE, "stabilized");
        b.text("compare");
        b.tip("loaded");
        b.heading("matter")
                .text("matter")
                .add(matterTable())
                .text("matter_ores")
                .text("matter_upgrade");
        b.heading("terminal").text("terminal");
        b.heading("buttons").text("buttons");
        b.heading("filter").text("filter");
        b.heading("output").text("output");
        return b.chapter(DfmItems.BASIC_DIMENSIONAL_CORE);
    }

    private static Chapter dimensions() {
        var b = new Builder("dimensions");
        b.text("intro");
        b.heading("overworld")
                .cycling(MatterExamples.OVERWORLD)
                .text("overworld");
        b.heading("nether")
                .cycling(MatterExamples.NETHER)
                .text("nether");
        b.heading("end")
                .cycling(MatterExamples.END)
                .text("end");
        b.item(Items.DRAGON_EGG, "egg");
        b.heading("barren").text("barren");
        b.tip("discover");
        b.heading("ores").text("ores");
        b.item(Items.OBSIDIAN, "obsidian");
        b.heading("modded").text("modded");
        b.tip("table");
        return b.chapter(Items.CRYING_OBSIDIAN);
    }

    private static Chapter rates() {
        var b = new Builder("rates");
        b.text("intro").text("buffer");
        // Each rate section follows the same pattern: heading, computed table, explanatory note.
        b.heading("miner").add(minerTable()).text("miner_note");
        b.heading("crusher").add(crusherTable()).text("crusher_note");
        b.heading("electric_furnace").add(electricFurnaceTable()).text("electric_furnace_note");
        b.heading("alloy").add(alloyTable()).text("alloy_note");
        b.heading("upgrade")
                .item(DfmItems.EFFICIENCY_UPGRADE, "upgrade_about")
                .text("upgrade")
                .text("settings");
        return b.chapter(DfmItems.EFFICIENCY_UPGRADE);
    }

    private static Chapter blight() {
        var b = new Builder("blight");
        b.text("intro");
        // One row shows seven corrupted blocks and plants together with the corrupted water fluid.
        b.itemsAndFluids(
                List.of(DfmItems.CORRUPTED_GRASS, DfmItems.CORRUPTED_DIRT,
                        DfmItems.CORRUPTED_STONE, DfmItems.CORRUPTED_TERRACOTTA,
                        DfmItems.CORRUPTED_SEDIMENT, DfmItems.CORRUPTED_GRASS_PLANT,
                        DfmItems.CORRUPTED_TALL_GRASS),
                List.of(DfmFluids.CORRUPTED_WATER));
        b.heading("terrain").text("terrain");
        b.heading("water").text("water");
        b.heading("creatures").text("creatures");
        b.heading("protection").text("protection");
        b.tip("avoid");
        return b.chapter(DfmItems.CORRUPTED_GRASS);
    }

    private static Chapter automation() {
        var b = new Builder("automation");
        b.text("intro");
        b.heading("sides").text("sides").text("colors");
        b.heading("auto").text("auto");
        b.heading("redstone").text("redstone");
        b.heading("cables").text("cables");
        return b.chapter(DfmItems.DIMENSIONAL_PORT);
    }

    private static Chapter tanks() {
        var b = new Builder("tanks");
        b.item(DfmItems.DIMENSIONAL_TANK, "about").crafting("dimensional_tank");
        b.text("containers")
                .text("bottles").tankConversion("fill_experience_bottle")
                .text("nautilus").tankConversion("fill_nautilus_shell")
                .text("conversions");
        b.heading("dual")
                .item(DfmItems.DIMENSIONAL_DUAL_TANK, "dual")
                .crafting("dimensional_dual_tank");
        b.heading("code")
                .text("code")
                .text("code_change")
                .text("local")
                .text("clear");
        b.heading("personal").text("personal");
        b.heading("buckets")
                .text("buckets")
                .text("bucket_mode");
        b.heading("pipes").text("pipes").text("pipes_dual");
        b.heading("display").text("display");
        b.tip("break");
        b.heading("creative")
                .item(DfmItems.CREATIVE_DIMENSIONAL_TANK, "creative");
        return b.chapter(DfmItems.DIMENSIONAL_TANK);
    }

    private static Chapter trouble() {
        var b = new Builder("trouble");
        b.text("intro");
        b.heading("miner").text("miner");
        b.heading("machines").text("machines");
        b.tip("energy");
        return b.chapter(Items.REDSTONE_TORCH);
    }

    private static GuideElement minerTable() {
        // Four columns with relative width weights; the rows are computed by the supplier.
        return new GuideElements.Table(headers("level", "fe", "ores", "dm"),
                new float[]{0.6F, 1.2F, 1.2F, 1.0F},
                () -> {
                    // The curve is fetched on every supplier run, so the table reflects whatever
                    // curve the controller returns at that moment.
                    MinerProductionCurve curve = MinerControllerBlockEntity.curve();
                    List<List<String>> rows = new ArrayList<>();
                    // Ten rows, one for each level from 1 to 10 inclusive.
                    for (int level = 1; level <= 10; level++) {
                        // Per-tick rate times 20 ticks per second; a levelRate of 0.05 gives 1 ore
                        // per second.
                        double perSecond = curve.levelRate(level) * 20.0;
                        rows.add(List.of(
                                Integer.toString(level),
                                DfmScreen.compact(RateScale.powerLimit(curve.levelPower(level))),
                                number(perSecond),
                                number(perSecond * 2.0)));
                    }
                    return rows;
                });
    }

    private static GuideElement crusherTable() {
        return new GuideElements.Table(headers("level", "fe", "fe_upgrade", "operations"),
                new float[]{0.6F, 1.1F, 1.3F, 1.2F},
                () -> {
                    List<List<String>> rows = new ArrayList<>();
                    for (int level = 1; level <= 10; level++) {
                        // The crusher's per-tick operation count drives both power columns and the
                        // speed column.
                        double operationsPerTick = MechanicalCrusherBlockEntity.operationsPerTick(level);
                        rows.add(List.of(
                                Integer.toString(level),
                                DfmScreen.compact(RateScale.powerLimit(RateScale.power(operationsPerTick,
                                        MechanicalCrusherBlockEntity.energyPerOperation(level, false)))),
                                DfmScreen.compact(RateScale.powerLimit(RateScale.power(operationsPerTick,
                                        MechanicalCrusherBlockEntity.energyPerOperation(level, true)))),
                                number(operationsPerTick * 20.0)));
                    }
                    return rows;
                });
    }

    private static GuideElement electricFurnaceTable() {
        return new GuideElements.Table(headers("level", "fe", "fe_upgrade", "lane"),
                new float[]{0.6F, 1.0F, 1.2F, 1.1F},
                () -> {
                    List<List<String>> rows = new ArrayList<>();
                    for (int level = 1; level <= 10; level++) {
                        // Lane throughput per second for a 200-tick recipe.
                        double perSecond = ElectricFurnaceEnergy.laneOperationsPerTick(level, STANDARD_RECIPE_TICKS) * 20.0;
                        rows.add(List.of(
                                Integer.toString(level),
                                DfmScreen.compact(RateScale.powerLimit(ElectricFurnaceEnergy.furnaceStandardPower(level, false))),
                                DfmScreen.compact(RateScale.powerLimit(ElectricFurnaceEnergy.furnaceStandardPower(level, true))),
                                number(perSecond)));
                    }
                    return rows;
                });
    }

    private static GuideElement alloyTable() {
        return new GuideElements.Table(headers("level", "fe", "fe_upgrade", "operations"),
                new float[]{0.6F, 1.0F, 1.2F, 1.1F},
                () -> {
                    List<List<String>> rows = new ArrayList<>();
                    for (int level = 1; level <= 10; level++) {
                        // Alloying uses a 100-tick reference recipe, so executions per tick here
                        // differ from the furnace table's lane rate.
                        double executions = ElectricFurnaceEnergy.laneOperationsPerTick(level, STANDARD_RECIPE_TICKS / 2);
                        rows.add(List.of(
                                Integer.toString(level),
                                DfmScreen.compact(RateScale.powerLimit(executions * ElectricFurnaceEnergy.alloyEnergyPerUnit(level, false))),
                                DfmScreen.compact(RateScale.powerLimit(executions * ElectricFurnaceEnergy.alloyEnergyPerUnit(level, true))),
                                number(executions * 20.0)));
                    }
                    return rows;
                });
    }

    private static GuideElement matterTable() {
        return new GuideElements.Table(headers("item", "dimension", "dm_value", "dm_upgrade"),
                new float[]{1.7F, 1.3F, 0.6F, 1.0F},
                () -> {
                    // Local record keeping the sort keys, dimension order and units, alongside the
                    // display strings.
                    record Row(String item, int dimensionOrder, String dimension, int units) { }
                    List<Row> rows = new ArrayList<>();
                    // Iterates every item that has an entry in the matter value data map.
                    for (var entry : BuiltInRegistries.ITEM.getDataMap(DfmDataMaps.MATTER_VALUE).entrySet()) {
                        // Registry lookup by key; stacks that come out empty are skipped as well.
                        var stack = new ItemStack(BuiltInRegistries.ITEM.getValue(entry.getKey()));
                        // Ore blocks and terracotta variants other than plain terracotta are left out.
                        if (stack.isEmpty() || stack.is(DfmTags.Items.common("ores")) || stack.is(ItemTags.TERRACOTTA) && !stack.is(Items.TERRACOTTA)) continue;
                        var value = entry.getValue();
                        // Only the first listed dimension is shown; entries that list none are
                        // labelled "any".
                        String dimension = value.dimensions().isEmpty()
                                ? "any"
                                : value.dimensions().getFirst().identifier().getPath();
                        // Fixes the group order overworld, nether, end; "any" and every other
                        // dimension path share the last group.
                        int dimensionOrder = switch (dimension) {
                            case "overworld" -> 0;
                            case "the_nether" -> 1;
                            case "the_end" -> 2;
                            default -> 3;
                        };
                        // Item names and dimension labels are resolved to strings when the
                        // supplier runs, so they follow the current language; labels use keys of
                        // the form guide.prisaro.dimension.<path>.
                        rows.add(new Row(stack.getHoverName().getString(), dimensionOrder,
                                Component.translatable("guide.prisaro.dimension." + dimension).getString(),
                                value.units()));
                    }
                    // Sorts by dimension group, then by units descending, then by item name in
                    // natural string order.
                    rows.sort(Comparator.comparingInt(Row::dimensionOrder)
                            .thenComparing(Row::units, Comparator.reverseOrder())
                            .thenComparing(Row::item));
                    List<List<String>> cells = new ArrayList<>();
                    for (Row row : rows) {
                        cells.add(List.of(
                                row.item(),
                                row.dimension(),
                                number(row.units() / 10.0),
                                number(MatterValues.matterInputUnits(row.units(), true) / 10.0)));
                    }
                    return cells;
                });
    }

    private static List<Component> headers(String... keys) {
        List<Component> headers = new ArrayList<>();
        // Each header key maps to guide.prisaro.table.<key>.
        for (String key : keys) headers.add(Component.translatable("guide.prisaro.table." + key));
        return headers;
    }

    /**
     * Adapts number precision to magnitude so tables stay readable: whole numbers from a
     * hundred, one decimal from ten, two from one, and smaller values keep three
     * decimals. Trailing zeros are trimmed.
     */
    static String number(double value) {
        String formatted;
        // Thresholds are checked from largest to smallest; negative values fall through to the
        // three-decimal branch. Rounding happens in format, so 9.996 becomes "10.00" and then
        // "10".
        if (value >= 100.0) {
            formatted = String.format(Locale.ROOT, "%.0f", value);
        } else if (value >= 10.0) {
            formatted = String.format(Locale.ROOT, "%.1f", value);
        } else if (value >= 1.0) {
            formatted = String.format(Locale.ROOT, "%.2f", value);
        } else {
            formatted = String.format(Locale.ROOT, "%.3f", value);
        }

        // Trimming only happens when there is a decimal point, so whole numbers such as "150" keep
        // their zeros.
        if (formatted.contains(".")) {
            formatted = formatted.replaceAll("0+$", "");
            // Drops a dangling point left after stripping zeros, for example 12.0 gives "12.0",
            // then "12.", then "12".
            formatted = formatted.replaceAll("\\.$", "");
        }
        return formatted;
    }
}
