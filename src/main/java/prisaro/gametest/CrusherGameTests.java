/*
 * Game tests for the mechanical crusher, covering recipe choice, processing, upgrades, side
 * routing, cables, redstone, buttons and slot capacity. Most tests start from place(), which
 * builds the machine at MACHINE and fills its energy buffer, then drive it through its slot,
 * button and side APIs. Results are checked at once, after a fixed delay with runAfterDelay, or by
 * polling with succeedWhen until the assertions pass or the test times out. A few tests need no
 * machine: they query recipe resolution, the smelting recipes for dusts and the ore features in
 * the registry straight from the level. pull and push move items through an exposed ItemSlots
 * handler across all of its slots and report how many items moved.
 */
package prisaro.gametest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import prisaro.PrisaRo;
import prisaro.content.DfmStateProperties;
import prisaro.content.MachineState;
import prisaro.crusher.CrusherProcessing;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.QuickInstall;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.machine.transfer.EnergyStore;
import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.Transfer;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmRecipes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class CrusherGameTests {
    /**
     * Relative to the test structure: helper.setBlock and helper.assertBlockProperty take it as
     * is, while Transfer, QuickInstall and serverTick need helper.absolutePos(MACHINE).
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    private CrusherGameTests() {
    }

    /**
     * The block entity can only be fetched after setBlock has placed the block. setRate runs
     * before the energy is sized, so the buffer is computed from the power limit at rate 10. Any
     * test that changes the rate or the upgrade afterwards does not resize the buffer.
     */
    static MechanicalCrusherBlockEntity place(GameTestHelper helper) {
        BlockState state = DfmBlocks.MECHANICAL_CRUSHER.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        helper.setBlock(MACHINE, state);
        MechanicalCrusherBlockEntity be = TestSupport.blockEntity(helper, MACHINE);
        be.setRate(10);
        // Energy at target so energy never gates these baseline tests.
        be.energyBuffer().setTarget(be.effectivePowerLimit() * 10);
        be.energyBuffer().setStored(be.effectivePowerLimit() * 10);
        return be;
    }

    @GameTest(template = "empty_small")
    public static void recipeOptionsStartWithTheDefault(GameTestHelper helper) {
        // The inputs are every ingredient stack of both crusher recipe types. Each is checked with
        // and without the upgrade: the first listed option must equal the default resolution,
        // choosing that option by id keeps it, and an unknown id falls back to the default.
        ServerLevel level = helper.getLevel();
        java.util.List<net.minecraft.world.item.ItemStack> inputs = new java.util.ArrayList<>();
        Recipes.byType(level, DfmRecipes.CRUSHING.get())
                .forEach(h -> inputs.addAll(List.of(Recipes.stacks(h.value().ingredient()))));
        Recipes.byType(level, DfmRecipes.ORE_CRUSHING.get())
                .forEach(h -> inputs.addAll(List.of(Recipes.stacks(h.value().ingredient()))));
        // Without this guard, an empty recipe list would let the loops pass without checking
        // anything.
        helper.assertFalse(inputs.isEmpty(), "the mod ships explicit crushing recipes");
        for (var input : inputs) {
            for (boolean upgrade : new boolean[]{false, true}) {
                List<CrusherProcessing.Option> options = CrusherProcessing.options(level, input, upgrade);
                var resolved = CrusherProcessing.resolve(level, input, upgrade);
                // Inputs with no options are skipped, so their resolution is never asserted here.
                if (options.isEmpty()) {
                    continue;
                }
                String name = input.getItem() + (upgrade ? " (upgrade)" : "");
                // ItemStack.matches compares item, count and components, so a default with the
                // same item but a different count still fails.
                helper.assertTrue(resolved.isPresent()
                                && ItemStack.matches(options.getFirst().resolution().result(), resolved.get().result()),
                        "first option is the default for " + name);
                var chosen = CrusherProcessing.resolve(level, input, upgrade, options.getFirst().id());
                helper.assertTrue(chosen.isPresent()
                                && ItemStack.matches(chosen.get().result(), resolved.get().result()),
                        "choosing the default keeps it for " + name);
                // An id that names no recipe must not yield an empty result. It has to resolve to
                // the same stack as the default.
                var unknown = CrusherProcessing.resolve(level, input, upgrade,
                        PrisaRo.id("not_a_recipe"));
                helper.assertTrue(unknown.isPresent()
                                && ItemStack.matches(unknown.get().result(), resolved.get().result()),
                        "unknown choice falls back for " + name);
                // Every unordered pair is compared once, because j starts at i + 1. For three
                // options that means the pairs (0,1), (0,2) and (1,2).
                for (int i = 0; i < options.size(); i++) {
                    for (int j = i + 1; j < options.size(); j++) {
                        helper.assertFalse(ItemStack.matches(options.get(i).resolution().result(),
                                options.get(j).resolution().result()), "repeated result for " + name);
                    }
                }
            }
        }
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void crushesIronIngotIntoDust(GameTestHelper helper) {
        // succeedWhen re-runs the lambda each tick until both assertions hold, so 10 ingots must
        // end as exactly 10 dust, one to one, with the input emptied.
        MechanicalCrusherBlockEntity be = place(helper);
        be.input().insert(new ItemStack(Items.IRON_INGOT), 10, false);
        helper.succeedWhen(() -> {
            helper.assertTrue(be.output().countOf(new ItemStack(DfmItems.DUSTS.get("iron").get())) == 10,
                    "expected 10 iron dust");
            helper.assertTrue(be.input().isEmpty(), "input should be consumed");
        });
    }

    @GameTest(template = "empty_small")
    public static void oreYieldsTwoOrThreeWithUpgrade(GameTestHelper helper) {
        MechanicalCrusherBlockEntity be = place(helper);
        be.input().insert(new ItemStack(Items.IRON_ORE), 4, false);
        // Three ticks is enough at rate 10 for every ore to be processed. The expected yield is 2
        // raw iron per ore without the upgrade (4 to 8) and 3 diamonds per ore with it (4 to 12).
        helper.runAfterDelay(3, () -> {
            helper.assertTrue(be.output().countOf(new ItemStack(Items.RAW_IRON)) == 8, "4 ores -> 8 raw iron");
            // The output is emptied before the second batch, so the diamond count only reflects
            // the upgraded run.
            be.output().clear();
            be.upgradeSlot().setStackInSlot(0, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()));
            be.input().insert(new ItemStack(Items.DIAMOND_ORE), 4, false);
            helper.runAfterDelay(3, () -> {
                helper.assertTrue(be.output().countOf(new ItemStack(Items.DIAMOND)) == 12,
                        "4 diamond ores -> 12 diamonds with upgrade");
                // With the upgrade installed, the power limit is 64 x 10 000 = 640 000 FE, as the
                // message states.
                helper.assertTrue(be.effectivePowerLimit() == 640_000L, "upgrade halves FE at Rate 10 (64 x 10 000)");
                helper.succeed();
            });
        });
    }

    @GameTest(template = "empty_small")
    public static void sneakClickInstallsTheUpgrade(GameTestHelper helper) {
        MechanicalCrusherBlockEntity be = place(helper);
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack upgrades = new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get(), 2);
        // QuickInstall works in world coordinates, so the relative MACHINE position is converted
        // first.
        BlockPos pos = helper.absolutePos(MACHINE);
        // A machine takes no Dimensional Core.
        helper.assertTrue(QuickInstall.install(player, helper.getLevel(), pos,
                new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get())) == null, "a machine takes no core");
        // The held stack is changed in place: installing one upgrade takes 2 down to 1.
        QuickInstall.install(player, helper.getLevel(), pos, upgrades);
        helper.assertTrue(be.upgradeSlot().getStackInSlot(0).is(DfmItems.EFFICIENCY_UPGRADE.get())
                && upgrades.getCount() == 1, "upgrade installed from the held stack");
        // The slot is full: the next click rejects without consuming.
        QuickInstall.install(player, helper.getLevel(), pos, upgrades);
        // The count stays 1 because the occupied upgrade slot refuses the second click.
        helper.assertTrue(upgrades.getCount() == 1, "the slot holds one upgrade");
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void metalDustsSmeltIntoTheInstalledIngots(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var recipes = Recipes.map(level);
        for (String metal : List.of("iron", "gold", "copper", "tin", "lead", "silver", "uranium",
                "aluminum", "nickel", "osmium", "zinc")) {
            TagKey<Item> tag = TagKey.create(Registries.ITEM,
                    Identifier.fromNamespaceAndPath("c", "ingots/" + metal));
            // The recipe follows the installed ingot: tags can be filled by packs.
            boolean hasIngot = BuiltInRegistries.ITEM.get(tag).map(set -> set.size() > 0).orElse(false);
            SingleRecipeInput input = new SingleRecipeInput(
                    new ItemStack(DfmItems.DUSTS.get(metal).get()));
            for (RecipeType<? extends net.minecraft.world.item.crafting.AbstractCookingRecipe> type
                    : List.of(RecipeType.SMELTING, RecipeType.BLASTING)) {
                java.util.Optional<? extends net.minecraft.world.item.crafting.RecipeHolder<?
                        extends net.minecraft.world.item.crafting.AbstractCookingRecipe>> recipe =
                        recipes.getRecipesFor(type, input, level).findFirst();
                if (!hasIngot) {
                    helper.assertTrue(recipe.isEmpty(), metal + " dust has no " + type + " recipe without an ingot");
                    continue;
                }
                helper.assertTrue(recipe.isPresent(), metal + " dust has a " + type + " recipe");
                // The result comes from assemble(input), so the check is on the stack actually
                // produced.
                ItemStack result = recipe.get().value().assemble(input);
                helper.assertTrue(result.is(tag),
                        metal + " dust " + type + " gives a c:ingots/" + metal + " item, got " + result);
            }
        }
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void outputBlockedConsumesNothing(GameTestHelper helper) {
        MechanicalCrusherBlockEntity be = place(helper);
        // The capacity test shows that output slots hold 64 each. Stone takes 64 + 32 and dirt
        // takes 64 + 32, so four slots are already occupied before sand and gravel are tried.
        be.output().insert(new ItemStack(Items.STONE), 96, false);
        be.output().insert(new ItemStack(Items.DIRT), 96, false);
        be.output().insert(new ItemStack(Items.SAND), 96, false);
        be.output().insert(new ItemStack(Items.GRAVEL), 96, false);
        be.input().insert(new ItemStack(Items.COAL), 5, false);
        // Captured after place() filled the buffer, so any drain during the blocked ticks shows up
        // as a difference.
        long energyBefore = be.energyBuffer().stored();
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(be.input().firstCount() == 5, "input must not be consumed while output is blocked");
            helper.assertTrue(be.energyBuffer().stored() == energyBefore, "no operational FE while output is blocked");
            helper.assertTrue("output_blocked".equals(be.status()), "status should be output_blocked");
            // The block state must report IDLE even though there is input, because the blocked
            // status must not light the machine up.
            helper.assertBlockProperty(MACHINE, DfmStateProperties.MACHINE_STATE, MachineState.IDLE);
            helper.succeed();
        });
    }

    @GameTest(template = "empty_small")
    public static void sideRoutesExposeOnlyConfiguredCapabilities(GameTestHelper helper) {
        // Expected defaults: energy is exposed on every face except the front and the top, and an
        // item handler exists on every face except the front. The lower faces move nothing until a
        // route is set. The top is checked separately after the loop.
        MechanicalCrusherBlockEntity be = place(helper);
        BlockPos abs = helper.absolutePos(MACHINE);
        Direction front = be.facing();
        // Gravel in the output gives the extract calls something to take, so an empty extract
        // proves the route blocks it.
        be.output().insert(new ItemStack(Items.GRAVEL), 4, false);

        // Default: items routed on no side, energy on every side except front and top.
        for (Direction dir : Direction.values()) {
            boolean energyExpected = dir != front && dir != Direction.UP;
            helper.assertTrue((Transfer.energy(helper.getLevel(), abs, dir) != null) == energyExpected,
                    "default energy on " + dir);
            var items = Transfer.items(helper.getLevel(), abs, dir);
            helper.assertTrue((items != null) == (dir != front), "item handler on " + dir);
            // The top is skipped here because it already accepts inputs by default and would fail
            // the no-route insert check.
            if (items == null || dir == Direction.UP) {
                continue;
            }
            for (int slot = 0; slot < items.getSlots(); slot++) {
                // insertItem returns the remainder, so a count of 1 means the single coal was
                // refused.
                helper.assertTrue(items.extractItem(slot, 64, false).isEmpty(), "no route: nothing leaves through " + dir);
                helper.assertTrue(items.insertItem(slot, new ItemStack(Items.COAL), false).getCount() == 1,
                        "no route: nothing enters through " + dir);
            }
        }

        // The top opens for inputs only: it accepts every input slot and never extracts.
        be.output().clear();
        var top = Transfer.items(helper.getLevel(), abs, Direction.UP);
        // Simulated insert, so no coal actually enters the machine.
        helper.assertTrue(top.insertItem(0, new ItemStack(Items.COAL), true).isEmpty(), "top accepts inputs");
        // configureSide returns false for a combination the machine does not allow. These three
        // calls cover a top output, any item route on the front, and energy on the top.
        helper.assertFalse(be.configureSide(RelativeFace.UP, Transmission.ITEM, SideRoute.ITEM_OUTPUT),
                "top never outputs");
        helper.assertFalse(be.configureSide(RelativeFace.FRONT, Transmission.ITEM, SideRoute.ITEM_INPUT_ALL),
                "front is locked");
        helper.assertFalse(be.configureSide(RelativeFace.UP, Transmission.ENERGY, SideRoute.ENERGY_INPUT),
                "top has no energy");

        // Configured left: input + output items + energy input only.
        Direction left = RelativeFace.LEFT.toDirection(be.facing());
        helper.assertTrue(be.configureSide(RelativeFace.LEFT, Transmission.ITEM, SideRoute.ITEM_INPUT_OUTPUT_ALL),
                "left item route");
        helper.assertTrue(be.configureSide(RelativeFace.LEFT, Transmission.ENERGY, SideRoute.ENERGY_INPUT),
                "left energy route");
        var handler = Transfer.items(helper.getLevel(), abs, left);
        EnergyStore energy = Transfer.energy(helper.getLevel(), abs, left);
        helper.assertTrue(handler != null && energy != null, "left exposes item + energy at once");
        helper.assertTrue(energy.canReceive() && !energy.canExtract(), "energy is input-only");
        // Both inserts are simulated. A remainder of 1 means the stack was refused, first because
        // dirt has no recipe and then because an upgrade is not an input.
        helper.assertTrue(handler.insertItem(0, new ItemStack(Items.DIRT), true).getCount() == 1, "dirt is not a valid input");
        helper.assertTrue(handler.insertItem(0, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()), true).getCount() == 1,
                "upgrade is not an input");
        // An empty remainder means all 3 coal went into an input slot.
        helper.assertTrue(handler.insertItem(0, new ItemStack(Items.COAL, 3), false).isEmpty(), "coal is accepted");
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            // A slot passes if nothing can be taken from it or if it does not hold coal. Output
            // slots may still release items, but the coal just inserted must stay.
            helper.assertTrue(handler.extractItem(slot, 64, true).isEmpty() || !handler.getStackInSlot(slot).is(Items.COAL),
                    "input not extractable");
        }
        helper.succeed();
    }

    @GameTest(template = "empty_small", timeoutTicks = 400)
    public static void cablesThatPullOrPushTakeTheRoute(GameTestHelper helper) {
        MechanicalCrusherBlockEntity be = place(helper);
        // Gravel is placed in the output so that a live output route has something to pull.
        be.output().insert(new ItemStack(Items.GRAVEL), 8, false);
        var level = helper.getLevel();
        BlockPos abs = helper.absolutePos(MACHINE);
        Direction left = RelativeFace.LEFT.toDirection(be.facing());
        Direction back = RelativeFace.BACK.toDirection(be.facing());
        // No cable: nothing leaves left, nothing enters back.
        helper.assertTrue(pull(Transfer.items(level, abs, left)) == 0, "nothing leaves before the route");
        helper.assertTrue(push(Transfer.items(level, abs, back), new ItemStack(Items.COAL)) == 0,
                "nothing enters before the route");

        helper.runAfterDelay(20, () -> {
            // Pulling cable on the left turns it into an output: gravel poured.
            helper.assertTrue(be.route(RelativeFace.LEFT, Transmission.ITEM) == SideRoute.ITEM_OUTPUT,
                    "the pulling cable got the output");
            // Pushing cable behind turns it into an input: coal accepted.
            helper.assertTrue(be.route(RelativeFace.BACK, Transmission.ITEM) == SideRoute.ITEM_INPUT_ALL,
                    "the pushing cable got the input");
            // cableSides is a bitmask with one bit per RelativeFace ordinal. Equality means
            // exactly the left and back bits are set and no other face is.
            helper.assertTrue(be.cableSides() == ((1 << RelativeFace.LEFT.ordinal()) | (1 << RelativeFace.BACK.ordinal()))
                    && be.sides().locked(RelativeFace.LEFT, Transmission.ITEM)
                    && be.sides().locked(RelativeFace.BACK, Transmission.ITEM), "locked while the cables are active");
            // cycle returns false on a locked face, so a cable's route cannot be changed by hand
            // while the cable is active.
            helper.assertFalse(be.sides().cycle(RelativeFace.LEFT, Transmission.ITEM, be.itemProfile(), true),
                    "a locked face does not cycle");
            // The routes are live.
            helper.assertTrue(pull(Transfer.items(level, abs, left)) > 0, "the pulling cable now gets items");
            helper.assertTrue(push(Transfer.items(level, abs, back), new ItemStack(Items.COAL)) > 0,
                    "the pushing cable now feeds the input");
        });

        // The cables leave: sides free again, routes kept as configured.
        helper.runAfterDelay(140, () -> {
            // The bitmask returns to 0 and the lock is lifted, but the routes written while the
            // cables were active stay in place.
            helper.assertTrue(be.cableSides() == 0 && !be.sides().locked(RelativeFace.LEFT, Transmission.ITEM),
                    "freed");
            helper.assertTrue(be.route(RelativeFace.LEFT, Transmission.ITEM) == SideRoute.ITEM_OUTPUT
                    && be.route(RelativeFace.BACK, Transmission.ITEM) == SideRoute.ITEM_INPUT_ALL,
                    "routes kept");
            helper.succeed();
        });
    }

    /**
     * Extracts up to 64 items from every slot for real and adds up the counts. It returns 0 when
     * the face lets nothing out.
     */
    static int pull(ItemSlots handler) {
        int taken = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            taken += handler.extractItem(slot, 64, false).getCount();
        }
        return taken;
    }

    /**
     * The stack is copied so the caller's stack is never changed. The leftover is offered slot by
     * slot until it is used up, and the result is the original count minus the final remainder.
     * For one coal accepted by slot 0, that is 1 - 0 = 1.
     */
    static int push(ItemSlots handler, ItemStack stack) {
        ItemStack left = stack.copy();
        for (int slot = 0; slot < handler.getSlots() && !left.isEmpty(); slot++) {
            left = handler.insertItem(slot, left, false);
        }
        return stack.getCount() - left.getCount();
    }

    @GameTest(template = "empty_small")
    public static void extraTickerCallsRunExtraLogicalCycles(GameTestHelper helper) {
        MechanicalCrusherBlockEntity be = place(helper);
        // Waits two ticks, then clears both slot sets so the counts start from zero. The machine
        // is then ticked twice by hand within the same game time. Each call must process a full 64
        // ingots, for 64 + 64 = 128 dust.
        helper.runAfterDelay(2, () -> {
            be.output().clear();
            be.input().clear();
            net.minecraft.world.item.ItemStack dust = new net.minecraft.world.item.ItemStack(
                    prisaro.registry.DfmItems.DUSTS.get("iron").get());
            // Two manual ticks in the same game time must each run a full cycle.
            be.input().insert(new net.minecraft.world.item.ItemStack(Items.IRON_INGOT), 64, false);
            // The buffer is refilled to its target so energy does not limit the manual cycles.
            be.energyBuffer().setStored(be.energyBuffer().target());
            net.minecraft.core.BlockPos abs = helper.absolutePos(MACHINE);
            AbstractMachineBlockEntity.serverTick(helper.getLevel(), abs, be.getBlockState(), be);
            long produced = be.output().countOf(dust);
            // The output is emptied between the two calls so the second count stands alone, and
            // the input is refilled to 64.
            be.output().clear();
            be.input().insert(new net.minecraft.world.item.ItemStack(Items.IRON_INGOT), 64, false);
            AbstractMachineBlockEntity.serverTick(helper.getLevel(), abs, be.getBlockState(), be);
            produced += be.output().countOf(dust);
            helper.assertTrue(produced == 128, "two logical cycles in one game time, got " + produced);
            helper.succeed();
        });
    }

    @GameTest(template = "empty_small")
    public static void redstoneModeGatesOperation(GameTestHelper helper) {
        MechanicalCrusherBlockEntity be = place(helper);
        // A null player is passed, so this button runs without a player.
        be.handleButton(null, MechanicalCrusherBlockEntity.BUTTON_REDSTONE_NEXT); // IGNORED -> HIGH
        helper.assertTrue(be.redstoneMode() == prisaro.machine.RedstoneMode.HIGH, "IGNORED -> HIGH");
        be.input().insert(new net.minecraft.world.item.ItemStack(Items.COAL), 5, false);
        helper.runAfterDelay(3, () -> {
            // After three ticks in HIGH mode with no signal, all 5 coal must remain and the status
            // must read redstone_halt.
            helper.assertTrue(be.input().firstCount() == 5, "HIGH without signal -> halted");
            helper.assertTrue("redstone_halt".equals(be.status()), "status redstone_halt");
            net.minecraft.core.BlockPos front = MACHINE.relative(be.facing());
            // A redstone block in front of the machine supplies the signal. succeedWhen then waits
            // for the input to drain.
            helper.setBlock(front, net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK);
            helper.succeedWhen(() -> helper.assertTrue(be.input().isEmpty(), "signal allows processing"));
        });
    }

    @GameTest(template = "empty_small")
    public static void invertedRedstoneHaltsWhilePowered(GameTestHelper helper) {
        MechanicalCrusherBlockEntity be = place(helper);
        be.handleButton(null, MechanicalCrusherBlockEntity.BUTTON_REDSTONE_PREVIOUS); // IGNORED -> LOW
        helper.assertTrue(be.redstoneMode() == prisaro.machine.RedstoneMode.LOW, "IGNORED -> LOW going back");
        // The signal comes from behind the machine and is placed before any input arrives, so LOW
        // mode must stay halted from the start. Replacing the block with air removes the signal.
        helper.setBlock(MACHINE.relative(be.facing().getOpposite()), net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK);
        be.input().insert(new net.minecraft.world.item.ItemStack(Items.COAL), 5, false);
        helper.runAfterDelay(3, () -> {
            helper.assertTrue(be.input().firstCount() == 5, "LOW while powered -> halted");
            helper.setBlock(MACHINE.relative(be.facing().getOpposite()), net.minecraft.world.level.block.Blocks.AIR);
            helper.succeedWhen(() -> helper.assertTrue(be.input().isEmpty(), "no signal allows processing"));
        });
    }

    @GameTest(template = "empty_small")
    public static void ingotsAndGemsCrushIntoTheirDust(GameTestHelper helper) {
        MechanicalCrusherBlockEntity be = place(helper);
        var level = helper.getLevel();
        // 1 ingot (or mineral) -> 1 dust.
        helper.assertTrue(CrusherProcessing.resolve(level, new net.minecraft.world.item.ItemStack(Items.GOLD_INGOT), false)
                .map(r -> r.result().is(prisaro.registry.DfmItems.DUSTS.get("gold").get())
                        && r.result().getCount() == 1).orElse(false), "gold ingot -> gold dust");
        helper.assertTrue(CrusherProcessing.resolve(level, new net.minecraft.world.item.ItemStack(Items.DIAMOND), false)
                .map(r -> r.result().is(prisaro.registry.DfmItems.DUSTS.get("diamond").get()))
                .orElse(false), "diamond -> diamond dust");
        helper.assertTrue(CrusherProcessing.resolve(level, new net.minecraft.world.item.ItemStack(Items.RAW_COPPER), false)
                .map(r -> r.result().is(prisaro.registry.DfmItems.DUSTS.get("copper").get()))
                .orElse(false), "raw copper -> copper dust");
        // Dusts themselves must not recurse (re-crushing dust fires no recipe).
        helper.assertTrue(CrusherProcessing.resolve(level, new net.minecraft.world.item.ItemStack(
                prisaro.registry.DfmItems.DUSTS.get("gold").get()), false).isEmpty(), "a dust is never crushed again");
        // End to end: ingots in the crusher become dust.
        be.input().insert(new net.minecraft.world.item.ItemStack(Items.GOLD_INGOT), 5, false);
        // Five gold ingots must end as exactly five gold dust.
        helper.succeedWhen(() -> helper.assertTrue(be.output().countOf(new net.minecraft.world.item.ItemStack(
                prisaro.registry.DfmItems.DUSTS.get("gold").get())) == 5, "5 gold dust"));
    }

    @GameTest(template = "empty_small")
    public static void modOreFeaturesAreReadFromTheirConfiguration(GameTestHelper helper) {
        // Every registered feature is encoded to JSON with RegistryOps. A feature whose first
        // target object has a "state" key counts as an ore feature, and ProfileBuilder.oreShape
        // must read a non-empty target list and a positive size from it.
        RegistryAccess registries = helper.getLevel().registryAccess();
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        Registry<Feature<?>> features = registries.lookupOrThrow(Registries.FEATURE);
        int checked = 0;
        for (Holder.Reference<Feature<?>> entry : features.listElements().toList()) {
            Feature<?> feature = entry.value();
            // Targets sit under "config" when present, otherwise on the root object.
            boolean declaresTargets = Feature.DIRECT_CODEC.encodeStart(ops, feature).result()
                    .filter(json -> json instanceof JsonObject root
                            && (root.get("config") instanceof JsonObject config ? config : root)
                                    .get("targets") instanceof JsonArray targets && !targets.isEmpty()
                            && targets.get(0) instanceof JsonObject target && target.has("state"))
                    .isPresent();
            if (!declaresTargets) {
                continue;
            }
            var shape = prisaro.miner.profile.ProfileBuilder.oreShape(feature, ops);
            helper.assertTrue(shape.isPresent() && !shape.get().targets().isEmpty() && shape.get().size() > 0,
                    "ore targets of " + entry.key().identifier());
            checked++;
        }
        // Guards against the filter matching nothing, which would otherwise let the loop pass
        // without checking a single feature.
        helper.assertTrue(checked > 0, "vanilla ore features checked");
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void slotsHoldSixtyFourAndFullOutputSpillsThenStops(GameTestHelper helper) {
        MechanicalCrusherBlockEntity be = place(helper);
        net.minecraft.world.item.ItemStack dust = new net.minecraft.world.item.ItemStack(
                prisaro.registry.DfmItems.DUSTS.get("iron").get());
        // Slot capacity: 64 items per slot.
        helper.assertTrue(be.input().insert(new net.minecraft.world.item.ItemStack(Items.IRON_INGOT), 100, false) == 64,
                "input slot holds 64");
        be.input().clear();
        helper.assertTrue(be.output().insert(dust, 100, false) == 100, "100 dust fit");
        // kinds() is 2 here although only iron dust was inserted, because it grows when the same
        // item spills into a second slot: 64 + 36.
        helper.assertTrue(be.output().kinds() == 2 && be.output().count(0) == 64 && be.output().count(1) == 36,
                "a full slot continues in the next free slot");
        // Only 256 - 100 = 156 of the 1000 dust fit, which fills all four 64-item slots.
        helper.assertTrue(be.output().insert(dust, 1000, false) == 156, "four slots hold 256");
        // All output slots full: the crusher stops and consumes nothing more.
        be.input().insert(new net.minecraft.world.item.ItemStack(Items.IRON_INGOT), 10, false);
        helper.runAfterDelay(3, () -> {
            // After three ticks all 10 ingots remain, since no output slot has room.
            helper.assertTrue(be.input().firstCount() == 10, "all output slots full stops the machine");
            helper.assertTrue("output_blocked".equals(be.status()), "status output_blocked, got " + be.status());
            // Freeing one output slot entirely lets it run again.
            be.output().remove(dust, 64, false);
            helper.succeedWhen(() -> helper.assertTrue(be.input().isEmpty(), "freed output lets it run again"));
        });
    }

    @GameTest(template = "empty_small")
    public static void sidesUsedByANetworkNodeAreLocked(GameTestHelper helper) {
        // The left item route is set directly, then locked through a bitmask with one bit per face
        // ordinal, as a network node would.
        MechanicalCrusherBlockEntity be = place(helper);
        be.sides().set(RelativeFace.LEFT, Transmission.ITEM, 0, SideRoute.ITEM_OUTPUT);
        be.sides().setLocks(Transmission.ITEM, 1 << RelativeFace.LEFT.ordinal());
        // A side button id is BUTTON_SIDE_BASE plus 16 per face ordinal plus 2 per transmission
        // ordinal. This id cycles the left face's item route.
        int left = MechanicalCrusherBlockEntity.BUTTON_SIDE_BASE + RelativeFace.LEFT.ordinal() * 16 + Transmission.ITEM.ordinal() * 2;
        var player = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        // handleButton returns false when the face is locked.
        helper.assertFalse(be.handleButton(player, left), "a node's side does not cycle");
        be.handleButton(player, MechanicalCrusherBlockEntity.BUTTON_SIDE_BATCH + Transmission.ITEM.ordinal() * 2); // batch the item routes
        be.handleButton(player, MechanicalCrusherBlockEntity.BUTTON_SIDE_CLEAR_ALL); // and clear every side
        // The batch and clear-all buttons pass over the locked face, so its ITEM_OUTPUT route
        // survives both.
        helper.assertTrue(be.sides().get(RelativeFace.LEFT, Transmission.ITEM, 0) == SideRoute.ITEM_OUTPUT,
                "batch and clear keep it");
        be.sides().setLocks(Transmission.ITEM, 0);
        // With the lock mask cleared, the same button now returns true.
        helper.assertTrue(be.handleButton(player, left), "free again without the node");
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void rateCycleAndSideBatchButtons(GameTestHelper helper) {
        MechanicalCrusherBlockEntity be = place(helper);
        // From rate 10, cycling forward wraps to 1 and cycling back wraps to 10.
        be.handleButton(null, MechanicalCrusherBlockEntity.BUTTON_RATE_CYCLE); // x10 -> x1
        helper.assertTrue(be.rate() == 1, "x10 wraps to x1");
        be.handleButton(null, MechanicalCrusherBlockEntity.BUTTON_RATE_CYCLE_BACK); // x1 -> x10
        helper.assertTrue(be.rate() == 10, "x1 wraps back to x10");

        int item = MechanicalCrusherBlockEntity.BUTTON_SIDE_BATCH + Transmission.ITEM.ordinal() * 2; // batch button for items
        // All NONE -> batch carries the first face (back) everywhere: input, never output.
        be.handleButton(null, item);
        // The back face gets input, while the front stays NONE because it cannot be configured.
        helper.assertTrue(be.sides().get(RelativeFace.BACK, Transmission.ITEM, 0) == SideRoute.ITEM_INPUT_ALL,
                "batch: NONE -> input");
        helper.assertTrue(be.sides().get(RelativeFace.FRONT, Transmission.ITEM, 0) == SideRoute.NONE,
                "front never configurable");
        // All input + top pinned -> batch turns the configurable faces into output.
        be.handleButton(null, item);
        helper.assertTrue(be.sides().get(RelativeFace.DOWN, Transmission.ITEM, 0) == SideRoute.ITEM_OUTPUT,
                "batch: input -> output");
        // All output -> back to input.
        be.handleButton(null, item + 1);
        helper.assertTrue(be.sides().get(RelativeFace.LEFT, Transmission.ITEM, 0) == SideRoute.ITEM_INPUT_ALL,
                "batch back: output -> input");
        // Mixed -> NONE.
        be.handleButton(null, MechanicalCrusherBlockEntity.BUTTON_SIDE_BASE + RelativeFace.LEFT.ordinal() * 16 + Transmission.ITEM.ordinal() * 2);
        be.handleButton(null, item);
        helper.assertTrue(be.sides().get(RelativeFace.RIGHT, Transmission.ITEM, 0) == SideRoute.NONE,
                "differing faces batch to NONE");

        // Energy starts as input on its default faces, so one forward batch wraps it to NONE.
        be.handleButton(null, MechanicalCrusherBlockEntity.BUTTON_SIDE_BATCH + Transmission.ENERGY.ordinal() * 2); // energy input -> NONE
        helper.assertTrue(!be.sides().anyFace(Transmission.ENERGY, 0,
                prisaro.machine.side.SideRoute.ENERGY_INPUT), "energy input wraps to NONE");
        // The second batch sets energy input again, so the clear that follows has something to
        // reset.
        be.handleButton(null, MechanicalCrusherBlockEntity.BUTTON_SIDE_BATCH + Transmission.ENERGY.ordinal() * 2); // NONE -> first face -> input
        // Clear resets every transmission; the fixed top input stays.
        be.handleButton(null, MechanicalCrusherBlockEntity.BUTTON_SIDE_CLEAR_ALL);
        helper.assertTrue(!be.sides().anyFace(Transmission.ENERGY, 0,
                prisaro.machine.side.SideRoute.ENERGY_INPUT), "Shift clear resets every transmission");
        // The top's fixed item input is kept by the clear.
        helper.assertTrue(be.sides().get(RelativeFace.UP, Transmission.ITEM, 0) == SideRoute.ITEM_INPUT_ALL,
                "fixed top input is kept");

        // Automation cycles NONE -> input -> output -> both -> NONE in write order.
        boolean[][] expected = {{true, false}, {false, true}, {true, true}, {false, false}};
        for (boolean[] step : expected) {
            be.handleButton(null, MechanicalCrusherBlockEntity.BUTTON_AUTO_IO_NEXT);
            net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
            be.writeMenuData(data, helper.getLevel().registryAccess());
            helper.assertTrue(data.getBooleanOr("auto_input", false) == step[0]
                            && data.getBooleanOr("auto_eject", false) == step[1],
                    "automation cycle step " + java.util.Arrays.toString(step));
        }
        // From the final OFF state, going back wraps to input plus eject.
        be.handleButton(null, MechanicalCrusherBlockEntity.BUTTON_AUTO_IO_PREVIOUS); // OFF -> input + eject back on
        net.minecraft.nbt.CompoundTag back = new net.minecraft.nbt.CompoundTag();
        be.writeMenuData(back, helper.getLevel().registryAccess());
        helper.assertTrue(back.getBooleanOr("auto_input", false) && back.getBooleanOr("auto_eject", false),
                "OFF goes back to input + eject");
        helper.succeed();
    }
}
