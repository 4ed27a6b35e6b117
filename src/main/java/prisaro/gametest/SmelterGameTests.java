/*
 * Game tests that drive a real alloy smelter block entity through its public API and check its
 * outputs, stored experience, energy limit, side capabilities, menu data and saved data. Each test
 * first calls place, which puts a fresh north-facing smelter at M, sets rate 10 and fills its
 * energy buffer, so no test depends on another's state. Items are put in directly through the lane
 * and output stores or through the sided capabilities. Some tests assert at once after synchronous
 * calls such as handleButton or insertAggregate. Others let the machine tick and assert inside
 * succeedWhen or runAfterDelay.
 */
package prisaro.gametest;

import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.registry.DfmBlocks;
import prisaro.smelter.AlloySmelterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Alloy-Schmelzer-Regeln an der echten Hardware. Jeder Test baut seinen Smelter selbst.
 */
@GameTestHolder("prisaro")
@PrefixGameTestTemplate(false)
public final class SmelterGameTests {

    private SmelterGameTests() {}

    /**
     * Position of the smelter relative to the test structure; GameTestHelper calls take it as is,
     * but Level.getCapability needs h.absolutePos(M).
     */
    private static final BlockPos M = new BlockPos(2, 1, 2);

    /**
     * Places the smelter and returns its block entity ready to run, shared by every test. The
     * energy values are set after setRate, so they follow the rate-dependent effectivePowerLimit:
     * target and stored both hold ten ticks of that limit. Tests that add an upgrade or change the
     * rate afterwards keep the buffer sized at rate 10 without upgrade.
     */
    static AlloySmelterBlockEntity place(GameTestHelper h) {
        BlockState state = DfmBlocks.ALLOY_SMELTER.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        h.setBlock(M, state);
        // The cast relies on the smelter block creating an AlloySmelterBlockEntity at M; a
        // different entity type ends the test with a ClassCastException.
        AlloySmelterBlockEntity be = (AlloySmelterBlockEntity) h.getBlockEntity(M);
        be.setRate(10);
        be.energyBuffer().setTarget(be.effectivePowerLimit() * 10L);
        be.energyBuffer().setStored(be.effectivePowerLimit() * 10L);
        return be;
    }

    /** 2 Rohstoffe ergeben 3 Ingots (2 -> 3 Regel) plus Basis-XP; Rohstoffe sind keine Alloys. */
    @GameTest(template = "empty_small")
    public static void rawPairsGiveBulkBonusAndBaseXp(GameTestHelper h) {
        // A single raw iron in lane 0 with both other lanes empty is the input an alloy recipe
        // would see if raw ore were treated as an alloy ingredient.
        prisaro.recipe.AlloyRecipeInput rawPair =
                new prisaro.recipe.AlloyRecipeInput(
                        new ItemStack(net.minecraft.world.item.Items.RAW_IRON), ItemStack.EMPTY,
                        ItemStack.EMPTY);
        // Each recipe returned by ExternalAlloying.all is cast to AlloyingRecipe and must reject
        // the raw pair, so raw iron can only take the furnace path below.
        for (net.minecraft.world.item.crafting.RecipeHolder<?> holder : prisaro.recipe
                .ExternalAlloying.all(
                        h.getLevel().getRecipeManager(), h.getLevel().registryAccess())) {
            h.assertFalse(((prisaro.recipe.AlloyingRecipe) holder.value())
                            .matches(rawPair, h.getLevel()),
                    "raw iron is no alloy: " + holder.id());
        }
        AlloySmelterBlockEntity be = place(h);
        // Four raw iron are two pairs; at three ingots per pair that gives the 6 asserted below.
        be.input(0).insert(new ItemStack(net.minecraft.world.item.Items.RAW_IRON), 4, false);
        h.succeedWhen(() -> {
            h.assertTrue(be.input(0).isEmpty(), "raw consumed");
            long ingots = be.output(0).countOf(new ItemStack(net.minecraft.world.item.Items.IRON_INGOT));
            h.assertTrue(ingots == 6, "4 raw -> 6 ingots, got " + ingots);
            // Stored experience is counted in thousandths, so 2800 milli is 2.8 points for the
            // whole batch of four raw iron.
            h.assertTrue(be.experience().milli() == 2800, "XP milli " + be.experience().milli());
        });
    }

