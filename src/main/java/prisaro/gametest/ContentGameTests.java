package prisaro.gametest;

import com.google.gson.JsonParser;

import prisaro.PrisaRo;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmRecipes;
import prisaro.registry.DfmTags;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.fml.ModList;

/** Invariants over the mod's own data and registries. */
public final class ContentGameTests {
    /**
     * Holds only static test methods and is never instantiated.
     */
    private ContentGameTests() {}

    @GameTest(template = "empty_small")
    public static void corruptionConversionsAreTags(GameTestHelper helper) {
        helper.assertTrue(
                Blocks.DIRT.defaultBlockState().is(DfmTags.Blocks.CORRUPTIBLE_DIRT),
                "dirt"
        );
        helper.assertTrue(
                Blocks.GRASS_BLOCK.defaultBlockState().is(DfmTags.Blocks.CORRUPTIBLE_GRASS),
                "grass block"
        );
        helper.assertTrue(
                Blocks.POPPY.defaultBlockState().is(DfmTags.Blocks.CORRUPTIBLE_FLOWERS),
                "flowers"
        );
        // Guards against the dirt tag growing broader than plain dirt.
        helper.assertFalse(
                Blocks.COARSE_DIRT.defaultBlockState().is(DfmTags.Blocks.CORRUPTIBLE_DIRT),
                "coarse dirt is not corrupted unless a datapack adds it"
        );
        helper.assertTrue(
                Blocks.DIRT.defaultBlockState().is(DfmTags.Blocks.CORRUPTION_GROUND),
                "dirt is ground"
        );
        helper.succeed();
    }

    /** A syntax error in any recipe JSON silently removes its recipe: assert none did. */
    @GameTest(template = "empty_small")
    public static void allRecipeDefinitionsLoad(GameTestHelper helper) {
        var recipes = Recipes.map(helper.getLevel());
        // Crafting is shared with vanilla and other mods, so only this mod's namespace is counted.
        long crafting = recipes.byType(RecipeType.CRAFTING).stream()
                .map(RecipeHolder::id)
                .filter(id -> id.identifier().getNamespace().equals("prisaro"))
                .count();
        int crushing = recipes.byType(DfmRecipes.CRUSHING.get()).size();
        int ore = recipes.byType(DfmRecipes.ORE_CRUSHING.get()).size();
        // The alloying count is filtered by namespace, so the extra recipe added with Create must
        // live in this mod's namespace to be counted.
        long alloying = recipes.byType(DfmRecipes.ALLOYING.get()).stream()
                .filter(h -> h.id().identifier().getNamespace().equals("prisaro"))
                .count();
        // Optional companion mods bring extra ore crushing recipes.
        ModList mods = ModList.get();
        // With malum, forbidden_arcanus and evilcraft all loaded, this is 10 + 5 + 2 + 1 = 18.
        int expectedOre = 10
                + (mods.isLoaded("malum") ? 5 : 0)
                + (mods.isLoaded("forbidden_arcanus") ? 2 : 0)
                + (mods.isLoaded("evilcraft") ? 1 : 0);
        // Create adds one more alloying recipe.
        int expectedAlloying = 2 + (mods.isLoaded("create") ? 1 : 0);
        // These counts are exact: adding or deleting a recipe file means updating the number here.
        helper.assertTrue(crafting == 16, "crafting recipes: " + crafting);
        helper.assertTrue(crushing == 3, "crushing recipes: " + crushing);
        helper.assertTrue(ore == expectedOre, "ore_crushing recipes: " + ore + ", expected " + expectedOre);
        helper.assertTrue(alloying == expectedAlloying, "alloying recipes: " + alloying + ", expected " + expectedAlloying);
        helper.succeed();
    }

    /**
     * Farmland beside Corrupted Water must stay dry. The farmland is ticked through its own
     * randomTick, once beside Corrupted Water and once beside plain water, which must keep
     * hydrating so the test cannot pass by a broken farmland.
     */
    @GameTest(template = "empty_large")
    public static void corruptedWaterNeverHydratesFarmland(GameTestHelper helper) {
        helper.assertTrue(
                farmlandMoisture(helper, DfmBlocks.CORRUPTED_WATER.get().defaultBlockState()) == 0,
                "farmland next to Corrupted Water got wet"
        );
        helper.succeed();
    }

    @GameTest(template = "empty_large")
    public static void waterStillHydratesFarmland(GameTestHelper helper) {
        helper.assertTrue(
                farmlandMoisture(helper, Blocks.WATER.defaultBlockState()) == FarmlandBlock.MAX_MOISTURE,
                "farmland next to water stayed dry"
        );
        helper.succeed();
    }

