/*
 * Registers the mod's Jade plugin into fresh registrations and builds Jade's tooltip by hand, as
 * Jade would for a block being looked at. The server data providers fill a tag, the client
 * components read that tag into a tooltip, and the elements' narrations come back as strings. A
 * crusher with no energy must show a single energy bar, hide Jade's own energy view and list its
 * item contents. A furnace holding experience must show a second bar in millibuckets.
 */
package prisaro.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.loading.StandInLauncher;
import prisaro.compat.jade.DfmJadePlugin;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.registry.DfmBlocks;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.view.ViewGroup;

/** X4: Jade, handed its registrations, shows a machine's energy and experience as bars and its contents. */
class JadeTest {
    private static final StandInLauncher HOST = Compat.HOST;
    /**
     * Fresh per test instance, so registrations from one test never reach another.
     */
    private final IWailaCommonRegistration common = new IWailaCommonRegistration();
    private final IWailaClientRegistration client = new IWailaClientRegistration();

    /** What Jade shows when the player looks at the block entity: the server's data, then the client's tooltip. */
    private List<String> bars(BlockEntity be) {
        // A new tag on each call; the server side writes into it, and it is then passed as the
        // server data of the accessor that the client components read.
        CompoundTag data = new CompoundTag();
        // The server-side accessor gets an empty tag, because no data has been made yet at that
        // stage.
        common.getBlockDataProviders(be).forEach(provider -> provider.appendServerData(data, new BlockAccessor(be.getBlockPos(), be, new CompoundTag())));
        ITooltip tooltip = new ITooltip();
        client.getBlockComponents(be.getBlockState().getBlock()).forEach(component ->
                component.appendTooltip(tooltip, new BlockAccessor(be.getBlockPos(), be, data), null));
        // Narration text stands in for each drawn element, which makes the bars comparable as
        // strings.
        return tooltip.getElements().stream().map(IElement::getNarration).map(text -> text.getString()).toList();
    }

    @Test
    void x4JadeShowsEnergyAndExperienceBarsAndMachineContents() {
        new DfmJadePlugin().register(common);
        new DfmJadePlugin().registerClient(client);

        MechanicalCrusherBlockEntity crusher = Compat.place(Compat.spot(), DfmBlocks.MECHANICAL_CRUSHER.get());
        // An empty buffer makes the bar's text begin with 0 over the capacity.
        crusher.energyBuffer().setStored(0);
        assertTrue(crusher.insertInput(new ItemStack(Items.IRON_INGOT, 5), false).isEmpty());
        assertEquals(1, bars(crusher).size(), "the energy bar alone");
        assertTrue(bars(crusher).getFirst().startsWith("0 / "), bars(crusher).getFirst());
        // Jade's own energy view is hidden; the contents view lists what the crusher holds.
        assertTrue(common.getEnergyStorageProviders(crusher).stream().allMatch(provider -> provider.getGroups(null).isEmpty()));
        List<ViewGroup<ItemStack>> contents = common.getItemStorageProviders(crusher).getFirst()
                .getGroups(new BlockAccessor(crusher.getBlockPos(), crusher, new CompoundTag()));
        // Stacks are compared through toString, since ItemStack does not override equals.
        assertEquals(List.of(new ItemStack(Items.IRON_INGOT, 5).toString()), contents.getFirst().views().stream().map(ItemStack::toString).toList());

        // A furnace holding 2.5 XP shows it as 50 mB of liquid experience under its energy bar.
        ElectricFurnaceBlockEntity furnace = Compat.place(Compat.spot(), DfmBlocks.ELECTRIC_FURNACE.get());
        // 2.5 XP shown as 50 mB means 20 mB per experience point: 2.5 × 20 = 50.
        furnace.experience().add(2.5);
        List<String> furnaceBars = bars(furnace);
        // One energy bar and one experience bar.
        assertEquals(2, furnaceBars.size());
        assertTrue(furnaceBars.get(1).endsWith(": 50 mB"), furnaceBars.get(1));
    }
}
