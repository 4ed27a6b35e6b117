package prisaro.tank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.tank.Tanks.LEVEL;
import static prisaro.tank.Tanks.PLAYER;
import static prisaro.tank.Tanks.area;
import static prisaro.tank.Tanks.drops;
import static prisaro.tank.Tanks.hand;
import static prisaro.tank.Tanks.pipe;
import static prisaro.tank.Tanks.place;
import static prisaro.tank.Tanks.press;
import static prisaro.tank.Tanks.use;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import prisaro.DfmConfig;
import prisaro.client.Client;
import prisaro.Host;
import prisaro.machine.side.RelativeFace;
import prisaro.registry.DfmDataComponents;
import prisaro.registry.DfmItems;

/** One test per tank job (T1-T6), each done the way a player or a pipe does it. */
class TankJobsTest {
    private static final FluidResource WATER = FluidResource.of(new FluidStack(Fluids.WATER, 1));
    private static final FluidResource LAVA = FluidResource.of(new FluidStack(Fluids.LAVA, 1));

    @AfterEach
    void reset() {
        Tanks.reset();
    }

    /** Clicks the three colours of the code on the panel (the new tank first leaves its local store). */
    private static void connect(DimensionalTankBlockEntity tank, DyeColor first, DyeColor second, DyeColor third) {
        press(tank, DimensionalTankBlockEntity.BUTTON_CHANNEL_LOCK, 3000 + first.getId(), 3016 + second.getId(), 3032 + third.getId());
    }

    /** T1: tanks share the liquid of their kind and colour code; the order of the colours counts. */
    @Test
    void tanksWithTheSameCodeShareOneReserve() {
        BlockPos origin = area();
        DimensionalTankBlockEntity first = place(DfmItems.DIMENSIONAL_TANK.get(), origin);
        DimensionalTankBlockEntity second = place(DfmItems.DIMENSIONAL_TANK.get(), origin.east(4));
        DimensionalTankBlockEntity swapped = place(DfmItems.DIMENSIONAL_TANK.get(), origin.east(8));
        DimensionalTankBlockEntity dual = place(DfmItems.DIMENSIONAL_DUAL_TANK.get(), origin.east(12));
        connect(first, DyeColor.LIME, DyeColor.MAGENTA, DyeColor.BROWN);
        connect(second, DyeColor.LIME, DyeColor.MAGENTA, DyeColor.BROWN);
        connect(swapped, DyeColor.MAGENTA, DyeColor.LIME, DyeColor.BROWN);
        connect(dual, DyeColor.LIME, DyeColor.MAGENTA, DyeColor.BROWN);
        assertEquals(new TankCode(DyeColor.LIME, DyeColor.MAGENTA, DyeColor.BROWN), second.code());

        assertEquals(5000, Host.insert(pipe(first, Direction.SOUTH), WATER, 5000));
        try (Transaction transaction = Transaction.openRoot()) {
            assertEquals(2000, pipe(second, Direction.UP).extract(WATER, 2000, transaction));
            transaction.commit();
        }
        assertEquals(3000, first.chamber(0).getAmount());
        assertEquals(3000, second.chamber(0).getAmount());
        assertTrue(swapped.chamber(0).isEmpty() && dual.chamber(0).isEmpty(), "another order or kind is another channel");
    }