    /** Smelter-Upgrade: 2 Ingots je Rohstoff und halber Energiebedarf. */
    @GameTest(template = "empty_small")
    public static void upgradeGivesTwoIngotsPerRawAndHalvesPower(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        // The upgrade is added after place, so the energy buffer still holds ten ticks at the
        // un-upgraded limit while the limit itself is checked here.
        be.upgradeSlot().setStackInSlot(0, new ItemStack(
                prisaro.registry.DfmItems.EFFICIENCY_UPGRADE.get()));
        h.assertTrue(be.effectivePowerLimit() == 1_600_000L,
                "Rate 10 with upgrade = 1600000 FE/t, got " + be.effectivePowerLimit());
        // With two ingots per raw item, 3 raw gold in lane 1 end as 6 gold ingots in output 1. An
        // odd count is used, so the upgraded yield does not depend on forming pairs.
        be.input(1).insert(new ItemStack(net.minecraft.world.item.Items.RAW_GOLD), 3, false);
        h.succeedWhen(() -> h.assertTrue(
                be.output(1).countOf(new ItemStack(net.minecraft.world.item.Items.GOLD_INGOT)) == 6,
                "3 raw gold -> 6 ingots"));
    }

    /** Kombinationsalloy in nur EINER Operation traegt genau einen ALLOY-Durchlauf. */
    @GameTest(template = "empty_small")
    public static void steelAlloyIsOneCombinedOperation(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        // setMode returns whether the switch was accepted; the message ties acceptance to empty
        // outputs, which holds for a fresh smelter.
        h.assertTrue(be.setMode(prisaro.smelter.SmelterMode.ALLOY),
                "switch to ALLOY with empty outputs");
        // Coal dust, calcite grain and iron dust, two of each, go in one per lane. The assertions
        // expect two steel plus two slag and no XP.
        be.input(0).insert(new ItemStack(
                prisaro.registry.DfmItems.DUSTS.get("coal").get()), 2, false);
        be.input(1).insert(new ItemStack(
                prisaro.registry.DfmItems.GRAIN_CALCITE.get()), 2, false);
        be.input(2).insert(new ItemStack(
                prisaro.registry.DfmItems.DUSTS.get("iron").get()), 2, false);
        h.succeedWhen(() -> {
            h.assertTrue(be.alloyMain().countOf(
                    new ItemStack(prisaro.registry.DfmItems.INGOT_STEEL.get())) == 2,
                    "2 steel");
            h.assertTrue(be.alloyByproduct().countOf(
                    new ItemStack(prisaro.registry.DfmItems.SLAG.get())) == 2, "2 slag");
            h.assertTrue(be.experience().milli() == 0, "steel recipe gives no XP");
        });
    }

    /** Andesit-Legierung (Create) aus Andesit und je einem Eisen- oder Zink-Nugget. Das Zink
     *  erreicht die Lage erst, wenn das Eisen verbraucht ist. */
    @GameTest(template = "empty_small")
    public static void andesiteAlloyFromAndesiteAndANugget(GameTestHelper h) {
        // Without the create mod the test passes at once, because the andesite alloy and zinc
        // nugget items it looks up by id would not exist.
        if (!net.neoforged.fml.ModList.get().isLoaded("create")) {
            h.succeed();
            return;
        }
        var alloy = net.minecraft.core.registries.BuiltInRegistries.ITEM
                .get(net.minecraft.resources.ResourceLocation.parse("create:andesite_alloy"));
        var zinc = net.minecraft.core.registries.BuiltInRegistries.ITEM
                .get(net.minecraft.resources.ResourceLocation.parse("create:zinc_nugget"));
        AlloySmelterBlockEntity be = place(h);
        be.setMode(prisaro.smelter.SmelterMode.ALLOY);
        be.input(0).insert(new ItemStack(net.minecraft.world.item.Items.ANDESITE), 2, false);
        be.input(1).insert(new ItemStack(net.minecraft.world.item.Items.IRON_NUGGET), 1, false);
        // One-element array so the tick lambda can change the flag; it makes sure the zinc nugget
        // is added only once.
        boolean[] zincAdded = {false};
        h.onEachTick(() -> {
            // Lane 1 becomes empty only after the iron nugget's operation has used it, so the zinc
            // arrives for a second operation with the remaining andesite. Two operations give the
            // 2 alloys checked below.
            if (!zincAdded[0] && be.input(1).isEmpty()) {
                zincAdded[0] = true; // das Zink erreicht die Lage, sobald sie leer ist
                be.input(1).insert(new ItemStack(zinc), 1, false);
            }
        });
        h.succeedWhen(() -> h.assertTrue(be.alloyMain().countOf(new ItemStack(alloy)) == 2,
                "2 andesite alloy (iron, then zinc), got "
                        + be.alloyMain().countOf(new ItemStack(alloy))));
    }

