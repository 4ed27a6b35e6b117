/*
 * Tests that the 27-part miner forms when its last part is placed and breaks when a part is
 * removed, that forming credits the owner's advancement, that the terminal's ports, menu and
 * buttons work, and that the machine's state survives a save and load and reaches a client copy
 * through the update packet. Each test builds its own machine at a fresh MinerHost.site()
 * position, so machines from different tests never share ground. The tests share the booted host,
 * its overworld and its test player. Tests that add players or open menus undo that in finally
 * blocks, so later tests start from the same player list and an empty inventory. Many tests end by
 * handing named game tests to Host.gameTests.
 */
package prisaro.miner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.miner.MinerHost.HOST;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import prisaro.Host;
import prisaro.PrisaRo;
import prisaro.client.screen.MinerScreen;
import prisaro.content.DfmStateProperties;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmItems;

/** N1 forming and breaking, N2 click-to-assemble, N15 ports, N16 the terminal's menu, N17 save, load and client sync. */
class MultiblockTest {
    private final ServerLevel level = HOST.server.overworld();

    /** N1: the last of the 27 parts placed forms the machine; a part removed breaks it and the parts come back loose. */
    @Test
    void theLastPartPlacedFormsTheMachineAndARemovedPartBreaksIt() {
        // The next assertion checks that Host.miner hands back a machine that is already formed.
        MinerControllerBlockEntity miner = Host.miner(level, MinerHost.site());
        assertTrue(miner.formed());
        MinerStructure structure = miner.structure();
        assertEquals(27, structure.members().size());
        // Every one of the 27 members must carry FORMED = true in its block state, not only the
        // controller.
        structure.members().forEach(member -> assertTrue(level.getBlockState(member.pos()).getValue(DfmStateProperties.FORMED)));
        // The first member whose layout part is the ventilation unit is the part that gets
        // removed.
        BlockPos vent = structure.members().stream().filter(member -> member.slot().part() == MinerLayout.Part.VENTILATION_UNIT)
                .findFirst().orElseThrow().pos();
        // The false argument means nothing drops, so only the loss of the part is tested here; the
        // drop cases are left to the game tests below.
        level.destroyBlock(vent, false);
        assertFalse(miner.formed());
        assertEquals(MinerStatus.MULTIBLOCK_INVALID, miner.status());
        // The removed position is skipped because it is now air and has no FORMED property to
        // read.
        structure.members().stream().filter(member -> !member.pos().equals(vent))
                .forEach(member -> assertFalse(level.getBlockState(member.pos()).getValue(DfmStateProperties.FORMED)));
        // setBlockAndUpdate sends neighbour updates, and the machine is expected to form again
        // from them without any other call.
        level.setBlockAndUpdate(vent, DfmBlocks.VENTILATION_UNIT.get().defaultBlockState());
        assertTrue(miner.formed(), "the part put back forms it again");
        Host.gameTests("miner_game_tests", "breaking_apart_drops_contents_once_and_stops",
                "breaking_the_terminal_restores_the_parts", "pasted_formed_blocks_come_back_loose_and_reform");
    }

