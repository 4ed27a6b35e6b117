// Stand-in for NeoForge's net.neoforged.neoforge.transfer.item.VanillaContainerWrapper (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Exposes a vanilla {@link Container} as an item handler. Changes are written to the container at
 * once; an aborted transaction puts the old slot contents back, and the root commit marks the
 * container changed.
 */
public final class VanillaContainerWrapper implements ResourceHandler<ItemResource> {
    private final Container container;
    private final List<SlotJournal> journals = new ArrayList<>();

    private VanillaContainerWrapper(Container container) {
        this.container = container;
    }

    /** A new wrapper for every call; the host's chest registration uses it too. */
    public static ResourceHandler<ItemResource> ofUncached(Container container) {
        return new VanillaContainerWrapper(container);
    }

    @Override
    public int size() {
        return container.getContainerSize();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(container.getItem(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return container.getItem(index).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        return resource.isEmpty() ? container.getMaxStackSize()
                : Math.min(container.getMaxStackSize(), resource.getMaxStackSize());
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return !resource.isEmpty() && container.canPlaceItem(index, resource.toStack());
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        // In this stub an empty resource, a negative amount or an index outside the container just
        // gives 0, unlike NeoForge, which throws on an empty resource or a negative amount.
        if (resource.isEmpty() || amount <= 0 || index < 0 || index >= size()) {
            return 0;
        }
        ItemStack current = container.getItem(index);
        if (current.isEmpty() ? !isValid(index, resource) : !resource.matches(current)) {
            return 0;
        }
        int moved = Math.min(amount, (int) getCapacityAsLong(index, resource) - current.getCount());
        if (moved <= 0) {
            return 0;
        }
        journal(index).updateSnapshots(transaction);
        container.setItem(index, resource.toStack(current.getCount() + moved));
        return moved;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || index < 0 || index >= size()) {
            return 0;
        }
        ItemStack current = container.getItem(index);
        if (!resource.matches(current)) {
            return 0;
        }
        int moved = Math.min(amount, current.getCount());
        journal(index).updateSnapshots(transaction);
        container.setItem(index, current.getCount() == moved ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - moved));
        return moved;
    }

    private SlotJournal journal(int index) {
        while (journals.size() <= index) {
            journals.add(new SlotJournal(journals.size()));
        }
        return journals.get(index);
    }

    private final class SlotJournal extends SnapshotJournal<ItemStack> {
        private final int index;

        SlotJournal(int index) {
            this.index = index;
        }

        @Override
        protected ItemStack createSnapshot() {
            return container.getItem(index).copy();
        }

        @Override
        protected void revertToSnapshot(ItemStack snapshot) {
            container.setItem(index, snapshot);
        }

        @Override
        protected void onRootCommit(ItemStack originalState) {
            container.setChanged();
        }
    }
}
