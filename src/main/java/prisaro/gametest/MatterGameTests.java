/*
 * Game tests that check how many matter units items give as miner input in each dimension, with
 * and without the efficiency upgrade. Most tests read MatterValues.matterInputUnits through the
 * units helper, where -1 marks a refused item, and compare it with fixed expectations, ore
 * profiles, whole-registry sweeps or the guide's examples. One test runs a real miner for twenty
 * cycles and feeds all its output back in, to show that the stored matter never rises. Another
 * checks the MatterVariants recipe valuation on invented recipes. The Allthemodium and Ad Astra
 * tests pass at once when those mods or their dimensions are absent.
 */
package prisaro.gametest;

import prisaro.miner.MatterExamples;
import prisaro.miner.MatterMath;
import prisaro.miner.MatterValues;
import prisaro.miner.MatterVariants;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.corruption.ProtectionService;
import prisaro.miner.profile.ResourceFamily;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.registry.DfmDataMaps;
import prisaro.registry.DfmItems;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * Prüft, wie viel Dimensional Matter Blöcke und Erze als Zufuhr bringen, mit und ohne Upgrade,
 * und dass fremde Dimensionen ihre Ware nicht annehmen.
 */
public final class MatterGameTests {
    private MatterGameTests() {}

    /**
     * Turns the optional result into a plain int so tests can compare it directly: the unit count
     * when the item is accepted in that level, or -1 when it is refused, which is why refusal
     * checks test for a value below zero. Units are tenths of a DM, as the assertion messages pair
     * 5 units with 0.5 DM and 1 unit with 0.1 DM.
     */
    private static int units(Item item, ServerLevel level, boolean upgraded) {
        OptionalInt units = MatterValues.matterInputUnits(new ItemStack(item), level, upgraded);
        return units.isPresent() ? units.getAsInt() : -1;
    }

    // Das Upgrade legt höchstens 0,2 DM drauf und nie mehr als den Grundwert selbst.
    @GameTest(template = "empty_small")
    public static void upgradeAddsTheSmallerOfTheValueAndPointTwoDm(GameTestHelper helper) {
        // The nether and end levels come from the same server, so one item can be checked in all
        // three vanilla dimensions.
        ServerLevel world = helper.getLevel();
        ServerLevel nether = world.getServer().getLevel(Level.NETHER);
        ServerLevel end = world.getServer().getLevel(Level.END);
        record Case(Item item, ServerLevel level, int plain, int upgraded) {}

        // Most rows fit plain plus the smaller of plain and 2 units: dirt gives 1 + 1 = 2,
        // cobblestone 3 + 2 = 5 and the dragon egg 100 + 2 = 102. Obsidian is expected to give the
        // same 10/12 in all three dimensions.
        List<Case> cases = List.of(
            new Case(Items.DIRT, world, 1, 2),
            new Case(Items.COBBLESTONE, world, 3, 5),
            new Case(Items.SAND, world, 3, 5),
            new Case(Items.RED_SAND, world, 3, 5),
            new Case(Items.GRASS_BLOCK, world, 2, 4),
            new Case(Items.TERRACOTTA, world, 5, 7),
            new Case(Items.DYED_TERRACOTTA.pick(DyeColor.CYAN), world, 5, 7),
            new Case(Items.STONE, world, 5, 7),
            new Case(Items.OBSIDIAN, world, 10, 12),
            new Case(Items.OBSIDIAN, nether, 10, 12),
            new Case(Items.OBSIDIAN, end, 10, 12),
            new Case(Items.NETHER_BRICKS, nether, 15, 17),
            new Case(Items.GLOWSTONE, nether, 10, 12),
            new Case(Items.END_STONE, end, 5, 7),
            new Case(Items.DRAGON_EGG, end, 100, 102),
            new Case(Items.IRON_ORE, world, 5, 7),
            new Case(Items.DIAMOND_ORE, world, 10, 12),
            new Case(Items.ANCIENT_DEBRIS, nether, 20, 20));

        // Each case is read once without and once with the upgrade. The message reads both values
        // again, so a failure shows what was actually returned.
        for (Case c : cases) {
            helper.assertTrue(
                units(c.item(), c.level(), false) == c.plain()
                    && units(c.item(), c.level(), true) == c.upgraded(),
                c.item() + " in " + c.level().dimension().identifier() + ": "
                    + units(c.item(), c.level(), false) + " / " + units(c.item(), c.level(), true)
                    + ", expected " + c.plain() + " / " + c.upgraded());
        }

        // Auch mit Upgrade nimmt keine fremde Dimension die Ware an
        helper.assertTrue(units(Items.STONE, nether, true) < 0
                && units(Items.NETHERRACK, world, true) < 0
                && units(Items.DIAMOND_ORE, nether, true) < 0,
            "other dimensions still refused");
        // Reached only if every assertion held, because a failed assertTrue throws and ends the
        // test.
        helper.succeed();
    }

