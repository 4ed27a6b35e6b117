/*
 * Game tests for the electric furnace block entity: each test builds the machine at one fixed spot
 * with place(), fills its inputs, outputs, sides or settings, and checks the result either at
 * once, after a fixed delay, or through succeedWhen, which retries the assertions each tick until
 * they pass or the test times out. The tests cover smelting yields and XP, alloy recipes, mode
 * cycling, lane and output routing, splitting, menu buttons, side routes and cable-driven routes,
 * virtual liquid experience, save data, and light level. Tests that depend on optional mods
 * succeed at once when the mod is missing. The only state shared between tests is the MACHINE
 * position.
 */
package prisaro.gametest;

import prisaro.DfmConfig;
import prisaro.PrisaRo;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.furnace.ElectricFurnaceMode;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.machine.transfer.FluidTanks;
import prisaro.machine.transfer.Transfer;
import prisaro.recipe.AlloyRecipeInput;
import prisaro.recipe.ExternalAlloying;
import prisaro.recipe.RecipeChoices;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.fluids.FluidStack;

public final class ElectricFurnaceGameTests {
    private ElectricFurnaceGameTests() {
    }

    /**
     * Position relative to the test template. helper.setBlock takes it as is, while Transfer
     * lookups need the world position from helper.absolutePos.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    /**
     * Places the furnace facing north, so every RelativeFace turns into the same world direction
     * in all tests. It also sets rate 10 and fills the energy buffer. setRate must run before
     * effectivePowerLimit is read, because the upgrade test shows the limit depends on the rate.
     * Tests that later call setRate(1) or add an upgrade keep the buffer sized here for the
     * rate-10 limit.
     */
    static ElectricFurnaceBlockEntity place(GameTestHelper helper) {
        var state = DfmBlocks.ELECTRIC_FURNACE.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        helper.setBlock(MACHINE, state);
        var be = (ElectricFurnaceBlockEntity) TestSupport.blockEntity(helper, MACHINE);
        be.setRate(10);
        // This is ten ticks of power at the current limit.
        be.energyBuffer().setTarget(be.effectivePowerLimit() * 10);
        be.energyBuffer().setStored(be.effectivePowerLimit() * 10);
        return be;
    }

    @GameTest(template = "empty_small")
    public static void rawPairsGiveBulkBonusAndBaseXp(GameTestHelper helper) {
        // Slot 0 holds the raw iron and the other two slots are empty, the same shape as a
        // single-lane furnace input.
        var raw = new AlloyRecipeInput(new ItemStack(Items.RAW_IRON), ItemStack.EMPTY, ItemStack.EMPTY);
        for (var h : ExternalAlloying.all(Recipes.map(helper.getLevel()), helper.getLevel().registryAccess()))
            helper.assertFalse(h.value().matches(raw, helper.getLevel()),
                    "raw iron is no alloy: " + h.id());
        var be = place(helper);
        be.input(0).insert(new ItemStack(Items.RAW_IRON), 4, false);
        helper.succeedWhen(() -> {
            helper.assertTrue(be.input(0).isEmpty(), "raw consumed");
            long ingots = be.output(0).countOf(new ItemStack(Items.IRON_INGOT));
            helper.assertTrue(ingots == 6, "4 raw -> 6 ingots, got " + ingots);
            helper.assertTrue(be.experience().milli() == 2800,
                    "XP milli " + be.experience().milli());
        });
    }