    /** T1: a locked tank keeps its own liquid; broken, it leaves the shared liquid in the channel and carries its own. */
    @Test
    void aBrokenTankLeavesTheChannelFullAndItsItemCarriesCodeAndLocalLiquid() {
        BlockPos origin = area();
        DimensionalTankBlockEntity tank = place(DfmItems.DIMENSIONAL_TANK.get(), origin);
        DimensionalTankBlockEntity peer = place(DfmItems.DIMENSIONAL_TANK.get(), origin.east(4));
        connect(tank, DyeColor.GRAY, DyeColor.PINK, DyeColor.CYAN);
        connect(peer, DyeColor.GRAY, DyeColor.PINK, DyeColor.CYAN);
        Host.insert(pipe(tank, Direction.SOUTH), WATER, 3000);
        press(tank, DimensionalTankBlockEntity.BUTTON_CHANNEL_LOCK);
        assertTrue(tank.channelLocked() && tank.chamber(0).isEmpty(), "locked to its own empty store");
        Host.insert(pipe(tank, Direction.SOUTH), LAVA, 2000);
        assertEquals(3000, peer.chamber(0).getAmount(), "the channel keeps the water");

        LEVEL.destroyBlock(origin, true);
        ItemStack drop = drops(origin).stream().filter(stack -> stack.is(DfmItems.DIMENSIONAL_TANK.get())).findFirst().orElseThrow();
        assertEquals(new TankCode(DyeColor.GRAY, DyeColor.PINK, DyeColor.CYAN), drop.get(DfmDataComponents.TANK_CODE.get()));
        assertEquals(2000, drop.get(DfmDataComponents.TANK_LOCAL_A.get()).copy().getAmount());
        assertEquals(3000, TankChannels.get(LEVEL.getServer()).channel(TankKind.SINGLE, peer.code()).get(0).getAmount());

        DimensionalTankBlockEntity again = place(drop, origin.east(8), Direction.NORTH);
        assertTrue(again.channelLocked() && again.chamber(0).is(Fluids.LAVA) && again.chamber(0).getAmount() == 2000);
        press(again, DimensionalTankBlockEntity.BUTTON_CHANNEL_LOCK);
        assertTrue(again.chamber(0).is(Fluids.WATER) && again.chamber(0).getAmount() == 3000, "back on the channel");
    }

    /** T2: with Auto Eject on, the tank pushes its chamber into the fluid handler behind it. */
    @Test
    void autoEjectEmptiesTheChamberIntoTheNeighbour() {
        BlockPos origin = area();
        DimensionalTankBlockEntity source = place(DfmItems.DIMENSIONAL_TANK.get(), origin);
        // The target's front faces east, so its north face takes pipes.
        DimensionalTankBlockEntity target = place(new ItemStack(DfmItems.DIMENSIONAL_TANK.get()), origin.south(), Direction.EAST);
        Host.insert(pipe(source, Direction.UP), WATER, 10_000);
        press(source, 2302);
        assertTrue(source.autoEjectFluid() && !source.autoInputFluid());
        Host.tick(2);
        assertTrue(source.chamber(0).isEmpty());
        assertEquals(10_000, target.chamber(0).getAmount());
    }

    /** T3: a bucket on a dual tank pours into or takes from the chamber on the side it hits. */
    @Test
    void aBucketUsedOnTheTankFillsOrDrainsTheChamberUnderTheHit() {
        DimensionalTankBlockEntity dual = place(DfmItems.DIMENSIONAL_DUAL_TANK.get(), area());
        Direction right = RelativeFace.RIGHT.toDirection(dual.facing());
        use(new ItemStack(Items.WATER_BUCKET), dual.getBlockPos(), right);
        assertTrue(hand().is(Items.BUCKET));
        PLAYER.setShiftKeyDown(true);
        use(new ItemStack(Items.LAVA_BUCKET), dual.getBlockPos(), right.getOpposite());
        PLAYER.setShiftKeyDown(false);
        assertTrue(dual.chamber(0).is(Fluids.WATER) && dual.chamber(0).getAmount() == 1000, "A on the right");
        assertTrue(dual.chamber(1).is(Fluids.LAVA) && dual.chamber(1).getAmount() == 1000, "B on the left, also when sneaking");

        use(new ItemStack(Items.BUCKET), dual.getBlockPos(), right);
        assertTrue(hand().is(Items.WATER_BUCKET) && dual.chamber(0).isEmpty());
    }

