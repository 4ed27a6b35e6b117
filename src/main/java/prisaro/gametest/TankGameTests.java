/*
 * Game tests that drive dimensional tank blocks, their items and their container slots through
 * server-side calls, then check the resulting fluid, item and component state. Most tests place
 * tanks with the place helpers and reach their faces through the face helper or Transfer lookups.
 * They then move fluid or press menu buttons and assert on chamber contents. Tanks holding the
 * same code read and write one shared channel from TankChannels.get(server), so tests either build
 * a code with a random UUID or rely on place to empty the channel first. Timed tests schedule
 * their checks with runAfterDelay and call succeed from the last scheduled step.
 */
package prisaro.gametest;

import com.mojang.authlib.GameProfile;

import prisaro.DfmConfig;
import prisaro.PrisaRo;
import prisaro.content.DfmStateProperties;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.machine.transfer.FluidTanks;
import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.Transfer;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmDataComponents;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmRecipes;
import prisaro.tank.CreativeTanks;
import prisaro.tank.DimensionalTankBlock;
import prisaro.tank.DimensionalTankBlockEntity;
import prisaro.tank.DimensionalTankItem;
import prisaro.tank.TankChannels;
import prisaro.tank.TankCode;
import prisaro.tank.TankContainerSlots;
import prisaro.tank.TankItemDisplay;
import prisaro.tank.TankItemFluidHandler;
import prisaro.tank.TankKind;
import prisaro.tank.TankMenu;

import io.netty.buffer.Unpooled;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Holds only static game-test methods and helpers; the private constructor keeps it from being
 * instantiated.
 */
public final class TankGameTests {
    /**
     * Positions relative to the test template. FIRST and SECOND are two blocks apart on both x and
     * z, so tanks placed there do not touch and cannot exchange fluid through neighbouring faces.
     */
    private static final BlockPos FIRST = new BlockPos(1, 1, 1);
    private static final BlockPos SECOND = new BlockPos(3, 1, 3);
    /**
     * One bucket in millibuckets. Amounts in the tests are built from it, for example 2 * BUCKET =
     * 2,000 mB, and BUCKET / 4 = 250 mB for one experience bottle.
     */
    private static final int BUCKET = 1000;

    private TankGameTests() {
    }

    /**
     * Checks that TankItemDisplay.update copies the channel reading into the stack, while the
     * item's own fluid handler keeps reading the channel rather than the display component.
     */
    @GameTest(template = "empty_small")
    public static void tankItemDisplayFollowsChannelWithoutOwningFluid(GameTestHelper helper) {
        // The random UUID keeps this code apart from the codes used by other tests, which all
        // share the same server-wide TankChannels.
        TankCode code = new TankCode(DyeColor.LIME, DyeColor.RED, DyeColor.BLUE,
            Optional.of(UUID.randomUUID()), Optional.empty());
        ItemStack stack = new ItemStack(DfmBlocks.DIMENSIONAL_TANK.get());
        stack.set(DfmDataComponents.TANK_CODE.get(), code);
        TankChannels.Channel channel = TankChannels.get(helper.getLevel().getServer()).channel(TankKind.SINGLE, code);

        // Writes chamber 0 of the channel directly, without any block; update must then pull the
        // 30,000 mB reading into the stack.
        channel.set(0, water(30_000));
        TankItemDisplay.update(stack, helper.getLevel().getServer());
        helper.assertTrue(TankItemDisplay.fluid(stack, TankKind.SINGLE, 0).getAmount() == 30_000,
            "item reading preserves the finite fill amount");

        // Overwrites the display component with a larger lava reading. The handler below must
        // still report 30,000 mB of water, which shows that fluid reads go to the channel and that
        // the display is only a snapshot.
        stack.set(DfmDataComponents.TANK_DISPLAY_A.get(), SimpleFluidContent.copyOf(lava(128_000)));
        helper.assertTrue(itemFluids(stack).getFluidInTank(0).is(Fluids.WATER)
                && itemFluids(stack).getFluidInTank(0).getAmount() == 30_000,
            "a display snapshot is never fluid storage");

        channel.set(0, water(1_000));
        TankItemDisplay.update(stack, helper.getLevel().getServer());
        helper.assertTrue(TankItemDisplay.fluid(stack, TankKind.SINGLE, 0).getAmount() == 1_000,
            "channel changes refresh an existing item");

        // With the channel emptied, update is expected to remove TANK_DISPLAY_A rather than store
        // an empty reading.
        channel.set(0, FluidStack.EMPTY);
        TankItemDisplay.update(stack, helper.getLevel().getServer());
        helper.assertTrue(!stack.has(DfmDataComponents.TANK_DISPLAY_A.get()),
            "empty channels clear stale readings");
        helper.succeed();
    }

    /**
     * A dual item whose local and shared chambers all differ, so every assertion can tell which
     * source was shown: local A is 50,000 lava and local B is 30,000 water, while shared A is
     * 90,000 water and shared B is 10,000 lava.
     */
    @GameTest(template = "empty_small")
    public static void tankItemDisplaySelectsLocalAndSharedChambers(GameTestHelper helper) {
        TankCode code = new TankCode(DyeColor.PURPLE, DyeColor.BLUE, DyeColor.LIME,
            Optional.of(UUID.randomUUID()), Optional.empty());
        ItemStack stack = new ItemStack(DfmBlocks.DIMENSIONAL_DUAL_TANK.get());
        stack.set(DfmDataComponents.TANK_CODE.get(), code);
        stack.set(DfmDataComponents.TANK_LOCAL_A.get(), SimpleFluidContent.copyOf(lava(50_000)));
        stack.set(DfmDataComponents.TANK_LOCAL_B.get(), SimpleFluidContent.copyOf(water(30_000)));
        TankChannels.Channel channel = TankChannels.get(helper.getLevel().getServer()).channel(TankKind.DUAL, code);
        channel.set(0, water(90_000));
        channel.set(1, lava(10_000));

        TankItemDisplay.update(stack, helper.getLevel().getServer());
        helper.assertTrue(TankItemDisplay.fluid(stack, TankKind.DUAL, 0).getAmount() == 90_000,
            "open mode displays the shared A chamber");

        // Setting TANK_CHANNEL_LOCKED switches the display to the local components; update has to
        // run again before the change shows.
        stack.set(DfmDataComponents.TANK_CHANNEL_LOCKED.get(), true);
        TankItemDisplay.update(stack, helper.getLevel().getServer());
        helper.assertTrue(TankItemDisplay.fluid(stack, TankKind.DUAL, 0).is(Fluids.LAVA)
                && TankItemDisplay.fluid(stack, TankKind.DUAL, 0).getAmount() == 50_000,
            "locked mode displays the local A chamber");
        helper.assertTrue(TankItemDisplay.fluid(stack, TankKind.DUAL, 1).getAmount() == 30_000,
            "local B has its own fill height");

        // Removing the component returns to open mode. The next update must show shared B at
        // 10,000 and leave TANK_LOCAL_A at its 50,000.
        stack.remove(DfmDataComponents.TANK_CHANNEL_LOCKED.get());
        TankItemDisplay.update(stack, helper.getLevel().getServer());
        helper.assertTrue(TankItemDisplay.fluid(stack, TankKind.DUAL, 1).getAmount() == 10_000,
            "reconnection displays shared B without moving the local reserve");
        helper.assertTrue(stack.get(DfmDataComponents.TANK_LOCAL_A.get()).copy().getAmount() == 50_000,
            "inactive local fluid is untouched");
        helper.succeed();
    }

    /**
     * Runs the same checks for both kinds, placing each kind at its own position so the dual tank
     * does not replace the single one.
     */
    @GameTest(template = "empty_small")
    public static void newTanksStartWithTheChannelLocked(GameTestHelper helper) {
        for (TankKind kind : new TankKind[]{TankKind.SINGLE, TankKind.DUAL}) {
            Block block = kind == TankKind.DUAL ? DfmBlocks.DIMENSIONAL_DUAL_TANK.get() : DfmBlocks.DIMENSIONAL_TANK.get();
            ItemStack fresh = new ItemStack(block);
            // A brand-new item without any components reports itself as locked.
            helper.assertTrue(DimensionalTankItem.channelLocked(fresh), kind + " item starts locked");

            // Placing with a null code skips the channel reset in place. The block is expected to
            // be open until the fresh item's components are applied to it.
            DimensionalTankBlockEntity be = place(helper, kind == TankKind.SINGLE ? FIRST : SECOND, kind, null);
            helper.assertTrue(!be.channelLocked(), kind + " block without the saved key stays open");
            be.applyComponentsFromItemStack(fresh);
            helper.assertTrue(be.channelLocked(), kind + " placed from a new item is locked");

            // An item that already carries a code keeps the open mode, unlike the fresh item
            // above.
            ItemStack carried = new ItemStack(block);
            carried.set(DfmDataComponents.TANK_CODE.get(), TankCode.DEFAULT);
            helper.assertTrue(!DimensionalTankItem.channelLocked(carried), kind + " item with a code keeps the open mode");
        }
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void singleTankCanDisconnectAndPreserveBothStores(GameTestHelper helper) {
        localRoundTrip(helper, TankKind.SINGLE);
    }

    @GameTest(template = "empty_small")
    public static void dualTankCanDisconnectAndPreserveBothStores(GameTestHelper helper) {
        localRoundTrip(helper, TankKind.DUAL);
    }

    /**
     * Shared round trip for single and dual tanks. It fills the shared channel, locks the tank so
     * it switches to its local store, checks refused code changes, rollback and persistence,
     * unlocks it, breaks the block and places the drop again. The peer holds the same code
     * throughout, so the shared contents can be read from a second endpoint.
     */
    private static void localRoundTrip(GameTestHelper helper, TankKind kind) {
        TankCode code = new TankCode(DyeColor.RED, DyeColor.BLUE, DyeColor.GREEN, Optional.of(UUID.randomUUID()), Optional.empty());
        DimensionalTankBlockEntity tank = place(helper, FIRST, kind, code);
        // The peer is placed with a null code so that place does not empty the channel a second
        // time; setCode then joins it to the same channel.
        DimensionalTankBlockEntity peer = place(helper, SECOND, kind, null);
        peer.setCode(code);
        // This handler is fetched once, before locking, and reused after each mode change, which
        // tests that a held handler follows whichever store is active.
        FluidTanks retained = face(helper, tank, RelativeFace.RIGHT);
        retained.fill(water(3_000), FluidTanks.FluidAction.EXECUTE);
        if (kind == TankKind.DUAL) {
            // For dual tanks, shared chamber B gets 4,000 mB of water. Local B later gets 5,000 mB
            // of lava, so the final check can tell the two apart.
            tank.chamberHandler(1).fill(water(4_000), FluidTanks.FluidAction.EXECUTE);
        }

        // setChannelLocked(true) must return true because the tank starts open. Afterwards
        // chamber(0) reads the empty local store, while the peer still sees the 3,000 mB of shared
        // water.
        helper.assertTrue(!tank.channelLocked() && tank.setChannelLocked(true), "old and new tanks default to shared storage");
        helper.assertTrue(tank.chamber(0).isEmpty() && peer.chamber(0).getAmount() == 3_000,
            "disconnecting does not copy or drain shared fluid");
        // The 2,000 mB of lava lands in the local store only, because the peer's water is
        // unaffected.
        retained.fill(lava(2_000), FluidTanks.FluidAction.EXECUTE);
        helper.assertTrue(tank.chamber(0).is(Fluids.LAVA) && peer.chamber(0).is(Fluids.WATER),
            "retained handlers follow the active storage");
        if (kind == TankKind.DUAL) {
            tank.chamberHandler(1).fill(lava(5_000), FluidTanks.FluidAction.EXECUTE);
        }

        // While locked, both the colour button and the personal button must return false, and a
        // direct setCode is ignored as well, so the code still equals the original.
        helper.assertTrue(!tank.handleButton(null, DimensionalTankBlockEntity.BUTTON_CODE_BASE + DyeColor.BLACK.getId())
                && !tank.handleButton(null, DimensionalTankBlockEntity.BUTTON_PERSONAL), "server rejects channel changes while locked");
        tank.setCode(TankCode.DEFAULT);
        helper.assertTrue(tank.code().equals(code), "direct code changes are also rejected");

        // Wraps the retained handler as a transactional ResourceHandler tied to the tank's
        // journal. The 700 mB extract runs inside a root transaction that closes without commit,
        // so the local store must stay at 2,000 mB.
        ResourceHandler<FluidResource> exposed = Transfer.exposeFluids(retained, tank.journal());
        try (Transaction transaction = Transaction.openRoot()) {
            exposed.extract(0, FluidResource.of(tank.chamber(0)), 700, transaction);
        }
        helper.assertTrue(tank.chamber(0).getAmount() == 2_000, "cancelled local fluid transfers roll back");

        // Saving and loading in place checks that both the locked flag and the local contents
        // travel through the block's saved data.
        CompoundTag saved = tank.saveWithoutMetadata(helper.getLevel().registryAccess());
        TestSupport.load(tank, saved, helper.getLevel().registryAccess());
        helper.assertTrue(tank.channelLocked() && tank.chamber(0).getAmount() == 2_000, "local mode and contents persist");

        // Unlocking brings back the shared view, which still holds the 3,000 mB of water from
        // before. The save and load after it repeat the persistence round trip in unlocked mode
        // before the block is broken.
        tank.setChannelLocked(false);
        helper.assertTrue(tank.chamber(0).is(Fluids.WATER) && tank.chamber(0).getAmount() == 3_000,
            "reconnecting restores the shared channel");
        saved = tank.saveWithoutMetadata(helper.getLevel().registryAccess());
        TestSupport.load(tank, saved, helper.getLevel().registryAccess());

        // destroyBlock with drops spawns the tank item. The drop is searched for in a box one
        // block larger than the tank and filtered to DimensionalTankItem, so other item entities
        // are ignored.
        helper.getLevel().destroyBlock(tank.getBlockPos(), true);
        List<ItemEntity> drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(tank.getBlockPos()).inflate(1.0));
        ItemStack drop = drops.stream()
            .map(ItemEntity::getItem)
            .filter(stack -> stack.getItem() instanceof DimensionalTankItem)
            .findFirst().orElseThrow();
        // The drop must carry the 2,000 mB local reserve as a component. The shared 3,000 mB stays
        // in the channel and appears on the item only as its display reading.
        helper.assertTrue(drop.get(DfmDataComponents.TANK_LOCAL_A.get()).copy().getAmount() == 2_000,
            "loot keeps inactive local fluid while the shared store stays in the channel");
        helper.assertTrue(TankItemDisplay.fluid(drop, kind, 0).getAmount() == 3_000,
            "the dropped item immediately carries the shared display reading");

        // Placing with a null code and then applying the drop's components rebuilds the tank from
        // the item alone. It comes back unlocked and sees the shared 3,000 mB.
        DimensionalTankBlockEntity replaced = place(helper, FIRST, kind, null);
        replaced.applyComponentsFromItemStack(drop);
        helper.assertTrue(!replaced.channelLocked() && replaced.chamber(0).getAmount() == 3_000,
            "replacement preserves unlocked mode");
        // Relocking shows the reserve carried by the item: 2,000 mB of lava in A, and for the dual
        // tank 5,000 mB of lava in local B against the peer's 4,000 mB of shared water.
        replaced.setChannelLocked(true);
        helper.assertTrue(replaced.chamber(0).is(Fluids.LAVA) && replaced.chamber(0).getAmount() == 2_000,
            "replacement retains its independent reserve");
        if (kind == TankKind.DUAL) {
            helper.assertTrue(replaced.chamber(1).is(Fluids.LAVA) && replaced.chamber(1).getAmount() == 5_000
                    && peer.chamber(1).is(Fluids.WATER) && peer.chamber(1).getAmount() == 4_000,
                "both chambers remain separate across replacement");
        }
        helper.succeed();
    }