    // Kein Erz, das die Maschine in einer Dimension fördert, bringt dort wieder eingespeist mehr
    // als 2 DM.
    @GameTest(template = "empty_small")
    public static void noOreTheMinerMakesGivesBackMoreThanItCost(GameTestHelper helper) {
        ServerLevel world = helper.getLevel();
        int checked = 0;
        // Walks the resource profile of each vanilla dimension, so every ore variant the miner can
        // produce there is fed back into that same dimension with the upgrade fitted.
        for (ServerLevel level : List.of(world, world.getServer().getLevel(Level.NETHER),
                world.getServer().getLevel(Level.END))) {
            for (ResourceFamily family : ResourceProfiles.get(level).families()) {
                for (ResourceFamily.Variant variant : family.variants()) {
                    // A refused variant yields -1 and also passes the cap check, so only accepted
                    // variants can exceed PRODUCIBLE_CAP_UNITS.
                    int units = units(variant.item(), level, true);
                    helper.assertTrue(units <= MatterMath.PRODUCIBLE_CAP_UNITS,
                        variant.item() + " reinjected in " + level.dimension().identifier()
                            + " gives " + units + " units");
                    checked++;
                }
            }
        }
        // Guards against empty profiles, which would let the loops finish without checking
        // anything.
        helper.assertTrue(checked > 0, "ores checked");
        helper.succeed();
    }

    // Die ganze Ausgabe wird Zyklus für Zyklus wieder eingespeist; die DM dürfen dabei nie über
    // den Startwert steigen.
    @GameTest(template = "empty_large")
    public static void reinjectingTheOutputNeverGrowsTheMatter(GameTestHelper helper) {
        // Builds the controller with the helper from MinerGameTests and fits a stabilized core and
        // the efficiency upgrade, so reinjected output is valued at upgraded rates.
        MinerControllerBlockEntity miner = MinerGameTests.build(helper);
        miner.coreSlot()
            .setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        miner.upgradeSlot().setStackInSlot(0, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()));
        MinerGameTests.powerUp(miner, 10);
        miner.setRunRequested(true);