    /** T4: a water bucket shift-clicked into the drain slot leaves an empty bucket and 1000 mB in the chamber. */
    @Test
    void aWaterBucketInTheDrainSlotLeavesAnEmptyBucketAndItsWater() {
        DimensionalTankBlockEntity tank = place(DfmItems.DIMENSIONAL_TANK.get(), area());
        PLAYER.getInventory().setItem(1, new ItemStack(Items.WATER_BUCKET));
        // The hotbar follows the two container slots and the 27 slots of the main inventory.
        Tanks.open(tank).quickMoveStack(PLAYER, 2 + 27 + 1);
        Host.closeMenu();
        assertTrue(tank.containers().getStackInSlot(0).is(Items.WATER_BUCKET) && PLAYER.getInventory().getItem(1).isEmpty());
        Host.tick(DfmConfig.tankContainerTicks());
        assertTrue(tank.containers().getStackInSlot(0).is(Items.BUCKET) && tank.containers().finished(0));
        assertTrue(tank.chamber(0).is(Fluids.WATER) && tank.chamber(0).getAmount() == 1000);
    }

    /** T5: the tank item in bucket mode picks up a source into its channel, shows the channel and says so. */
    @Test
    void theTankItemInBucketModePicksUpASourceIntoItsChannel() {
        BlockPos origin = area();
        DimensionalTankBlockEntity tank = place(DfmItems.DIMENSIONAL_TANK.get(), origin);
        connect(tank, DyeColor.BLUE, DyeColor.LIGHT_GRAY, DyeColor.BLACK);
        ItemStack item = new ItemStack(DfmItems.DIMENSIONAL_TANK.get());
        item.set(DfmDataComponents.TANK_CODE.get(), tank.code());
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, item);

        // Sneaking and looking up into the air switches bucket mode on.
        PLAYER.snapTo(origin.getX() + 3.5, origin.getY(), origin.getZ() + 0.5, 0.0F, -90.0F);
        PLAYER.setShiftKeyDown(true);
        PLAYER.gameMode.useItem(PLAYER, LEVEL, item, InteractionHand.MAIN_HAND);
        PLAYER.setShiftKeyDown(false);
        assertTrue(DimensionalTankItem.bucketMode(hand()));

        BlockPos source = origin.east(3).south(2);
        LEVEL.setBlockAndUpdate(source, Blocks.WATER.defaultBlockState());
        PLAYER.snapTo(source.getX() + 0.5, source.getY() + 1, source.getZ() + 0.5, 0.0F, 90.0F);
        PLAYER.gameMode.useItem(PLAYER, LEVEL, hand(), InteractionHand.MAIN_HAND);
        assertTrue(LEVEL.getBlockState(source).isAir(), "the source is taken");
        assertEquals(1000, tank.chamber(0).getAmount());

        Host.tick(1);
        assertEquals(1000, TankItemDisplay.fluid(hand(), TankKind.SINGLE, 0).getAmount(), "the item mirrors its channel");
        List<String> keys = new ArrayList<>();
        hand().getItem().appendHoverText(hand(), new Item.TooltipContext() {
        }, new TooltipDisplay(), line -> keys.add(Client.key(line)), new TooltipFlag() {
        });
        assertTrue(keys.contains("tooltip.prisaro.tank.bucket_mode.on") && keys.contains("gui.prisaro.tank.channel_open"), keys::toString);
    }

    /** T6: the creative tank takes its liquid from the first bucket and then gives it without end. */
    @Test
    void theCreativeTankPicksItsLiquidAndNeverRunsOut() {
        DimensionalTankBlockEntity creative = place(DfmItems.CREATIVE_DIMENSIONAL_TANK.get(), area());
        assertFalse(creative.channelLocked());
        use(new ItemStack(Items.LAVA_BUCKET), creative.getBlockPos(), Direction.UP);
        assertTrue(hand().is(Items.BUCKET));
        for (int i = 0; i < 3; i++) {
            use(new ItemStack(Items.BUCKET), creative.getBlockPos(), Direction.UP);
            assertTrue(hand().is(Items.LAVA_BUCKET));
        }
        assertTrue(creative.chamber(0).is(Fluids.LAVA) && creative.chamber(0).getAmount() == Integer.MAX_VALUE);
        assertEquals(15, creative.lightLevel());

        PLAYER.setShiftKeyDown(true);
        use(ItemStack.EMPTY, creative.getBlockPos(), Direction.UP);
        assertTrue(creative.chamber(0).isEmpty(), "sneaking with an empty hand clears it");
    }
}