    /**
     * Checks the item fluid capability of a locked single tank item, which works on its
     * TANK_LOCAL_A component instead of a channel.
     */
    @GameTest(template = "empty_small")
    public static void lockedTankItemTransfersOnlyItsLocalFluid(GameTestHelper helper) {
        ItemStack stack = new ItemStack(DfmBlocks.DIMENSIONAL_TANK.get());
        stack.set(DfmDataComponents.TANK_CHANNEL_LOCKED.get(), true);
        stack.set(DfmDataComponents.TANK_LOCAL_A.get(), SimpleFluidContent.copyOf(water(3_000)));
        ResourceHandler<FluidResource> handler = ItemAccess.forStack(stack)
            .getCapability(Capabilities.Fluid.ITEM);
        // A one-millibucket stack is enough to build the resource, because the extract and insert
        // calls take their amount separately.
        FluidResource waterResource = FluidResource.of(water(1));

        // Closing the transaction without commit must undo the extract, so the component still
        // holds 3,000 mB even though extract reported 1,000.
        try (Transaction transaction = Transaction.openRoot()) {
            helper.assertTrue(handler.extract(0, waterResource, 1_000, transaction) == 1_000, "local item can be drained");
        }
        helper.assertTrue(stack.get(DfmDataComponents.TANK_LOCAL_A.get()).copy().getAmount() == 3_000,
            "cancelled item drain is restored");

        try (Transaction transaction = Transaction.openRoot()) {
            handler.extract(0, waterResource, 1_000, transaction);
            transaction.commit();
        }
        helper.assertTrue(stack.get(DfmDataComponents.TANK_LOCAL_A.get()).copy().getAmount() == 2_000,
            "committed drain updates the item component");

        // Both checks run inside one transaction. Lava is refused because the item holds water. A
        // 200,000 mB water insert is capped at 126,000 mB, which is the 128,000 mB chamber
        // capacity minus the 2,000 mB already stored.
        try (Transaction transaction = Transaction.openRoot()) {
            helper.assertTrue(handler.insert(0, FluidResource.of(lava(1)), 1_000, transaction) == 0,
                "local item rejects mixed fluids");
            helper.assertTrue(handler.insert(0, waterResource, 200_000, transaction) == 126_000,
                "local item respects tank capacity");
            transaction.commit();
        }
        helper.succeed();
    }

