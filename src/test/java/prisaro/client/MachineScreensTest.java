/*
 * Opens each machine's screen by using its block through the Client helper and clicks a named area
 * of that screen. The test then checks the change on the server's block entity, and after one host
 * tick, in the client's tooltip or its copy of the block entity. Each machine is placed at or
 * above Client.spot(). The menu is closed after each test, so the next test starts from the
 * player's inventory menu.
 */
package prisaro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.client.Client.HOST;
import static prisaro.client.Client.MC;
import static prisaro.client.Client.click;
import static prisaro.client.Client.tooltip;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import prisaro.Host;
import prisaro.client.screen.CrusherScreen;
import prisaro.client.screen.ElectricFurnaceScreen;
import prisaro.client.screen.MinerScreen;
import prisaro.client.screen.TankScreen;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.furnace.ElectricFurnaceMode;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmItems;
import prisaro.tank.DimensionalTankBlockEntity;

/** C1: the machine screens open from their menus, their click areas reach the block entity, and they show the synced state. */
class MachineScreensTest {
    @AfterEach
    void close() {
        // Closes any menu a test left open, so that menus do not carry over into the next test.
        Host.closeMenu();
    }

    @Test
    void crusherRateAreaRaisesAndLowersTheRateAndShowsIt() {
        BlockPos pos = Client.spot();
        assertInstanceOf(CrusherScreen.class, Client.use(pos, DfmBlocks.MECHANICAL_CRUSHER.get().defaultBlockState()));
        // Read from the server's level, so the asserts see the server's block entity and not the
        // client's copy.
        MechanicalCrusherBlockEntity crusher = (MechanicalCrusherBlockEntity) HOST.server.overworld().getBlockEntity(pos);
        // A left click on the rate area brings the rate to 2. The right click further down brings
        // it back to 1.
        click("gui.prisaro.rate.tooltip");
        assertEquals(2, crusher.rate());
        // The tick carries the new rate to the client, so the tooltip can show 2.
        HOST.tick();
        assertTrue(tooltip("gui.prisaro.rate.tooltip").contains(Component.translatable("gui.prisaro.rate.tooltip", 2)));
        click("gui.prisaro.rate.tooltip", 0, MouseButtonEvent.RIGHT);
        assertEquals(1, crusher.rate());
    }

    @Test
    void furnaceModeAreaCyclesTheMode() {
        BlockPos pos = Client.spot();
        assertInstanceOf(ElectricFurnaceScreen.class, Client.use(pos, DfmBlocks.ELECTRIC_FURNACE.get().defaultBlockState()));
        ElectricFurnaceBlockEntity furnace = (ElectricFurnaceBlockEntity) HOST.server.overworld().getBlockEntity(pos);
        ElectricFurnaceMode before = furnace.mode();
        click("gui.prisaro.electric_furnace.mode");
        // One click must move the mode by exactly one before.cycle(true) step.
        assertEquals(before.cycle(true), furnace.mode());
        HOST.tick();
        // The tooltip names the new mode through that mode's translation key.
        assertEquals(Component.translatable("gui.prisaro.electric_furnace.mode", Component.translatable(before.cycle(true).translationKey())),
                tooltip("gui.prisaro.electric_furnace.mode").getFirst());
    }

    @Test
    void minerCoreSlotTakesTheCoreAndUnlocksTheRunButton() {
        // The terminal is two blocks above the spot. Host.miner returns the controller of the
        // miner at that terminal.
        BlockPos terminal = Client.spot().above(2);
        MinerControllerBlockEntity miner = Host.miner(HOST.server.overworld(), terminal);
        // Slot 9 is the first main-inventory slot after the nine hotbar slots.
        HOST.player.getInventory().setItem(9, new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get()));
        assertInstanceOf(MinerScreen.class, Client.use(terminal));
        // While the core slot is empty, the run button is keyed as locked, and clicking it must
        // not request a run.
        click("gui.prisaro.miner.locked");
        assertFalse(miner.runRequested(), "the run button is locked without a core");
        // The core goes from the inventory to the core slot by two slot clicks.
        Client.clickSlot(Client.firstInventorySlot());
        // Slot 0 of the open menu is the core slot. The first click picked the core up, and this
        // click puts it down there.
        Client.clickSlot(MC.player.containerMenu.getSlot(0));
        assertTrue(miner.coreSlot().getStackInSlot(0).is(DfmItems.BASIC_DIMENSIONAL_CORE.get()));
        // The tick syncs the core to the client, so the run button's key changes from locked to
        // power.off.
        HOST.tick();
        click("gui.prisaro.miner.power.off");
        assertTrue(miner.runRequested());
        HOST.tick();
        // Looking up the power.on area after the tick checks that the screen now shows the run as
        // on.
        tooltip("gui.prisaro.miner.power.on");
    }

    @Test
    void tankLockIconLocksTheChannel() {
        BlockPos pos = Client.spot();
        assertInstanceOf(TankScreen.class, Client.use(pos, DfmBlocks.DIMENSIONAL_TANK.get().defaultBlockState()));
        DimensionalTankBlockEntity tank = (DimensionalTankBlockEntity) HOST.server.overworld().getBlockEntity(pos);
        // The icon is keyed by its current state, so clicking the open-channel icon locks the
        // channel.
        click("gui.prisaro.tank.channel_open");
        assertTrue(tank.channelLocked());
        HOST.tick();
        tooltip("gui.prisaro.tank.channel_locked");
        // The block update has reached the client's own copy of the tank.
        DimensionalTankBlockEntity seen = (DimensionalTankBlockEntity) MC.level.getBlockEntity(pos);
        // The client level holds its own block entity, so the locked flag checked below can only
        // have arrived by sync.
        assertNotSame(tank, seen);
        assertTrue(seen.channelLocked());
    }

    /** Escape closes the server's menu too; a broken machine's screen and menus close on both sides within a tick. */
    @Test
    void escapeAndABrokenMachineCloseTheMenuOnBothSides() {
        BlockPos pos = Client.spot();
        Client.use(pos, DfmBlocks.MECHANICAL_CRUSHER.get().defaultBlockState());
        Client.press(KeyEvent.ESCAPE);
        // After Escape, the server player's open menu is its inventory menu again.
        assertSame(HOST.player.inventoryMenu, HOST.player.containerMenu, "the client's close reached the server's menu");
        assertInstanceOf(CrusherScreen.class, Client.use(pos));
        // The block is destroyed without drops while its screen is open. The single tick below
        // must close the screen and the menus on both sides.
        HOST.server.overworld().destroyBlock(pos, false);
        HOST.tick();
        assertNull(MC.screen);
        assertSame(HOST.player.inventoryMenu, HOST.player.containerMenu);
        assertSame(MC.player.inventoryMenu, MC.player.containerMenu);
    }
}
