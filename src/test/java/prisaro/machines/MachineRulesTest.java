/*
 * Checks what the crusher and the electric furnace refuse by offering items through their item
 * capability, as a neighbouring block would. Machines.insert reports how many items were taken. A
 * result of 0 means the whole stack was refused. The furnace test switches mode between offers,
 * because what it accepts depends on the mode.
 */
package prisaro.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.machines.Machines.insert;
import static prisaro.machines.Machines.place;
import static prisaro.machines.Machines.spot;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.furnace.ElectricFurnaceMode;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmItems;

/** The rules the machine jobs rest on: what a machine refuses to take. */
class MachineRulesTest {
    @Test
    void theCrusherRefusesWhatItCannotCrushAndNeverTakesTheUpgrade() {
        BlockPos pos = spot();
        MechanicalCrusherBlockEntity crusher = place(DfmBlocks.MECHANICAL_CRUSHER.get(), pos);
        // All four dirt are refused.
        assertEquals(0, insert(pos, Direction.UP, new ItemStack(Items.DIRT, 4)));
        assertEquals(0, insert(pos, Direction.UP, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get())));
        // A dust is never crushed again.
        assertEquals(0, insert(pos, Direction.UP, new ItemStack(DfmItems.DUSTS.get("gold").get())));
        // After the refusals the input is still empty, so none of them was half taken.
        assertTrue(crusher.input().isEmpty());
        // One input kind at a time: a second kind waits until the first is gone.
        assertEquals(3, insert(pos, Direction.UP, new ItemStack(Items.COAL, 3)));
        assertEquals(0, insert(pos, Direction.UP, new ItemStack(Items.IRON_INGOT, 3)));
    }

    @Test
    void theFurnaceRefusesWhatItsModeCannotUseAndNeverTakesTheUpgrade() {
        BlockPos pos = spot();
        ElectricFurnaceBlockEntity furnace = place(DfmBlocks.ELECTRIC_FURNACE.get(), pos);
        // The back face is set to take and give items for all lanes, so the offers below reach the
        // lanes through that face.
        furnace.configureSide(RelativeFace.BACK, Transmission.ITEM, SideRoute.ITEM_INPUT_OUTPUT_ALL);
        Direction back = RelativeFace.BACK.toDirection(furnace.facing());
        assertEquals(0, insert(pos, back, new ItemStack(Items.DIRT, 4)));
        assertEquals(0, insert(pos, back, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get())));
        // Calcite grain only alloys: NORMAL refuses it, ALLOY takes it.
        assertTrue(furnace.setMode(ElectricFurnaceMode.NORMAL));
        assertEquals(0, insert(pos, back, new ItemStack(DfmItems.GRAIN_CALCITE.get(), 2)));
        assertTrue(furnace.setMode(ElectricFurnaceMode.ALLOY));
        assertEquals(2, insert(pos, back, new ItemStack(DfmItems.GRAIN_CALCITE.get(), 2)));
        // ALLOY smelts nothing: raw iron is no alloy ingredient.
        assertEquals(0, insert(pos, back, new ItemStack(Items.RAW_IRON, 2)));
        // The upgrade slot's own check, asked directly rather than through a side, rejects a
        // non-upgrade item too.
        assertFalse(furnace.upgradeSlot().isItemValid(0, new ItemStack(Items.RAW_IRON)));
    }
}