    /** Schlacken-Recycling: Schlackenaggregat schmilzt im ALLOY-Modus zu Stahl. */
    @GameTest(template = "empty_small")
    public static void slagAggregateRecoversSteel(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        be.setMode(prisaro.smelter.SmelterMode.ALLOY);
        // Five slag aggregate in one lane must each turn into one steel ingot in the alloy main
        // output.
        be.input(0).insert(new ItemStack(
                prisaro.registry.DfmItems.SLAG_AGGREGATE.get()), 5, false);
        h.succeedWhen(() -> h.assertTrue(be.alloyMain().countOf(new ItemStack(
                prisaro.registry.DfmItems.INGOT_STEEL.get())) == 5, "5 steel"));
    }

    /** Die Modi wechseln in fester Folge; Ofen-Outputs bleiben im ALLOY-Modus extrahierbar. */
    @GameTest(template = "empty_small")
    public static void modesCycleAndKeepOutputsReachable(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        // A freshly placed smelter is expected to start in ALL mode; the cycle below starts from
        // it.
        h.assertTrue(be.mode() == prisaro.smelter.SmelterMode.ALL,
                "new smelters start in alloy + furnace");
        // An ingot is put in a furnace output before leaving ALL mode, to check later that the
        // ALLOY mode does not hide it.
        be.output(0).insert(new ItemStack(net.minecraft.world.item.Items.IRON_INGOT), 1, false);
        // Per the assertions, button 5 moves ALL to ALLOY and then ALLOY to NORMAL, and button 40
        // brings NORMAL back to ALLOY. A null player is accepted for these buttons.
        be.handleButton(null, 5);
        h.assertTrue(be.mode() == prisaro.smelter.SmelterMode.ALLOY, "ALL -> ALLOY");
        be.handleButton(null, 5);
        h.assertTrue(be.mode() == prisaro.smelter.SmelterMode.NORMAL,
                "ALLOY -> furnace only");
        be.handleButton(null, 40);
        h.assertTrue(be.mode() == prisaro.smelter.SmelterMode.ALLOY, "back to ALLOY");
        // The back face is set as an item output so the ingot can be looked for through the
        // block's item capability from that side.
        h.assertTrue(be.configureSide(prisaro.machine.side.RelativeFace.BACK,
                prisaro.machine.side.Transmission.ITEM,
                prisaro.machine.side.SideRoute.ITEM_OUTPUT), "output face");
        net.neoforged.neoforge.items.IItemHandler handler = h.getLevel().getCapability(
                net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
                h.absolutePos(M), prisaro.machine.side.RelativeFace.BACK
                        .toDirection(be.facing()));
        boolean found = false;
        // Extraction is simulated (true), so nothing leaves the machine. found is OR-ed over all
        // slots, because the test does not rely on which handler slot maps to output 0.
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            found |= handler.extractItem(slot, 1, true)
                    .is(net.minecraft.world.item.Items.IRON_INGOT);
        }
        h.assertTrue(found, "furnace output still extractable in ALLOY mode");
        h.succeed();
    }

    /** Furnace-Modus: eine Lage nutzt auch einen anderen Output, der ihr Resultat schon haelt. */
    @GameTest(template = "empty_small")
    public static void lanesUseAnotherOutputHoldingTheirResult(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        be.setMode(prisaro.smelter.SmelterMode.NORMAL);
        // Output 0 holds cooked beef and output 1 holds charcoal, the opposite of the lanes whose
        // results they match. Logs in lane 0 and beef in lane 1 must cross over to them, 3 + 4 = 7
        // each. The 2 raw iron in lane 2 give 3 ingots in its own output 2.
        be.output(0).insert(new ItemStack(net.minecraft.world.item.Items.COOKED_BEEF), 3, false);
        be.output(1).insert(new ItemStack(net.minecraft.world.item.Items.CHARCOAL), 3, false);
        be.input(0).insert(new ItemStack(net.minecraft.world.item.Items.OAK_LOG), 4, false);
        be.input(1).insert(new ItemStack(net.minecraft.world.item.Items.BEEF), 4, false);
        be.input(2).insert(new ItemStack(net.minecraft.world.item.Items.RAW_IRON), 2, false);
        h.succeedWhen(() -> {
            h.assertTrue(be.output(1).countOf(
                    new ItemStack(net.minecraft.world.item.Items.CHARCOAL)) == 7,
                    "log -> charcoal into the slot holding charcoal");
            h.assertTrue(be.output(0).countOf(
                    new ItemStack(net.minecraft.world.item.Items.COOKED_BEEF)) == 7,
                    "beef -> cooked beef into the slot holding it");
            h.assertTrue(be.output(2).countOf(
                    new ItemStack(net.minecraft.world.item.Items.IRON_INGOT)) == 3,
                    "iron keeps its own slot");
        });
    }

    /** Ein leerer Output-Slot bleibt seiner Input-Lage reserviert und nimmt keine fremde Kategorie
     *  auf. */
    @GameTest(template = "empty_small")
    public static void freeOutputStaysReservedForTheLaneAboveIt(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        be.setMode(prisaro.smelter.SmelterMode.NORMAL);
        // Stone in output 0 blocks lane 0's own slot for cooked beef. The beef must go to output
        // 2, the free slot of the idle lane 2, and not to output 1, which stays for the iron in
        // lane 1.
        be.output(0).insert(new ItemStack(net.minecraft.world.item.Items.STONE), 1, false);
        be.input(0).insert(new ItemStack(net.minecraft.world.item.Items.BEEF), 1, false);
        be.input(1).insert(new ItemStack(net.minecraft.world.item.Items.RAW_IRON), 64, false);
        h.succeedWhen(() -> {
            // Output 1 may still be empty while the iron works, so the check only requires that,
            // if filled, it holds iron ingots and not cooked beef.
            h.assertTrue(be.output(1).isEmpty() || be.output(1).countOf(
                    new ItemStack(net.minecraft.world.item.Items.IRON_INGOT)) > 0,
                    "the slot under the iron never receives the beef");
            h.assertTrue(be.output(2).countOf(
                    new ItemStack(net.minecraft.world.item.Items.COOKED_BEEF)) == 1,
                    "beef goes to the free slot of the idle lane");
        });
    }

    /** Der Autosplit-Knopf verteilt auf alle Lagen und haelt Rohstoff-Paare zusammen. */
    @GameTest(template = "empty_small")
    public static void autoSplitForcesTheDistribution(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        // At rate 1 each operation is small, so the split shown below comes from several
        // distribution ticks rather than one.
        be.setRate(1); // kleine Operationen -> mehrere Verteil-Takte
        be.setMode(prisaro.smelter.SmelterMode.NORMAL);
        be.input(0).insert(new ItemStack(net.minecraft.world.item.Items.RAW_COPPER), 56, false);
        be.handleButton(null, 4); // Autosplit an
        // After two ticks the three lanes must still hold all 56 raw copper. The sum check needs
        // no item to be consumed by then. An even split such as 18/18/20 meets all three
        // assertions: sum 56, spread at most 2, each count even.
        h.runAfterDelay(2, () -> {
            long a = be.input(0).firstCount();
            long b = be.input(1).firstCount();
            long c = be.input(2).firstCount();
            h.assertTrue(a + b + c == 56, "no item lost: " + a + "/" + b + "/" + c);
            // Lanes 1 and 2 must both have received items, and the largest and smallest lane may
            // differ by at most 2, one raw pair.
            h.assertTrue(b > 0 && c > 0
                            && Math.max(a, Math.max(b, c)) - Math.min(a, Math.min(b, c)) <= 2,
                    "spread over the three lanes: " + a + "/" + b + "/" + c);
            h.assertTrue(a % 2 == 0 && b % 2 == 0 && c % 2 == 0,
                    "raw pairs kept: " + a + "/" + b + "/" + c);
            h.succeed();
        });
    }

    /** Manuelles Auslesen gibt die angesammelte Erfahrung dauerhaft an den Spieler. */
    @GameTest(template = "empty_small")
    public static void takingResultsByHandCollectsTheExperience(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        net.minecraft.world.entity.player.Player player =
                h.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        // The smelter holds three ingots and 2100 milli, 2.1 points of experience, before the
        // take-results button is pressed with a real mock player.
        be.output(0).insert(new ItemStack(net.minecraft.world.item.Items.IRON_INGOT), 3, false);
        be.experience().setMilli(2100L);
        be.handleButton(player, 20); // Fertige Resultate entnehmen
        h.assertTrue(be.experience().milli() == 0, "stored XP collected");
        java.util.List<net.minecraft.world.entity.ExperienceOrb> orbs = h.getLevel()
                .getEntitiesOfClass(net.minecraft.world.entity.ExperienceOrb.class,
                        player.getBoundingBox().inflate(2));
        // Adds up the XP of all orbs near the player. Each orb value is multiplied by its saved
        // Count; a missing tag reads as 0 and Math.max raises it to 1.
        int total = orbs.stream().mapToInt(o -> o.getValue()
                * Math.max(1, o.saveWithoutId(new net.minecraft.nbt.CompoundTag()).getInt("Count"))).sum();
        // 2.1 points can only be paid as whole points, so either 2 or 3 are accepted.
        h.assertTrue(total == 2 || total == 3, "2.1 XP paid as 2 or 3 points, got " + total);
        h.succeed();
    }

    /** Rechtsklick im Menue nimmt die Haelfte auf die Maus / legt ein Stueck auf einen Input. */
    @GameTest(template = "empty_small")
    public static void rightClickTakesHalfAndInsertsOne(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        be.setRate(1);
        be.setMode(prisaro.smelter.SmelterMode.NORMAL);
        net.minecraft.world.entity.player.Player player =
                h.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        // Nine raw iron in lane 0 let the half-take be checked with an odd count.
        be.input(0).insert(new ItemStack(net.minecraft.world.item.Items.RAW_IRON), 9, false);
        // Per the assertions, button 60 moves 5 of the 9 to the cursor (half rounded up) and
        // leaves 4 in lane 0.
        be.handleButton(player, 60);
        h.assertTrue(player.containerMenu.getCarried().getCount() == 5
                        && be.input(0).firstCount() == 4, "took half (rounded up)");
        // One of the 5 carried items goes into lane 1, leaving 4 on the cursor.
        be.handleButton(player, 51); // Stueck auf Input 1
        h.assertTrue(player.containerMenu.getCarried().getCount() == 4
                        && be.input(1).firstCount() == 1, "inserted one");
        h.succeed();
    }

    /** Alloy-Rezepte anderer Mods (konfigurierte Rezepttypen) werden umgewandelt und laufen im
     *  Smelter; ohne diese Mods wird nichts umgewandelt. */
    @GameTest(template = "empty_small", timeoutTicks = 200)
    public static void alloysOfOtherModsRunInTheSmelter(GameTestHelper h) {
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        net.minecraft.world.item.crafting.RecipeManager rm = level.getRecipeManager();
        java.util.List<net.minecraft.resources.ResourceLocation> types =
                prisaro.DfmConfig.externalAlloyTypes();
        // Counts loaded recipes whose recipe type id is one of the configured external alloy
        // types, the source of the converted recipes.
        long originals = rm.getRecipes().stream()
                .filter(r -> types.contains(net.minecraft.core.registries.BuiltInRegistries.RECIPE_TYPE
                        .getKey(r.value().getType())))
                .count();
        // Converted recipes are told apart from built-in alloy recipes by the external/ prefix on
        // their id path.
        java.util.List<net.minecraft.world.item.crafting.RecipeHolder<
                prisaro.recipe.AlloyingRecipe>> external =
                prisaro.recipe.ExternalAlloying.all(rm, level.registryAccess()).stream()
                        .filter(r -> r.id().getPath().startsWith("external/"))
                        .toList();
        // With no source recipes present, conversion must produce nothing and the test ends there.
        if (originals == 0) {
            h.assertTrue(external.isEmpty(), "nothing converted without the other mods");
            h.succeed();
            return;
        }
        h.assertFalse(external.isEmpty(),
                "alloys of other mods converted (" + originals + " recipes of the configured types)");
        // nur Rezepte, deren Zutaten sich als einzelner Stack einlegen lassen
        prisaro.recipe.AlloyingRecipe recipe = external.stream()
                .map(holder -> (prisaro.recipe.AlloyingRecipe) holder.value())
                .filter(r -> r.ingredients().stream().allMatch(s -> s.ingredient().getItems().length > 0))
                .filter(r -> r.ingredients().stream().allMatch(s -> s.count() <= 64))
                .findFirst().orElseThrow();
        AlloySmelterBlockEntity be = place(h);
        be.setMode(prisaro.smelter.SmelterMode.ALLOY);
        // Ingredient i goes into lane i, using the first item that matches it, with the recipe's
        // count. insertLane returns the remainder, so an empty result means the whole stack was
        // accepted.
        for (int i = 0; i < recipe.ingredients().size(); i++) {
            net.neoforged.neoforge.common.crafting.SizedIngredient sized =
                    recipe.ingredients().get(i);
            net.minecraft.world.item.ItemStack stack = sized.ingredient().getItems()[0];
            h.assertTrue(be.insertLane(i, stack.copyWithCount(sized.count()), false).isEmpty(),
                    "ingredient " + stack + " accepted");
        }
        // At least one full result must show up in the alloy main output. The timeout of 200 ticks
        // leaves room for recipes of unknown length.
        h.succeedWhen(() -> h.assertTrue(be.alloyMain().countOf(recipe.result())
                                >= recipe.result().getCount(),
                "converted alloy produced " + recipe.result()));
    }

    /** ALL-Modus: eine Alloy-Zutat ohne Partner wird wie ein Ofen-Item verteilt; neben einem
     *  Partner bleibt sie in einer Lage. */
    @GameTest(template = "empty_small")
    public static void allModeSplitsASmeltableAlloyIngredientWithoutPartner(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        be.setRate(1); // schmilzt langsam -> mehrere Verteil-Takte
        be.setMode(prisaro.smelter.SmelterMode.ALL);
        be.setAutoSplit(true);
        net.minecraft.world.item.ItemStack ironDust =
                new ItemStack(prisaro.registry.DfmItems.DUSTS.get("iron").get());
        // insertAggregate spreads at once, so the 60 dust can be checked right away without ticks:
        // 60 / 3 = 20 per lane.
        h.assertTrue(be.insertAggregate(ironDust.copyWithCount(60), false).isEmpty(),
                "all iron dust accepted");
        long a = be.input(0).firstCount();
        long b = be.input(1).firstCount();
        long c = be.input(2).firstCount();
        h.assertTrue(a == 20 && b == 20 && c == 20,
                "iron dust alone is spread like a furnace item: " + a + "/" + b + "/" + c);
        // Mit Partner (Kohlenstaub) bleibt Eisenstaub in EINER Lage:
        for (int lane = 0; lane < 3; lane++) {
            // Lanes are cleared so the second case starts empty, with only the coal-dust partner
            // added.
            be.input(lane).clear();
        }
        // Four coal dust in lane 1 give the iron dust an alloy partner. All 10 iron dust must then
        // stay in lane 0 and lane 2 must stay empty.
        be.input(1).insert(new ItemStack(
                prisaro.registry.DfmItems.DUSTS.get("coal").get()), 4, false);
        be.insertAggregate(ironDust.copyWithCount(10), false);
        h.assertTrue(be.input(0).firstCount() == 10 && be.input(2).isEmpty(),
                "iron dust kept in one lane next to coal dust");
        h.succeed();
    }

    /** Kreativ-Mittelklick legt einen vollen Stack auf die Maus, die Maschine behaelt ihre Items.
     *  Im Ueberleben tut der Knopf nichts. */
    @GameTest(template = "empty_small")
    public static void creativeMiddleClickPicksAFullStack(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        be.setRate(1);
        be.setMode(prisaro.smelter.SmelterMode.NORMAL);
        be.input(0).insert(new ItemStack(net.minecraft.world.item.Items.RAW_IRON), 3, false);
        net.minecraft.world.entity.player.Player survival =
                h.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        // Button 80 returns false for a survival player and is expected to change nothing.
        h.assertFalse(be.handleButton(survival, 80), "survival cannot pick");
        net.minecraft.world.entity.player.Player creative =
                h.makeMockPlayer(net.minecraft.world.level.GameType.CREATIVE);
        // Gives the creative mock player instant-build ability before pressing the button.
        creative.getAbilities().instabuild = true;
        be.handleButton(creative, 80);
        net.minecraft.world.item.ItemStack carried = creative.containerMenu.getCarried();
        // The cursor gets a full stack of 64 even though the machine holds only 3. The next check
        // shows the items are created and not taken from lane 0.
        h.assertTrue(carried.is(net.minecraft.world.item.Items.RAW_IRON) && carried.getCount() == 64,
                "full stack to the cursor, got " + carried);
        h.assertTrue(be.input(0).firstCount() == 3, "the machine keeps its items");
        h.succeed();
    }

    /** ALL-Modus priorisiert Alloy-Rezepte, andere Items werden ganz normal geschmolzen. */
    @GameTest(template = "empty_small")
    public static void allModeAlloysFirstOtherwiseSmelts(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h); // Default ist ALL
        be.input(0).insert(new ItemStack(
                prisaro.registry.DfmItems.SLAG_AGGREGATE.get()), 2, false);
        // Three ticks at rate 10 are expected to be enough for both slag aggregates to become
        // steel. Only then are furnace items added, so the alloy step is checked before the others
        // run.
        h.runAfterDelay(3, () -> {
            h.assertTrue(be.alloyMain().countOf(new ItemStack(
                    prisaro.registry.DfmItems.INGOT_STEEL.get())) == 2,
                    "alloy recipe runs first");
            // Raw copper gives a pair worth 3 ingots in output 1. Sand has only a furnace recipe,
            // giving glass in output 2.
            be.input(1).insert(new ItemStack(Items.RAW_COPPER), 2, false);
            be.input(2).insert(new ItemStack(Items.SAND), 1, false);
            h.succeedWhen(() -> {
                h.assertTrue(be.output(1).countOf(new ItemStack(Items.COPPER_INGOT)) == 3,
                        "raw copper pair -> 3 ingots");
                h.assertTrue(be.output(2).countOf(new ItemStack(Items.GLASS)) == 1,
                        "furnace-only recipe (sand -> glass)");
            });
        });
    }

    /** Eine Seite fuer eine einzelne Input-Lage nimmt nur Items an und gibt keine ab; Energie und
     *  XP koexistieren auf derselben Seite. */
    @GameTest(template = "empty_small")
    public static void dedicatedAlloyLaneIsInputOnly(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        be.setRate(1);
        be.setMode(prisaro.smelter.SmelterMode.ALLOY);
        // The left face gets three routes, one per transmission type. Each configureSide call must
        // succeed, which shows that item, energy and experience routes can share one face.
        h.assertTrue(be.configureSide(prisaro.machine.side.RelativeFace.LEFT,
                prisaro.machine.side.Transmission.ITEM,
                prisaro.machine.side.SideRoute.ITEM_INPUT_2), "dedicated lane 2");
        h.assertTrue(be.configureSide(prisaro.machine.side.RelativeFace.LEFT,
                prisaro.machine.side.Transmission.ENERGY,
                prisaro.machine.side.SideRoute.ENERGY_INPUT), "energy on same face");
        h.assertTrue(be.configureSide(prisaro.machine.side.RelativeFace.LEFT,
                prisaro.machine.side.Transmission.EXPERIENCE,
                prisaro.machine.side.SideRoute.XP_OUTPUT), "xp on same face");
        net.minecraft.core.Direction left = prisaro.machine.side.RelativeFace.LEFT
                .toDirection(be.facing());
        net.minecraft.core.BlockPos abs = h.absolutePos(M);
        // Capabilities are looked up at the absolute position from the left side, the same side
        // configured above.
        net.neoforged.neoforge.items.IItemHandler handler = h.getLevel().getCapability(
                net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK, abs, left);
        h.assertTrue(handler != null, "item handler");
        // The stack goes into handler slot 0. The next check shows that all 4 grains land in input
        // index 1, the only lane this route serves, and in no other lane.
        h.assertTrue(handler.insertItem(0, new ItemStack(
                        prisaro.registry.DfmItems.GRAIN_CALCITE.get(), 4), false)
                .isEmpty(), "inserted");
        h.assertTrue(be.input(1).firstCount() == 4 && be.input(0).isEmpty()
                && be.input(2).isEmpty(), "went only to lane 2");
        // Steel in the alloy main output gives the face something it could hand out. Every
        // simulated extract must still return empty.
        be.alloyMain().insert(new ItemStack(
                prisaro.registry.DfmItems.INGOT_STEEL.get()), 3, false);
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            h.assertTrue(handler.extractItem(slot, 64, true).isEmpty(),
                    "dedicated lane never outputs items");
        }
        // The energy capability and the fluid capability, through which experience is exposed,
        // must both exist on the same face as the item route.
        h.assertTrue(h.getLevel().getCapability(
                net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK, abs, left) != null,
                "energy coexists");
        h.assertTrue(h.getLevel().getCapability(
                net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.BLOCK, abs, left) != null,
                "xp coexists");
        h.succeed();
    }

    /** Flüssige XP ist eine Ansicht der Speicherung, niemals ein frei einspeisbarer Vorrat. */
    @GameTest(template = "empty_small")
    public static void liquidExperienceIsAVirtualView(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        be.configureSide(prisaro.machine.side.RelativeFace.BACK,
                prisaro.machine.side.Transmission.EXPERIENCE,
                prisaro.machine.side.SideRoute.XP_OUTPUT);
        // 1234 milli of stored experience back the fluid view; the draining below works on it.
        be.experience().setMilli(1234L);
        net.minecraft.core.Direction back = prisaro.machine.side.RelativeFace.BACK
                .toDirection(be.facing());
        net.neoforged.neoforge.fluids.capability.IFluidHandler fluid = h.getLevel().getCapability(
                net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.BLOCK,
                h.absolutePos(M), back);
        h.assertTrue(fluid != null, "fluid handler on XP_OUTPUT face");
        // Filling must accept 0 mB, so liquid experience can never add to the stored amount.
        h.assertTrue(fluid.fill(new net.neoforged.neoforge.fluids.FluidStack(
                        prisaro.registry.DfmFluids.LIQUID_EXPERIENCE.get(), 100),
                net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE) == 0,
                "no XP input");
        // Draining 1000 mB returns only 24 mB and leaves 34 milli. That follows from 1234 - 34 =
        // 1200 milli turned into 24 mB, i.e. 50 milli per mB, with the rest below one mB kept.
        net.neoforged.neoforge.fluids.FluidStack drained = fluid.drain(
                1000, net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
        h.assertTrue(drained.getAmount() == 24
                        && drained.is(prisaro.registry.DfmFluids.LIQUID_EXPERIENCE.get()),
                "24 mB drained");
        h.assertTrue(be.experience().milli() == 34, "fraction below 1 mB stays stored");
        // The fluid is cast to TransportOnlyFluid, and its default state must carry the
        // c:experience fluid tag.
        h.assertTrue(((prisaro.content.TransportOnlyFluid)
                        prisaro.registry.DfmFluids.LIQUID_EXPERIENCE.get())
                        .defaultFluidState().is(net.minecraft.tags.FluidTags.create(
                                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("c", "experience"))),
                "#c:experience");
        h.succeed();
    }

    /** Die Menue-Daten, wie sie der Smelter an den Client schickt. */
    private static CompoundTag menuData(GameTestHelper h, AlloySmelterBlockEntity be) {
        // The tests read boolean flags from this tag, such as auto_eject, auto_eject_fluid and
        // auto_input.
        CompoundTag tag = new CompoundTag();
        be.writeMenuData(tag, h.getLevel().registryAccess());
        return tag;
    }

    /** Item- und Fluid-Automation werden getrennt geschaltet; der Item-Auto-Eject bewegt keine XP. */
    @GameTest(template = "empty_small")
    public static void itemAndFluidAutomationAreIndependent(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        // Button 2300 is pressed four times. After each press the fluid flag must still be off,
        // and per the later assertion the item flags are off again after the fourth press.
        for (int i = 0; i < 4; i++) {
            be.handleButton(null, 2300);
            h.assertFalse(menuData(h, be).getBoolean("auto_eject_fluid"), "item cycle leaves fluids off");
        }
        // Button 2302 returns true and turns only the fluid flag on; a second press turns it back
        // off.
        h.assertTrue(be.handleButton(null, 2302), "fluid toggle");
        CompoundTag data = menuData(h, be);
        h.assertTrue(data.getBoolean("auto_eject_fluid") && !data.getBoolean("auto_input")
                && !data.getBoolean("auto_eject"), "fluid Auto Eject on, items still off");
        be.handleButton(null, 2302);
        h.assertFalse(menuData(h, be).getBoolean("auto_eject_fluid"), "fluid toggle back off");
        be.configureSide(RelativeFace.BACK, Transmission.ITEM, SideRoute.ITEM_OUTPUT);
        be.configureSide(RelativeFace.BACK, Transmission.EXPERIENCE, SideRoute.XP_OUTPUT);
        // A chest behind the smelter, on the face set for item and XP output, is the target for
        // ejecting.
        BlockPos chest = M.relative(RelativeFace.BACK.toDirection(be.facing()));
        h.setBlock(chest, Blocks.CHEST);
        be.output(0).insert(new ItemStack(Items.IRON_INGOT), 10, false);
        be.experience().setMilli(5000L);
        // Only the item auto-eject is on, so after two ticks the ingots must be in the chest while
        // the 5000 milli stay stored.
        be.setAutoEject(true);
        h.runAfterDelay(2, () -> {
            h.assertTrue(be.output(0).isEmpty(), "items ejected into the chest");
            h.assertTrue(be.experience().milli() == 5000, "XP not moved by the item Auto Eject");
            h.succeed();
        });
    }

    /** Speicherstaende ohne eigenen Fluid-Schalter uebernehmen ihn vom Item-Auto-Eject. */
    @GameTest(template = "empty_small")
    public static void oldSavesKeepTheirFluidAutoEject(GameTestHelper h) {
        RegistryAccess registries = h.getLevel().registryAccess();
        AlloySmelterBlockEntity be = place(h);
        be.setAutoEject(true);
        // The saved tag without its auto_eject_fluid key looks like a save that has only the item
        // flag. On load, the fluid flag must take the item flag's value, which is true here.
        CompoundTag old = be.saveWithoutMetadata(registries);
        old.remove("auto_eject_fluid");
        be.loadWithComponents(old, registries);
        h.assertTrue(menuData(h, be).getBoolean("auto_eject_fluid"),
                "a save from before the split ejected XP with the items");
        // After an explicit split of the two settings, a save and load round trip must keep item
        // on and fluid off separately.
        be.setAutoEjectFluid(false);
        be.loadWithComponents(be.saveWithoutMetadata(registries), registries);
        CompoundTag data = menuData(h, be);
        h.assertTrue(data.getBoolean("auto_eject") && !data.getBoolean("auto_eject_fluid"),
                "new saves keep each setting");
        h.succeed();
    }

    /** Ein arbeitender Smelter leuchtet mit Stufe 14. */
    @GameTest(template = "empty_small")
    public static void activeSmelterEmitsLight14(GameTestHelper h) {
        AlloySmelterBlockEntity be = place(h);
        // At rate 1 with 64 raw copper the smelter keeps working past the three-tick check. The
        // light level is read at the absolute position.
        be.setRate(1);
        be.input(0).insert(new ItemStack(Items.RAW_COPPER), 64, false);
        h.runAfterDelay(3, () -> {
            h.assertTrue(h.getLevel().getLightEmission(h.absolutePos(M)) == 14,
                    "ACTIVE -> light 14");
            h.succeed();
        });
    }

}
