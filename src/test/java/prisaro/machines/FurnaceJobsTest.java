/*
 * Drives the electric furnace as a player or a neighbouring block would, on the one booted server
 * that Machines shares. Each test takes a fresh spot and places the block through the level. It
 * then acts through the open menu, a capability, saved data or the recipe manager, and ticks the
 * server before checking, so the server has handled the client's clicks and the ejection. Tests
 * that change shared state put it back in a finally block, so the next test starts from the
 * defaults. That shared state is the host player's cursor, inventory and open menu, the config,
 * and the recipe list.
 */
package prisaro.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.Host.tick;
import static prisaro.machines.Machines.HOST;
import static prisaro.machines.Machines.count;
import static prisaro.machines.Machines.level;
import static prisaro.machines.Machines.place;
import static prisaro.machines.Machines.power;
import static prisaro.machines.Machines.spot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import prisaro.DfmConfig;
import prisaro.Host;
import prisaro.PrisaRo;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.furnace.ElectricFurnaceMenu;
import prisaro.furnace.ElectricFurnaceMode;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.machine.transfer.TagStacks;
import prisaro.menu.MachineMenu;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmItems;

/** Furnace jobs no GameTest of the mod covers, done the way a player or a neighbour does them. */
class FurnaceJobsTest {
    /** A furnace at rate 10 with energy. */
    private static ElectricFurnaceBlockEntity poweredFurnace(BlockPos pos) {
        // Rate 10 is set before the first tick. One tick passes before energy is offered through
        // the east face. power returns what the handler took, and that value is ignored here.
        ElectricFurnaceBlockEntity furnace = place(DfmBlocks.ELECTRIC_FURNACE.get(), pos);
        furnace.setRate(10);
        tick(1);
        power(pos, Direction.EAST, 100_000_000);
        return furnace;
    }

