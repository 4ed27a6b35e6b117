// Stand-in for NeoForge's net.neoforged.neoforge.transfer.ResourceHandler (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Indexed storage of resources; every change happens inside a transaction. */
public interface ResourceHandler<T extends Resource> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    default int getAmountAsInt(int index) {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index));
    }

    long getCapacityAsLong(int index, T resource);

    default int getCapacityAsInt(int index, T resource) {
        return (int) Math.min(Integer.MAX_VALUE, getCapacityAsLong(index, resource));
    }

    boolean isValid(int index, T resource);

    int insert(int index, T resource, int amount, TransactionContext transaction);

    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Inserts into the indices that already hold the resource first, then into the others. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        // An empty resource or a negative amount just gives 0 in this stub, unlike NeoForge, whose
        // handlers reject them with an IllegalArgumentException.
        if (resource.isEmpty() || amount <= 0) {
            return 0;
        }
        int inserted = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < size() && inserted < amount; i++) {
                if ((pass == 0) == resource.equals(getResource(i))) {
                    inserted += insert(i, resource, amount - inserted, transaction);
                }
            }
        }
        return inserted;
    }

    default int extract(T resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) {
            return 0;
        }
        int extracted = 0;
        for (int i = 0; i < size() && extracted < amount; i++) {
            extracted += extract(i, resource, amount - extracted, transaction);
        }
        return extracted;
    }
}