    /**
     * Places a tank of the given kind facing the given horizontal direction and returns its block
     * entity. When a code is given, the tank switches to it and the whole channel is cleared, so
     * fluid an earlier test left on that channel cannot leak into this one. With a null code the
     * block keeps its default code and no channel is touched.
     */
    private static DimensionalTankBlockEntity place(GameTestHelper helper, BlockPos pos, TankKind kind,
                                                    Direction facing, TankCode code) {
        // DUAL gets the dual block, and every other kind gets the plain tank block; creative tanks
        // are placed through placeCreative instead.
        Block block = kind == TankKind.DUAL
            ? DfmBlocks.DIMENSIONAL_DUAL_TANK.get() : DfmBlocks.DIMENSIONAL_TANK.get();
        helper.setBlock(pos, block.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing));
        DimensionalTankBlockEntity be = TestSupport.blockEntity(helper, pos);
        if (code != null) {
            be.setCode(code);
            // Empty every chamber of the selected channel.
            TankChannels.Channel channel = be.channel();
            // The chamber count comes from the channel itself, so a dual channel has both chambers
            // cleared.
            for (int i = 0; i < channel.chambers(); i++) {
                channel.set(i, FluidStack.EMPTY);
            }
        }
        return be;
    }

    /**
     * Convenience overload that faces the tank NORTH. With that facing, the tests reach the BACK
     * face from the SOUTH side.
     */
    private static DimensionalTankBlockEntity place(GameTestHelper helper, BlockPos pos, TankKind kind,
                                                    TankCode code) {
        return place(helper, pos, kind, Direction.NORTH, code);
    }

    /** The tank's fluid handler on the given face, relative to its facing. */
    private static FluidTanks face(GameTestHelper helper, DimensionalTankBlockEntity be, RelativeFace face) {
        // toDirection turns the relative face into a world direction based on the tank's facing.
        // The tests expect null here when that face has no fluid handler, as with the front or a
        // NONE route.
        return Transfer.fluids(helper.getLevel(), be.getBlockPos(), face.toDirection(be.facing()));
    }

    private static FluidStack water(int amount) {
        return new FluidStack(Fluids.WATER, amount);
    }

    private static FluidStack lava(int amount) {
        return new FluidStack(Fluids.LAVA, amount);
    }

    /**
     * Builds a three-colour code with no UUID. Tests using the same colours share one channel on
     * the server, which is why place clears the channel for them.
     */
    private static TankCode code(DyeColor a, DyeColor b, DyeColor c) {
        return new TankCode(a, b, c);
    }

    /** The timer advances once per server tick, not once per call. */
    @GameTest(template = "empty_small", timeoutTicks = 1250)
    public static void containerSlotsWaitForRealTicksAndKeepIndependentProgress(GameTestHelper helper) {
        DimensionalTankBlockEntity tank = place(helper, FIRST, TankKind.SINGLE,
            new TankCode(DyeColor.RED, DyeColor.CYAN, DyeColor.BLUE, Optional.of(UUID.randomUUID()), Optional.empty()));
        int duration = DfmConfig.tankContainerTicks();
        // The chamber starts at 2,000 mB. Slot 0 gets a full water bucket to drain into the tank,
        // and slot 1 gets an empty bucket to fill from it. Draining adds 1,000 mB and filling
        // removes 1,000 mB, so the chamber ends at 2,000 mB whichever finishes first.
        tank.channel().set(0, water(2 * BUCKET));
        tank.containers().setStackInSlot(0, new ItemStack(Items.WATER_BUCKET));
        tank.containers().setStackInSlot(1, new ItemStack(Items.BUCKET));

        // Both tick calls run within the same world tick, so each slot's progress must stand at 1,
        // not 2.
        tank.containers().tick();
        tank.containers().tick();
        // With a duration of 1, the first tick already completes both slots, so the progress and
        // reset checks run only for longer durations.
        if (duration > 1) {
            helper.assertTrue(tank.containers().progressSnapshot()[0] == 1
                    && tank.containers().progressSnapshot()[1] == 1,
                "extra calls in the same world tick do not advance either timer");
            // Serialises the slots and loads them into a fresh TankContainerSlots bound to the
            // same tank, to show that a progress of 1 survives. Replacing slot 0 on the restored
            // copy must then reset only slot 0's timer.
            CompoundTag saved = tank.containers().serializeNBT(helper.getLevel().registryAccess());
            TankContainerSlots restored = new TankContainerSlots(tank);
            restored.load(helper.getLevel().registryAccess(), saved);
            helper.assertTrue(restored.progressSnapshot()[0] == 1 && restored.progressSnapshot()[1] == 1,
                "partial progress persists");
            restored.setStackInSlot(0, new ItemStack(Items.WATER_BUCKET));
            helper.assertTrue(restored.progressSnapshot()[0] == 0 && restored.progressSnapshot()[1] == 1,
                "replacing one input resets only its own timer");
        }
        // The delays count from the current tick. At duration - 2 ticks neither conversion may
        // have happened, and at duration + 1 both must be done. The test's timeoutTicks of 1250
        // has to exceed duration + 1 for that last check to run.
        if (duration > 2) {
            helper.runAfterDelay(duration - 2, () -> helper.assertTrue(
                tank.containers().getStackInSlot(0).is(Items.WATER_BUCKET)
                    && tank.containers().getStackInSlot(1).is(Items.BUCKET)
                    && tank.chamber(0).getAmount() == 2 * BUCKET,
                "containers and fluid remain unchanged before the delay"));
        }
        helper.runAfterDelay(duration + 1, () -> {
            helper.assertTrue(tank.containers().getStackInSlot(0).is(Items.BUCKET)
                    && tank.containers().getStackInSlot(1).is(Items.WATER_BUCKET)
                    && tank.containers().finished(0) && tank.containers().finished(1)
                    && tank.chamber(0).getAmount() == 2 * BUCKET,
                "both independent slots complete after their delay");
            helper.succeed();
        });
    }

    /**
     * Exercises the tank container recipes for sponges and for every vanilla concrete colour, plus
     * the refusals for a wrong fluid and a nearly full tank.
     */
    @GameTest(template = "empty_small")
    public static void tankConvertsSpongesAndEveryConcreteColor(GameTestHelper helper) {
        DimensionalTankBlockEntity tank = place(helper, FIRST, TankKind.SINGLE,
            new TankCode(DyeColor.RED, DyeColor.CYAN, DyeColor.BLUE, Optional.of(UUID.randomUUID()), Optional.empty()));
        TankContainerSlots slots = tank.containers();

        // Slot 0 is the red input that drains containers into the tank, and slot 1 is the blue
        // input that fills them. A wet sponge in slot 0 must turn dry and add 1,000 mB.
        slots.setStackInSlot(0, new ItemStack(Items.WET_SPONGE));
        slots.process();
        helper.assertTrue(slots.getStackInSlot(0).is(Items.SPONGE)
            && tank.chamber(0).getAmount() == BUCKET, "wet sponge returns one bucket of water");
        // extractItem takes the dry sponge out of slot 0 and puts it into slot 1, where it soaks
        // up the 1,000 mB just added.
        slots.setStackInSlot(1, slots.extractItem(0, 1, false));
        slots.process();
        helper.assertTrue(slots.getStackInSlot(1).is(Items.WET_SPONGE)
            && tank.chamber(0).isEmpty(), "dry sponge absorbs one bucket");

        // Item ids are built from each DyeColor name, giving minecraft:<name>_concrete_powder and
        // minecraft:<name>_concrete. With 999 mB the powder and the fluid stay as they are;
        // exactly 1,000 mB converts the powder and empties the chamber.
        for (DyeColor color : DyeColor.values()) {
            Item input = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(
                "minecraft", color.getName() + "_concrete_powder"));
            Item result = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(
                "minecraft", color.getName() + "_concrete"));

            tank.channel().set(0, water(999));
            slots.setStackInSlot(1, new ItemStack(input));
            slots.process();
            helper.assertTrue(slots.getStackInSlot(1).is(input) && tank.chamber(0).getAmount() == 999,
                "insufficient water: " + color);
            tank.channel().set(0, water(BUCKET));
            slots.process();
            helper.assertTrue(slots.getStackInSlot(1).is(result) && tank.chamber(0).isEmpty(),
                "concrete: " + color);
            // The finished concrete must be refused by the red slot, so no recipe turns it back
            // into water.
            helper.assertFalse(slots.isItemValid(0, slots.getStackInSlot(1)),
                "concrete is not reversible: " + color);
        }

        // Lava in the channel must leave the dry sponge untouched, because only water matches its
        // recipe.
        tank.channel().set(0, lava(BUCKET));
        slots.setStackInSlot(1, new ItemStack(Items.SPONGE));
        slots.process();
        helper.assertTrue(slots.getStackInSlot(1).is(Items.SPONGE)
            && tank.chamber(0).is(Fluids.LAVA), "sponge refuses a different fluid");

        // Slot 1 is cleared first so the dry-sponge recipe stays out of the way. With only 1 mB of
        // room left, the wet sponge's 1,000 mB cannot fit, and nothing is converted.
        slots.setStackInSlot(1, ItemStack.EMPTY);
        tank.channel().set(0, water(TankKind.CHAMBER_CAPACITY - 1));
        slots.setStackInSlot(0, new ItemStack(Items.WET_SPONGE));
        slots.process();
        helper.assertTrue(slots.getStackInSlot(0).is(Items.WET_SPONGE)
            && tank.chamber(0).getAmount() == TankKind.CHAMBER_CAPACITY - 1, "wet sponge leaves no partial conversion when full");
        helper.succeed();
    }

    /**
     * Runs only when the optional mod is loaded; otherwise the test succeeds at once, so the suite
     * still passes without that mod.
     */
    @GameTest(template = "empty_small")
    public static void optionalContainerRecipeProducesRegisteredItem(GameTestHelper helper) {
        if (!ModList.get().isLoaded("enderio")) {
            helper.succeed();
            return;
        }
        DimensionalTankBlockEntity tank = place(helper, FIRST, TankKind.SINGLE,
            new TankCode(DyeColor.RED, DyeColor.CYAN, DyeColor.BLUE, Optional.of(UUID.randomUUID()), Optional.empty()));
        var fluid = BuiltInRegistries.FLUID.getValue(Identifier.fromNamespaceAndPath(
            "enderio", "fluid_nutrient_distillation_still"));
        var result = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("enderio", "nutritious_stick"));
        // Confirms that both registry lookups found real entries. A missing id would resolve to
        // the registry default, which the EMPTY and AIR comparisons catch.
        helper.assertTrue(fluid != null && fluid != Fluids.EMPTY && result != Items.AIR,
            "optional resources registered");
        tank.channel().set(0, new FluidStack(fluid, BUCKET));
        tank.containers().setStackInSlot(1, new ItemStack(Items.STICK));
        tank.containers().process();
        helper.assertTrue(tank.containers().getStackInSlot(1).is(result) && tank.chamber(0).isEmpty(),
            "optional fluid converts a stick");
        helper.succeed();
    }

    /**
     * Loops over every fluid in the common c:experience tag and checks bottle filling and emptying
     * with each one. The counter proves the tag was not empty.
     */
    @GameTest(template = "empty_small")
    public static void tankExperienceRecipesAcceptCommonFluids(GameTestHelper helper) {
        DimensionalTankBlockEntity tank = place(helper, FIRST, TankKind.SINGLE,
            new TankCode(DyeColor.RED, DyeColor.CYAN, DyeColor.BLUE, Optional.of(UUID.randomUUID()), Optional.empty()));
        TagKey<Fluid> tag = TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("c", "experience"));
        int checked = 0;
        for (Holder<Fluid> fluid : BuiltInRegistries.FLUID.getTagOrEmpty(tag)) {
            // Each round starts at 500 mB with slot 0 cleared. Filling one glass bottle in slot 1
            // must leave 250 mB of the same fluid, so one bottle holds 250 mB.
            tank.channel().set(0, new FluidStack(fluid, BUCKET / 2));
            tank.containers().setStackInSlot(0, ItemStack.EMPTY);
            tank.containers().setStackInSlot(1, new ItemStack(Items.GLASS_BOTTLE));
            tank.containers().process();
            helper.assertTrue(tank.containers().getStackInSlot(1).is(Items.EXPERIENCE_BOTTLE)
                    && tank.chamber(0).getAmount() == BUCKET / 4 && tank.chamber(0).is(fluid.value()),
                "fills from tagged XP");

            // Moving the filled bottle into slot 0 drains it back: 250 + 250 = 500 mB, still of
            // the tagged fluid.
            tank.containers().setStackInSlot(0, tank.containers().extractItem(1, 1, false));
            tank.containers().process();
            helper.assertTrue(tank.containers().getStackInSlot(0).is(Items.GLASS_BOTTLE)
                    && tank.chamber(0).getAmount() == BUCKET / 2 && tank.chamber(0).is(fluid.value()),
                "emptying a bottle adds to the stored XP fluid through the common tag");

            // From an empty chamber, the bottle adds 250 mB of the mod's own liquid experience,
            // whichever tagged fluid was used before.
            tank.channel().set(0, FluidStack.EMPTY);
            tank.containers().setStackInSlot(0, new ItemStack(Items.EXPERIENCE_BOTTLE));
            tank.containers().process();
            helper.assertTrue(tank.containers().getStackInSlot(0).is(Items.GLASS_BOTTLE)
                    && tank.chamber(0).getAmount() == BUCKET / 4
                    && tank.chamber(0).is(DfmFluids.LIQUID_EXPERIENCE.get()),
                "empty tank always receives native liquid experience");
            checked++;
        }
        helper.assertTrue(checked > 0, "experience tag contains a fluid");
        helper.succeed();
    }

    /**
     * Checks that the nautilus_shell advancement comes from a completed calcite conversion in the
     * tank, not from merely holding a shell.
     */
    @GameTest(template = "empty_small")
    public static void nautilusAdvancementRequiresCompletedTankConversion(GameTestHelper helper) {
        DimensionalTankBlockEntity tank = place(helper, FIRST, TankKind.SINGLE,
            new TankCode(DyeColor.CYAN, DyeColor.PINK, DyeColor.BLUE, Optional.of(UUID.randomUUID()), Optional.empty()));
        // A server player is built directly and added to the level's player list, then set on top
        // of the tank so that it counts as nearby. The finally block clears its advancement
        // triggers and removes it, so it does not stay in the level after the test.
        ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(),
            helper.getLevel(), new GameProfile(UUID.randomUUID(), "nautilus-test"), ClientInformation.createDefault());
        helper.getLevel().players().add(player);
        try {
            BlockPos pos = tank.getBlockPos();
            player.setPos(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
            AdvancementHolder advancement = helper.getLevel().getServer().getAdvancements()
                .get(PrisaRo.id("nautilus_shell"));
            helper.assertTrue(advancement != null, "shell advancement loaded");
            player.getInventory().add(new ItemStack(Items.NAUTILUS_SHELL));
            helper.assertFalse(player.getAdvancements().getOrStartProgress(advancement).isDone(),
                "merely holding a shell gives no award");

            // 249 mB is one short of the 250 mB a shell needs, so the calcite stays and no award
            // follows. The next process call on the same calcite with 250 mB completes it.
            tank.channel().set(0, new FluidStack(DfmFluids.LIQUID_EXPERIENCE.get(), 249));
            tank.containers().setStackInSlot(1, new ItemStack(Items.CALCITE));
            tank.containers().process();
            helper.assertFalse(player.getAdvancements().getOrStartProgress(advancement).isDone(),
                "incomplete conversion gives no award");

            tank.channel().set(0, new FluidStack(DfmFluids.LIQUID_EXPERIENCE.get(), 250));
            tank.containers().process();
            helper.assertTrue(player.getAdvancements().getOrStartProgress(advancement).isDone(),
                "completed shell conversion awards nearby player");
        } finally {
            player.getAdvancements().clearTriggers();
            helper.getLevel().players().remove(player);
        }
        helper.succeed();
    }

    /**
     * Checks that calcite in the blue slot plus 250 mB of any tagged experience fluid makes one
     * nautilus shell, and that any remainder keeps its fluid type.
     */
    @GameTest(template = "empty_small")
    public static void calciteConsumesExperienceToMakeNautilusShells(GameTestHelper helper) {
        DimensionalTankBlockEntity tank = place(helper, FIRST, TankKind.SINGLE,
            new TankCode(DyeColor.CYAN, DyeColor.YELLOW, DyeColor.BLUE, Optional.of(UUID.randomUUID()), Optional.empty()));
        TankContainerSlots slots = tank.containers();
        ItemStack calcite = new ItemStack(Items.CALCITE);
        helper.assertTrue(slots.isItemValid(1, calcite) && !slots.isItemValid(0, calcite),
            "calcite belongs in the blue slot");

        TagKey<Fluid> tag = TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("c", "experience"));
        int checked = 0;
        for (Holder<Fluid> fluid : BuiltInRegistries.FLUID.getTagOrEmpty(tag)) {
            // Three amounts per fluid: 249 is too little, 250 empties the chamber exactly, and 501
            // leaves 251 mB of the same fluid.
            for (int amount : new int[]{249, 250, 501}) {
                tank.channel().set(0, new FluidStack(fluid, amount));
                slots.setStackInSlot(1, calcite.copy());
                slots.process();
                if (amount < 250) {
                    helper.assertTrue(slots.getStackInSlot(1).is(Items.CALCITE)
                            && !slots.finished(1) && tank.chamber(0).getAmount() == amount,
                        "insufficient XP preserves calcite and fluid");
                } else {
                    helper.assertTrue(slots.getStackInSlot(1).is(Items.NAUTILUS_SHELL)
                            && slots.getStackInSlot(1).getCount() == 1
                            && slots.finished(1),
                        "one calcite produces one shell");
                    helper.assertTrue(amount == 250
                            ? tank.chamber(0).isEmpty()
                            : tank.chamber(0).is(fluid.value()) && tank.chamber(0).getAmount() == amount - 250,
                        "conversion consumes exactly 250 mB and preserves remaining XP type");
                    // A second process on the finished shell must not take another 250 mB; with
                    // 501 mB at the start, the chamber stays at 251.
                    slots.process();
                    helper.assertTrue(amount == 250
                            ? tank.chamber(0).isEmpty()
                            : tank.chamber(0).getAmount() == amount - 250,
                        "finished shell cannot consume more XP");
                }
            }
            checked++;
        }
        helper.assertTrue(checked > 0, "experience tag contains a fluid");

        // Water in place of experience must leave both the calcite and the 1,000 mB unchanged.
        tank.channel().set(0, water(BUCKET));
        slots.setStackInSlot(1, calcite.copy());
        slots.process();
        helper.assertTrue(slots.getStackInSlot(1).is(Items.CALCITE)
            && tank.chamber(0).is(Fluids.WATER) && tank.chamber(0).getAmount() == BUCKET,
            "water cannot replace XP");
        ItemStack shell = new ItemStack(Items.NAUTILUS_SHELL);
        helper.assertTrue(!slots.isItemValid(0, shell), "shell has no reverse recipe");
        helper.succeed();
    }

    /**
     * Covers bucket and bottle conversions in both slots, extraction through a configured face,
     * persistence of the finished flag, and the case of a nearly full tank.
     */
    @GameTest(template = "empty_small")
    public static void containerSlotsConvertBucketsAndExperienceWithoutLoss(GameTestHelper helper) {
        DimensionalTankBlockEntity tank = place(helper, FIRST, TankKind.SINGLE,
            new TankCode(DyeColor.RED, DyeColor.RED, DyeColor.RED, Optional.of(UUID.randomUUID()), Optional.empty()));
        TankContainerSlots slots = tank.containers();
        ItemStack waterBucket = new ItemStack(Items.WATER_BUCKET);
        // Red slot 0 refuses an empty bucket and blue slot 1 refuses a full one, so each slot
        // accepts only the container its recipes start from.
        helper.assertFalse(slots.isItemValid(0, new ItemStack(Items.BUCKET)), "red input rejects the empty result");
        helper.assertFalse(slots.isItemValid(1, waterBucket), "blue input rejects a full bucket");
        helper.assertTrue(slots.insertItem(0, waterBucket, false).isEmpty(), "accept a filled bucket");

        // The back face takes the full bucket in and hands the empty one out.
        helper.assertTrue(tank.configureItems(RelativeFace.BACK, SideRoute.CONTAINER_DRAIN_BOTH), "red bidirectional face");
        // With the default NORTH facing, the BACK face configured above is on the SOUTH side.
        // Before processing, a simulated extract of slot 0 must return nothing, so unfinished
        // input stays in the tank.
        ItemSlots face = Transfer.items(helper.getLevel(), tank.getBlockPos(), Direction.SOUTH);
        helper.assertTrue(face.extractItem(0, 1, true).isEmpty(), "automation cannot take unfinished input");
        slots.process();
        helper.assertTrue(slots.getStackInSlot(0).is(Items.BUCKET)
            && tank.chamber(0).getAmount() == BUCKET, "empty bucket and store 1000 mB");
        // After processing, the same face hands out the empty bucket it took in.
        helper.assertTrue(face.extractItem(0, 1, false).is(Items.BUCKET), "same face extracts result");

        // The empty bucket in slot 1 takes the 1,000 mB back out, leaving the chamber empty.
        slots.setStackInSlot(1, new ItemStack(Items.BUCKET));
        slots.process();
        helper.assertTrue(slots.getStackInSlot(1).is(Items.WATER_BUCKET)
            && tank.chamber(0).isEmpty(), "blue slot fills from the tank");

        slots.setStackInSlot(1, new ItemStack(Items.GLASS_BOTTLE));
        // 249 mB of liquid experience leaves the bottle unchanged; at 250 mB the bottle fills. The
        // failure message lists the slot, the chamber, the finished flag and the number of tank
        // container recipes, so a failure shows which part went wrong.
        tank.channel().set(0, new FluidStack(DfmFluids.LIQUID_EXPERIENCE.get(), 249));
        slots.process();
        helper.assertTrue(slots.getStackInSlot(1).is(Items.GLASS_BOTTLE)
            && tank.chamber(0).getAmount() == 249, "insufficient XP is unchanged");
        tank.channel().set(0, new FluidStack(DfmFluids.LIQUID_EXPERIENCE.get(), 250));
        slots.process();
        helper.assertTrue(slots.getStackInSlot(1).is(Items.EXPERIENCE_BOTTLE)
                && tank.chamber(0).isEmpty(),
            "250 mB fills one experience bottle: item=" + slots.getStackInSlot(1)
                + ", fluid=" + tank.chamber(0)
                + ", finished=" + slots.finished(1)
                + ", recipes=" + Recipes
                .byType(helper.getLevel(), DfmRecipes.TANK_CONTAINER.get()).size());

        // Feed the filled bottle back into the red slot.
        slots.setStackInSlot(0, slots.extractItem(1, 1, false));
        // The red slot drains the experience bottle and returns exactly the 250 mB it took.
        slots.process();
        helper.assertTrue(slots.getStackInSlot(0).is(Items.GLASS_BOTTLE)
            && tank.chamber(0).getAmount() == 250, "reverse conversion returns exactly 250 mB");

        // Reloading into a fresh TankContainerSlots must keep slot 0 marked finished, with the
        // glass bottle still in it.
        CompoundTag saved = slots.serializeNBT(helper.getLevel().registryAccess());
        TankContainerSlots reloaded = new TankContainerSlots(tank);
        reloaded.load(helper.getLevel().registryAccess(), saved);
        helper.assertTrue(reloaded.finished(0)
            && reloaded.getStackInSlot(0).is(Items.GLASS_BOTTLE), "completion and result persist");

        // One free millibucket is less than the bucket's 1,000 mB, so both the water bucket and
        // the chamber must stay unchanged.
        tank.channel().set(0, water(TankKind.CHAMBER_CAPACITY - 1));
        slots.setStackInSlot(0, waterBucket.copy());
        slots.process();
        helper.assertTrue(slots.getStackInSlot(0).is(Items.WATER_BUCKET)
            && tank.chamber(0).getAmount() == TankKind.CHAMBER_CAPACITY - 1,
            "insufficient capacity leaves bucket and fluid intact");
        helper.succeed();
    }

    /**
     * Checks the transactional item handler on a configured face, and checks that container slots
     * belong to each block even when the channel is shared.
     */
    @GameTest(template = "empty_small")
    public static void containerFacesRollbackAndKeepSlotsLocal(GameTestHelper helper) {
        TankCode shared = new TankCode(
            DyeColor.BLUE, DyeColor.RED, DyeColor.BLUE, Optional.of(UUID.randomUUID()), Optional.empty());
        DimensionalTankBlockEntity tank = place(helper, FIRST, TankKind.SINGLE, shared);
        DimensionalTankBlockEntity other = place(helper, SECOND, TankKind.SINGLE, shared);
        // CONTAINER_FILL_BOTH is set on BACK. The assertions below show that index 0 of this
        // face's handler reaches blue slot 1 of the containers.
        tank.configureItems(RelativeFace.BACK, SideRoute.CONTAINER_FILL_BOTH);
        ResourceHandler<ItemResource> handler = helper.getLevel().getCapability(
            Capabilities.Item.BLOCK, tank.getBlockPos(), Direction.SOUTH);
        ItemResource bucket = ItemResource.of(Items.BUCKET);

        try (Transaction transaction = Transaction.openRoot()) {
            // An offer of 16 buckets is answered with 1, since each slot holds a single container.
            // The transaction is never committed, so slot 1 must still be empty afterwards.
            helper.assertTrue(handler.insert(0, bucket, 16, transaction) == 1, "one container per slot");
        }
        helper.assertTrue(tank.containers().getStackInSlot(1).isEmpty(), "cancelled insertion is rolled back");
        try (Transaction transaction = Transaction.openRoot()) {
            handler.insert(0, bucket, 1, transaction);
            transaction.commit();
        }
        // The committed bucket fills from the 1,000 mB put into the shared channel. The other tank
        // on the same code then sees an empty chamber, and its own slot 1 is still empty.
        tank.channel().set(0, water(BUCKET));
        tank.containers().process();
        helper.assertTrue(other.containers().getStackInSlot(1).isEmpty()
            && other.chamber(0).isEmpty(), "items stay local while fluid is shared");

        // After the back route switches to CONTAINER_DRAIN_INPUT, extraction on the same face must
        // no longer return the filled bucket from slot 1.
        helper.assertTrue(tank.configureItems(RelativeFace.BACK, SideRoute.CONTAINER_DRAIN_INPUT), "change route");
        helper.assertTrue(Transfer.items(helper.getLevel(), tank.getBlockPos(), Direction.SOUTH)
            .extractItem(0, 1, false).isEmpty(), "changed route no longer exposes the blue output");

        // The dual tank is placed with the same code at a third position, and it exposes no item
        // handler on its back face.
        DimensionalTankBlockEntity dual = place(helper, new BlockPos(5, 1, 5), TankKind.DUAL, shared);
        helper.assertTrue(Transfer.items(helper.getLevel(), dual.getBlockPos(), Direction.SOUTH) == null,
            "dual has no item capability");

        // A save and load of the whole block keeps slot 1's water bucket and its finished flag.
        // Breaking the block must then drop that bucket once, counted over every water-bucket
        // entity within two blocks.
        CompoundTag saved = tank.saveWithoutMetadata(helper.getLevel().registryAccess());
        TestSupport.load(tank, saved, helper.getLevel().registryAccess());
        helper.assertTrue(tank.containers().finished(1)
            && tank.containers().getStackInSlot(1).is(Items.WATER_BUCKET), "block save keeps the result and completion");
        helper.destroyBlock(FIRST);
        int dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(tank.getBlockPos()).inflate(2.0)).stream()
            .filter(item -> item.getItem().is(Items.WATER_BUCKET)).mapToInt(item -> item.getItem().getCount()).sum();
        helper.assertTrue(dropped == 1, "breaking drops the local result exactly once");
        helper.succeed();
    }

    /**
     * Checks that item automation moves containers between the tank and a chest behind it without
     * switching on fluid automation.
     */
    @GameTest(template = "empty_small")
    public static void containerAutomationUsesItsOwnToggles(GameTestHelper helper) {
        DimensionalTankBlockEntity tank = place(helper, FIRST, TankKind.SINGLE,
            new TankCode(DyeColor.RED, DyeColor.BLACK, DyeColor.BLUE, Optional.of(UUID.randomUUID()), Optional.empty()));
        // The chest goes south of FIRST, on the back face of the NORTH-facing tank, which
        // CONTAINER_DRAIN_BOTH opens for items.
        helper.setBlock(FIRST.south(), Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = TestSupport.blockEntity(helper, FIRST.south());
        chest.setItem(0, new ItemStack(Items.WATER_BUCKET));
        tank.configureItems(RelativeFace.BACK, SideRoute.CONTAINER_DRAIN_BOTH);

        // Button id 2 must be accepted. One serverTick then pulls the water bucket out of the
        // chest, and process completes slot 0.
        helper.assertTrue(tank.handleButton(null, 2), "item input enabled");
        DimensionalTankBlockEntity.serverTick(helper.getLevel(), tank.getBlockPos(), tank.getBlockState(), tank);
        tank.containers().process();
        helper.assertTrue(chest.getItem(0).isEmpty() && tank.containers().finished(0),
            "pull and process one bucket");

        // writeMenuData fills a tag with the menu state. Both fluid automation flags must read
        // false, and a missing key also counts as false.
        CompoundTag data = new CompoundTag();
        tank.writeMenuData(data, helper.getLevel().registryAccess());
        helper.assertFalse(data.getBooleanOr("auto_input_fluid", false) || data.getBooleanOr("auto_eject_fluid", false),
            "item automation leaves liquid automation off");

        // After button 3, one more serverTick must push the empty bucket back into the chest's
        // first slot and leave slot 0 empty, without pulling it in again.
        tank.handleButton(null, 3);
        DimensionalTankBlockEntity.serverTick(helper.getLevel(), tank.getBlockPos(), tank.getBlockState(), tank);
        helper.assertTrue(chest.getItem(0).is(Items.BUCKET) && tank.containers().getStackInSlot(0).isEmpty(),
            "same face ejects its result without pulling it back");
        // A block save and load keeps the item route on the back face.
        CompoundTag saved = tank.saveWithoutMetadata(helper.getLevel().registryAccess());
        TestSupport.load(tank, saved, helper.getLevel().registryAccess());
        helper.assertTrue(tank.sides().get(RelativeFace.BACK, Transmission.ITEM, 0)
            == SideRoute.CONTAINER_DRAIN_BOTH, "item route persists");

        // The menu is built from the opening packet alone.
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), helper.getLevel().registryAccess());
        try {
            // No block exists at (6,1,6) in this test, so the menu must take its kind and slot
            // layout from the buffer alone; the expected slot count is 38.
            buf.writeBlockPos(helper.absolutePos(new BlockPos(6, 1, 6)));
            buf.writeEnum(TankKind.SINGLE);
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            TankMenu menu = new TankMenu(1, player.getInventory(), buf);
            helper.assertTrue(menu.kind() == TankKind.SINGLE && menu.slots.size() == 38,
                "opening packet defines slots even before the client receives the block");
        } finally {
            // Unpooled.buffer() is reference counted, so it is released in finally, also when an
            // assertion throws.
            buf.release();
        }

        helper.succeed();
    }

    /** Using an empty stack on the tank defers to the empty-hand interaction. */
    @GameTest(template = "empty_small")
    public static void emptyHandUseIsSafe(GameTestHelper helper) {
        // Places an uncoded tank and calls useItemOn with an empty stack on its north face; the
        // expected result hands the use on to the empty-hand path.
        place(helper, FIRST, TankKind.SINGLE, null);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos pos = helper.absolutePos(FIRST);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
        InteractionResult result = helper.getLevel().getBlockState(pos).useItemOn(
            ItemStack.EMPTY, helper.getLevel(), player, InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(result == InteractionResult.TRY_WITH_EMPTY_HAND,
            "falls back to the empty-hand use: " + result);
        helper.succeed();
    }

    /** A new tank has the white code and works without configuration. */
    @GameTest(template = "empty_small")
    public static void newTankUsesWhiteCodeAndHasNoEnergy(GameTestHelper helper) {
        // A tank placed with a null code keeps TankCode.DEFAULT. The loop checks that none of the
        // six directions has an energy or an item handler.
        DimensionalTankBlockEntity be = place(helper, FIRST, TankKind.SINGLE, null);

        helper.assertTrue(be.code().equals(TankCode.DEFAULT), "white, white, white");
        for (Direction side : Direction.values()) {
            helper.assertTrue(Transfer.energy(helper.getLevel(), be.getBlockPos(), side) == null,
                "no energy on " + side);
            helper.assertTrue(Transfer.items(helper.getLevel(), be.getBlockPos(), side) == null,
                "no items on " + side);
        }
        // The front is the panel; every other face is pipe access.
        helper.assertTrue(face(helper, be, RelativeFace.FRONT) == null, "the front (panel) has no pipe access");
        for (RelativeFace f : new RelativeFace[]{
            RelativeFace.BACK, RelativeFace.LEFT, RelativeFace.RIGHT, RelativeFace.UP, RelativeFace.DOWN}) {
            helper.assertTrue(face(helper, be, f) != null, "pipes connect without configuration: " + f);
        }
        // A null side asks for the unsided view, which must show one chamber of 128,000 mB.
        FluidTanks view = Transfer.fluids(helper.getLevel(), be.getBlockPos(), null);
        helper.assertTrue(view != null && view.getTanks() == 1
                && view.getTankCapacity(0) == 128_000, "one chamber of 128 000 mB");
        helper.succeed();
    }

    /** Two tanks with the same code share one storage. */
    @GameTest(template = "empty_small")
    public static void sameCodeSharesOneReserve(GameTestHelper helper) {
        // Both tanks take the same code, and place clears the channel on each call, so the shared
        // chamber starts empty.
        TankCode code = code(DyeColor.RED, DyeColor.BLUE, DyeColor.WHITE);
        DimensionalTankBlockEntity first = place(helper, FIRST, TankKind.SINGLE, code);
        DimensionalTankBlockEntity second = place(helper, SECOND, TankKind.SINGLE, code);

        FluidTanks in = face(helper, first, RelativeFace.BACK);
        FluidTanks out = face(helper, second, RelativeFace.UP);

        // Simulation asks but does not decide; only the execution stores anything.
        helper.assertTrue(in.fill(water(4000), FluidTanks.FluidAction.SIMULATE) == 4000, "simulated fill accepts");
        helper.assertTrue(out.getFluidInTank(0).isEmpty(), "simulation changes nothing");
        helper.assertTrue(in.fill(water(4000), FluidTanks.FluidAction.EXECUTE) == 4000, "filled once");
        helper.assertTrue(out.getFluidInTank(0).getAmount() == 4000, "the other tank sees the same water");

        // Only the executed withdrawal changes the shared storage.
        helper.assertTrue(out.drain(1000, FluidTanks.FluidAction.SIMULATE).getAmount() == 1000
            && out.getFluidInTank(0).getAmount() == 4000, "simulated drain changes nothing");
        // 3,000 of the 4,000 mB leave through the second tank. The first tank then asks for 5,000
        // mB and receives the remaining 1,000.
        helper.assertTrue(out.drain(3000, FluidTanks.FluidAction.EXECUTE).getAmount() == 3000, "first taker");
        helper.assertTrue(in.drain(5000, FluidTanks.FluidAction.EXECUTE).getAmount() == 1000, "second taker gets the rest");
        helper.assertTrue(first.chamber(0).isEmpty() && second.chamber(0).isEmpty(), "empty everywhere");
        helper.succeed();
    }

    /**
     * A change to a channel is sent to the clients of every tank on it. It is
     * checked against the update tag that leaves the server, which is what the
     * client renders.
     */
    @GameTest(template = "empty_small")
    public static void changesReachTheClientsOfEveryEndpoint(GameTestHelper helper) {
        TankCode code = code(DyeColor.GREEN, DyeColor.WHITE, DyeColor.GREEN);
        DimensionalTankBlockEntity first = place(helper, FIRST, TankKind.SINGLE, code);
        DimensionalTankBlockEntity second = place(helper, SECOND, TankKind.SINGLE, code);

        // The first delay lets both tanks run a tick before the fill, and version records the
        // channel state right after it.
        helper.runAfterDelay(1L, () -> {
            face(helper, first, RelativeFace.BACK).fill(water(1000), FluidTanks.FluidAction.EXECUTE);
            int version = first.channel().version();

            // Four ticks later, both endpoints must report that version as synced. The second
            // tank's update tag is decoded with readChambers for one chamber, and it must carry
            // the 1,000 mB of water.
            helper.runAfterDelay(4L, () -> {
                helper.assertTrue(first.syncedVersion() == version, "the tank that was filled updated its clients");
                helper.assertTrue(second.syncedVersion() == version, "the other endpoint updated its clients too");

                RegistryAccess registries = helper.getLevel().registryAccess();
                FluidStack[] sent = DimensionalTankBlockEntity.readChambers(
                    second.getUpdateTag(registries).getListOrEmpty("chambers"), 1, registries);
                helper.assertTrue(sent[0].is(Fluids.WATER) && sent[0].getAmount() == 1000, "the update carries the liquid");
                helper.succeed();
            });
        });
    }

    /** The order of the colors is part of the code. */
    @GameTest(template = "empty_small")
    public static void colorOrderMatters(GameTestHelper helper) {
        // The same three colours with the first two swapped; filling the first tank must leave the
        // second one empty.
        DimensionalTankBlockEntity first = place(helper, FIRST, TankKind.SINGLE,
            code(DyeColor.LIME, DyeColor.PINK, DyeColor.GRAY));
        DimensionalTankBlockEntity second = place(helper, SECOND, TankKind.SINGLE,
            code(DyeColor.PINK, DyeColor.LIME, DyeColor.GRAY));

        face(helper, first, RelativeFace.BACK).fill(water(1000), FluidTanks.FluidAction.EXECUTE);
        helper.assertTrue(second.chamber(0).isEmpty(), "two colors swapped = another channel");
        helper.succeed();
    }

    /** Single and dual tanks never share a channel, even with the same code. */
    @GameTest(template = "empty_small")
    public static void singleAndDualNeverShare(GameTestHelper helper) {
        // The same code on a single and a dual tank. The dual RIGHT face fills its chamber A, and
        // the single tank must still hold only its own water.
        TankCode code = code(DyeColor.CYAN, DyeColor.CYAN, DyeColor.BLACK);
        DimensionalTankBlockEntity single = place(helper, FIRST, TankKind.SINGLE, code);
        DimensionalTankBlockEntity dual = place(helper, SECOND, TankKind.DUAL, code);

        face(helper, single, RelativeFace.BACK).fill(water(1000), FluidTanks.FluidAction.EXECUTE);
        face(helper, dual, RelativeFace.RIGHT).fill(lava(2000), FluidTanks.FluidAction.EXECUTE);

        helper.assertTrue(single.chamber(0).getAmount() == 1000 && single.chamber(0).is(Fluids.WATER),
            "single keeps its water");
        helper.assertTrue(dual.chamber(0).is(Fluids.LAVA) && dual.chamber(1).isEmpty(),
            "dual keeps its own lava");
        helper.succeed();
    }

    /** The two chambers of a dual tank never mix, and each is shared on its own. */
    @GameTest(template = "empty_small")
    public static void dualChambersStayApart(GameTestHelper helper) {
        // The second tank faces EAST instead of NORTH. Since fluid is shared by code, facing must
        // not matter for the shared chambers.
        TankCode code = code(DyeColor.ORANGE, DyeColor.MAGENTA, DyeColor.BROWN);
        DimensionalTankBlockEntity first = place(helper, FIRST, TankKind.DUAL, code);
        DimensionalTankBlockEntity second = place(helper, SECOND, TankKind.DUAL, Direction.EAST, code);
        // By default A is on the right side, B on the left.
        helper.assertTrue(first.route(RelativeFace.RIGHT) == SideRoute.FLUID_A_INPUT_OUTPUT
            && first.route(RelativeFace.LEFT) == SideRoute.FLUID_B_INPUT_OUTPUT, "A on the right side, B on the left");

        FluidTanks a = face(helper, first, RelativeFace.RIGHT);
        FluidTanks b = face(helper, first, RelativeFace.LEFT);

        // A takes the full chamber capacity. After that, four moves are refused: more water
        // through A, another fluid through A, water through B while it holds lava, and a water
        // drain through B.
        helper.assertTrue(a.fill(water(TankKind.CHAMBER_CAPACITY), FluidTanks.FluidAction.EXECUTE) == TankKind.CHAMBER_CAPACITY, "A full");
        helper.assertTrue(b.fill(lava(3000), FluidTanks.FluidAction.EXECUTE) == 3000, "lava in B");
        helper.assertTrue(a.fill(water(1000), FluidTanks.FluidAction.EXECUTE) == 0, "a full A never spills into B");
        helper.assertTrue(a.fill(lava(1000), FluidTanks.FluidAction.EXECUTE) == 0, "another liquid is refused");
        helper.assertTrue(b.fill(water(1000), FluidTanks.FluidAction.EXECUTE) == 0, "water refused in the lava chamber");
        helper.assertTrue(b.drain(water(1000), FluidTanks.FluidAction.EXECUTE).isEmpty(), "B face never drains A");

        helper.assertTrue(second.chamber(0).is(Fluids.WATER)
            && second.chamber(0).getAmount() == 128_000, "A shared");
        helper.assertTrue(second.chamber(1).is(Fluids.LAVA) && second.chamber(1).getAmount() == 3000, "B shared");

        // Draining 1,000 mB through the second tank's right face removes it from A only: 128,000 -
        // 1,000 = 127,000, while B stays at 3,000.
        face(helper, second, RelativeFace.RIGHT).drain(1000, FluidTanks.FluidAction.EXECUTE);
        helper.assertTrue(first.chamber(0).getAmount() == 127_000
            && first.chamber(1).getAmount() == 3000, "only A changed");
        helper.succeed();
    }

    /** Which side the bucket hits decides which chamber it picks up or pours out. */
    @GameTest(template = "empty_small")
    public static void bucketSideChoosesTheChamber(GameTestHelper helper) {
        // Uses the dual block object directly, without placing it, and checks chamberAt for each
        // horizontal front.
        DimensionalTankBlock block = DfmBlocks.DIMENSIONAL_DUAL_TANK.get();
        for (Direction front : Direction.Plane.HORIZONTAL) {
            for (RelativeFace face : new RelativeFace[]{RelativeFace.RIGHT, RelativeFace.LEFT}) {
                Direction side = face.toDirection(front);
                // Hit points are in block-local coordinates from 0 to 1. Adding half the side's
                // step to 0.5 gives the centre of that side, for example (1.0, 0.5, 0.5) for EAST.
                Vec3 hit = new Vec3(0.5 + side.getStepX() * 0.5, 0.5, 0.5 + side.getStepZ() * 0.5);
                int expected = face == RelativeFace.RIGHT ? 0 : 1;
                helper.assertTrue(block.chamberAt(front, hit) == expected,
                    front + " " + face + " -> " + (expected == 0 ? "A" : "B"));
            }

            // A hit on the right half of the front counts as chamber A.
            Direction right = RelativeFace.RIGHT.toDirection(front);
            // The point lies on the front face, a quarter block from its centre toward the right
            // side; for a NORTH front it sits on the plane z = 0.
            Vec3 front25 = new Vec3(
                0.5 + front.getStepX() * 0.5 + right.getStepX() * 0.25, 0.5,
                0.5 + front.getStepZ() * 0.5 + right.getStepZ() * 0.25);
            helper.assertTrue(block.chamberAt(front, front25) == 0,
                front + " front right half -> A");
        }
        helper.succeed();
    }

    /** Changing the code moves no liquid; the old channel keeps its contents. */
    @GameTest(template = "empty_small")
    public static void changingTheCodeMovesNoLiquid(GameTestHelper helper) {
        // The two codes differ only in the third colour.
        TankCode before = code(DyeColor.YELLOW, DyeColor.GREEN, DyeColor.PURPLE);
        TankCode after = code(DyeColor.YELLOW, DyeColor.GREEN, DyeColor.LIGHT_BLUE);

        DimensionalTankBlockEntity be = place(helper, FIRST, TankKind.SINGLE, before);
        face(helper, be, RelativeFace.BACK).fill(water(5000), FluidTanks.FluidAction.EXECUTE);

        // The next assertion requires this button id to turn before into after, so it must set the
        // third colour to LIGHT_BLUE. The tank then sees the new, empty channel, while the old
        // channel keeps its 5,000 mB.
        helper.assertTrue(be.handleButton(null, DimensionalTankBlockEntity.BUTTON_CODE_BASE + 32 + DyeColor.LIGHT_BLUE.getId()), "button");
        helper.assertTrue(be.code().equals(after), "code changed");
        helper.assertTrue(be.chamber(0).isEmpty(), "the new channel is empty");
        TankChannels channels = TankChannels.get(helper.getLevel().getServer());
        helper.assertTrue(channels.channel(TankKind.SINGLE, before).get(0).getAmount() == 5000,
            "the old channel keeps its water");

        // Switching back: the same water, once — not doubled, not lost.
        be.setCode(before);
        helper.assertTrue(be.chamber(0).getAmount() == 5000, "back on the old code: same water, nothing duplicated");

        // Buttons outside the palette are not accepted.
        helper.assertFalse(be.handleButton(null, 3048), "no fourth position");
        // Together with 3048 above, 2999 is an id the tank must reject.
        helper.assertFalse(be.handleButton(null, 2999), "outside the palette");
        helper.succeed();
    }

    /** Breaking keeps the liquid in the channel and the code in the saved data. */
    @GameTest(template = "empty_small")
    public static void breakingKeepsLiquidAndCode(GameTestHelper helper) {
        // The data is saved before the block is destroyed and loaded into a fresh tank at SECOND.
        // The channel keeps the 7,000 mB throughout, so the reloaded tank sees the water again.
        TankCode code = code(DyeColor.BLACK, DyeColor.RED, DyeColor.LIME);
        DimensionalTankBlockEntity be = place(helper, FIRST, TankKind.SINGLE, code);
        face(helper, be, RelativeFace.BACK).fill(water(7000), FluidTanks.FluidAction.EXECUTE);

        // The item gets the code.
        helper.assertTrue(code.equals(be.collectComponents().get(DfmDataComponents.TANK_CODE.get())), "the item gets the code");

        CompoundTag saved = be.saveWithoutMetadata(helper.getLevel().registryAccess());
        helper.destroyBlock(FIRST);

        TankChannels channels = TankChannels.get(helper.getLevel().getServer());
        helper.assertTrue(channels.channel(TankKind.SINGLE, code).get(0).getAmount() == 7000,
            "the channel keeps the water");

        DimensionalTankBlockEntity again = place(helper, SECOND, TankKind.SINGLE, null);
        TestSupport.load(again, saved, helper.getLevel().registryAccess());
        helper.assertTrue(again.code().equals(code) && again.chamber(0).getAmount() == 7000, "reconnected");
        helper.succeed();
    }

    /** The liquid automation button cycles between Auto Input and Auto Eject. */
    @GameTest(template = "empty_small")
    public static void liquidAutomationIsItsOwnToggle(GameTestHelper helper) {
        // from faces NORTH at (2,1,1), so its BACK face is on the south side and touches to at
        // (2,1,2). to faces EAST, so the side touching from is not its front. The 10,000 mB go
        // into the source channel.
        TankCode source = code(DyeColor.BLUE, DyeColor.BLUE, DyeColor.ORANGE);
        TankCode target = code(DyeColor.ORANGE, DyeColor.BLUE, DyeColor.BLUE);
        DimensionalTankBlockEntity from = place(helper, new BlockPos(2, 1, 1), TankKind.SINGLE, source);
        DimensionalTankBlockEntity to = place(helper, new BlockPos(2, 1, 2), TankKind.SINGLE, Direction.EAST, target);
        face(helper, from, RelativeFace.BACK).fill(water(10_000), FluidTanks.FluidAction.EXECUTE);

        // Button 2303 is pressed twice. The assertions require the first press to turn on input
        // only and the second to switch to eject only. After three ticks with input on, the empty
        // neighbour gives nothing; three ticks after the switch, all 10,000 mB must have moved.
        helper.assertTrue(from.handleButton(null, 2303), "OFF -> Auto Input");
        helper.assertTrue(from.autoInputFluid() && !from.autoEjectFluid(), "only Auto Input");
        helper.runAfterDelay(3, () -> {
            helper.assertTrue(to.chamber(0).isEmpty(), "Auto Input pulls nothing out of an empty neighbor");
            helper.assertTrue(from.handleButton(null, 2303), "Auto Input -> Auto Eject");
            helper.assertTrue(!from.autoInputFluid() && from.autoEjectFluid(), "only Auto Eject");
            helper.runAfterDelay(3, () -> {
                helper.assertTrue(to.chamber(0).getAmount() == 10_000 && from.chamber(0).isEmpty(),
                    "ejected without a per-tick limit");
                helper.succeed();
            });
        });
    }

    /** Input and Eject may run together without displacing each other. */
    @GameTest(template = "empty_small")
    public static void liquidInputAndEjectSwitchesAreIndependent(GameTestHelper helper) {
        DimensionalTankBlockEntity tank = place(helper, FIRST, TankKind.SINGLE,
            code(DyeColor.LIME, DyeColor.LIME, DyeColor.RED));

        // Buttons 2305 and 2302 each flip one flag. The assertions show that input and eject can
        // be on together, and that turning input off leaves eject on.
        helper.assertTrue(tank.handleButton(null, 2305), "Auto Input switch");
        helper.assertTrue(tank.autoInputFluid() && !tank.autoEjectFluid(), "only Auto Input on");
        helper.assertTrue(tank.handleButton(null, 2302), "Auto Eject switch");
        helper.assertTrue(tank.autoInputFluid() && tank.autoEjectFluid(), "both on");
        helper.assertTrue(tank.handleButton(null, 2305), "Auto Input switch again");
        helper.assertTrue(!tank.autoInputFluid() && tank.autoEjectFluid(), "Auto Eject stays on");
        helper.succeed();
    }

    /**
     * A personal code names its own channel, separate from a public tank with the
     * identical colours.
     */
    @GameTest(template = "empty_small")
    public static void personalCodeIsItsOwnChannel(GameTestHelper helper) {
        // Both tanks start on the same public code; makePersonal later moves mine to a personal
        // code with the same colours.
        TankCode colors = code(DyeColor.PURPLE, DyeColor.PURPLE, DyeColor.CYAN);
        DimensionalTankBlockEntity open = place(helper, FIRST, TankKind.SINGLE, colors);
        DimensionalTankBlockEntity mine = place(helper, SECOND, TankKind.SINGLE, colors);

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // A wrong item changes nothing and uses nothing.
        ItemStack diamonds = new ItemStack(Items.DIAMOND, 2);
        // The emerald is refused. The stack of two diamonds is accepted and shrinks to one.
        helper.assertFalse(mine.makePersonal(player, new ItemStack(Items.EMERALD)), "only the personal item");
        helper.assertTrue(mine.makePersonal(player, diamonds) && diamonds.getCount() == 1, "one diamond used");

        // The same colours exist as a public channel, yet this is another channel.
        helper.assertTrue(mine.code().personal() && mine.code().first() == DyeColor.PURPLE,
            "same colors, now personal");
        // The personal channel is cleared here because place cleared only the public one.
        mine.channel().set(0, FluidStack.EMPTY);
        // Water poured into the public tank must not appear in the personal one, and lava poured
        // into the personal tank must not reach the public one.
        face(helper, open, RelativeFace.BACK).fill(water(BUCKET), FluidTanks.FluidAction.EXECUTE);
        helper.assertTrue(mine.chamber(0).isEmpty(), "the public channel with the same colors is another one");
        face(helper, mine, RelativeFace.BACK).fill(lava(2 * BUCKET), FluidTanks.FluidAction.EXECUTE);
        helper.assertTrue(open.chamber(0).is(Fluids.WATER) && open.chamber(0).getAmount() == BUCKET, "public keeps its water");

        // The item carries the colours plus the owner.
        helper.assertTrue(mine.code().equals(
            mine.collectComponents().get(DfmDataComponents.TANK_CODE.get())), "the item keeps the owner");

        // Changing a color keeps the tank personal.
        helper.assertTrue(mine.handleButton(null, DimensionalTankBlockEntity.BUTTON_CODE_BASE + DyeColor.RED.getId())
            && mine.code().personal(), "changing a color keeps it personal");
        // Putting PURPLE back in position 0 makes the colours equal to colors again, so after
        // makePublic the tank lands on the public channel that holds the water.
        mine.setCode(mine.code().with(0, DyeColor.PURPLE));

        // Making it public again returns the diamond.
        helper.assertTrue(mine.makePublic(player) && !mine.code().personal(), "public again");
        // The player's inventory held no diamond before, so the single diamond found there is the
        // one given back; the consumed stack above is a separate object.
        helper.assertTrue(player.getInventory().countItem(Items.DIAMOND) == 1, "diamond given back");
        helper.assertTrue(mine.chamber(0).is(Fluids.WATER), "back on the public channel");
        helper.succeed();
    }

    /**
     * Checks that a personal tank refuses configuration from any player but its owner.
     */
    @GameTest(template = "empty_small")
    public static void personalTankOnlyItsOwnerChanges(GameTestHelper helper) {
        DimensionalTankBlockEntity tank = place(helper, FIRST, TankKind.SINGLE,
            code(DyeColor.ORANGE, DyeColor.GRAY, DyeColor.ORANGE));
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        Player other = helper.makeMockPlayer(GameType.SURVIVAL);
        // Two mock players must have different UUIDs, or the owner check below could not tell them
        // apart.
        helper.assertFalse(owner.getUUID().equals(other.getUUID()), "two different players");

        // Another player's buttons change nothing, and the diamond never reaches them.
        helper.assertTrue(tank.makePersonal(owner, new ItemStack(Items.DIAMOND)), "personal for the owner");
        // Clears the personal channel and fills it with one bucket, which must survive every
        // refused action that follows.
        tank.channel().set(0, FluidStack.EMPTY);
        face(helper, tank, RelativeFace.BACK).fill(water(BUCKET), FluidTanks.FluidAction.EXECUTE);
        TankCode code = tank.code();

        // mayConfigure(null) is expected to allow configuration, while a player other than the
        // owner is refused.
        helper.assertTrue(tank.mayConfigure(owner)
            && !tank.mayConfigure(other) && tank.mayConfigure(null), "only the owner configures");
        helper.assertFalse(tank.handleButton(other, DimensionalTankBlockEntity.BUTTON_CODE_BASE + DyeColor.RED.getId()), "color refused");
        helper.assertFalse(tank.handleButton(other, DimensionalTankBlockEntity.BUTTON_CLEAR), "clear refused");
        helper.assertFalse(tank.handleButton(other, DimensionalTankBlockEntity.BUTTON_CHANNEL_LOCK), "padlock refused");
        helper.assertFalse(tank.handleButton(other, DimensionalTankBlockEntity.BUTTON_PERSONAL), "personal button refused");
        // Ids 2305 and 2200 are refused for the other player; 2305 is the same id the owner uses
        // successfully below.
        helper.assertFalse(tank.handleButton(other, 2305), "automation refused");
        helper.assertFalse(tank.handleButton(other, 2200), "sides refused");
        helper.assertFalse(tank.makePublic(other), "only the owner makes it public");

        // Nothing may have changed: the same code, still unlocked, automation still off, one
        // bucket of water in the channel, and no diamond in the other player's inventory.
        helper.assertTrue(tank.code().equals(code)
            && !tank.channelLocked() && !tank.autoInputFluid(), "nothing changed");
        helper.assertTrue(tank.chamber(0).is(Fluids.WATER)
            && tank.chamber(0).getAmount() == BUCKET, "the liquid stays");
        helper.assertTrue(other.getInventory().countItem(Items.DIAMOND) == 0, "no diamond for the other player");

        // The owner can still configure it and make it public for everyone.
        helper.assertTrue(tank.handleButton(owner, 2305), "the owner still configures");
        helper.assertTrue(tank.makePublic(owner) && !tank.code().personal(), "the owner makes it public");
        helper.assertTrue(tank.mayConfigure(other), "a public tank is open to everyone");
        helper.succeed();
    }

    /**
     * The dual tank sits at (2,1,2) between two single tanks at x = 1 and x = 3, each on its own
     * code.
     */
    @GameTest(template = "empty_small")
    public static void dualEjectsEverythingToBothSides(GameTestHelper helper) {
        DimensionalTankBlockEntity dual = place(helper, new BlockPos(2, 1, 2), TankKind.DUAL,
            code(DyeColor.GRAY, DyeColor.BROWN, DyeColor.GRAY));
        DimensionalTankBlockEntity west = place(helper, new BlockPos(1, 1, 2), TankKind.SINGLE,
            code(DyeColor.GRAY, DyeColor.GRAY, DyeColor.BROWN));
        DimensionalTankBlockEntity east = place(helper, new BlockPos(3, 1, 2), TankKind.SINGLE,
            code(DyeColor.BROWN, DyeColor.GRAY, DyeColor.GRAY));

        // Both chambers are filled to capacity through their default faces. With Auto Eject set
        // directly, after three ticks chamber A must have moved entirely west and chamber B
        // entirely east, which shows that RIGHT is WEST for a NORTH-facing tank.
        face(helper, dual, RelativeFace.RIGHT).fill(water(TankKind.CHAMBER_CAPACITY), FluidTanks.FluidAction.EXECUTE);
        face(helper, dual, RelativeFace.LEFT).fill(lava(TankKind.CHAMBER_CAPACITY), FluidTanks.FluidAction.EXECUTE);
        dual.setAutoEjectFluid(true);

        helper.runAfterDelay(3, () -> {
            helper.assertTrue(dual.chamber(0).isEmpty() && dual.chamber(1).isEmpty(), "dual emptied: A "
                + dual.chamber(0).getAmount() + " mB, B " + dual.chamber(1).getAmount() + " mB");
            helper.assertTrue(west.chamber(0).is(Fluids.WATER)
                && west.chamber(0).getAmount() == 128_000, "A went west");
            helper.assertTrue(east.chamber(0).is(Fluids.LAVA)
                && east.chamber(0).getAmount() == 128_000, "B went east");

            // The ejecting faces refuse input...
            helper.assertTrue(face(helper, dual, RelativeFace.RIGHT)
                .fill(water(BUCKET), FluidTanks.FluidAction.EXECUTE) == 0, "ejecting face refuses input");

            // ...and take it again as soon as the switch is off.
            dual.setAutoEjectFluid(false);
            // With Auto Eject switched off, the same face must accept a full bucket again.
            helper.assertTrue(face(helper, dual, RelativeFace.RIGHT)
                .fill(water(BUCKET), FluidTanks.FluidAction.EXECUTE) == BUCKET, "Auto Eject off: the face takes input again");
            helper.succeed();
        });
    }

    /** Every mod block can be waterlogged. */
    @GameTest(template = "empty_small")
    public static void modBlocksHoldWater(GameTestHelper helper) {
        // Lists the mod blocks to check. This test and the spawn test both place them in a grid
        // with four columns.
        Block[] blocks = {
            DfmBlocks.DIMENSIONAL_TANK.get(),
            DfmBlocks.DIMENSIONAL_DUAL_TANK.get(),
            DfmBlocks.CREATIVE_DIMENSIONAL_TANK.get(),
            DfmBlocks.MECHANICAL_CRUSHER.get(),
            DfmBlocks.ELECTRIC_FURNACE.get(),
            DfmBlocks.MINER_TERMINAL.get(),
            DfmBlocks.STEEL_CHASSIS.get(),
            DfmBlocks.DIMENSIONAL_PORT.get(),
            DfmBlocks.REINFORCED_STRUCTURAL_GLASS.get(),
            DfmBlocks.VENTILATION_UNIT.get(),
            DfmBlocks.QUANTUM_CORE.get()
        };

        for (int i = 0; i < blocks.length; i++) {
            // i % 4 gives the column and i / 4 the row, so the eleventh block, i = 10, goes to (2,
            // 1, 2).
            BlockPos pos = new BlockPos(i % 4, 1, i / 4);

            // Dry by default.
            helper.assertFalse(blocks[i].defaultBlockState()
                .getValue(BlockStateProperties.WATERLOGGED), blocks[i] + " starts dry");

            // Placing the state with WATERLOGGED set to true must give a water fluid state at that
            // position.
            helper.setBlock(pos, blocks[i].defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true));
            helper.assertTrue(helper.getLevel().getFluidState(helper.absolutePos(pos)).is(Fluids.WATER),
                blocks[i] + " holds water");
        }
        helper.succeed();
    }

    /** No monster spawns on any mod block. */
    @GameTest(template = "empty_small")
    public static void noMobSpawnsOnModBlocks(GameTestHelper helper) {
        Block[] blocks = {
            DfmBlocks.DIMENSIONAL_TANK.get(),
            DfmBlocks.DIMENSIONAL_DUAL_TANK.get(),
            DfmBlocks.CREATIVE_DIMENSIONAL_TANK.get(),
            DfmBlocks.MECHANICAL_CRUSHER.get(),
            DfmBlocks.ELECTRIC_FURNACE.get(),
            DfmBlocks.MINER_TERMINAL.get(),
            DfmBlocks.STEEL_CHASSIS.get(),
            DfmBlocks.DIMENSIONAL_PORT.get(),
            DfmBlocks.REINFORCED_STRUCTURAL_GLASS.get(),
            DfmBlocks.VENTILATION_UNIT.get(),
            DfmBlocks.QUANTUM_CORE.get()
        };

        for (int i = 0; i < blocks.length; i++) {
            BlockPos pos = new BlockPos(i % 4, 1, i / 4);
            helper.setBlock(pos, blocks[i].defaultBlockState());
            BlockState state = helper.getBlockState(pos);
            // Each block's default state is checked against three monster types. Blocks with the
            // FORMED property are checked again in their formed state.
            for (EntityType<? extends Monster> type : List.of(EntityTypes.ZOMBIE, EntityTypes.CREEPER, EntityTypes.SPIDER)) {
                helper.assertFalse(state.isValidSpawn(helper.getLevel(), helper.absolutePos(pos), type),
                    type + " spawns on " + blocks[i]);
            }
            // Formed blocks stay spawn-proof too.
            if (state.hasProperty(DfmStateProperties.FORMED)) {
                BlockState formed = state.setValue(DfmStateProperties.FORMED, true);
                helper.assertFalse(formed.isValidSpawn(helper.getLevel(), helper.absolutePos(pos), EntityTypes.ZOMBIE),
                    "zombie spawns on formed " + blocks[i]);
            }
        }
        helper.succeed();
    }

    /** An output-only face refuses input; a face without a route has no handler. */
    @GameTest(template = "empty_small")
    public static void outputOnlyFaceRefusesInput(GameTestHelper helper) {
        DimensionalTankBlockEntity be = place(helper, FIRST, TankKind.SINGLE,
            code(DyeColor.WHITE, DyeColor.BLACK, DyeColor.WHITE));
        // configureSide returns false for routes the block does not offer and for the front. With
        // only output on BACK, a fill there accepts 0 mB; with NONE, the face has no handler at
        // all.
        helper.assertTrue(be.configureSide(RelativeFace.BACK, SideRoute.FLUID_OUTPUT), "output route");
        helper.assertFalse(be.configureSide(RelativeFace.BACK, SideRoute.FLUID_A_INPUT), "dual routes are not offered on the single tank");
        helper.assertFalse(be.configureSide(RelativeFace.FRONT, SideRoute.FLUID_INPUT), "the front stays locked");

        helper.assertTrue(face(helper, be, RelativeFace.BACK).fill(water(1000), FluidTanks.FluidAction.EXECUTE) == 0,
            "no input there");

        helper.assertTrue(be.configureSide(RelativeFace.BACK, SideRoute.NONE), "none");
        helper.assertTrue(face(helper, be, RelativeFace.BACK) == null, "no route, no handler");
        helper.succeed();
    }

    /**
     * Places the creative tank with the given facing. Unlike place, it sets no code and clears no
     * channel.
     */
    private static DimensionalTankBlockEntity placeCreative(
            GameTestHelper helper, BlockPos pos, Direction facing) {
        helper.setBlock(pos, DfmBlocks.CREATIVE_DIMENSIONAL_TANK.get().defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, facing));
        return TestSupport.blockEntity(helper, pos);
    }

    @GameTest(template = "empty_small")
    public static void creativeTankGivesEndlessLiquid(GameTestHelper helper) {
        // A fresh creative tank reports the CREATIVE kind and an empty chamber.
        DimensionalTankBlockEntity be = placeCreative(helper, FIRST, Direction.NORTH);
        helper.assertTrue(be.kind() == TankKind.CREATIVE && be.chamber(0).isEmpty(), "starts empty");

        // The simulation asks but does not decide.
        helper.assertTrue(be.chamberHandler(0).fill(water(BUCKET), FluidTanks.FluidAction.SIMULATE) == BUCKET
            && be.chamber(0).isEmpty(), "a simulated fill picks nothing");

        // One bucket selects the liquid; the chamber is then always full.
        helper.assertTrue(be.chamberHandler(0).fill(water(BUCKET), FluidTanks.FluidAction.EXECUTE) == BUCKET,
            "a bucket picks the liquid");
        // After one executed bucket, the chamber reports Integer.MAX_VALUE of water. Each of the
        // three drains of 64 buckets must return the full 64,000 mB and leave that amount
        // unchanged.
        helper.assertTrue(be.chamber(0).is(Fluids.WATER) && be.chamber(0).getAmount() == Integer.MAX_VALUE,
            "water, always full");

        // Draining never empties it.
        FluidTanks back = face(helper, be, RelativeFace.BACK);
        for (int i = 0; i < 3; i++) {
            helper.assertTrue(back.drain(64 * BUCKET, FluidTanks.FluidAction.EXECUTE).getAmount() == 64 * BUCKET,
                "drained " + i);
        }

        // Only its own liquid comes out, and a full creative tank takes nothing in.
        helper.assertTrue(back.drain(lava(BUCKET), FluidTanks.FluidAction.EXECUTE).isEmpty(),
            "only its own liquid comes out");
        helper.assertTrue(be.chamber(0).getAmount() == Integer.MAX_VALUE, "never runs out");
        // A full creative tank takes nothing in: neither another fluid through its chamber handler
        // nor its own fluid through the back face.
        helper.assertTrue(be.chamberHandler(0).fill(lava(BUCKET), FluidTanks.FluidAction.EXECUTE) == 0
            && back.fill(water(BUCKET), FluidTanks.FluidAction.EXECUTE) == 0,
            "a full creative tank takes nothing in");

        // The unsided view shows one chamber whose capacity is Integer.MAX_VALUE.
        FluidTanks view = Transfer.fluids(helper.getLevel(), be.getBlockPos(), null);
        helper.assertTrue(view != null && view.getTanks() == 1
            && view.getTankCapacity(0) == Integer.MAX_VALUE, "one endless chamber");
        helper.succeed();
    }

    @GameTest(template = "empty_small")
    public static void emptyCreativeTankVoidsPipes(GameTestHelper helper) {
        // An empty creative tank accepts 50 buckets of lava and keeps none of it, so nothing can
        // be drained afterwards.
        DimensionalTankBlockEntity be = placeCreative(helper, FIRST, Direction.NORTH);
        FluidTanks back = face(helper, be, RelativeFace.BACK);
        helper.assertTrue(back.fill(lava(50 * BUCKET), FluidTanks.FluidAction.EXECUTE) == 50 * BUCKET, "accepted");
        helper.assertTrue(be.chamber(0).isEmpty(), "and gone");
        helper.assertTrue(back.drain(BUCKET, FluidTanks.FluidAction.EXECUTE).isEmpty(), "nothing to drain");
        helper.succeed();
    }

    /** The creative tank has no channel, no code buttons and no personal code. */
    @GameTest(template = "empty_small")
    public static void creativeTankHasNoChannels(GameTestHelper helper) {
        // The creative tank has no channel. The colour button is refused, and setCode is ignored,
        // leaving TankCode.DEFAULT.
        DimensionalTankBlockEntity be = placeCreative(helper, FIRST, Direction.NORTH);
        helper.assertTrue(be.channel() == null, "no channel");
        helper.assertFalse(be.handleButton(null, DimensionalTankBlockEntity.BUTTON_CODE_BASE + DyeColor.RED.getId()), "no code");
        be.setCode(code(DyeColor.RED, DyeColor.RED, DyeColor.RED));
        helper.assertTrue(be.code().equals(TankCode.DEFAULT), "the code never changes");

        // The personal item is refused and not consumed along the way.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The personal item comes from DfmConfig, and the refusal must leave its count at one.
        ItemStack diamond = new ItemStack(DfmConfig.tankPersonalItem());
        helper.assertFalse(be.makePersonal(player, diamond), "no personal code");
        helper.assertTrue(diamond.getCount() == 1, "the personal item is not used");

        // Clearing is refused without a liquid and works with one.
        helper.assertFalse(be.handleButton(null, DimensionalTankBlockEntity.BUTTON_CLEAR), "nothing to clear");
        // BUTTON_CLEAR is refused while the chamber is empty. Once a bucket of water has chosen
        // the fluid, it clears the chamber.
        be.chamberHandler(0).fill(water(BUCKET), FluidTanks.FluidAction.EXECUTE);
        helper.assertTrue(be.handleButton(null, DimensionalTankBlockEntity.BUTTON_CLEAR) && be.chamber(0).isEmpty(), "cleared");

        // The creative tank is a separate block.
        helper.assertFalse(DfmBlocks.DIMENSIONAL_TANK.get().defaultBlockState()
            .is(DfmBlocks.CREATIVE_DIMENSIONAL_TANK.get()), "a block of its own");
        helper.succeed();
    }

    /** The creative tank keeps its liquid through the item and the saved data. */
    @GameTest(template = "empty_small")
    public static void creativeTankKeepsItsLiquid(GameTestHelper helper) {
        DimensionalTankBlockEntity be = placeCreative(helper, FIRST, Direction.NORTH);
        be.chamberHandler(0).fill(lava(BUCKET), FluidTanks.FluidAction.EXECUTE);

        // The item gets the liquid but no code.
        SimpleFluidContent stored = be.collectComponents().get(DfmDataComponents.CREATIVE_TANK_FLUID.get());
        helper.assertTrue(stored != null && stored.copy().is(Fluids.LAVA), "the item gets the lava");
        helper.assertTrue(be.collectComponents().get(DfmDataComponents.TANK_CODE.get()) == null, "and no code");

        CompoundTag saved = be.saveWithoutMetadata(helper.getLevel().registryAccess());
        DimensionalTankBlockEntity again = placeCreative(helper, SECOND, Direction.NORTH);
        // Loading the saved data into a second creative tank restores the full lava reading, and
        // lightLevel must then be 15.
        TestSupport.load(again, saved, helper.getLevel().registryAccess());
        helper.assertTrue(again.chamber(0).is(Fluids.LAVA)
            && again.chamber(0).getAmount() == Integer.MAX_VALUE, "loaded");
        helper.assertTrue(again.lightLevel() == 15, "lava lights the area");
        helper.succeed();
    }

    /** One filled creative tank per source liquid. */
    @GameTest(template = "empty_small")
    public static void creativeTanksForEveryLiquid(GameTestHelper helper) {
        // Every returned stack must hold a non-empty fluid, and the set refuses a fluid seen
        // before. Water and lava must be present, and flowing water and EMPTY must be absent.
        var stacks = CreativeTanks.filledForEveryFluid(helper.getLevel().registryAccess());
        Set<Fluid> fluids = new HashSet<>();
        for (ItemStack stack : stacks) {
            SimpleFluidContent content = stack.get(DfmDataComponents.CREATIVE_TANK_FLUID.get());
            helper.assertTrue(content != null && !content.isEmpty(), "every stack holds a liquid");
            helper.assertTrue(fluids.add(content.copy().getFluid()), "once per liquid");
        }
        helper.assertTrue(fluids.contains(Fluids.WATER) && fluids.contains(Fluids.LAVA), "water and lava");
        helper.assertFalse(fluids.contains(Fluids.FLOWING_WATER) || fluids.contains(Fluids.EMPTY),
            "only sources");
        helper.succeed();
    }

    /** Auto Eject on a creative tank fills the neighbour without ever running out. */
    @GameTest(template = "empty_small")
    public static void creativeTankEjectsWithoutEnd(GameTestHelper helper) {
        // The creative tank at (2,1,1) faces NORTH, with its back toward the single tank at
        // (2,1,2). After three ticks of Auto Eject, the neighbour must be at its 128,000 mB
        // capacity while the creative chamber stays at Integer.MAX_VALUE.
        DimensionalTankBlockEntity creative = placeCreative(helper, new BlockPos(2, 1, 1), Direction.NORTH);
        DimensionalTankBlockEntity to = place(helper, new BlockPos(2, 1, 2), TankKind.SINGLE, Direction.EAST,
            code(DyeColor.MAGENTA, DyeColor.BROWN, DyeColor.MAGENTA));
        creative.chamberHandler(0).fill(water(BUCKET), FluidTanks.FluidAction.EXECUTE);
        helper.assertTrue(creative.handleButton(null, 2302), "Auto Eject on");

        helper.runAfterDelay(3, () -> {
            helper.assertTrue(to.chamber(0).is(Fluids.WATER)
                && to.chamber(0).getAmount() == 128_000, "the neighbor is full");
            helper.assertTrue(creative.chamber(0).getAmount() == Integer.MAX_VALUE, "still endless");
            helper.succeed();
        });
    }

    // The item's fluid capability, seen as a FluidTanks view.
    private static FluidTanks itemFluids(ItemStack stack) {
        // Wraps the stack's item fluid capability in the FluidTanks interface. The dual tank test
        // expects null here for a stack without such a capability.
        return Transfer.fluids(ItemAccess.forStack(stack).getCapability(Capabilities.Fluid.ITEM));
    }

    /** Turns on bucket mode on the stack. */
    private static ItemStack bucketMode(ItemStack stack) {
        // Mutates the given stack and returns that same stack, so itemFluids(bucketMode(single))
        // changes single itself.
        stack.set(DfmDataComponents.TANK_BUCKET_MODE.get(), true);
        return stack;
    }

    @GameTest(template = "empty_small")
    public static void tankItemIsAContainerInAnyMode(GameTestHelper helper) {
        // The plain tank item must expose a fluid handler both before and after bucket mode is
        // set. The dual item must never expose one, and the creative item must.
        ItemStack single = new ItemStack(DfmItems.DIMENSIONAL_TANK.get());
        helper.assertTrue(itemFluids(single) != null, "a container with bucket mode off");
        helper.assertTrue(itemFluids(bucketMode(single)) != null, "and on");

        // The dual tank item is never a fluid container.
        ItemStack dual = bucketMode(new ItemStack(DfmItems.DIMENSIONAL_DUAL_TANK.get()));
        helper.assertTrue(itemFluids(dual) == null, "never the dual tank");

        ItemStack creative = bucketMode(new ItemStack(DfmItems.CREATIVE_DIMENSIONAL_TANK.get()));
        helper.assertTrue(itemFluids(creative) != null, "the creative tank too");
        helper.succeed();
    }

    /** The item fills the channel of its code and pours from it. */
    @GameTest(template = "empty_small")
    public static void tankItemUsesItsChannel(GameTestHelper helper) {
        // The item is given the tank's code, so filling the item puts 5,000 mB into the tank's
        // channel.
        TankCode code = code(DyeColor.CYAN, DyeColor.GRAY, DyeColor.CYAN);
        DimensionalTankBlockEntity be = place(helper, FIRST, TankKind.SINGLE, code);

        ItemStack stack = bucketMode(new ItemStack(DfmItems.DIMENSIONAL_TANK.get()));
        stack.set(DfmDataComponents.TANK_CODE.get(), code);

        FluidTanks item = itemFluids(stack);
        helper.assertTrue(item.fill(water(5000), FluidTanks.FluidAction.EXECUTE) == 5000, "filled");
        helper.assertTrue(be.chamber(0).getAmount() == 5000, "the tank of the same code sees it");

        // tryPlaceFluid pours from the item handler at a free ground position. One bucket, 1,000
        // mB, leaves the channel, so 4,000 remain.
        BlockPos ground = helper.absolutePos(new BlockPos(3, 1, 1));
        ResourceHandler<FluidResource> handler = ItemAccess.forStack(stack).getCapability(Capabilities.Fluid.ITEM);
        helper.assertTrue(!FluidUtil.tryPlaceFluid(handler, null, helper.getLevel(), ground, true, null).isEmpty(),
            "poured");
        helper.assertTrue(helper.getLevel().getFluidState(ground).is(Fluids.WATER), "water on the ground");
        helper.assertTrue(be.chamber(0).getAmount() == 4000, "one bucket less");
        helper.succeed();
    }

    /** An empty creative item picks its liquid; a filled one fills a tank at once. */
    @GameTest(template = "empty_small")
    public static void creativeTankItemFillsATank(GameTestHelper helper) {
        DimensionalTankBlockEntity be = place(helper, FIRST, TankKind.SINGLE,
            code(DyeColor.PINK, DyeColor.GRAY, DyeColor.PINK));

        // Filling an empty creative item selects its liquid and keeps it on the item.
        ItemStack empty = bucketMode(new ItemStack(DfmItems.CREATIVE_DIMENSIONAL_TANK.get()));
        // Filling an empty creative item selects lava, which TankItemFluidHandler.creativeFluid
        // then reads back from the stack.
        FluidTanks picker = itemFluids(empty);
        helper.assertTrue(picker.fill(lava(BUCKET), FluidTanks.FluidAction.EXECUTE) == BUCKET,
            "an empty creative item picks its liquid");
        helper.assertTrue(TankItemFluidHandler.creativeFluid(empty).is(Fluids.LAVA), "kept on the item");

        // A filled creative item fills the whole tank in one move.
        ItemStack stack = bucketMode(CreativeTanks.filled(Fluids.WATER));
        FluidTanks item = itemFluids(stack);

        // move gets the tank's back face first and the item second. The result, 128,000 mB in the
        // tank and the item still at Integer.MAX_VALUE, shows that fluid went from the item into
        // the tank up to its capacity.
        FluidStack moved = FluidTanks.move(face(helper, be, RelativeFace.BACK), item, Integer.MAX_VALUE);
        helper.assertTrue(moved.getAmount() == 128_000 && be.chamber(0).getAmount() == 128_000, "full at once");
        helper.assertTrue(item.getFluidInTank(0).getAmount() == Integer.MAX_VALUE, "still endless");
        helper.succeed();
    }

    /** The button empties chamber B and only B — and needs a liquid for it. */
    @GameTest(template = "empty_small")
    public static void emptyButtonClearsTheChannel(GameTestHelper helper) {
        // Both dual tanks share the code, so chamber A holds 3,000 mB of water and chamber B holds
        // 2,000 mB of lava for both of them.
        TankCode code = code(DyeColor.LIGHT_BLUE, DyeColor.YELLOW, DyeColor.LIGHT_BLUE);
        DimensionalTankBlockEntity first = place(helper, FIRST, TankKind.DUAL, code);
        DimensionalTankBlockEntity second = place(helper, SECOND, TankKind.DUAL, code);
        first.chamberHandler(0).fill(water(3000), FluidTanks.FluidAction.EXECUTE);
        first.chamberHandler(1).fill(lava(2000), FluidTanks.FluidAction.EXECUTE);

        // Pressed on the other block — it empties only the shared B.
        helper.assertTrue(second.handleButton(null, DimensionalTankBlockEntity.BUTTON_CLEAR + 1), "B emptied");
        // BUTTON_CLEAR + 1, pressed on the second tank, must empty shared B while A keeps 3,000
        // mB. Pressed again with B empty, it is refused; BUTTON_CLEAR + 2 is refused because there
        // is no third chamber.
        helper.assertTrue(first.chamber(1).isEmpty() && first.chamber(0).getAmount() == 3000, "only B, on every tank of the code");

        // With nothing to remove the same button is refused.
        helper.assertFalse(first.handleButton(null, DimensionalTankBlockEntity.BUTTON_CLEAR + 1), "nothing left in B");
        helper.assertFalse(first.handleButton(null, DimensionalTankBlockEntity.BUTTON_CLEAR + 2), "no third chamber");
        helper.succeed();
    }
}