    @GameTest(template = "empty_small")
    public static void recipeChoiceOffersOnlyRealAlternatives(GameTestHelper helper) {
        var be = place(helper);
        be.input(0).insert(new ItemStack(Items.RAW_IRON), 1, false);

        var offer = be.recipeOffer();
        helper.assertTrue(offer.isPresent(), "raw iron has a furnace recipe");
        var options = offer.get().options();
        helper.assertTrue(options.getFirst().result().is(Items.IRON_INGOT),
                "the default iron ingot comes first");
        helper.assertTrue(options.stream().filter(o -> ItemStack.matches(
                        o.result(), new ItemStack(Items.IRON_INGOT))).count() == 1,
                "blast furnace and furnace iron ingot listed once");

        helper.assertFalse(be.chooseRecipe(PrisaRo.id("not_a_recipe")),
                "unknown recipe refused");
        helper.assertTrue(be.chooseRecipe(options.getFirst().id()),
                "an offered recipe is accepted");

        // Round trip: save, load into a new RecipeChoices, then save again. The two tags must be
        // equal, so load has to restore everything that save writes. The "recipe_choices" key must
        // also be present in the first tag.
        var choices = new RecipeChoices();
        choices.choose(new ItemStack(Items.RAW_IRON), options.getFirst().id());
        var saved = new CompoundTag();
        choices.save(saved);
        var loaded = new RecipeChoices();
        loaded.load(saved);
        var again = new CompoundTag();
        loaded.save(again);
        helper.assertTrue(saved.contains("recipe_choices") && saved.equals(again),
                "choices survive a save");
        // With no choice made, save must write nothing at all, not even an empty "recipe_choices"
        // entry.
        var none = new CompoundTag();
        new RecipeChoices().save(none);
        helper.assertTrue(none.isEmpty(), "nothing saved without a choice");
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void upgradeGivesTwoIngotsPerRawAndHalvesPower(GameTestHelper helper) {
        var be = place(helper);
        be.upgradeSlot().setStackInSlot(0, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()));
        helper.assertTrue(be.effectivePowerLimit() == 1_600_000L,
                "Rate 10 with upgrade = 1600000 FE/t, got " + be.effectivePowerLimit());
        be.input(1).insert(new ItemStack(Items.RAW_GOLD), 3, false);
        helper.succeedWhen(() -> helper.assertTrue(
                be.output(1).countOf(new ItemStack(Items.GOLD_INGOT)) == 6,
                "3 raw gold -> 6 ingots"));
    }

    @GameTest(template = "empty_small")
    public static void steelAlloyIsOneCombinedOperation(GameTestHelper helper) {
        var be = place(helper);
        helper.assertTrue(be.setMode(ElectricFurnaceMode.ALLOY), "switch to ALLOY with empty outputs");
        be.input(0).insert(new ItemStack(DfmItems.DUSTS.get("coal").get()), 2, false);
        be.input(1).insert(new ItemStack(DfmItems.GRAIN_CALCITE.get()), 2, false);
        be.input(2).insert(new ItemStack(DfmItems.DUSTS.get("iron").get()), 2, false);
        helper.succeedWhen(() -> {
            helper.assertTrue(be.alloyMain().countOf(
                    new ItemStack(DfmItems.INGOT_STEEL.get())) == 2, "2 steel");
            helper.assertTrue(be.alloyByproduct().countOf(
                    new ItemStack(DfmItems.SLAG.get())) == 2, "2 slag");
            helper.assertTrue(be.experience().milli() == 0, "steel recipe gives no XP");
        });
    }

    @GameTest(template = "empty_small")
    public static void andesiteAlloyFromAndesiteAndANugget(GameTestHelper helper) {
        if (!ModList.get().isLoaded("create")) {
            helper.succeed();
            return;
        }
        var registry = BuiltInRegistries.ITEM;
        var alloy = registry.getValue(Identifier.parse("create:andesite_alloy"));
        var zinc = registry.getValue(Identifier.parse("create:zinc_nugget"));
        var be = place(helper);
        // Feed the zinc nugget once the iron nugget is used up.
        be.setMode(ElectricFurnaceMode.ALLOY);
        be.input(0).insert(new ItemStack(Items.ANDESITE), 2, false);
        be.input(1).insert(new ItemStack(Items.IRON_NUGGET), 1, false);
        // A one-element array lets the tick lambda change the flag. The flag makes sure the zinc
        // nugget goes in only once, on the first tick lane 1 is found empty. That proves the iron
        // nugget was used before zinc was offered, so each nugget makes one alloy, 2 in total.
        boolean[] zincAdded = {false};
        helper.onEachTick(() -> {
            if (!zincAdded[0] && be.input(1).isEmpty()) {
                zincAdded[0] = true;
                be.input(1).insert(new ItemStack(zinc), 1, false);
            }
        });
        helper.succeedWhen(() -> helper.assertTrue(
                be.alloyMain().countOf(new ItemStack(alloy)) == 2,
                "2 andesite alloy (iron, then zinc), got "
                        + be.alloyMain().countOf(new ItemStack(alloy))));
    }

