package prisaro.compat.jade;

import prisaro.PrisaRo;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.machine.transfer.ItemSlots;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerLinkBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.view.IServerExtensionProvider;
import snownee.jade.api.view.ViewGroup;

/** Jade's item view of a hovered machine: its contents, read through the unsided read-only view. */
enum MachineItemsData implements IServerExtensionProvider<ItemStack> {
    INSTANCE;

    private static final Identifier UID = PrisaRo.id("machine_items");

    @Override
    public List<ViewGroup<ItemStack>> getGroups(BlockAccessor accessor) {
        // A miner link shows the contents of its controller, as the bars do.
        BlockEntity be = accessor.getBlockEntity();
        if (be instanceof MinerLinkBlockEntity link) {
            be = link.controller();
        }
        // The null side gives the view that reports contents and accepts nothing; an unformed
        // miner has none.
        ItemSlots slots = be instanceof AbstractMachineBlockEntity machine ? machine.itemHandlerFor(null)
                : be instanceof MinerControllerBlockEntity miner ? miner.itemPort(miner.getBlockPos(), null)
                : null;
        if (slots == null) {
            return List.of();
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < slots.getSlots(); i++) {
            // The view hands out copies.
            ItemStack stack = slots.getStackInSlot(i);
            if (!stack.isEmpty()) {
                stacks.add(stack);
            }
        }
        return stacks.isEmpty() ? List.of() : List.of(new ViewGroup<>(stacks));
    }

    @Override
    public Identifier getUid() {
        return UID;
    }
}