    @Test
    void m13MenuButtonsShiftClickAndSyncToTheClient() {
        // spot hands out a new position 32 blocks from every other test's spot, so blocks placed
        // by earlier tests can't interfere.
        BlockPos pos = spot();
        ElectricFurnaceBlockEntity furnace = place(DfmBlocks.ELECTRIC_FURNACE.get(), pos);
        ServerPlayer player = HOST.player;
        Minecraft minecraft = Minecraft.getInstance();
        Host.walkTo(pos);
        // Using the block as a right-click would makes the server open the real menu for the host
        // player, so the client receives it too.
        level().getBlockState(pos).useWithoutItem(level(), player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        try {
            // assertInstanceOf checks the open menu and casts it in one step.
            ElectricFurnaceMenu menu = assertInstanceOf(ElectricFurnaceMenu.class, player.containerMenu);
            menu.setCarried(new ItemStack(Items.RAW_IRON, 9));
            // Adding the lane index to the button id targets that lane: + 1 is lane 1, as the
            // check on input(1) confirms.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, ElectricFurnaceBlockEntity.BUTTON_INSERT_LANE + 1);
            // One tick lets the server handle the click the client sent.
            tick(1);
            assertEquals(9, furnace.input(1).firstCount());
            assertTrue(menu.getCarried().isEmpty());
            // The client's own menu copy is read, so a count of 9 here shows the lane state was
            // synced, not only set on the server.
            MachineMenu<?> client = (MachineMenu<?>) minecraft.player.containerMenu;
            assertEquals(9, client.data().getListOrEmpty("lanes").getCompoundOrEmpty(1).getListOrEmpty("in")
                    .getCompoundOrEmpty(0).getLongOr("count", 0));
            // Take half of the lane onto the cursor, then shift-click sand from the inventory in.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, ElectricFurnaceBlockEntity.BUTTON_TAKE_INPUT_HALF + 1);
            tick(1);
            // Half of 9 rounds up: 5 go to the cursor and 4 stay in lane 1.
            assertEquals(5, menu.getCarried().getCount());
            assertEquals(4, furnace.input(1).firstCount());
            player.getInventory().setItem(0, new ItemStack(Items.SAND, 20));
            // The player's hotbar is the last nine slots of the menu, so size - 9 is the menu slot
            // for inventory slot 0, where the sand was put.
            int hotbarSlot = menu.slots.size() - 9;
            menu.quickMoveStack(player, hotbarSlot);
            assertTrue(player.getInventory().getItem(0).isEmpty());
            // The sand lands in lane 0, not in lane 1, which still holds the four raw iron.
            assertEquals(20, furnace.input(0).firstCount());
            // Shift + take input: the sand goes back to the inventory.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                    ElectricFurnaceBlockEntity.BUTTON_SHIFT + ElectricFurnaceBlockEntity.BUTTON_TAKE_INPUT);
            tick(1);
            assertTrue(furnace.input(0).isEmpty());
            assertEquals(20, player.getInventory().countItem(Items.SAND));
        } finally {
            // Runs even when an assertion fails, so the shared host player's cursor, inventory and
            // open menu don't leak into later tests.
            player.containerMenu.setCarried(ItemStack.EMPTY);
            player.getInventory().clearContent();
            Host.closeMenu();
        }
    }

    @Test
    void m6AndM12ExperienceIsEjectedAsLiquidIntoTheNeighbour() {
        BlockPos pos = spot();
        ElectricFurnaceBlockEntity furnace = place(DfmBlocks.ELECTRIC_FURNACE.get(), pos);
        // BACK is resolved from the furnace's facing() rather than from a fixed direction, so the
        // tank sits on whichever side the back really is.
        BlockPos back = pos.relative(RelativeFace.BACK.toDirection(furnace.facing()));
        // The tank turns its front (the one face without a pipe) away from the furnace.
        level().setBlockAndUpdate(back, DfmBlocks.DIMENSIONAL_TANK.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        // Only the back face gets the experience-output route, so the tank is the one place the
        // liquid can go.
        furnace.configureSide(RelativeFace.BACK, Transmission.EXPERIENCE, SideRoute.XP_OUTPUT);
        furnace.experience().setMilli(1234);
        furnace.setAutoEjectFluid(true);
        // One tick is enough for the auto-eject to run once.
        tick(1);
        // The capability is asked for with a null side, which reads the tank as a whole.
        var tank = level().getCapability(Capabilities.Fluid.BLOCK, back, null);
        assertTrue(tank.getResource(0).getFluid() == DfmFluids.LIQUID_EXPERIENCE.get());
        // 24 mB leave 34 milli-points behind, so 1200 went out at 50 milli-points per mB. The part
        // below one mB stays in the furnace.
        assertEquals(24, tank.getAmountAsInt(0), "1234 milli-points are 24 mB and 34 milli-points");
        assertEquals(34, furnace.experience().milli());
    }

    @Test
    void m16LegacyAlloyOutputThatDoesNotFitIsKeptThroughASaveAndDropped() {
        BlockPos pos = spot();
        ElectricFurnaceBlockEntity furnace = place(DfmBlocks.ELECTRIC_FURNACE.get(), pos);
        var registries = level().registryAccess();
        // An older save kept the alloy output apart: 200 steel, 8 more than the three lane outputs hold.
        CompoundTag entry = new CompoundTag();
        // The entry has an item tag and a separate long count, so a count of 200 fits even though
        // it is more than one stack.
        entry.put("item", TagStacks.save(registries, new ItemStack(DfmItems.INGOT_STEEL.get())));
        entry.putLong("count", 200);
        ListTag legacy = new ListTag();
        legacy.add(entry);
        // Starting from the furnace's current save and adding only the old key makes everything
        // else load normally.
        CompoundTag old = furnace.saveWithoutMetadata(registries);
        old.put("alloy_main", legacy);
        // Loading the old key into the live furnace makes it take the 200 steel in, along with
        // what its lanes can't hold.
        furnace.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registries, old));
        // Saved and loaded again as a new block entity, then broken.
        ElectricFurnaceBlockEntity reloaded = new ElectricFurnaceBlockEntity(pos, level().getBlockState(pos));
        // A fresh block entity, loaded from what the first one saves, shows the steel survives a
        // save of its own and not only the legacy load.
        reloaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registries, furnace.saveWithoutMetadata(registries)));
        // The reloaded entity replaces the live one in the level, so breaking the block drops its
        // contents.
        level().setBlockEntity(reloaded);
        level().destroyBlock(pos, true);
        // The box one block around pos catches the drops. count sums stack sizes, so 200 means no
        // ingot was lost, whether it sat in an output or in the overflow.
        List<ItemEntity> drops = level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(200, count(drops, DfmItems.INGOT_STEEL.get()));
        // Removing the drops keeps them out of other tests on the same server.
        drops.forEach(ItemEntity::discard);
    }

    @Test
    void m19RecipesOfAConfiguredTypeAreAlloyedAfterAReload() {
        var manager = HOST.server.getRecipeManager();
        // A copy of the recipes as they are now, which the finally block restores.
        List<RecipeHolder<?>> before = List.copyOf(manager.recipeMap().values());
        RegistryOps<com.google.gson.JsonElement> ops = HOST.server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        // The registry-aware codec parses a plain shapeless crafting recipe in which one iron
        // nugget and one gold nugget give two copper ingots.
        Recipe<?> other = Recipe.CODEC.parse(ops, JsonParser.parseString("""
                {"type": "minecraft:crafting_shapeless", "ingredients": ["minecraft:iron_nugget", "minecraft:gold_nugget"],
                 "result": {"id": "minecraft:copper_ingot", "count": 2}}""")).getOrThrow();
        List<RecipeHolder<?>> reloaded = new ArrayList<>(before);
        reloaded.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, PrisaRo.id("test/other_mods_alloy")), other));
        // The config lists the crafting recipe type as an outside alloy type, and it is set before
        // the recipes are replaced, so the reload sees it.
        DfmConfig.saveValues(Map.of("electric_furnace.externalAlloyTypes", List.of("minecraft:crafting")));
        manager.replaceRecipes(reloaded);
        try {
            BlockPos pos = spot();
            ElectricFurnaceBlockEntity furnace = poweredFurnace(pos);
            furnace.setMode(ElectricFurnaceMode.ALLOY);
            // The false argument makes the insert real. An empty remainder means all three nuggets
            // went in.
            assertTrue(furnace.insertLane(0, new ItemStack(Items.IRON_NUGGET, 3), false).isEmpty());
            assertTrue(furnace.insertLane(1, new ItemStack(Items.GOLD_NUGGET, 3), false).isEmpty());
            tick(2);
            // Three nugget pairs alloy into 3 × 2 = 6 copper ingots in the alloy output, using up
            // both lanes.
            assertEquals(6, furnace.alloyMain().countOf(new ItemStack(Items.COPPER_INGOT)));
            assertTrue(furnace.input(0).isEmpty() && furnace.input(1).isEmpty());
        } finally {
            // Both the config and the recipe list are put back even when an assertion fails.
            DfmConfig.saveValues(Map.of("electric_furnace.externalAlloyTypes", List.of()));
            manager.replaceRecipes(before);
        }
    }
}