    /** Random-ticks farmland with the given liquid beside it and returns its moisture, or -1
     * if it is no longer farmland. */
    private static int farmlandMoisture(GameTestHelper helper, BlockState liquid) {
        var farm = new BlockPos(2, 1, 2);
        helper.setBlock(farm, Blocks.FARMLAND.defaultBlockState());
        // A crop on top keeps dry farmland from turning back into dirt, so a dry result reads as
        // moisture 0 instead of -1.
        helper.setBlock(farm.above(), Blocks.WHEAT);
        // Stone over the wheat keeps rain off the farmland, so only the liquid beside it can
        // hydrate it.
        helper.setBlock(farm.above(2), Blocks.STONE);
        // The liquid sits right next to the farmland, well inside the range where farmland looks
        // for water.
        helper.setBlock(farm.east(), liquid);

        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(farm);
        // randomTick is called directly, so the result does not depend on which random ticks the
        // level happens to pick. Farmland starts at moisture 0; one tick beside real water sets it
        // to the maximum, and without water it can only stay at 0 across all 20 ticks.
        for (int i = 0; i < 20; i++) {
            level.getBlockState(abs).randomTick(level, abs, level.getRandom());
        }

        BlockState state = level.getBlockState(abs);
        // -1 fails both callers' comparisons, so a block that stopped being farmland never passes
        // either test.
        return state.is(Blocks.FARMLAND) ? state.getValue(FarmlandBlock.MOISTURE) : -1;
    }

    /**
     * Sugar cane must not survive beside Corrupted Water. The block's own survivability
     * check is asked, and checked again beside plain water so the first check was not just
     * trivially failing.
     */
    @GameTest(template = "empty_large")
    public static void sugarCaneCannotGrowBesideCorruptedWater(GameTestHelper helper) {
        var ground = new BlockPos(2, 1, 2);
        helper.setBlock(ground, Blocks.SAND);
        helper.setBlock(ground.east(), DfmBlocks.CORRUPTED_WATER.get());

        // canSurvive takes level coordinates, so the relative position is made absolute.
        var cane = helper.absolutePos(ground.above());
        helper.assertFalse(Blocks.SUGAR_CANE.defaultBlockState().canSurvive(helper.getLevel(), cane),
                "sugar cane survives beside Corrupted Water");

        // The same neighbour is swapped for plain water; a failure here means the setup, not the
        // water, stopped the cane.
        helper.setBlock(ground.east(), Blocks.WATER);
        helper.assertTrue(Blocks.SUGAR_CANE.defaultBlockState().canSurvive(helper.getLevel(), cane),
                "sugar cane does not survive beside water");
        helper.succeed();
    }

    /** Every item of the mod needs a name in each shipped language, or its key shows up in-game. */
    @GameTest(template = "empty_small")
    public static void everyItemHasAName(GameTestHelper helper) {
        // Each shipped language file must be listed here to be checked.
        for (String lang : List.of("en_us", "pt_br")) {
            Set<String> keys;
            try (InputStream in = PrisaRo.class
                    .getResourceAsStream("/assets/prisaro/lang/" + lang + ".json")) {
                // A failed assertion throws, so the stream is non-null past this line.
                helper.assertTrue(in != null, lang + ".json found");
                keys = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject()
                        .keySet();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (Item item : BuiltInRegistries.ITEM) {
                Identifier id = BuiltInRegistries.ITEM.getKey(item);
                if (id.getNamespace().equals("prisaro")) {
                    // The key comes from the item's description id, which for block items is the
                    // block's key, not one built from the registry id.
                    String key = item.getDescriptionId();
                    helper.assertTrue(keys.contains(key), id + " has no name in " + lang + " (" + key + ")");
                }
            }
        }
        helper.succeed();
    }

    /** A syntax error in an advancement JSON silently drops it: assert none did. */
    @GameTest(template = "empty_small")
    public static void allAdvancementsLoad(GameTestHelper helper) {
        // Every id is under this mod's namespace; adding an advancement means adding it here.
        List<String> ids = List.of(
                "root",
                "crusher", "electric_furnace", "steel", "slag_recovered",
                "reinforced_eye", "stronghold",
                "miner_formed", "first_ore", "ore_filtered",
                "max_speed", "thousand_per_second", "efficiency_upgrade", "matter_injected",
                "trash_to_treasure", "column_drained", "scorched_earth", "purple_dive", "warden_friend", "world_drained"
        );
        var advancements = helper.getLevel().getServer().getAdvancements();
        for (String id : ids) {
            helper.assertTrue(advancements.get(PrisaRo.id(id)) != null, "advancement missing: " + id);
        }
        long total = advancements.getAllAdvancements().stream()
                .filter(h -> h.id().getNamespace().equals("prisaro"))
                .count();
        // An advancement that loads but is missing from the list above fails here, so the list
        // must stay complete.
        helper.assertTrue(total == ids.size(), "advancements of the mod: " + total);
        // The root advancement gives no reward.
        helper.assertTrue(advancements.get(PrisaRo.id("root"))
                .value().rewards().loot().size() == 0, "root gives nothing");

        // Both the link to the loot table and the table itself are checked.
        assertReward(helper, advancements, "steel", "rewards/guide_book");
        assertReward(helper, advancements, "world_drained", "rewards/efficiency_upgrade");
        helper.succeed();
    }

    /** Pure Steel stays out of the common steel tags, and steel of other mods cannot stand in
     * for it in the Guide Book recipe. */
    @GameTest(template = "empty_small")
    public static void pureSteelIsNotCommonSteel(GameTestHelper helper) {
        TagKey<Item> steelTag = DfmTags.Items.common("ingots/steel");
        helper.assertTrue(
                !new ItemStack(DfmItems.INGOT_STEEL.get()).is(steelTag),
                "Pure Steel must not be in c:ingots/steel"
        );
        helper.assertTrue(
                !new ItemStack(DfmItems.INGOT_STEEL.get()).is(DfmTags.Items.common("ingots")),
                "Pure Steel must not be in c:ingots"
        );

        // Each item in c:ingots/steel, placed where Pure Steel goes, must not make the guide.
        ItemStack eye = new ItemStack(DfmItems.ENDER_EYE_REINFORCED.get());
        // If nothing is in c:ingots/steel the tag is absent and the loop runs zero times, so the
        // test then passes with nothing checked. The grid matches the Guide Book layout with the
        // foreign steel in the centre.
        BuiltInRegistries.ITEM.get(steelTag).ifPresent(set -> set.forEach(foreign -> {
            ItemStack result = craft(helper, List.of(
                    ItemStack.EMPTY, eye, ItemStack.EMPTY,
                    ItemStack.EMPTY, new ItemStack(foreign), ItemStack.EMPTY,
                    ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.BOOK)
            ));
            helper.assertTrue(
                    result.isEmpty(),
                    "steel of another mod made the guide: " + foreign.getRegisteredName()
            );
        }));
        helper.succeed();
    }

