/*
 * Checks that Polymorph lets the player pick among several recipes for one input in the crusher
 * and the electric furnace. The test reloads with an in-memory pack giving gravel two crushing
 * results and sand two smelting results. For each machine, pick inserts four items into an
 * unpowered machine, opens its screen and registers the player as a Polymorph listener. A tick
 * sends the recipe list, and pick selects the entry that is not the default. It then powers the
 * machine and ticks until the picked result appears. The finally blocks clear listeners, close the
 * menu and reload without the pack.
 */
package prisaro.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.ToLongBiFunction;
import java.util.function.ToLongFunction;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import com.illusivesoulworks.polymorph.api.PolymorphApi;
import com.illusivesoulworks.polymorph.api.client.PolymorphWidgets;
import com.illusivesoulworks.polymorph.api.common.base.IRecipePair;
import com.illusivesoulworks.polymorph.api.common.base.PolymorphNetwork;
import com.illusivesoulworks.polymorph.api.common.capability.IBlockEntityRecipeData;

import dev.latvian.mods.kubejs.script.data.GeneratedDataStage;
import dev.latvian.mods.kubejs.script.data.VirtualDataPack;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;
import prisaro.Host;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.recipe.RecipeChoices;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmBlocks;

/** X7, M17: through Polymorph the player picks which result an input with several recipes gives, in the crusher and the furnace. */
class PolymorphTest {
    /**
     * Shared with the other compat tests, so the reload with the extra recipes must be undone
     * before the test returns.
     */
    private static final StandInLauncher HOST = Compat.HOST;

    /** The test's own recipes, two results for gravel in the crusher and two for sand in the furnace, in a pack held in memory. */
    private static VirtualDataPack branchingRecipes() {
        // The pack is built at the LAST generated stage and handed to reloadData.
        VirtualDataPack pack = new VirtualDataPack(GeneratedDataStage.LAST);
        recipe(pack, "gravel_to_sand", "prisaro:crushing", "gravel", "sand");
        recipe(pack, "gravel_to_red_sand", "prisaro:crushing", "gravel", "red_sand");
        recipe(pack, "sand_to_glass", "minecraft:smelting", "sand", "glass");
        recipe(pack, "sand_to_red_sand", "minecraft:smelting", "sand", "red_sand");
        return pack;
    }

    private static void recipe(VirtualDataPack pack, String name, String type, String input, String result) {
        // Builds the recipe id compat_test:recipe/<name>; for gravel_to_sand the body is {"type":
        // "prisaro:crushing", "ingredient": "minecraft:gravel", "result": {"id":
        // "minecraft:sand"}}.
        pack.json(Identifier.fromNamespaceAndPath("compat_test", "recipe/" + name), JsonParser.parseString(
                "{\"type\": \"" + type + "\", \"ingredient\": \"minecraft:" + input + "\", \"result\": {\"id\": \"minecraft:" + result + "\"}}"));
    }

    /**
     * The player opens the screen of the unpowered machine holding the input (Polymorph adds its widget and starts
     * listening), is sent the choices and picks the one that is not the default; powered, the machine makes it.
     */
    private static void pick(Block block, ToLongFunction<AbstractMachineBlockEntity> inserted,
            ToLongBiFunction<AbstractMachineBlockEntity, ItemStack> made) {
        // Placed without power so nothing is processed before the player has picked a recipe.
        AbstractMachineBlockEntity machine = Compat.machine(block, false);
        // The callbacks return 4 minus the remainder's count, so 4 means the whole stack went in.
        assertEquals(4, inserted.applyAsLong(machine));
        PolymorphApi polymorph = PolymorphApi.getInstance();
        // Taken before the try so the finally block can clear its listeners even when opening the
        // screen fails.
        IBlockEntityRecipeData data = polymorph.getRecipeData(machine);
        try {
            var screen = (AbstractContainerScreen<?>) Compat.open(machine.getBlockPos());
            assertNotNull(PolymorphWidgets.getInstance().getWidget(screen), "the recipe button on the screen");
            // Polymorph has to resolve the open menu back to this block entity, or it would track
            // the wrong machine.
            assertEquals(machine, polymorph.getBlockEntity(HOST.player.containerMenu));
            data.addListener(HOST.player);
            // After a listener is added, this tick is what sends the recipe list; the latest sent
            // message is read next.
            data.tick();
            PolymorphNetwork.RecipesList sent = polymorph.getNetwork().getSent().getLast();
            // Two, matching the pair the pack adds for this input.
            assertEquals(2, sent.recipes().size());
            // The first entry is the selected default, so the last entry is the other, non-default
            // choice.
            assertEquals(sent.recipes().first().getResourceLocation(), sent.selected(), "the default comes first");
            IRecipePair other = sent.recipes().last();
            // The pick is turned back into a recipe holder by its key in the overworld;
            // orElseThrow fails if that key did not load.
            data.selectRecipe(Recipes.byKey(HOST.server.overworld(), ResourceKey.create(Registries.RECIPE, other.getResourceLocation())).orElseThrow());
            assertEquals(other.getResourceLocation(), polymorph.getNetwork().getSent().getLast().selected(), "the pick is echoed");
            // Ten times the machine's power limit, enough stored energy for it to run through the
            // four items.
            machine.energyBuffer().setStored(machine.effectivePowerLimit() * 10);
            // Ticks at most 40 times and stops as soon as any of the picked result appears, so the
            // test cannot hang.
            for (int i = 0; i < 40 && made.applyAsLong(machine, other.getOutput()) == 0; i++) HOST.tick();
            // All four inputs must have gone to the picked result.
            assertEquals(4L, made.applyAsLong(machine, other.getOutput()), "made the picked result " + other.getOutput());
        } finally {
            // Removes the player listener from the shared recipe data so later tests get no extra
            // messages.
            data.clearListeners();
            Host.closeMenu();
        }
    }

    @Test
    void x7PolymorphPicksAmongTheResultsOfTheCrusherAndTheFurnace() {
        // Recipe choices are on only while Polymorph is loaded, and pick depends on them.
        assertTrue(RecipeChoices.enabled(), "Polymorph is loaded, so recipe choices are on");
        HOST.reloadData(branchingRecipes());
        try {
            pick(DfmBlocks.MECHANICAL_CRUSHER.get(),
                    machine -> 4 - ((MechanicalCrusherBlockEntity) machine).insertInput(new ItemStack(Items.GRAVEL, 4), false).getCount(),
                    (machine, result) -> ((MechanicalCrusherBlockEntity) machine).output().countOf(result));
            pick(DfmBlocks.ELECTRIC_FURNACE.get(),
                    machine -> 4 - ((ElectricFurnaceBlockEntity) machine).insertLane(0, new ItemStack(Items.SAND, 4), false).getCount(),
                    (machine, result) -> ((ElectricFurnaceBlockEntity) machine).output(0).countOf(result));
        } finally {
            // Reloading with no extra pack removes the test's recipes.
            HOST.reloadData();
        }
    }
}
