/*
 * Crusher behaviour tested the way a player or a neighbouring block triggers it: dropped items,
 * energy offered on each face, auto-eject into a chest, sneak-use of an upgrade and breaking the
 * block. Each test places its crusher at a fresh spot from Machines, acts through Machines helpers
 * or plain world calls, and then ticks and checks output counts, energy or drops. Tests discard
 * the item entities they leave behind and reset the player's state, since the level and player are
 * shared.
 */
package prisaro.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.Host.tick;
import static prisaro.machines.Machines.count;
import static prisaro.machines.Machines.insert;
import static prisaro.machines.Machines.level;
import static prisaro.machines.Machines.place;
import static prisaro.machines.Machines.power;
import static prisaro.machines.Machines.spot;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmItems;

/** Crusher jobs no GameTest of the mod covers, done the way a player or a neighbour does them. */
class CrusherJobsTest {
    private static ItemStack ironDust() {
        return new ItemStack(DfmItems.DUSTS.get("iron").get());
    }

    private static MechanicalCrusherBlockEntity poweredCrusher(BlockPos pos) {
        // Placed at rate 10; one tick then passes before 10 000 000 FE is offered from the south
        // face.
        MechanicalCrusherBlockEntity crusher = place(DfmBlocks.MECHANICAL_CRUSHER.get(), pos);
        crusher.setRate(10);
        tick(1);
        power(pos, Direction.SOUTH, 10_000_000);
        return crusher;
    }

    @Test
    void m2ItemsDroppedOnTheTopAreCrushedAndOthersStay() {
        BlockPos pos = spot();
        MechanicalCrusherBlockEntity crusher = poweredCrusher(pos);
        // Both stacks start one block above the crusher's origin, on its top face at the
        // horizontal centre.
        ItemEntity ingots = new ItemEntity(level(), pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, new ItemStack(Items.IRON_INGOT, 5));
        ItemEntity dirt = new ItemEntity(level(), pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, new ItemStack(Items.DIRT, 3));
        level().addFreshEntity(ingots);
        level().addFreshEntity(dirt);
        tick(2);
        // The ingots are taken in and crushed one-for-one into five iron dust within two ticks.
        assertTrue(ingots.isRemoved());
        assertEquals(5, crusher.output().countOf(ironDust()));
        // Dirt has no crushing result here, so its entity stays with all three items.
        assertFalse(dirt.isRemoved());
        assertEquals(3, dirt.getItem().getCount());
        // Removes the leftover dirt entity so later tests on the shared level do not find it.
        dirt.discard();
    }

