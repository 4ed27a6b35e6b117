/*
 * Declares the mod's items in a deferred register under "prisaro": block items for DfmBlocks
 * entries, tank items, crafting materials, one dust per material and corrupted-terrain items.
 * Static fields initialise top to bottom, so ITEMS and DUST_MATERIALS must stay above anything
 * that uses them, including DUSTS. isCore tests an item against the two dimensional core holders.
 */
package prisaro.registry;

import prisaro.content.GuideBookItem;
import prisaro.content.ReinforcedEnderEyeItem;
import prisaro.tank.DimensionalTankItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Item registrations for the mod. */
public final class DfmItems {
    /**
     * createItems supplies the registerSimpleItem, registerItem and registerSimpleBlockItem
     * helpers used below.
     */
    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("prisaro");

    /** Materials that each get a dust item. */
    public static final List<String> DUST_MATERIALS = List.of(
        "iron", "gold", "copper", "coal", "diamond", "emerald", "lapis", "quartz",
        "tin", "lead", "silver", "uranium", "aluminum", "nickel", "osmium", "zinc");

    /** The subset that ships with a built-in recipe. */
    public static final List<String> DUSTS_WITH_BUILTIN_RECIPE = List.of("iron", "coal");

    /**
     * registerSimpleBlockItem takes the item name from the block holder's id, so each of these
     * items shares its block's name.
     */
    public static final DeferredItem<?> STEEL_CHASSIS = ITEMS.registerSimpleBlockItem(DfmBlocks.STEEL_CHASSIS);
    public static final DeferredItem<?> VENTILATION_UNIT = ITEMS.registerSimpleBlockItem(DfmBlocks.VENTILATION_UNIT);
    public static final DeferredItem<?> REINFORCED_STRUCTURAL_GLASS = ITEMS.registerSimpleBlockItem(DfmBlocks.REINFORCED_STRUCTURAL_GLASS);
    public static final DeferredItem<?> DIMENSIONAL_PORT = ITEMS.registerSimpleBlockItem(DfmBlocks.DIMENSIONAL_PORT);
    public static final DeferredItem<?> QUANTUM_CORE = ITEMS.registerSimpleBlockItem(DfmBlocks.QUANTUM_CORE);
    public static final DeferredItem<?> MINER_TERMINAL = ITEMS.registerSimpleBlockItem(DfmBlocks.MINER_TERMINAL);
    public static final DeferredItem<?> MECHANICAL_CRUSHER = ITEMS.registerSimpleBlockItem(DfmBlocks.MECHANICAL_CRUSHER);
    public static final DeferredItem<?> ELECTRIC_FURNACE = ITEMS.registerSimpleBlockItem(DfmBlocks.ELECTRIC_FURNACE);
    /**
     * useBlockDescriptionPrefix makes the item use the block's translation key, so the tank item
     * and block show one name.
     */
    public static final DeferredItem<DimensionalTankItem> DIMENSIONAL_TANK =
        ITEMS.registerItem(
            "dimensional_tank",
            properties -> new DimensionalTankItem(DfmBlocks.DIMENSIONAL_TANK.get(), properties),
            () -> new Item.Properties().useBlockDescriptionPrefix());
    public static final DeferredItem<DimensionalTankItem> DIMENSIONAL_DUAL_TANK =
        ITEMS.registerItem(
            "dimensional_dual_tank",
            properties -> new DimensionalTankItem(DfmBlocks.DIMENSIONAL_DUAL_TANK.get(), properties),
            () -> new Item.Properties().useBlockDescriptionPrefix());
    /**
     * Identical to the other tanks apart from its block and its epic rarity.
     */
    public static final DeferredItem<DimensionalTankItem> CREATIVE_DIMENSIONAL_TANK =
        ITEMS.registerItem(
            "creative_dimensional_tank",
            properties -> new DimensionalTankItem(DfmBlocks.CREATIVE_DIMENSIONAL_TANK.get(), properties),
            () -> new Item.Properties().useBlockDescriptionPrefix().rarity(Rarity.EPIC));
    public static final DeferredItem<Item> BASIC_DIMENSIONAL_CORE =
        ITEMS.registerSimpleItem("basic_dimensional_core", () -> new Item.Properties().rarity(Rarity.RARE));
    public static final DeferredItem<Item> STABILIZED_DIMENSIONAL_CORE =
        ITEMS.registerSimpleItem("stabilized_dimensional_core", () -> new Item.Properties().rarity(Rarity.EPIC));
    public static final DeferredItem<Item> EFFICIENCY_UPGRADE =
        ITEMS.registerSimpleItem("efficiency_upgrade", () -> new Item.Properties().rarity(Rarity.EPIC));
    /**
     * The guide book cannot stack beyond one.
     */
    public static final DeferredItem<GuideBookItem> GUIDE_BOOK =
        ITEMS.registerItem("guide_book", GuideBookItem::new,
            () -> new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    /**
     * With no properties supplier, the item gets default properties.
     */
    public static final DeferredItem<ReinforcedEnderEyeItem> ENDER_EYE_REINFORCED =
        ITEMS.registerItem("ender_eye_reinforced", ReinforcedEnderEyeItem::new);
    public static final DeferredItem<Item> INGOT_STEEL = ITEMS.registerSimpleItem("ingot_steel");
    public static final DeferredItem<Item> GRAIN_CALCITE = ITEMS.registerSimpleItem("grain_calcite");
    public static final DeferredItem<Item> SLAG = ITEMS.registerSimpleItem("slag");
    public static final DeferredItem<?> SLAG_AGGREGATE = ITEMS.registerSimpleBlockItem(DfmBlocks.SLAG_AGGREGATE);
    /**
     * Built when this field initialises, after ITEMS and DUST_MATERIALS are already set; moving
     * this declaration above either of them would fail.
     */
    public static final Map<String, DeferredItem<Item>> DUSTS = registerDusts();

    private static Map<String, DeferredItem<Item>> registerDusts() {
        // The LinkedHashMap keeps material order only while the map is being filled; Map.copyOf
        // returns an unmodifiable map with no defined iteration order, so code that needs a stable
        // order should iterate DUST_MATERIALS.
        final Map<String, DeferredItem<Item>> dusts = new LinkedHashMap<>();
        for (final String material : DUST_MATERIALS) {
            dusts.put(material, ITEMS.registerSimpleItem("dust_" + material));
        }
        return Map.copyOf(dusts);
    }

    public static final DeferredItem<?> CORRUPTED_DIRT = ITEMS.registerSimpleBlockItem(DfmBlocks.CORRUPTED_DIRT);
    public static final DeferredItem<?> CORRUPTED_GRASS = ITEMS.registerSimpleBlockItem(DfmBlocks.CORRUPTED_GRASS);
    public static final DeferredItem<?> CORRUPTED_STONE = ITEMS.registerSimpleBlockItem(DfmBlocks.CORRUPTED_STONE);
    public static final DeferredItem<?> CORRUPTED_TERRACOTTA = ITEMS.registerSimpleBlockItem(DfmBlocks.CORRUPTED_TERRACOTTA);
    public static final DeferredItem<?> CORRUPTED_SEDIMENT = ITEMS.registerSimpleBlockItem(DfmBlocks.CORRUPTED_SEDIMENT);
    public static final DeferredItem<?> CORRUPTED_GRASS_PLANT = ITEMS.registerSimpleBlockItem(DfmBlocks.CORRUPTED_GRASS_PLANT);
    /**
     * A DoubleHighBlockItem places both halves of the tall grass.
     */
    public static final DeferredItem<DoubleHighBlockItem> CORRUPTED_TALL_GRASS =
        ITEMS.registerItem(
            "corrupted_tall_grass",
            properties -> new DoubleHighBlockItem(DfmBlocks.CORRUPTED_TALL_GRASS.get(), properties),
            () -> new Item.Properties().useBlockDescriptionPrefix());
    /**
     * The bucket places corrupted water, leaves an empty bucket as its crafting remainder, and
     * stacks only to one.
     */
    public static final DeferredItem<BucketItem> CORRUPTED_WATER_BUCKET =
        ITEMS.registerItem(
            "corrupted_water_bucket",
            properties -> new BucketItem(DfmFluids.CORRUPTED_WATER.get(), properties),
            () -> new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1));

    /** Whether the item is one of the dimensional cores. */
    public static boolean isCore(final Item item) {
        // Compares by identity against the registered instances, so any other item, null included,
        // gives false; both holders must already be registered for get() to succeed.
        return item == BASIC_DIMENSIONAL_CORE.get() || item == STABILIZED_DIMENSIONAL_CORE.get();
    }

    private DfmItems() {
    }
}
