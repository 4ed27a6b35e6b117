/*
 * Checks the tank's rules by direct calls on capabilities, slots and transactions rather than
 * through player gestures. The tests cover which pipe faces exist and what they allow, that
 * container slots convert only whole amounts, and that root transactions closed without commit
 * leave the tank, the hand, the slots and item components unchanged. A last test checks that a
 * stranger's panel buttons fail on a personal tank while its owner can make it public again. Each
 * test places a fresh tank on its own ground from area().
 */
package prisaro.tank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.tank.Tanks.LEVEL;
import static prisaro.tank.Tanks.PLAYER;
import static prisaro.tank.Tanks.area;
import static prisaro.tank.Tanks.hand;
import static prisaro.tank.Tanks.pipe;
import static prisaro.tank.Tanks.place;
import static prisaro.tank.Tanks.use;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import prisaro.DfmConfig;
import prisaro.Host;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.registry.DfmDataComponents;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmItems;

/** The rules the tank jobs rest on: routes, whole conversions, rollback and ownership. */
class TankRulesTest {
    /**
     * The amount of 1 only names the fluid; how much moves is given to each insert or extract
     * call.
     */
    private static final FluidResource WATER = FluidResource.of(new FluidStack(Fluids.WATER, 1));

    @AfterEach
    void reset() {
        // PLAYER is one static player shared by all tank tests, so its inventory, sneaking, menu
        // and position are put back after each test.
        Tanks.reset();
    }

    @Test
    void aPipeFaceOnlyDoesWhatItsRouteAllows() {
        DimensionalTankBlockEntity tank = place(DfmItems.DIMENSIONAL_TANK.get(), area());
        // The front face holds the panel, so the capability lookup gives null there.
        assertNull(pipe(tank, tank.facing()), "the panel takes no pipe");
        Direction back = RelativeFace.BACK.toDirection(tank.facing());
        // configureSide reports true when the route was applied; this makes the back face
        // output-only.
        assertTrue(tank.configureSide(RelativeFace.BACK, SideRoute.FLUID_OUTPUT));
        assertEquals(0, Host.insert(pipe(tank, back), WATER, 1000), "an output face refuses input");
        // The top face takes the full 1000 mB, which gives the back face something to hand out at
        // the next step.
        assertEquals(1000, Host.insert(pipe(tank, Direction.UP), WATER, 1000));
        // The root transaction closes without commit, so the 400 mB taken here are put back and
        // the tank keeps its 1000 mB.
        try (Transaction transaction = Transaction.openRoot()) {
            assertEquals(400, pipe(tank, back).extract(WATER, 400, transaction), "and gives");
        }
        // A face that both takes and gives refuses input while Auto Eject is on.
        Tanks.press(tank, 2302);
        // The same top face that took 1000 mB above now accepts 0 of the same offer.
        assertEquals(0, Host.insert(pipe(tank, Direction.UP), WATER, 1000));
        // Setting the back face to NONE removes its capability entirely instead of giving a
        // handler that refuses.
        assertTrue(tank.configureSide(RelativeFace.BACK, SideRoute.NONE));
        assertNull(pipe(tank, back), "no route, no pipe");
    }