    /** N18: the owner of a machine that forms is awarded the miner_formed advancement through the prisaro:event trigger. */
    @Test
    void formingTheMachineAwardsItsOwnerTheAdvancement() {
        // The advancement is looked up on the server by its id.
        AdvancementHolder formed = HOST.server.getAdvancements().get(PrisaRo.id("miner_formed"));
        // A second player joins, far from the machine: the owner is credited wherever they are.
        ServerPlayer owner = new ServerPlayer(HOST.server, level, new GameProfile(UUID.randomUUID(), "Owner"),
                ClientInformation.createDefault());
        // placeNewPlayer puts the owner in the server's player list, and the finally block takes
        // them out again so later tests see the same player list.
        HOST.server.getPlayerList().placeNewPlayer(owner);
        try {
            // The advancement must start undone, or the final assertion would prove nothing.
            assertFalse(owner.getAdvancements().getOrStartProgress(formed).isDone());
            BlockPos terminal = MinerHost.site();
            // The terminal is placed alone at a fresh site, facing south.
            level.setBlockAndUpdate(terminal, DfmBlocks.MINER_TERMINAL.get().defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
            ((MinerControllerBlockEntity) level.getBlockEntity(terminal)).setOwner(owner.getUUID());
            assertTrue(Host.miner(level, terminal).formed());
            assertTrue(owner.getAdvancements().getOrStartProgress(formed).isDone());
        } finally {
            HOST.server.getPlayerList().remove(owner);
        }
    }

    /** N18: an advancement gives its reward loot: the player who makes steel gets the guide book. */
    @Test
    void makingSteelGivesTheGuideBook() {
        ServerPlayer smith = new ServerPlayer(HOST.server, level, new GameProfile(UUID.randomUUID(), "Smith"),
                ClientInformation.createDefault());
        HOST.server.getPlayerList().placeNewPlayer(smith);
        try {
            // The steel ingot is put straight into the inventory, and one server tick passes
            // before the guide book is counted.
            smith.getInventory().add(new ItemStack(DfmItems.INGOT_STEEL.get()));
            HOST.tick();
            // The count must be exactly one.
            assertEquals(1, smith.getInventory().countItem(DfmItems.GUIDE_BOOK.get()));
        } finally {
            HOST.server.getPlayerList().remove(smith);
        }
    }

    /** N2: clicking the terminal places the missing parts from the inventory, one per click. */
    @Test
    void terminalClicksPlaceTheMissingParts() {
        Host.gameTests("miner_game_tests", "terminal_clicks_place_the_missing_parts_from_the_inventory");
    }

    /** N15: the output face hands the output out, and auto eject pushes it into the chest in front of it. */
    @Test
    void theOutputFaceEjectsIntoTheChestInFrontOfIt() {
        MinerControllerBlockEntity miner = Host.miner(level, MinerHost.site());
        miner.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        miner.output().setStackInSlot(0, new ItemStack(Items.IRON_ORE, 20));
        MinerPorts.Face face = MinerPorts.Face.WEST_CENTER;
        // Each press steps the face's role. The loop stops once the face is an output, with at
        // most four presses, and the assertion after it fails if four presses never reach that
        // role. The button id for a face is BUTTON_PORT_ITEMS + 2 × the face's ordinal.
        for (int i = 0; i < 4 && !miner.ports().isOutput(face); i++) {
            miner.handleButton(HOST.player, MinerControllerBlockEntity.BUTTON_PORT_ITEMS + 2 * face.ordinal());
        }
        assertTrue(miner.ports().isOutput(face));
        // The chest goes one block west of the part that owns the west face, with positions worked
        // out for a machine that faces south.
        BlockPos chest = face.owner(miner.structure().core(), MinerLayout.Front.SOUTH).relative(Direction.WEST);
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        // Auto eject is switched on only after the chest exists.
        miner.handleButton(HOST.player, MinerControllerBlockEntity.BUTTON_AUTO_EJECT);
        // Forty ticks give the 20 ore time to be pushed out.
        Host.tick(40);
        ChestBlockEntity box = (ChestBlockEntity) level.getBlockEntity(chest);
        int ejected = 0;
        // Every chest slot is summed, because the ore may be split across stacks.
        for (int slot = 0; slot < box.getContainerSize(); slot++) {
            if (box.getItem(slot).is(Items.IRON_ORE)) ejected += box.getItem(slot).getCount();
        }
        // All 20 ore must arrive in the chest, and the output slot must end empty.
        assertEquals(20, ejected);
        assertTrue(miner.output().getStackInSlot(0).isEmpty());
        Host.gameTests("miner_game_tests", "output_port_has_no_item_limit_per_tick", "network_node_roles_lock_their_face",
                "sneak_click_installs_core_and_upgrade_through_any_part");
    }

    /** N16: using the formed terminal opens its menu and screen; a panel button reaches the machine and the synced data. */
    @Test
    void theTerminalOpensItsMenuAndItsButtonsWork() {
        BlockPos terminal = MinerHost.site();
        MinerControllerBlockEntity miner = Host.miner(level, terminal);
        BlockState state = level.getBlockState(terminal);
        Minecraft minecraft = Minecraft.getInstance();
        try {
            // The player is walked to the terminal before use. The hit result then clicks its
            // south face at the block centre.
            Host.walkTo(terminal);
            state.useWithoutItem(level, HOST.player, new BlockHitResult(Vec3.atCenterOf(terminal), Direction.SOUTH, terminal, false));
            // The screen is read from the client instance, so the test expects the menu to open on
            // both sides.
            assertInstanceOf(MinerScreen.class, minecraft.screen);
            MinerMenu menu = (MinerMenu) HOST.player.containerMenu;
            // The menu reports locked while no core is installed.
            assertTrue(menu.locked(), "no core: locked");
            // The core goes in by shift-click from the player's inventory.
            HOST.player.getInventory().setItem(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
            // This index points at inventory slot 0, where the core was put. It counts back 36
            // from the end of the menu's slots to the player's slots, then skips the 27 main slots
            // to reach hotbar slot 0.
            menu.quickMoveStack(HOST.player, menu.slots.size() - 36 + 27);
            assertFalse(menu.locked());
            // The clicks go through the client's game mode, so they reach the server the way a
            // real click would. The HOST.tick() after them lets the server act on them.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, MinerControllerBlockEntity.BUTTON_RATE_UP);
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, MinerControllerBlockEntity.BUTTON_RUN);
            HOST.tick();
            // One rate-up press gives a rate of 2, so a new machine starts at rate 1.
            assertEquals(2, miner.rate());
            assertTrue(miner.runRequested());
            // The data comes from the client player's menu, which is the synced copy, not the
            // server's.
            CompoundTag synced = ((MinerMenu) minecraft.player.containerMenu).data();
            assertEquals(2, synced.getIntOr("rate", 0));
            assertTrue(synced.getBooleanOr("run", false));
            // The installed core is synced as the string STABILIZED.
            assertEquals("STABILIZED", synced.getStringOr("core", ""));
        } finally {
            // The menu is closed and the inventory cleared even when an assertion fails, so later
            // tests do not inherit either.
            Host.closeMenu();
            HOST.player.getInventory().clearContent();
        }
    }

    /** N17: the machine's state survives a save and load, and the client's copy follows the update packet. */
    @Test
    void theMachineIsSavedLoadedAndSyncedToTheClient() {
        BlockPos terminal = MinerHost.site();
        MinerControllerBlockEntity miner = Host.miner(level, terminal);
        UUID owner = UUID.randomUUID();
        miner.setOwner(owner);
        miner.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        // Each value set here is one the loaded copy must give back below.
        miner.setRate(7);
        miner.setDmUnits(1234);
        miner.setRunRequested(true);
        miner.output().setStackInSlot(3, new ItemStack(Items.GOLD_ORE, 5));
        // The saved tag holds the state of the server-side machine.
        CompoundTag saved = miner.saveWithoutMetadata(level.registryAccess());

        // A new block entity on the same position and state stands for the machine after a load.
        MinerControllerBlockEntity loaded = new MinerControllerBlockEntity(terminal, level.getBlockState(terminal));
        // DISCARDING drops any problems reported while reading, so the assertions below are the
        // only check on the load.
        loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved));
        // The formed flag must come back from the tag alone.
        assertTrue(loaded.formed());
        assertEquals(owner, loaded.owner());
        assertEquals(7, loaded.rate());
        assertEquals(1234, loaded.dmUnits());
        assertTrue(loaded.runRequested());
        assertTrue(ItemStack.matches(new ItemStack(Items.GOLD_ORE, 5), loaded.output().getStackInSlot(3)));
        assertTrue(loaded.coreSlot().getStackInSlot(0).is(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));

        // The client's copy of the terminal knows only what the update packet carries.
        ClientboundBlockEntityDataPacket packet = (ClientboundBlockEntityDataPacket) miner.getUpdatePacket();
        MinerControllerBlockEntity client = new MinerControllerBlockEntity(terminal, level.getBlockState(terminal));
        // The connection is passed as null, and only the packet's tag reaches the client copy.
        client.onDataPacket(null, TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), packet.tag()));
        // Only the values the client copy shows are compared. The client copy also reports its
        // front as SOUTH.
        assertTrue(client.formed());
        assertEquals(7, client.rate());
        assertEquals(miner.visualStage(), client.visualStage());
        assertEquals(Direction.SOUTH, client.clientFront());
        Host.gameTests("protection_game_tests", "the_owner_survives_arestart");
    }
}
