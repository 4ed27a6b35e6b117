// Stand-in for NeoForge's net.neoforged.neoforge.transfer.ResourceHandlerUtil (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer;

import java.util.function.Predicate;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

public final class ResourceHandlerUtil {
    private ResourceHandlerUtil() {
    }

    /**
     * Moves the first resource of {@code from} that passes the filter and that {@code to} accepts,
     * as much of it as both sides allow (at most {@code maxAmount}). Returns what moved, or null
     * when nothing did.
     */
    public static <T extends Resource> @Nullable ResourceStack<T> moveFirst(ResourceHandler<T> from, ResourceHandler<T> to,
            Predicate<T> filter, int maxAmount, TransactionContext transaction) {
        if (maxAmount <= 0) {
            return null;
        }
        for (int i = 0; i < from.size(); i++) {
            T resource = from.getResource(i);
            if (resource.isEmpty() || !filter.test(resource)) {
                continue;
            }
            // A trial run finds the amount both sides allow; it is rolled back.
            int amount;
            try (Transaction trial = Transaction.open(transaction)) {
                int extracted = from.extract(i, resource, maxAmount, trial);
                amount = extracted <= 0 ? 0 : to.insert(resource, extracted, trial);
            }
            if (amount <= 0) {
                continue;
            }
            try (Transaction move = Transaction.open(transaction)) {
                if (from.extract(i, resource, amount, move) == amount && to.insert(resource, amount, move) == amount) {
                    move.commit();
                    return new ResourceStack<>(resource, amount);
                }
            }
        }
        return null;
    }
}
