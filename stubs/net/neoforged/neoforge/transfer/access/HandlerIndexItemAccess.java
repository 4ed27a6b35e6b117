// Part of the stand-in for NeoForge's net.neoforged.neoforge.transfer.access.ItemAccess (host API): the handler-slot access.
package net.neoforged.neoforge.transfer.access;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Exchanges by extracting from and inserting into one slot; the handler's journals do the rollback. */
final class HandlerIndexItemAccess implements ItemAccess {
    private final ResourceHandler<ItemResource> handler;
    private final int index;

    HandlerIndexItemAccess(ResourceHandler<ItemResource> handler, int index) {
        this.handler = handler;
        this.index = index;
    }

    @Override
    public ItemResource getResource() {
        return handler.getResource(index);
    }

    @Override
    public int getAmount() {
        return handler.getAmountAsInt(index);
    }

    @Override
    public int exchange(ItemResource newResource, int amount, TransactionContext transaction) {
        ItemResource current = getResource();
        amount = Math.min(amount, getAmount());
        if (amount <= 0 || current.isEmpty()) {
            return 0;
        }
        if (newResource.equals(current)) {
            return amount;
        }
        try (Transaction nested = Transaction.open(transaction)) {
            if (handler.extract(index, current, amount, nested) != amount) {
                return 0;
            }
            if (!newResource.isEmpty() && handler.insert(index, newResource, amount, nested) != amount) {
                return 0;
            }
            nested.commit();
            return amount;
        }
    }
}
