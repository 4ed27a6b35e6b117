/*
 * Drives the machine screens through the client to check their floating windows. Each test places
 * or builds a machine, opens its screen by using it, and clicks controls found by the translation
 * key in their tooltips. It then reads the server's block entity, or the synced menu data, to see
 * that the click took effect. All tests share one booted game, so the menu closed after each test
 * keeps a screen from carrying over into the next one.
 */
package prisaro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.client.Client.HOST;
import static prisaro.client.Client.MC;
import static prisaro.client.Client.click;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.ChatFormatting;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import prisaro.Host;
import prisaro.crusher.CrusherMenu;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.menu.MachineMenu;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerPorts;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmItems;
import prisaro.tank.DimensionalTankBlockEntity;

/** C2: the floating windows of the machine screens. */
class WindowsTest {
    /**
     * Runs after every test, failing ones included, so no screen stays open when the next test
     * uses a block.
     */
    @AfterEach
    void close() {
        Host.closeMenu();
    }

    private static MechanicalCrusherBlockEntity crusher() {
        BlockPos pos = Client.spot();
        Client.use(pos, DfmBlocks.MECHANICAL_CRUSHER.get().defaultBlockState());
        // Returns the server level's block entity, not the client's copy, so the assertions read
        // the state that the clicks changed on the server.
        return (MechanicalCrusherBlockEntity) HOST.server.overworld().getBlockEntity(pos);
    }

    @Test
    void sideConfigurationWindowSetsAFaceAndAutoEject() {
        MechanicalCrusherBlockEntity crusher = crusher();
        click("gui.prisaro.side_config");
        // The route is read before the click, so the test only asserts that the click changed it,
        // without fixing which route comes next; 0 is the profile index passed to get.
        SideRoute before = crusher.sides().get(RelativeFace.LEFT, Transmission.ITEM, 0);
        click("gui.prisaro.face.left");
        assertNotEquals(before, crusher.sides().get(RelativeFace.LEFT, Transmission.ITEM, 0));
        click("gui.prisaro.auto_eject");
        // A tick between the click and the read lets the toggle reach the menu's synced data;
        // getBooleanOr falls back to false, so a missing key also fails the assertion.
        HOST.tick();
        assertTrue(((MachineMenu<?>) MC.player.containerMenu).data().getBooleanOr("auto_eject", false));
        // The tooltip's first line takes the state as an argument, so after the toggle it must
        // read with the on text.
        assertEquals(Component.translatable("gui.prisaro.auto_eject", Component.translatable("gui.prisaro.on")),
                Client.tooltip("gui.prisaro.auto_eject").getFirst());
    }

    @Test
    void escapeClosesTheTopWindowFirstThenTheScreen() {
        crusher();
        click("gui.prisaro.details");
        click("gui.prisaro.theme");
        // Two windows are open at this point, details and then theme; the first Escape closes only
        // the top one and leaves one open.
        Client.press(KeyEvent.ESCAPE);
        assertEquals(1, Client.openWindows());
        Client.press(KeyEvent.ESCAPE);
        assertEquals(0, Client.openWindows());
        // Escape reaches the screen itself only once no window is left, and then closes it.
        Client.press(KeyEvent.ESCAPE);
        assertNull(MC.screen);
    }

    @Test
    void upgradeWindowSlotTakesTheUpgrade() {
        // Inventory index 9 is the first main slot past the hotbar (0–8), so the upgrade lies
        // outside the hotbar when the screen opens.
        HOST.player.getInventory().setItem(9, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()));
        MechanicalCrusherBlockEntity crusher = crusher();
        click("gui.prisaro.upgrades");
        // The first click picks the upgrade up on the cursor and the second drops it into the
        // upgrade slot, so the two clicks must come in this order.
        Client.clickSlot(Client.firstInventorySlot());
        Client.clickSlot(((CrusherMenu) MC.player.containerMenu).upgradeSlot());
        assertTrue(crusher.hasEfficiencyUpgrade());
    }

    @Test
    void minerPortsWindowGivesAFaceTheOutputRole() {
        BlockPos terminal = Client.spot().above(2);
        MinerControllerBlockEntity miner = Host.miner(HOST.server.overworld(), terminal);
        // The core goes into slot 0 of the controller before the terminal is used.
        miner.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get()));
        Client.use(terminal);
        click("gui.prisaro.side_config");
        boolean before = miner.ports().isOutput(MinerPorts.Face.EAST_CENTER);
        click("gui.prisaro.miner.face.east_center");
        assertNotEquals(before, miner.ports().isOutput(MinerPorts.Face.EAST_CENTER));
    }

    @Test
    void minerFilterWindowFindsAFamilyAndKeepsIt() {
        BlockPos terminal = Client.spot().above(2);
        MinerControllerBlockEntity miner = Host.miner(HOST.server.overworld(), terminal);
        miner.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get()));
        Client.use(terminal);
        click("gui.prisaro.miner.filter.off");
        click("gui.prisaro.miner.filter.search_tooltip"); // focuses the search box
        // Typing ironx and then one Backspace leaves iron in the box, which also checks that
        // Backspace edits the text.
        Client.type("ironx");
        Client.press(KeyEvent.BACKSPACE);
        Client.press(KeyEvent.ENTER); // leaves the box: no caret
        // The caret is gone after Enter, so the drawn text can hold the literal iron with nothing
        // attached to it.
        assertTrue(Client.frame(0, 0).text.contains(Component.literal("iron")));
        // The one family found is kept by a click on it.
        double[] family = Client.control(lines -> lines.contains(Component.literal("minecraft:iron").withStyle(ChatFormatting.GRAY)), "iron", 0);
        // The control is the one whose tooltip holds the grey line minecraft:iron; clicking it
        // keeps that family in the filter.
        Client.click(family[0], family[1], MouseButtonEvent.LEFT);
        // The filter must then hold minecraft:iron and nothing else.
        assertEquals(Set.of(Identifier.withDefaultNamespace("iron")), miner.filter());
    }

    @Test
    void tankCodeWindowPaletteSetsTheCode() {
        BlockPos pos = Client.spot();
        Client.use(pos, DfmBlocks.DIMENSIONAL_TANK.get().defaultBlockState());
        DimensionalTankBlockEntity tank = (DimensionalTankBlockEntity) HOST.server.overworld().getBlockEntity(pos);
        click("gui.prisaro.tank.code");
        // The palette writes the selected position, then the selection moves on.
        click("color.minecraft.lime");
        // The first colour is written at position 0 and the second at position 1, because the
        // selection moves on after each write.
        click("color.minecraft.purple");
        assertEquals(DyeColor.LIME, tank.code().get(0));
        assertEquals(DyeColor.PURPLE, tank.code().get(1));
    }
}