    @Test
    void m7EnergyEntersOnEnergyFacesAndEachOperationCostsItsEnergy() {
        BlockPos pos = spot();
        MechanicalCrusherBlockEntity crusher = place(DfmBlocks.MECHANICAL_CRUSHER.get(), pos);
        crusher.setRate(10);
        tick(1);
        // power returns how much energy was accepted, so 0 shows the face takes none.
        assertEquals(0, power(pos, Direction.NORTH, 1000), "the front takes no energy");
        assertEquals(0, power(pos, Direction.UP, 1000), "the top takes no energy");
        // With a null side the handler only reads, so it accepts nothing.
        assertEquals(0, power(pos, null, 1000), "the side-less view only reads");
        assertEquals(1_000_000, power(pos, Direction.WEST, 1_000_000));
        // insert returns the number of items accepted from the top, all ten here.
        assertEquals(10, insert(pos, Direction.UP, new ItemStack(Items.IRON_INGOT, 10)));
        tick(1);
        // DfmConfig's default: 20 000 FE per operation. The work toward the next operation is
        // paid too: with no more input it waits just below one whole operation.
        assertEquals(10, crusher.output().countOf(ironDust()));
        // Worked example: with workProgress 0.99 after ten operations, the energy spent is 20 000
        // × 10.99 = 219 800 FE.
        assertEquals(20_000 * (10 + crusher.workProgress()), spent(crusher, 1_000_000), 1e-6);
        // Baseline before the upgrade, so the next check measures only the new operations.
        double before = spent(crusher, 1_000_000);
        // The efficiency upgrade halves the energy per operation.
        crusher.upgradeSlot().setStackInSlot(0, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()));
        insert(pos, Direction.UP, new ItemStack(Items.IRON_INGOT, 10));
        tick(1);
        // Ten more operations at half cost: 10 × 10 000 = 100 000 FE.
        assertEquals(10 * 10_000, spent(crusher, 1_000_000) - before, 1e-6);
    }

    /** The energy used since the buffer held the given amount: what left it and what is owed. */
    private static double spent(MechanicalCrusherBlockEntity crusher, long given) {
        // Debt counts energy already owed but not yet drawn; with 1 000 000 given, 780 200 stored
        // and 0 debt, the result is 219 800.
        return given - crusher.energyBuffer().stored() + crusher.energyBuffer().debt();
    }

    @Test
    void m12AutoEjectMovesEachKindOnceWhenTheNeighbourRefusesTheNewerOne() {
        BlockPos pos = spot();
        MechanicalCrusherBlockEntity crusher = place(DfmBlocks.MECHANICAL_CRUSHER.get(), pos);
        crusher.configureSide(RelativeFace.BACK, Transmission.ITEM, SideRoute.ITEM_OUTPUT);
        // The back position depends on which way the crusher faces, so it is found through its
        // facing.
        BlockPos back = pos.relative(RelativeFace.BACK.toDirection(crusher.facing()));
        level().setBlockAndUpdate(back, Blocks.CHEST.defaultBlockState());
        Container chest = (Container) level().getBlockEntity(back);
        // The chest is full but for room for 32 more iron dust: the newer gold dust has nowhere to go.
        for (int i = 1; i < chest.getContainerSize(); i++) chest.setItem(i, new ItemStack(Items.STONE, 64));
        chest.setItem(0, ironDust().copyWithCount(32));
        ItemStack goldDust = new ItemStack(DfmItems.DUSTS.get("gold").get());
        // Iron dust goes into the output before gold dust.
        crusher.output().insert(ironDust(), 10, false);
        crusher.output().insert(goldDust, 10, false);
        crusher.setAutoEject(true);
        tick(1);
        // The iron dust all moved: 32 + 10 = 42 in slot 0.
        assertEquals(42, chest.getItem(0).getCount());
        assertEquals(0, crusher.output().countOf(ironDust()));
        // Gold dust has no room in the chest, so all ten stay in the output.
        assertEquals(10, crusher.output().countOf(goldDust));
    }

    @Test
    void m14SneakRightClickInstallsOneUpgrade() {
        BlockPos pos = spot();
        MechanicalCrusherBlockEntity crusher = place(DfmBlocks.MECHANICAL_CRUSHER.get(), pos);
        ServerPlayer player = Machines.HOST.player;
        // The hit targets the centre of the block from above.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get(), 2));
        player.setShiftKeyDown(true);
        try {
            // Sneaking while using the upgrade on the block installs one and takes one from the
            // hand.
            player.gameMode.useItemOn(player, level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
            assertTrue(crusher.hasEfficiencyUpgrade());
            assertEquals(1, player.getMainHandItem().getCount());
            player.gameMode.useItemOn(player, level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
            // The slot holds only one upgrade, so the second use leaves the held item untouched.
            assertEquals(1, player.getMainHandItem().getCount(), "the slot holds one upgrade");
            assertEquals(1, crusher.upgradeSlot().getStackInSlot(0).getCount());
        } finally {
            // Puts the shared player back to normal so later tests do not start sneaking or
            // holding upgrades.
            player.setShiftKeyDown(false);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    @Test
    void m15BreakingDropsTheContentsTheUpgradeAndTheMachine() {
        BlockPos pos = spot();
        MechanicalCrusherBlockEntity crusher = place(DfmBlocks.MECHANICAL_CRUSHER.get(), pos);
        crusher.input().insert(new ItemStack(Items.COAL), 7, false);
        crusher.output().insert(ironDust(), 3, false);
        crusher.upgradeSlot().setStackInSlot(0, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()));
        level().destroyBlock(pos, true);
        // Collects item entities within one block of the broken crusher's space.
        List<ItemEntity> drops = level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(7, count(drops, Items.COAL));
        assertEquals(3, count(drops, ironDust().getItem()));
        assertEquals(1, count(drops, DfmItems.EFFICIENCY_UPGRADE.get()));
        // The machine drops itself as an item along with its contents.
        assertEquals(1, count(drops, DfmItems.MECHANICAL_CRUSHER.get()));
        // Removes the dropped entities from the shared level.
        drops.forEach(ItemEntity::discard);
    }
}