    /** An advancement reward pointing at a loot table that does not exist gives nothing
     * without warning, so both the link and the table are checked. */
    private static void assertReward(
            GameTestHelper helper, ServerAdvancementManager advancements, String advancement, String lootTable
    ) {
        var key = ResourceKey.create(Registries.LOOT_TABLE, PrisaRo.id(lootTable));
        helper.assertTrue(
                advancements.get(PrisaRo.id(advancement)).value().rewards().loot().stream()
                        .anyMatch(table -> table.is(key)),
                advancement + " does not reward " + lootTable
        );
        // A missing loot table key comes back as LootTable.EMPTY rather than null, so the
        // comparison is against that.
        helper.assertTrue(
                helper.getLevel().getServer().reloadableRegistries().getLootTable(key) != LootTable.EMPTY,
                "loot table missing: " + lootTable
        );
    }

    /** The Guide Book is crafted from a Reinforced Eye, Pure Steel and a Book, checked
     * through the game's own crafting-grid matching; without the steel it is not. */
    @GameTest(template = "empty_small")
    public static void guideBookIsCraftedFromABookSteelAndAReinforcedEye(GameTestHelper helper) {
        ItemStack eye = new ItemStack(DfmItems.ENDER_EYE_REINFORCED.get());
        ItemStack steel = new ItemStack(DfmItems.INGOT_STEEL.get());
        ItemStack book = new ItemStack(Items.BOOK);

        ItemStack result = craft(helper, List.of(
                ItemStack.EMPTY, eye, ItemStack.EMPTY,
                ItemStack.EMPTY, steel, ItemStack.EMPTY,
                ItemStack.EMPTY, ItemStack.EMPTY, book
        ));
        // The count is checked too, so a recipe yielding more than one Guide Book fails.
        helper.assertTrue(result.is(DfmItems.GUIDE_BOOK.get()) && result.getCount() == 1, "guide recipe gave " + result);

        // Book and eye alone must not make the guide.
        ItemStack withoutSteel = craft(helper, List.of(
                ItemStack.EMPTY, eye, ItemStack.EMPTY,
                ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
                ItemStack.EMPTY, ItemStack.EMPTY, book
        ));
        helper.assertTrue(withoutSteel.isEmpty(), "book + eye alone gave " + withoutSteel);
        helper.succeed();
    }

    /** Ask the game itself: find a crafting recipe that matches this grid. */
    private static ItemStack craft(GameTestHelper helper, List<ItemStack> grid) {
        // The nine stacks fill the 3×3 grid row by row: top row first, so the eye is top centre,
        // the steel centre and the book bottom right.
        CraftingInput input = CraftingInput.of(3, 3, grid);
        // Empty when no crafting recipe matches, so a non-match reads as an empty stack.
        return prisaro.recipe.Recipes.first(helper.getLevel(), RecipeType.CRAFTING, input)
                .map(holder -> holder.value().assemble(input))
                .orElse(ItemStack.EMPTY);
    }
}
