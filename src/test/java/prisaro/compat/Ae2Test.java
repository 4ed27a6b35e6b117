package prisaro.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.Host.tick;

import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.util.AEColor;
import appeng.blockentity.networking.EnergyCellBlockEntity;
import appeng.core.AEContent;
import appeng.core.definitions.AEParts;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.loading.StandInLauncher;
import prisaro.Host;
import prisaro.compat.ae2.Ae2TestParts;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.registry.DfmBlocks;

/** X6: an ME grid's stored power flows into the machines and the miner; the side windows show the AE2 part facing a machine. */
class Ae2Test {
    private static final StandInLauncher HOST = Compat.HOST;
    private final ServerLevel level = HOST.server.overworld();

    @Test
    void x6TheGridsStoredPowerFillsTheMachinesThroughCellsAndQuartzFibersButNotCables() {
        // A cell holding 1000 AE beside the crusher: the crusher fills its buffer from it, two FE for each AE.
        MechanicalCrusherBlockEntity crusher = Compat.machine(DfmBlocks.MECHANICAL_CRUSHER.get(), false);
        BlockPos crusherPos = crusher.getBlockPos();
        level.setBlockAndUpdate(crusherPos.east(), AEContent.ENERGY_CELL.defaultBlockState());
        EnergyCellBlockEntity cell = (EnergyCellBlockEntity) level.getBlockEntity(crusherPos.east());
        cell.injectAEPower(1000, Actionable.MODULATE);
        tick(20);
        assertTrue(crusher.energyBuffer().stored() > 0);
        assertEquals(2 * (1000 - cell.getAECurrentPower()), crusher.energyBuffer().stored(), 1e-6);

        // A cable beside a furnace, then a quartz fiber on it facing the furnace: the side window shows the part.
        ElectricFurnaceBlockEntity furnace = Compat.machine(DfmBlocks.ELECTRIC_FURNACE.get(), false);
        BlockPos cable = furnace.getBlockPos().west();
        Ae2TestParts.cable(level, cable);
        tick(1);
        BlockEntity bus = Minecraft.getInstance().level.getBlockEntity(cable); // the client's copy, which the side window reads
        assertTrue(ItemStack.isSameItem(new ItemStack(AEParts.GLASS_CABLE.item(AEColor.TRANSPARENT)), Ae2Compat.partFacing(bus, Direction.EAST)),
                "the side window shows the cable");
        Ae2TestParts.cableWithFiber(level, cable, Direction.EAST);
        tick(1);
        assertTrue(ItemStack.isSameItem(new ItemStack(AEParts.QUARTZ_FIBER.get()), Ae2Compat.partFacing(bus, Direction.EAST)),
                "the side window shows the fiber facing the furnace");

        // The mod's own GameTests: creative cells beside machines and the miner's ports, cables and fibers.
        Host.gameTests("energy_game_tests", "machines_draw_energy_from_ae2", "ae2_cables_do_not_power_machines",
                "ae2_quartz_fiber_powers_machines", "miner_draws_energy_from_ae2");
    }
}
