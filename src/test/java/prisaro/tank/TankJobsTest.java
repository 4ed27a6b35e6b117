package prisaro.tank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.tank.Tanks.LEVEL;
import static prisaro.tank.Tanks.PLAYER;
import static prisaro.tank.Tanks.area;
import static prisaro.tank.Tanks.hand;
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
import prisaro.DfmConfig;
import prisaro.client.Client;
import prisaro.Host;
import prisaro.machine.side.RelativeFace;
import prisaro.registry.DfmDataComponents;
import prisaro.registry.DfmItems;

/**
 * Tank jobs done the way a player does them, where the mod's GameTests (run by TankGameTestsTest) call the tank directly:
 * a bucket or the tank item in the hand, a shift-click into the panel, a sneaking click on the creative tank.
 */
class TankJobsTest {
    @AfterEach
    void reset() {
        Tanks.reset();
    }

    /** Clicks the three colours of the code on the panel (the new tank first leaves its local store). */
    private static void connect(DimensionalTankBlockEntity tank, DyeColor first, DyeColor second, DyeColor third) {
        press(tank, DimensionalTankBlockEntity.BUTTON_CHANNEL_LOCK, 3000 + first.getId(), 3016 + second.getId(), 3032 + third.getId());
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

    /** T6: the creative tank takes its liquid from a bucket, and sneaking with an empty hand clears it. */
    @Test
    void theCreativeTankPicksItsLiquidFromABucketAndSneakingClearsIt() {
        DimensionalTankBlockEntity creative = place(DfmItems.CREATIVE_DIMENSIONAL_TANK.get(), area());
        use(new ItemStack(Items.LAVA_BUCKET), creative.getBlockPos(), Direction.UP);
        assertTrue(hand().is(Items.BUCKET) && creative.chamber(0).is(Fluids.LAVA));

        PLAYER.setShiftKeyDown(true);
        use(ItemStack.EMPTY, creative.getBlockPos(), Direction.UP);
        assertTrue(creative.chamber(0).isEmpty(), "sneaking with an empty hand clears it");
    }
}
