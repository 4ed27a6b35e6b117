package prisaro.compat.jade;

import prisaro.PrisaRo;
import prisaro.crusher.MechanicalCrusherBlock;
import prisaro.furnace.ElectricFurnaceBlock;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerLinkBlockEntity;
import prisaro.miner.block.MinerPartBlock;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.view.HideThingsExtensionProvider;

/** Jade integration: syncs machine energy and XP to the client and draws them as bars in the tooltip. */
@WailaPlugin
public class DfmJadePlugin implements IWailaPlugin {
    /**
     * Both MachineBarsData and MachineBarsComponent return this id from getUid.
     */
    static final Identifier UID = PrisaRo.id("machine_bars");

    // server-data keys shared by the data provider and the component
    static final String ENERGY = "energy";
    /**
     * MachineBarsComponent reads "energy" and "capacity" as literals, so changing ENERGY or
     * CAPACITY here needs the same change there.
     */
    static final String CAPACITY = "capacity";
    static final String XP = "stored_xp";
    /** Where the energy buffer lives; used to colour the bar to match that machine's themed screen. */
    static final String MACHINE = "machine_pos";

    @Override
    public void register(IWailaCommonRegistration registration) {
        // bar data for the machines, the miner controller and the miner link (which reports its controller)
        registration.registerBlockDataProvider(MachineBarsData.INSTANCE, AbstractMachineBlockEntity.class);
        // A link gets the same provider, and appendServerData swaps it for its controller before
        // reading anything.
        registration.registerBlockDataProvider(MachineBarsData.INSTANCE, MinerControllerBlockEntity.class);
        registration.registerBlockDataProvider(MachineBarsData.INSTANCE, MinerLinkBlockEntity.class);
        // hide Jade's own energy display, the bars replace it
        registration.registerEnergyStorage(HideThingsExtensionProvider.instance(),
                AbstractMachineBlockEntity.class);
        registration.registerEnergyStorage(HideThingsExtensionProvider.instance(),
                MinerControllerBlockEntity.class);
        registration.registerEnergyStorage(HideThingsExtensionProvider.instance(),
                MinerLinkBlockEntity.class);
        // show a hovered machine's item contents in the tooltip
        registration.registerItemStorage(MachineItemsData.INSTANCE, AbstractMachineBlockEntity.class);
        registration.registerItemStorage(MachineItemsData.INSTANCE, MinerControllerBlockEntity.class);
        registration.registerItemStorage(MachineItemsData.INSTANCE, MinerLinkBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Bars attach by block class, so only crushers, electric furnaces and miner parts show
        // them, even though every machine block entity syncs data.
        registration.registerBlockComponent(MachineBarsComponent.INSTANCE, MechanicalCrusherBlock.class);
        registration.registerBlockComponent(MachineBarsComponent.INSTANCE, ElectricFurnaceBlock.class);
        registration.registerBlockComponent(MachineBarsComponent.INSTANCE, MinerPartBlock.class);
    }

    /** Gathers machine state from the server and ships the bar data to the client in Jade's synced tag. */
    enum MachineBarsData implements IServerDataProvider<BlockAccessor> {
        INSTANCE;

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            // a miner link reports the state of its controller
            BlockEntity be = accessor.getBlockEntity();
            if (be instanceof MinerLinkBlockEntity link) {
                // If this gives null, every instanceof below is false and the tag gets no energy,
                // so the client draws nothing.
                be = link.controller();
            }
            if (be instanceof AbstractMachineBlockEntity machine) {
                data.putLong(ENERGY, machine.energyBuffer().stored());
                data.putLong(CAPACITY, machine.energyBuffer().capacity());
            } else if (be instanceof MinerControllerBlockEntity miner && miner.formed()) {
                data.putLong(ENERGY, miner.energyBuffer().stored());
                data.putLong(CAPACITY, miner.energyBuffer().capacity());
            }
            // XP is written apart from energy, but the client shows the XP bar only when energy
            // was also sent.
            if (be instanceof ElectricFurnaceBlockEntity furnace) {
                data.putDouble(XP, furnace.experience().xp());
            }
            // For a link this is the controller's position, not the hovered block's.
            if (be != null && data.contains(ENERGY)) {
                // tag the bar with the machine it belongs to so its colour can match that machine's themed screen
                data.putLong(MACHINE, be.getBlockPos().asLong());
            }
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }
}
