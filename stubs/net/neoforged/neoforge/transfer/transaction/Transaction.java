// Stand-in for NeoForge's net.neoforged.neoforge.transfer.transaction.Transaction (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * A transaction of the current thread. Closing it without commit reverts every journal that
 * changed inside it; committing a nested transaction folds its changes into the parent, and only
 * the root's commit makes them final.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<ArrayDeque<Transaction>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private final ArrayDeque<Transaction> stack;
    private final @Nullable Transaction parent;
    private final int depth;
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean closed;

    private Transaction(ArrayDeque<Transaction> stack, @Nullable Transaction parent) {
        this.stack = stack;
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
        stack.push(this);
    }

    public static Transaction openRoot() {
        ArrayDeque<Transaction> stack = OPEN.get();
        if (!stack.isEmpty()) {
            throw new IllegalStateException("A transaction is already open on this thread");
        }
        return new Transaction(stack, null);
    }

    /** Opens a transaction nested in {@code parent}, or a root transaction when it is null. */
    public static Transaction open(@Nullable TransactionContext parent) {
        if (parent == null) {
            return openRoot();
        }
        Transaction outer = (Transaction) parent;
        outer.checkInnermost();
        return new Transaction(outer.stack, outer);
    }

    public static @Nullable TransactionContext getCurrentOpenedTransaction() {
        return OPEN.get().peek();
    }

    public void commit() {
        finish(true);
    }

    @Override
    public void close() {
        if (!closed) {
            finish(false);
        }
    }

    int depth() {
        return depth;
    }

    void enlist(SnapshotJournal<?> journal) {
        journals.add(journal);
    }

    void checkInnermost() {
        if (closed) {
            throw new IllegalStateException("The transaction is closed");
        }
        if (stack != OPEN.get() || stack.peek() != this) {
            throw new IllegalStateException("Only the innermost open transaction of this thread can be used");
        }
    }

    private void finish(boolean commit) {
        checkInnermost();
        closed = true;
        try {
            // Latest participants first, so reverts unwind in the reverse order of the changes.
            for (int i = journals.size() - 1; i >= 0; i--) {
                journals.get(i).close(this, parent, commit);
            }
        } finally {
            stack.pop();
        }
        if (commit && parent == null) {
            for (SnapshotJournal<?> journal : journals) {
                journal.rootCommitted();
            }
        }
    }
}