        // The body runs one tick after setup. From there on the matter store is set by hand to a
        // known start of 2000 units.
        helper.runAfterDelay(1L, () -> {
            long start = 2_000L;
            miner.setDmUnits(start);
            long rolls = 0;
            for (int cycle = 0; cycle < 20; cycle++) {
                long before = miner.dmUnits();
                miner.energyBuffer().setStored(1_000_000_000_000L); // genug Energie für den Zyklus
                miner.acceleratedCycle();
                // The drop in matter across one cycle, counted in whole roll costs, gives the
                // rolls made. It is measured before reinjection refills the store, so refills do
                // not hide the cost.
                rolls += (before - miner.dmUnits()) / MatterValues.ROLL_COST_UNITS;

                // Alles Erzeugte wieder als Zufuhr einspeisen
                for (int slot = 0; slot < MinerControllerBlockEntity.OUTPUT_SLOTS; slot++) {
                    ItemStack made = miner.output().getStackInSlot(slot);
                    if (!made.isEmpty()) {
                        // A copy of each non-empty output stack is fed back, and the slot is then
                        // emptied, so every produced item is reinjected exactly once.
                        miner.insertSubstrate(made.copy(), false);
                        miner.output().setStackInSlot(slot, ItemStack.EMPTY);
                    }
                }
                // Checked after every reinjection. If reinjected output were worth more than the
                // rolls that made it, the store would climb above the 2000 units it started with.
                helper.assertTrue(miner.dmUnits() <= start,
                    "cycle " + cycle + ": DM grew to " + miner.dmUnits());
            }
            // Makes sure the cycles consumed matter at all; with no rolls the growth check would
            // hold trivially.
            helper.assertTrue(rolls > 0, "the Miner worked");
            helper.succeed();
        });
    }

    // Varianten bekommen durch das Upgrade nie mehr dazu als ihr Grundwert erlaubt, und Teilwerte
    // werden abgerundet.
    @GameTest(template = "empty_small")
    public static void variantsNeverMultiplyTheUpgradeOrRoundUp(GameTestHelper helper) {
        ServerLevel world = helper.getLevel();
        ServerLevel nether = world.getServer().getLevel(Level.NETHER);
        record Case(Item item, ServerLevel level, int plain, int upgraded) {}
        // Slabs are expected at 2 and 3 units, so their upgrade adds only 1 and not the 2 that
        // min(plain, 2) would allow.
        List<Case> cases = List.of(
            new Case(Items.POLISHED_ANDESITE, world, 5, 7),
            new Case(Items.STONE_BRICKS, world, 5, 7),
            new Case(Items.STONE_SLAB, world, 2, 3),
            new Case(Items.SMOOTH_STONE_SLAB, world, 2, 3),
            new Case(Items.COBBLESTONE_STAIRS, world, 3, 5),
            new Case(Items.CHISELED_STONE_BRICKS, world, 4, 6),
            new Case(Items.MOSSY_COBBLESTONE, world, 3, 5),
            new Case(Items.NETHER_BRICK_SLAB, nether, 7, 8));
        for (Case c : cases) {
            helper.assertTrue(
                units(c.item(), c.level(), false) == c.plain()
                    && units(c.item(), c.level(), true) == c.upgraded(),
                c.item() + ": " + units(c.item(), c.level(), false) + " / "
                    + units(c.item(), c.level(), true)
                    + ", expected " + c.plain() + " / " + c.upgraded());
        }

        // With upgraded values, two stone slabs give 2 × 3 = 6 units, which stays at or below the
        // 7 units of one stone.
        helper.assertTrue(
            2 * units(Items.STONE_SLAB, world, true) <= units(Items.STONE, world, true),
            "two slabs never beat a stone");

        // Coarse dirt is refused in the test level both with and without the upgrade, even though
        // dirt itself is accepted there.
        helper.assertTrue(units(Items.COARSE_DIRT, world, false) < 0
            && units(Items.COARSE_DIRT, world, true) < 0, "coarse dirt refused");

        // Jede Ware ohne eigenen Datenwert, in jeder Dimension: das Upgrade legt höchstens
        // min(Grundwert, 2) Einheiten drauf.
        for (ServerLevel level : List.of(world, nether, world.getServer().getLevel(Level.END))) {
            // Sweeps the whole item registry once for each vanilla dimension. Ores and items that
            // have their own MATTER_VALUE data map entry are left out, so only items without such
            // an entry are checked.
            for (Item item : BuiltInRegistries.ITEM) {
                ItemStack stack = new ItemStack(item);
                if (MatterValues.isOre(stack)
                    || stack.typeHolder().getData(DfmDataMaps.MATTER_VALUE) != null) {
                    continue;
                }
                int plain = units(item, level, false);
                // Refused items are skipped; only accepted items are held to the bonus rule.
                if (plain < 0) {
                    continue;
                }
                int upgraded = units(item, level, true);
                // An accepted item must be worth at least one unit, and the upgrade may not lower
                // it. The bonus is capped by both the plain value and EFFICIENCY_BONUS_CAP_UNITS,
                // so a plain value of 1 allows an upgraded value of 1 or 2.
                helper.assertTrue(plain > 0 && upgraded >= plain && upgraded <= plain + Math.min(plain, MatterMath.EFFICIENCY_BONUS_CAP_UNITS),
                    item + " in " + level.dimension().identifier() + ": " + plain + " -> " + upgraded);
            }
        }
        helper.succeed();
    }

    /**
     * Runs MatterVariants.variants on invented recipes over known substrate values. It checks both
     * the exact result map and that no valued output is worth more than the cheapest inputs of its
     * recipe.
     */
    @GameTest(template = "empty_small")
    public static void madeUpRecipesNeverGiveMoreThanTheyCost(GameTestHelper helper) {
        // a und b sind bekannte Zufuhren, unknown hat keinen Wert; x bis v sind Rezeptergebnisse.
        Item a = Items.STONE;
        Item b = Items.DIRT;
        Item unknown = Items.GRAVEL;
        Item x = Items.STONE_BRICKS;
        Item y = Items.POLISHED_ANDESITE;
        Item z = Items.POLISHED_GRANITE;
        Item w = Items.POLISHED_DIORITE;
        Item v = Items.SMOOTH_STONE;

        // Only stone (5 units) and dirt (1 unit) have substrate values. Gravel has none, so it
        // counts as unknown.
        Map<Item, Integer> substrates = new HashMap<>(Map.of(a, 5, b, 1));
        // The recipes include a cycle between y and z and ingredients without a value, so the
        // valuation must handle both cases.
        List<MatterVariants.Making> makings = List.of(
            // Aus einem a werden neun x
            new MatterVariants.Making(List.<Item[]>of(new Item[] {a}), x, 9),
            new MatterVariants.Making(List.of(new Item[] {a}, new Item[] {unknown}), y, 2),
            new MatterVariants.Making(List.<Item[]>of(new Item[] {y}), z, 1),
            // Die Schleife schließt sich
            new MatterVariants.Making(List.<Item[]>of(new Item[] {z}), y, 1),
            // Zwei z ergeben ein w
            new MatterVariants.Making(List.of(new Item[] {z}, new Item[] {z}), w, 1),
            // b nebst drei Zutaten ohne bekannten Wert
            new MatterVariants.Making(List.of(new Item[] {b}, new Item[] {unknown},
                new Item[] {unknown}, new Item[] {unknown}), v, 1));

        Map<Item, Integer> values = MatterVariants.variants(makings, substrates);

        // Only y, z and w are expected to get values, so x and v must be absent. The numbers pass
        // the check below: y comes 2 at a time from one stone plus gravel, 2 × 2 = 4 ≤ 5; z comes
        // from one y, 2 ≤ 2; w comes from two z, 4 ≤ 2 + 2.
        Map<Item, Integer> expected = new LinkedHashMap<>();
        expected.put(y, 2);
        expected.put(z, 2);
        expected.put(w, 4);
        // Map equality ignores order; the LinkedHashMap only keeps the failure message in a
        // readable order.
        helper.assertTrue(values.equals(expected), "variants " + values + ", expected " + expected);

        // Kein bewertetes Ergebnis ist mehr wert als die billigsten Zutaten seines Rezepts.
        for (MatterVariants.Making making : makings) {
            // Recipes whose output got no value, here those for x and v, are not checked.
            Integer out = values.get(making.output());
            if (out == null) {
                continue;
            }
            int in = 0;
            for (Item[] options : making.ingredients()) {
                int cheapest = Integer.MAX_VALUE;
                for (Item option : options) {
                    // A substrate value takes precedence over a variant value for the same item.
                    // An ingredient slot with no known option adds 0, so unknown ingredients can
                    // only make a recipe look cheaper.
                    Integer value = substrates.containsKey(option)
                        ? substrates.get(option) : values.get(option);
                    if (value != null) {
                        cheapest = Math.min(cheapest, value);
                    }
                }
                in += cheapest == Integer.MAX_VALUE ? 0 : cheapest;
            }
            // All outputs of one craft together must cost no more than the summed inputs. For the
            // stone-to-y recipe that is 2 × 2 = 4 against 5 + 0.
            helper.assertTrue(out * making.count() <= in,
                making.output() + ": " + out + " x " + making.count() + " > " + in);
        }
        helper.succeed();
    }

    // Materialien anderer Mods folgen denselben Werten, hier die von Allthemodium.
    @GameTest(template = "empty_small")
    public static void modMaterialsFollowTheSameRules(GameTestHelper helper) {
        // Without the mod the test passes at once. The same happens when the mod's dimension is
        // not present on the server.
        if (!ModList.get().isLoaded("allthemodium")) {
            helper.succeed();
            return;
        }
        ServerLevel other = helper.getLevel().getServer()
            .getLevel(ResourceKey.create(
                Registries.DIMENSION,
                Identifier.parse("allthemodium:the_other")));
        if (other == null) {
            helper.succeed();
            return;
        }
        Item stone = BuiltInRegistries.ITEM
            .getValue(Identifier.parse("allthemodium:ancient_stone"));
        Item dirt = BuiltInRegistries.ITEM
            .getValue(Identifier.parse("allthemodium:ancient_dirt"));
        // The mod's blocks follow the vanilla scale inside the mod's own dimension: 5 → 7 for the
        // stone and 1 → 2 for the dirt.
        helper.assertTrue(units(stone, other, false) == 5 && units(stone, other, true) == 7,
            "ancient stone 0.5 -> 0.7 DM");
        helper.assertTrue(units(dirt, other, false) == 1 && units(dirt, other, true) == 2,
            "ancient dirt 0.1 -> 0.2 DM");
        // The same stone is refused in the test's own level, even with the upgrade.
        helper.assertTrue(units(stone, helper.getLevel(), true) < 0, "only in The Other");
        helper.succeed();
    }

    // Jedes Beispiel der Anleitung, das kein Erz ist, muss in seiner Dimension als Matter
    // angenommen werden.
    @GameTest(template = "empty_small")
    public static void guideMatterExamplesAreAccepted(GameTestHelper helper) {
        // For each vanilla dimension, every non-ore item in every example slot listed by
        // MatterExamples must give a positive plain value in that dimension.
        MinecraftServer server = helper.getLevel().getServer();
        for (ResourceKey<Level> dimension : List.of(
                Level.OVERWORLD, Level.NETHER, Level.END)) {
            ServerLevel level = server.getLevel(dimension);
            for (List<Item> slot : MatterExamples.of(dimension)) {
                for (Item item : slot) {
                    if (MatterValues.isOre(new ItemStack(item))) {
                        continue;
                    }
                    helper.assertTrue(units(item, level, false) > 0,
                        item + " is not matter in " + dimension.identifier());
                }
            }
        }
        helper.succeed();
    }

    // Jeder Himmelskörper hat sein eigenes Gestein und nimmt das der anderen nicht an.
    @GameTest(template = "empty_small")
    public static void adAstraPlanetsTakeTheirOwnMatterOnly(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        // The planet levels are looked up before the mod check. If the mod or either level is
        // missing, the test passes at once.
        ServerLevel moon = server.getLevel(ResourceKey.create(
            Registries.DIMENSION,
            Identifier.parse("ad_astra:moon")));
        ServerLevel mercury = server.getLevel(ResourceKey.create(
            Registries.DIMENSION,
            Identifier.parse("ad_astra:mercury")));
        if (!ModList.get().isLoaded("ad_astra") || moon == null || mercury == null) {
            helper.succeed();
            return;
        }

        Item moonStone = BuiltInRegistries.ITEM
            .getValue(Identifier.parse("ad_astra:moon_stone"));
        Item moonCobblestone = BuiltInRegistries.ITEM
            .getValue(Identifier.parse("ad_astra:moon_cobblestone"));
        Item moonSand = BuiltInRegistries.ITEM
            .getValue(Identifier.parse("ad_astra:moon_sand"));
        // Moon blocks use the same scale as vanilla ones: 5 units for stone and 3 for cobblestone
        // and sand.
        helper.assertTrue(units(moonStone, moon, false) == 5
                && units(moonCobblestone, moon, false) == 3 && units(moonSand, moon, false) == 3,
            "moon stone 0.5, cobblestone and sand 0.3 DM");
        helper.assertTrue(units(moonStone, mercury, false) < 0
            && units(moonStone, helper.getLevel(), false) < 0, "moon stone only on the Moon");
        // Blöcke anderer Dimensionen, die auf einem Planeten generieren, behalten dort ihren
        // Wert; Obsidian geht überall.
        helper.assertTrue(units(Items.BASALT, mercury, false) == 5
                && units(Items.SOUL_SOIL, moon, false) == 10,
            "blocks of other dimensions that generate on a planet keep their value there");
        // Basalt is refused on the Moon although it counts on Mercury, and vanilla stone is
        // refused on the Moon as well.
        helper.assertTrue(units(Items.BASALT, moon, false) < 0
            && units(Items.STONE, moon, false) < 0, "and nowhere else");
        helper.assertTrue(units(Items.OBSIDIAN, moon, false) == 10, "obsidian everywhere");
        // Auf den Planeten gibt es keinen Dimensional Death
        helper.assertTrue(!ProtectionService.corruptionAllowed(moon)
                && !ProtectionService.corruptionAllowed(mercury)
                && ProtectionService.corruptionAllowed(helper.getLevel()),
            "no Dimensional Death on the planets");
        helper.succeed();
    }

}
