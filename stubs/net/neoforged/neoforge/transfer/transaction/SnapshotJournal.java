// Stand-in for NeoForge's net.neoforged.neoforge.transfer.transaction.SnapshotJournal (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Keeps, for every depth of the open transaction stack, the state from before the first change made
 * at that depth. An aborted transaction restores it; a committed nested one hands it to the parent
 * unless the parent already holds an older one.
 */
public abstract class SnapshotJournal<S> {
    private final List<@Nullable S> snapshots = new ArrayList<>();
    private @Nullable S rootSnapshot;

    protected abstract S createSnapshot();

    protected abstract void revertToSnapshot(S snapshot);

    /** Called when a snapshot is no longer needed. */
    protected void releaseSnapshot(S snapshot) {
    }

    /** Called once the root transaction committed; {@code originalState} is the state before it. */
    protected void onRootCommit(S originalState) {
    }

    /** Must be called before every change, with the transaction the change belongs to. */
    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        tx.checkInnermost();
        int depth = tx.depth();
        while (snapshots.size() <= depth) {
            snapshots.add(null);
        }
        if (snapshots.get(depth) == null) {
            snapshots.set(depth, createSnapshot());
            tx.enlist(this);
        }
    }

    final void close(Transaction tx, @Nullable Transaction parent, boolean commit) {
        int depth = tx.depth();
        S snapshot = snapshots.set(depth, null);
        if (snapshot == null) {
            return;
        }
        if (!commit) {
            revertToSnapshot(snapshot);
            releaseSnapshot(snapshot);
        } else if (parent != null) {
            if (snapshots.get(depth - 1) == null) {
                snapshots.set(depth - 1, snapshot);
                parent.enlist(this);
            } else {
                releaseSnapshot(snapshot);
            }
        } else {
            rootSnapshot = snapshot;
        }
    }

    final void rootCommitted() {
        S snapshot = rootSnapshot;
        if (snapshot != null) {
            rootSnapshot = null;
            onRootCommit(snapshot);
            releaseSnapshot(snapshot);
        }
    }
}
