/*
 * Builds the mod's own creative tab and inserts tank stacks into the vanilla tools tab. The main
 * tab lists items in a fixed order, reading DfmItems holders inside displayItems, so those items
 * must be registered before tab contents are built. Prefilled tanks come from CreativeTanks, using
 * the registry lookup in the display parameters. addToVanillaTabs handles the tab-contents event
 * and chains its inserts after the milk bucket.
 */
package prisaro.registry;

import prisaro.tank.CreativeTanks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's owned item group plus contributions to vanilla's. */
public final class DfmCreativeTab {
    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "prisaro");

    /**
     * The title is a translation key, and the icon is built lazily through icon() rather than at
     * registration time.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
        TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.prisaro"))
            .icon(DfmCreativeTab::icon)
            .displayItems((parameters, output) -> {
                output.accept(DfmItems.GUIDE_BOOK.get());
                output.accept(DfmItems.STEEL_CHASSIS.get());
                output.accept(DfmItems.VENTILATION_UNIT.get());
                output.accept(DfmItems.REINFORCED_STRUCTURAL_GLASS.get());
                output.accept(DfmItems.DIMENSIONAL_PORT.get());
                output.accept(DfmItems.QUANTUM_CORE.get());
                output.accept(DfmItems.MINER_TERMINAL.get());
                output.accept(DfmItems.BASIC_DIMENSIONAL_CORE.get());
                output.accept(DfmItems.STABILIZED_DIMENSIONAL_CORE.get());
                output.accept(DfmItems.EFFICIENCY_UPGRADE.get());
                output.accept(DfmItems.MECHANICAL_CRUSHER.get());
                output.accept(DfmItems.ELECTRIC_FURNACE.get());
                output.accept(DfmItems.DIMENSIONAL_TANK.get());
                output.accept(DfmItems.DIMENSIONAL_DUAL_TANK.get());
                output.accept(DfmItems.CREATIVE_DIMENSIONAL_TANK.get());
                // One prefilled tank per fluid known to the given holders, placed directly after
                // the empty creative tank.
                for (final ItemStack filled : CreativeTanks.filledForEveryFluid(parameters.holders())) {
                    output.accept(filled);
                }
                output.accept(DfmItems.ENDER_EYE_REINFORCED.get());
                output.accept(DfmItems.INGOT_STEEL.get());
                output.accept(DfmItems.GRAIN_CALCITE.get());
                output.accept(DfmItems.SLAG.get());
                output.accept(DfmItems.SLAG_AGGREGATE.get());
                // Only dusts named in DUSTS_WITH_BUILTIN_RECIPE appear; every other dust item is
                // registered but left out of this tab.
                for (final String material : DfmItems.DUSTS_WITH_BUILTIN_RECIPE) {
                    output.accept(DfmItems.DUSTS.get(material).get());
                }
                output.accept(DfmItems.CORRUPTED_DIRT.get());
                output.accept(DfmItems.CORRUPTED_GRASS.get());
                output.accept(DfmItems.CORRUPTED_STONE.get());
                output.accept(DfmItems.CORRUPTED_TERRACOTTA.get());
                output.accept(DfmItems.CORRUPTED_SEDIMENT.get());
                output.accept(DfmItems.CORRUPTED_GRASS_PLANT.get());
                output.accept(DfmItems.CORRUPTED_TALL_GRASS.get());
                output.accept(DfmItems.CORRUPTED_WATER_BUCKET.get());
                // Wood items appear in the order DfmWood.creativeItems returns them.
                for (final var wood : DfmWood.creativeItems()) {
                    output.accept(wood.get());
                }
            })
            .build());

    /** The creative tank next to the vanilla buckets in the tools tab. */
    public static void addToVanillaTabs(final BuildCreativeModeTabContentsEvent event) {
        // Every other tab is left unchanged.
        if (event.getTabKey() != CreativeModeTabs.TOOLS_AND_UTILITIES) {
            return;
        }
        final List<ItemStack> tanks = new ArrayList<>();
        tanks.add(new ItemStack(DfmItems.CREATIVE_DIMENSIONAL_TANK.get()));
        tanks.addAll(CreativeTanks.filledForEveryFluid(event.getParameters().holders()));
        // The anchor moves to each stack just inserted, so the run keeps list order. With tanks
        // [A, B, C] the result is milk, A, B, C; without moving the anchor each insert would land
        // right after the milk bucket and the result would be reversed: milk, C, B, A.
        ItemStack anchor = new ItemStack(Items.MILK_BUCKET);
        for (final ItemStack tank : tanks) {
            // The stacks appear both in the tools tab and in the search tab.
            event.insertAfter(anchor, tank, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            anchor = tank;
        }
    }

    /**
     * The icon is the electric furnace stack carrying custom model data with a single float of 1.0
     * and empty flag, string and colour lists, which the plain furnace stack does not carry.
     */
    private static ItemStack icon() {
        final ItemStack stack = new ItemStack(DfmItems.ELECTRIC_FURNACE.get());
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
            List.of(1.0F), List.of(), List.of(), List.of()));
        return stack;
    }

    private DfmCreativeTab() {
    }
}