    @Test
    void aContainerIsConvertedOnlyWhenItsWholeAmountMoves() {
        DimensionalTankBlockEntity tank = place(DfmItems.DIMENSIONAL_TANK.get(), area());
        TankContainerSlots slots = tank.containers();
        // 127,999 mB plus a bucket's 1000 would reach 128,999, past 128,000, so the bucket cannot
        // be emptied into the chamber.
        tank.channel().set(0, new FluidStack(Fluids.WATER, 128_000 - 1));
        slots.setStackInSlot(0, new ItemStack(Items.WATER_BUCKET));
        // Ticking for the full container time gives the slot every chance to convert, so the
        // unchanged bucket is a real refusal.
        Host.tick(DfmConfig.tankContainerTicks());
        assertTrue(slots.getStackInSlot(0).is(Items.WATER_BUCKET) && !slots.finished(0), "a bucket does not fit");
        assertEquals(128_000 - 1, tank.chamber(0).getAmount());
        // Slot 0 is emptied so the leftover water bucket takes no part in the later process()
        // calls.
        slots.setStackInSlot(0, ItemStack.EMPTY);

        tank.channel().set(0, new FluidStack(DfmFluids.LIQUID_EXPERIENCE.get(), 249));
        slots.setStackInSlot(1, new ItemStack(Items.GLASS_BOTTLE));
        // process() is called directly, without waiting the container ticks, so only the amount
        // decides the result.
        slots.process();
        assertTrue(slots.getStackInSlot(1).is(Items.GLASS_BOTTLE) && !slots.finished(1), "249 mB fill no bottle");
        assertEquals(249, tank.chamber(0).getAmount());

        // Slot 1 is reused: the bottle is replaced by concrete powder, and the chamber is set to
        // 999 mB, one short of the 1000 the conversion uses.
        tank.channel().set(0, new FluidStack(Fluids.WATER, 999));
        Item powder = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("red_concrete_powder"));
        slots.setStackInSlot(1, new ItemStack(powder));
        slots.process();
        assertTrue(slots.getStackInSlot(1).is(powder) && tank.chamber(0).getAmount() == 999, "999 mB make no concrete");
        // With exactly 1000 mB the powder becomes concrete and the whole 1000 mB are used up,
        // leaving the chamber empty.
        tank.channel().set(0, new FluidStack(Fluids.WATER, 1000));
        slots.process();
        assertTrue(slots.getStackInSlot(1).is(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("red_concrete")))
                && tank.chamber(0).isEmpty());
    }

    @Test
    void aTransferClosedWithoutCommitLeavesBothSidesAsTheyWere() {
        DimensionalTankBlockEntity tank = place(DfmItems.DIMENSIONAL_TANK.get(), area());
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        ItemAccess held = ItemAccess.forPlayerInteraction(PLAYER, InteractionHand.MAIN_HAND);
        // Inside the open transaction the item view and the tank show the move at once, while the
        // real hand stays unchanged until commit; closing without commit undoes both sides.
        try (Transaction transaction = Transaction.openRoot()) {
            assertEquals(1000, ResourceHandlerUtil.moveFirst(held.getCapability(Capabilities.Fluid.ITEM),
                    pipe(tank, Direction.UP), resource -> true, 1000, transaction).amount());
            assertTrue(held.getResource().getItem() == Items.BUCKET && hand().is(Items.WATER_BUCKET),
                    "the hand changes only on commit");
            assertEquals(1000, tank.chamber(0).getAmount());
        }
        assertTrue(hand().is(Items.WATER_BUCKET) && tank.chamber(0).isEmpty());

        // A container face takes one of sixteen buckets, and gives it back when not committed.
        assertTrue(tank.configureItems(RelativeFace.UP, SideRoute.CONTAINER_DRAIN_INPUT));
        ResourceHandler<ItemResource> face = LEVEL.getCapability(Capabilities.Item.BLOCK, tank.getBlockPos(), Direction.UP);
        try (Transaction transaction = Transaction.openRoot()) {
            // Sixteen buckets are offered but only one is accepted, since the slot holds a single
            // container.
            assertEquals(1, face.insert(ItemResource.of(Items.WATER_BUCKET), 16, transaction));
        }
        // The slot is empty again because the transaction closed without commit.
        assertTrue(tank.containers().getStackInSlot(0).isEmpty());

        // A locked tank item keeps its liquid when a drain is not committed.
        ItemStack item = new ItemStack(DfmItems.DIMENSIONAL_TANK.get());
        // The item gets 3000 mB of water in its local A store, read back through the same
        // component at the end.
        item.set(DfmDataComponents.TANK_LOCAL_A.get(), SimpleFluidContent.copyOf(new FluidStack(Fluids.WATER, 3000)));
        try (Transaction transaction = Transaction.openRoot()) {
            // 5000 mB are asked for, and the drain is capped at the 3000 mB the item holds.
            assertEquals(3000, ItemAccess.forStack(item).getCapability(Capabilities.Fluid.ITEM).extract(0, WATER, 5000, transaction));
        }
        assertEquals(3000, item.get(DfmDataComponents.TANK_LOCAL_A.get()).copy().getAmount());
    }

    @Test
    void onlyTheOwnerConfiguresAPersonalTank() {
        DimensionalTankBlockEntity tank = place(DfmItems.DIMENSIONAL_TANK.get(), area());
        // The owner opens the panel and presses the channel lock button before paying with
        // diamonds on the front face.
        Tanks.press(tank, DimensionalTankBlockEntity.BUTTON_CHANNEL_LOCK);
        // Two diamonds are held and one is taken, so the hand is left with one.
        use(new ItemStack(Items.DIAMOND, 2), tank.getBlockPos(), tank.facing());
        assertEquals(1, hand().getCount(), "one diamond paid");
        assertEquals(PLAYER.getUUID(), tank.code().owner().orElseThrow());
        // The personal code is kept to compare with after the stranger's clicks.
        TankCode personal = tank.code();

        // A second player with a random UUID, so it cannot match the owner's UUID stored in the
        // code.
        ServerPlayer other = new ServerPlayer(LEVEL.getServer(), LEVEL, new GameProfile(UUID.randomUUID(), "Other"),
                ClientInformation.createDefault());
        BlockHitResult front = new BlockHitResult(Vec3.atCenterOf(tank.getBlockPos()), tank.facing(), tank.getBlockPos(), false);
        other.setShiftKeyDown(true);
        // The stranger sneak-uses the front with an empty hand, which on this tank only opens the
        // panel.
        other.gameMode.useItemOn(other, LEVEL, ItemStack.EMPTY, InteractionHand.MAIN_HAND, front);
        assertTrue(other.containerMenu instanceof TankMenu, "a stranger's sneak-use only opens the panel");
        // 3000 plus a colour id is the first colour button, as in TankJobsTest.connect; every
        // button listed must report false to the stranger.
        for (int button : new int[]{3000 + DyeColor.RED.getId(), 3300, 3400, 2305, 2200}) {
            assertFalse(other.containerMenu.clickMenuButton(other, button), "button " + button);
        }
        other.closeContainer();
        // The code, the channel lock and liquid input must be just as they were before the
        // stranger's clicks.
        assertTrue(tank.code().equals(personal) && !tank.channelLocked() && !tank.autoInputFluid());

        // use() puts an empty stack in the main hand, so the one remaining diamond is first copied
        // into slot 5 or it would be lost; slot 5 and the refund then make the 2 counted below.
        PLAYER.getInventory().setItem(5, hand().copy());
        PLAYER.setShiftKeyDown(true);
        // This time the owner sneak-uses the front with an empty hand.
        use(ItemStack.EMPTY, tank.getBlockPos(), tank.facing());
        assertFalse(tank.code().personal(), "the owner's sneak-use makes it public");
        assertEquals(2, PLAYER.getInventory().countItem(Items.DIAMOND), "and gives the diamond back");
    }
}