    @GameTest(template = "empty_small")
    public static void slagAggregateRecoversSteel(GameTestHelper helper) {
        var be = place(helper);
        be.setMode(ElectricFurnaceMode.ALLOY);
        be.input(0).insert(new ItemStack(DfmItems.SLAG_AGGREGATE.get()), 5, false);
        helper.succeedWhen(() -> helper.assertTrue(
                be.alloyMain().countOf(new ItemStack(DfmItems.INGOT_STEEL.get())) == 5, "5 steel"));
    }

    @GameTest(template = "empty_small")
    public static void modesCycleAndKeepOutputsReachable(GameTestHelper helper) {
        var be = place(helper);
        helper.assertTrue(be.mode() == ElectricFurnaceMode.ALL,
                "new electric furnaces start in alloy + furnace");
        // The iron ingot sits in a furnace output before the switch to ALLOY. It must stay
        // reachable through a BACK face set to ITEM_OUTPUT even though ALLOY mode does not smelt.
        be.output(0).insert(new ItemStack(Items.IRON_INGOT), 1, false);

        be.handleButton(null, ElectricFurnaceBlockEntity.BUTTON_MODE);
        helper.assertTrue(be.mode() == ElectricFurnaceMode.ALLOY, "ALL -> ALLOY");
        be.handleButton(null, ElectricFurnaceBlockEntity.BUTTON_MODE);
        helper.assertTrue(be.mode() == ElectricFurnaceMode.NORMAL, "ALLOY -> furnace only");

        be.handleButton(null, ElectricFurnaceBlockEntity.BUTTON_MODE_BACK);
        helper.assertTrue(be.mode() == ElectricFurnaceMode.ALLOY, "back to ALLOY");
        helper.assertTrue(be.configureSide(RelativeFace.BACK,
                        Transmission.ITEM,
                        SideRoute.ITEM_OUTPUT),
                "output face");
        var handler = Transfer
                .items(helper.getLevel(), helper.absolutePos(MACHINE),
                        RelativeFace.BACK.toDirection(be.facing()));
        // Every handler slot is tried, since the test does not fix which slot maps to output 0.
        // The extraction is simulated (true), so nothing leaves the machine.
        boolean found = false;
        for (int s = 0; s < handler.getSlots(); s++)
            found |= handler.extractItem(s, 1, true).is(Items.IRON_INGOT);
        helper.assertTrue(found, "furnace output still extractable in ALLOY mode");
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void lanesUseAnotherOutputHoldingTheirResult(GameTestHelper helper) {
        var be = place(helper);
        be.setMode(ElectricFurnaceMode.NORMAL);
        // Each lane's result already sits in the other lane's output.
        be.output(0).insert(new ItemStack(Items.COOKED_BEEF), 3, false);
        be.output(1).insert(new ItemStack(Items.CHARCOAL), 3, false);
        be.input(0).insert(new ItemStack(Items.OAK_LOG), 4, false);   // log -> charcoal
        be.input(1).insert(new ItemStack(Items.BEEF), 4, false);      // beef -> cooked beef
        be.input(2).insert(new ItemStack(Items.RAW_IRON), 2, false);  // own slot

        helper.succeedWhen(() -> {
            helper.assertTrue(be.output(1).countOf(new ItemStack(Items.CHARCOAL)) == 7,
                    "log -> charcoal into the slot holding charcoal");
            helper.assertTrue(be.output(0).countOf(new ItemStack(Items.COOKED_BEEF)) == 7,
                    "beef -> cooked beef into the slot holding it");
            helper.assertTrue(be.output(2).countOf(new ItemStack(Items.IRON_INGOT)) == 3,
                    "iron keeps its own slot");
        });
    }

    @GameTest(template = "empty_small")
    public static void freeOutputStaysReservedForTheLaneAboveIt(GameTestHelper helper) {
        var be = place(helper);
        be.setMode(ElectricFurnaceMode.NORMAL);
        // Output 0 is blocked by stone; lane 1 keeps output 1 for its iron.
        be.output(0).insert(new ItemStack(Items.STONE), 1, false);
        be.input(0).insert(new ItemStack(Items.BEEF), 1, false);       // own output blocked
        be.input(1).insert(new ItemStack(Items.RAW_IRON), 64, false);  // wants slot 1

        helper.succeedWhen(() -> {
            // Output 1 is valid when empty or when it holds iron ingots. Any beef there would fail
            // this check.
            helper.assertTrue(be.output(1).isEmpty()
                            || be.output(1).countOf(new ItemStack(Items.IRON_INGOT)) > 0,
                    "the slot under the iron never receives the beef");
            helper.assertTrue(be.output(2).countOf(new ItemStack(Items.COOKED_BEEF)) == 1,
                    "beef goes to the free slot of the idle lane");
        });
    }

    @GameTest(template = "empty_small")
    public static void autoSplitForcesTheDistribution(GameTestHelper helper) {
        var be = place(helper);
        be.setRate(1);
        be.setMode(ElectricFurnaceMode.NORMAL);
        be.input(0).insert(new ItemStack(Items.RAW_COPPER), 56, false);
        be.handleButton(null, ElectricFurnaceBlockEntity.BUTTON_AUTO_SPLIT); // Auto Split

        helper.runAfterDelay(2, () -> {
            long a = be.input(0).firstCount(), b = be.input(1).firstCount(),
                    c = be.input(2).firstCount();
            helper.assertTrue(a + b + c == 56, "no item lost: " + a + "/" + b + "/" + c);
            helper.assertTrue(b > 0 && c > 0
                            && Math.max(a, Math.max(b, c)) - Math.min(a, Math.min(b, c)) <= 2,
                    "spread over the three lanes: " + a + "/" + b + "/" + c);
            helper.assertTrue(a % 2 == 0 && b % 2 == 0 && c % 2 == 0,
                    "raw pairs kept: " + a + "/" + b + "/" + c);
            helper.succeed();
        });
    }

    @GameTest(template = "empty_small")
    public static void takingResultsByHandCollectsTheExperience(GameTestHelper helper) {
        var be = place(helper);
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.snapTo(Vec3.atCenterOf(helper.absolutePos(new BlockPos(1, 1, 1))));
        be.output(0).insert(new ItemStack(Items.IRON_INGOT), 3, false);
        // 2.1 XP stored from the smelting.
        be.experience().setMilli(2100);

        be.handleButton(player, ElectricFurnaceBlockEntity.BUTTON_TAKE_OUTPUT); // Take All
        helper.assertTrue(be.experience().milli() == 0, "stored XP collected");
        var orbs = helper.getLevel().getEntitiesOfClass(ExperienceOrb.class,
                player.getBoundingBox().inflate(2));
        // Each orb is counted as its value times the "Count" from its saved data. Math.max(1, …)
        // counts an orb with no Count, or a Count of 0, once. The 0.1 left over from 2.1 XP may be
        // paid either way, so 2 or 3 points both pass.
        int total = orbs.stream().mapToInt(orb -> orb.getValue()
                * Math.max(1, TestSupport
                        .save(orb, helper.getLevel().registryAccess())
                        .getIntOr("Count", 0))).sum();
        helper.assertTrue(total == 2 || total == 3, "2.1 XP paid as 2 or 3 points, got " + total);
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void rightClickTakesHalfAndInsertsOne(GameTestHelper helper) {
        var be = place(helper);
        be.setRate(1);
        be.setMode(ElectricFurnaceMode.NORMAL);
        var player = helper.makeMockPlayer(GameType.SURVIVAL);

        // Take half, rounded up; the rest stays in the slot.
        be.input(0).insert(new ItemStack(Items.RAW_IRON), 9, false);
        be.handleButton(player, ElectricFurnaceBlockEntity.BUTTON_TAKE_INPUT_HALF);
        helper.assertTrue(player.containerMenu.getCarried().getCount() == 5
                        && be.input(0).firstCount() == 4,
                "took half (rounded up)");

        // Right-click with a carried stack inserts one.
        be.handleButton(player, ElectricFurnaceBlockEntity.BUTTON_INSERT_ONE_LANE + 1);
        helper.assertTrue(player.containerMenu.getCarried().getCount() == 4
                        && be.input(1).firstCount() == 1,
                "inserted one");
        helper.succeed();
    }

    @GameTest(template = "empty_small", timeoutTicks = 200)
    public static void alloysOfOtherModsRunInTheElectricFurnace(GameTestHelper helper) {
        var level = helper.getLevel();
        // The scan obeys the config: without another mod it converts nothing.
        var types = DfmConfig.externalAlloyTypes();
        var manager = Recipes.map(level);
        long originals = manager.values().stream()
                .filter(h -> types.contains(BuiltInRegistries
                        .RECIPE_TYPE.getKey(h.value().getType())))
                .count();
        var external = ExternalAlloying
                .all(manager, level.registryAccess()).stream()
                .filter(h -> h.id().identifier().getPath().startsWith("external/")).toList();
        if (originals == 0) {
            helper.assertTrue(external.isEmpty(), "nothing converted without the other mods");
            helper.succeed();
            return;
        }
        helper.assertFalse(external.isEmpty(),
                "alloys of other mods converted (" + originals + " recipes of the configured types)");

        // The chosen recipe must have at least one stack for every ingredient, and each count must
        // fit in one stack of 64, so every ingredient can go into one lane in a single insert.
        var recipe = external.stream().map(h -> h.value())
                .filter(r -> r.ingredients().stream().allMatch(s -> Recipes.stacks(s.ingredient()).length > 0)
                        && r.ingredients().stream().allMatch(s -> s.count() <= 64))
                .findFirst().orElseThrow();
        var be = place(helper);
        be.setMode(ElectricFurnaceMode.ALLOY);
        for (int i = 0; i < recipe.ingredients().size(); i++) {
            var sized = recipe.ingredients().get(i);
            var stack = Recipes.stacks(sized.ingredient())[0];
            // insertLane returns what did not fit, so an empty stack means the whole ingredient
            // was accepted. Ingredient i goes to lane i.
            helper.assertTrue(be.insertLane(i, stack.copyWithCount(sized.count()), false).isEmpty(),
                    "ingredient " + stack + " accepted");
        }
        // At least the result count, because more may be produced before the check runs.
        helper.succeedWhen(() -> helper.assertTrue(
                be.alloyMain().countOf(recipe.result()) >= recipe.result().getCount(),
                "converted alloy produced " + recipe.result()));
    }

    @GameTest(template = "empty_small")
    public static void allModeSplitsASmeltableAlloyIngredientWithoutPartner(GameTestHelper helper) {
        var be = place(helper);
        be.setRate(1);
        be.setMode(ElectricFurnaceMode.ALL);
        be.setAutoSplit(true);
        var ironDust = new ItemStack(DfmItems.DUSTS.get("iron").get());

        // Iron dust alone is spread like a furnace item.
        helper.assertTrue(be.insertAggregate(ironDust.copyWithCount(60), false).isEmpty(),
                "all iron dust accepted");
        long a = be.input(0).firstCount(),
                b = be.input(1).firstCount(),
                c = be.input(2).firstCount();
        helper.assertTrue(a == 20 && b == 20 && c == 20,
                "iron dust alone is spread like a furnace item: " + a + "/" + b + "/" + c);

        // With coal dust in another lane, the iron dust stays in one lane.
        for (int lane = 0; lane < ElectricFurnaceBlockEntity.LANES; lane++)
            be.input(lane).clear();
        be.input(1).insert(new ItemStack(DfmItems.DUSTS.get("coal").get()), 4, false);
        be.insertAggregate(ironDust.copyWithCount(10), false);
        helper.assertTrue(be.input(0).firstCount() == 10 && be.input(2).isEmpty(),
                "iron dust kept in one lane next to coal dust");
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void creativeMiddleClickPicksAFullStack(GameTestHelper helper) {
        var be = place(helper);
        be.setRate(1);
        be.setMode(ElectricFurnaceMode.NORMAL);
        be.input(0).insert(new ItemStack(Items.RAW_IRON), 3, false);
        // Picking a full stack works only for creative players.
        var survival = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.assertFalse(be.handleButton(survival, ElectricFurnaceBlockEntity.BUTTON_PICK_INPUT), "survival cannot pick");

        var creative = helper.makeMockPlayer(GameType.CREATIVE);
        creative.getAbilities().instabuild = true;
        be.handleButton(creative, ElectricFurnaceBlockEntity.BUTTON_PICK_INPUT);
        var carried = creative.containerMenu.getCarried();
        helper.assertTrue(carried.is(Items.RAW_IRON) && carried.getCount() == 64,
                "full stack to the cursor, got " + carried);
        helper.assertTrue(be.input(0).firstCount() == 3, "the machine keeps its items");
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void allModeAlloysFirstOtherwiseSmelts(GameTestHelper helper) {
        var be = place(helper);
        be.input(0).insert(new ItemStack(DfmItems.SLAG_AGGREGATE.get()), 2, false);
        helper.runAfterDelay(3, () -> {
            helper.assertTrue(be.alloyMain().countOf(new ItemStack(DfmItems.INGOT_STEEL.get())) == 2,
                    "alloy recipe runs first");
            be.input(1).insert(new ItemStack(Items.RAW_COPPER), 2, false);
            be.input(2).insert(new ItemStack(Items.SAND), 1, false);
            helper.succeedWhen(() -> {
                helper.assertTrue(be.output(1).countOf(new ItemStack(Items.COPPER_INGOT)) == 3,
                        "raw copper pair -> 3 ingots");
                helper.assertTrue(be.output(2).countOf(new ItemStack(Items.GLASS)) == 1,
                        "furnace-only recipe (sand -> glass)");
            });
        });
    }

    @GameTest(template = "empty_small")
    public static void dedicatedAlloyLaneIsInputOnly(GameTestHelper helper) {
        var be = place(helper);
        be.setRate(1);
        be.setMode(ElectricFurnaceMode.ALLOY);

        // The left face feeds lane 2 only and stays input-only in ALLOY mode,
        // while energy and XP share the same face.
        helper.assertTrue(be.configureSide(RelativeFace.LEFT,
                        Transmission.ITEM,
                        SideRoute.ITEM_INPUT_2),
                "dedicated lane 2");
        helper.assertTrue(be.configureSide(RelativeFace.LEFT,
                        Transmission.ENERGY,
                        SideRoute.ENERGY_INPUT),
                "energy on same face");
        helper.assertTrue(be.configureSide(RelativeFace.LEFT,
                        Transmission.EXPERIENCE,
                        SideRoute.XP_OUTPUT),
                "xp on same face");
        var left = RelativeFace.LEFT.toDirection(be.facing());
        var abs = helper.absolutePos(MACHINE);
        var handler = Transfer.items(
                helper.getLevel(), abs, left);
        helper.assertTrue(handler != null, "item handler");

        helper.assertTrue(handler.insertItem(0, new ItemStack(
                        DfmItems.GRAIN_CALCITE.get(), 4), false).isEmpty(), "inserted");
        helper.assertTrue(be.input(1).firstCount() == 4
                        && be.input(0).isEmpty() && be.input(2).isEmpty(),
                "went only to lane 2");

        be.alloyMain().insert(new ItemStack(DfmItems.INGOT_STEEL.get()), 3, false);
        for (int s = 0; s < handler.getSlots(); s++)
            helper.assertTrue(handler.extractItem(s, 64, true).isEmpty(),
                    "dedicated lane never outputs items");
        helper.assertTrue(Transfer
                .energy(helper.getLevel(), abs, left) != null, "energy coexists");
        helper.assertTrue(Transfer
                .fluids(helper.getLevel(), abs, left) != null, "xp coexists");
        helper.succeed();
    }

    @GameTest(template = "empty_small", timeoutTicks = 200)
    public static void cablesSetTheItemRoutesAndKeepWhatTheFaceDid(GameTestHelper helper) {
        var be = place(helper);
        be.setRate(1);
        be.setMode(ElectricFurnaceMode.NORMAL);
        be.output(0).insert(new ItemStack(Items.IRON_INGOT), 8, false);

        helper.assertTrue(be.configureSide(RelativeFace.RIGHT,
                        Transmission.ITEM,
                        SideRoute.ITEM_INPUT_ALL),
                "input by hand");
        var level = helper.getLevel();
        var abs = helper.absolutePos(MACHINE);
        // Pull from the left and right faces, push into the back face.
        CrusherGameTests.pull(Transfer
                .items(level, abs, RelativeFace.LEFT.toDirection(be.facing())));
        CrusherGameTests.pull(Transfer
                .items(level, abs, RelativeFace.RIGHT.toDirection(be.facing())));
        // Before any route exists on BACK, the push moves no raw iron (0). After the routes change
        // it moves one (1), which shows the new input route is live.
        helper.assertTrue(CrusherGameTests.push(Transfer
                .items(level, abs, RelativeFace.BACK.toDirection(be.facing())),
                new ItemStack(Items.RAW_IRON)) == 0,
                "nothing enters before the route");

        helper.runAfterDelay(20, () -> {
            helper.assertTrue(be.route(RelativeFace.LEFT,
                            Transmission.ITEM)
                            == SideRoute.ITEM_OUTPUT,
                    "pulled face: output");
            helper.assertTrue(be.route(RelativeFace.RIGHT,
                            Transmission.ITEM)
                            == SideRoute.ITEM_INPUT_OUTPUT_ALL,
                    "input kept, output added");
            helper.assertTrue(be.route(RelativeFace.BACK,
                            Transmission.ITEM)
                            == SideRoute.ITEM_INPUT_ALL,
                    "pushed face: input");
            helper.assertTrue(be.route(RelativeFace.UP,
                            Transmission.ITEM)
                            == SideRoute.NONE,
                    "untouched face stays empty");
            // The pushing pipe now feeds the furnace.
            helper.assertTrue(CrusherGameTests.push(Transfer
                            .items(level, abs, RelativeFace.BACK.toDirection(be.facing())),
                            new ItemStack(Items.RAW_IRON)) == 1,
                    "the pipe now feeds the furnace");
            helper.succeed();
        });
    }

    @GameTest(template = "empty_small")
    public static void liquidExperienceIsAVirtualView(GameTestHelper helper) {
        var be = place(helper);
        be.configureSide(RelativeFace.BACK, Transmission.EXPERIENCE,
                SideRoute.XP_OUTPUT);
        be.experience().setMilli(1234); // stored as a number, offered as fluid

        var back = RelativeFace.BACK.toDirection(be.facing());
        var fluid = Transfer.fluids(
                helper.getLevel(), helper.absolutePos(MACHINE), back);
        helper.assertTrue(fluid != null, "fluid handler on XP_OUTPUT face");
        helper.assertTrue(fluid.fill(new FluidStack(
                        DfmFluids.LIQUID_EXPERIENCE.get(), 100),
                FluidTanks.FluidAction.EXECUTE) == 0,
                "no XP input");

        var drained = fluid.drain(1000,
                FluidTanks.FluidAction.EXECUTE);
        helper.assertTrue(drained.getAmount() == 24
                        && drained.is(DfmFluids.LIQUID_EXPERIENCE.get()),
                "24 mB drained");
        // The fraction below 1 mB stays in the machine.
        helper.assertTrue(be.experience().milli() == 34, "fraction below 1 mB stays stored");
        helper.assertTrue(DfmFluids.LIQUID_EXPERIENCE.get().defaultFluidState()
                        .is(FluidTags.create(
                                Identifier.fromNamespaceAndPath(
                                        "c", "experience"))),
                "#c:experience");
        helper.succeed();
    }

    /**
     * Writes the menu sync data into a new tag. The tests read flags from it with a default of
     * false, so a missing key counts as off.
     */
    private static CompoundTag menuData(GameTestHelper helper,
            ElectricFurnaceBlockEntity be) {
        var data = new CompoundTag();
        be.writeMenuData(data, helper.getLevel().registryAccess());
        return data;
    }

    @GameTest(template = "empty_small")
    public static void itemAndFluidAutomationAreIndependent(GameTestHelper helper) {
        var be = place(helper);
        // Cycling the item automation never turns on fluid Auto Eject.
        for (int click = 0; click < 4; click++) {
            be.handleButton(null, ElectricFurnaceBlockEntity.BUTTON_AUTO_IO_NEXT);
            helper.assertFalse(menuData(helper, be).getBooleanOr("auto_eject_fluid", false),
                    "item cycle leaves fluids off");
        }
        helper.assertTrue(be.handleButton(null, ElectricFurnaceBlockEntity.BUTTON_AUTO_EJECT_FLUID), "fluid toggle");
        var data = menuData(helper, be);
        helper.assertTrue(data.getBooleanOr("auto_eject_fluid", false)
                        && !data.getBooleanOr("auto_input", false)
                        && !data.getBooleanOr("auto_eject", false),
                "fluid Auto Eject on, items still off");
        be.handleButton(null, ElectricFurnaceBlockEntity.BUTTON_AUTO_EJECT_FLUID);
        helper.assertFalse(menuData(helper, be).getBooleanOr("auto_eject_fluid", false),
                "fluid toggle back off");

        // Item Auto Eject moves the items into the chest at the back face and leaves
        // the virtual XP untouched.
        be.configureSide(RelativeFace.BACK,
                Transmission.ITEM,
                SideRoute.ITEM_OUTPUT);
        be.configureSide(RelativeFace.BACK,
                Transmission.EXPERIENCE,
                SideRoute.XP_OUTPUT);
        // The chest goes on the block behind the machine, the same face that has both ITEM_OUTPUT
        // and XP_OUTPUT. Within 2 ticks item Auto Eject must empty output 0 while the 5000
        // milli-XP stays, because item eject does not move XP.
        var chest = MACHINE.relative(RelativeFace.BACK.toDirection(be.facing()));
        helper.setBlock(chest, Blocks.CHEST);
        be.output(0).insert(new ItemStack(Items.IRON_INGOT), 10, false);
        be.experience().setMilli(5000);
        be.setAutoEject(true);
        helper.runAfterDelay(2, () -> {
            helper.assertTrue(be.output(0).isEmpty(), "items ejected into the chest");
            helper.assertTrue(be.experience().milli() == 5000, "XP not moved by the item Auto Eject");
            helper.succeed();
        });
    }

    @GameTest(template = "empty_small")
    public static void oldSavesKeepTheirFluidAutoEject(GameTestHelper helper) {
        var registries = helper.getLevel().registryAccess();
        var be = place(helper);
        be.setAutoEject(true);
        var old = be.saveWithoutMetadata(registries);
        old.remove("auto_eject_fluid");
        TestSupport.load(be, old, registries);
        helper.assertTrue(menuData(helper, be).getBooleanOr("auto_eject_fluid", false),
                "a save from before the split ejected XP with the items");

        be.setAutoEjectFluid(false);
        TestSupport.load(be, be.saveWithoutMetadata(registries), registries);
        var data = menuData(helper, be);
        helper.assertTrue(data.getBooleanOr("auto_eject", false)
                        && !data.getBooleanOr("auto_eject_fluid", false),
                "new saves keep each setting");
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void cognitionObeliskAcceptsLiquidExperience(GameTestHelper helper) {
        if (!ModList.get().isLoaded("cognition")) {
            helper.succeed();
            return;
        }
        var obelisk = BuiltInRegistries.BLOCK.getValue(
                Identifier.parse("cognition:experience_obelisk"));
        var pos = new BlockPos(1, 1, 1);
        helper.setBlock(pos, obelisk.defaultBlockState());
        var handler = Transfer.fluids(
                helper.getLevel(), helper.absolutePos(pos), null);
        for (var side : Direction.values()) {
            if (handler == null)
                handler = Transfer.fluids(
                        helper.getLevel(), helper.absolutePos(pos), side);
        }
        helper.assertTrue(handler != null, "the obelisk has a fluid handler");
        int filled = handler.fill(new FluidStack(
                        DfmFluids.LIQUID_EXPERIENCE.get(), 200),
                FluidTanks.FluidAction.SIMULATE);
        helper.assertTrue(filled == 200, "the obelisk takes Liquid Experience, filled " + filled);
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void activeElectricFurnaceEmitsLight14(GameTestHelper helper) {
        var be = place(helper);
        be.setRate(1);
        be.input(0).insert(new ItemStack(Items.RAW_COPPER), 64, false);
        helper.runAfterDelay(3, () -> {
            helper.assertTrue(helper.getLevel().getLightEmission(helper.absolutePos(MACHINE)) == 14,
                    "ACTIVE -> light 14");
            helper.succeed();
        });
    }
}
