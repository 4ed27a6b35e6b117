// Part of the stand-in for NeoForge's net.neoforged.neoforge.transfer.access.ItemAccess (host API): stack, hand and cursor accesses.
package net.neoforged.neoforge.transfer.access;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * An access to one stack location. While a transaction is open, exchanges change a pending state
 * that this access reports; the root commit writes it to the location and hands the overflow over.
 */
abstract class StackItemAccess implements ItemAccess {
    /** The pending contents of the location plus the stacks to hand over on commit. */
    private record State(ItemResource resource, int amount, List<ItemStack> overflow) {
    }

    private @Nullable State pending;
    private final Journal journal = new Journal();

    /** The stack at the location now. */
    abstract ItemStack read();

    /** Writes the committed contents to the location. */
    abstract void write(ItemStack stack);

    /** Whether the location can take another item than the one it holds. */
    abstract boolean canChangeItem();

    /** Whether items that do not fit into the location can go elsewhere. */
    abstract boolean hasOverflow();

    abstract void giveOverflow(ItemStack stack);

    private State current() {
        if (pending != null) {
            return pending;
        }
        ItemStack stack = read();
        return new State(ItemResource.of(stack), stack.getCount(), List.of());
    }

    @Override
    public ItemResource getResource() {
        return current().resource();
    }

    @Override
    public int getAmount() {
        return current().amount();
    }

    @Override
    public int exchange(ItemResource newResource, int amount, TransactionContext transaction) {
        State state = current();
        amount = Math.min(amount, state.amount());
        if (amount <= 0 || state.resource().isEmpty()) {
            return 0;
        }
        if (newResource.equals(state.resource())) {
            return amount;
        }
        int kept = state.amount() - amount;
        ItemResource resource = kept > 0 ? state.resource() : ItemResource.EMPTY;
        int inPlace = kept;
        int leftover = newResource.isEmpty() ? 0 : amount;
        boolean sameItem = !newResource.isEmpty() && newResource.getItem() == state.resource().getItem();
        if (kept == 0 && leftover > 0 && (sameItem || canChangeItem())) {
            // The whole stack turns into the new resource, as far as its stack size allows.
            resource = newResource;
            inPlace = Math.min(amount, newResource.getMaxStackSize());
            leftover = amount - inPlace;
        }
        List<ItemStack> overflow = new ArrayList<>(state.overflow());
        if (leftover > 0) {
            if (!hasOverflow()) {
                return 0;
            }
            overflow.add(newResource.toStack(leftover));
        }
        journal.updateSnapshots(transaction);
        pending = new State(resource, inPlace, List.copyOf(overflow));
        return amount;
    }

    /** Snapshots are the pending state, or empty when nothing was pending. */
    private final class Journal extends SnapshotJournal<Optional<State>> {
        @Override
        protected Optional<State> createSnapshot() {
            return Optional.ofNullable(pending);
        }

        @Override
        protected void revertToSnapshot(Optional<State> snapshot) {
            pending = snapshot.orElse(null);
        }

        @Override
        protected void onRootCommit(Optional<State> originalState) {
            State committed = pending;
            pending = null;
            if (committed != null) {
                write(committed.resource().toStack(committed.amount()));
                for (ItemStack stack : committed.overflow()) {
                    giveOverflow(stack.copy());
                }
            }
        }
    }

    static final class Plain extends StackItemAccess {
        private final ItemStack stack;

        Plain(ItemStack stack) {
            this.stack = stack;
        }

        @Override
        ItemStack read() {
            return stack;
        }

        @Override
        void write(ItemStack result) {
            // Only the count and the components can change; the item stays (see canChangeItem).
            if (result.isEmpty()) {
                stack.setCount(0);
            } else {
                stack.restorePatch(result.getComponentsPatch());
                stack.setCount(result.getCount());
            }
        }

        @Override
        boolean canChangeItem() {
            return false;
        }

        @Override
        boolean hasOverflow() {
            return false;
        }

        @Override
        void giveOverflow(ItemStack overflow) {
            throw new IllegalStateException("A plain stack has no overflow");
        }
    }

    abstract static class PlayerOwned extends StackItemAccess {
        final Player player;

        PlayerOwned(Player player) {
            this.player = player;
        }

        @Override
        boolean canChangeItem() {
            return true;
        }

        @Override
        boolean hasOverflow() {
            return true;
        }

        @Override
        void giveOverflow(ItemStack stack) {
            player.getInventory().add(stack);
            if (!stack.isEmpty()) {
                player.drop(stack, false);
            }
        }
    }

    static final class Hand extends PlayerOwned {
        private final InteractionHand hand;

        Hand(Player player, InteractionHand hand) {
            super(player);
            this.hand = hand;
        }

        @Override
        ItemStack read() {
            return player.getItemInHand(hand);
        }

        @Override
        void write(ItemStack stack) {
            player.setItemInHand(hand, stack);
        }
    }

    static final class Cursor extends PlayerOwned {
        private final AbstractContainerMenu menu;

        Cursor(Player player, AbstractContainerMenu menu) {
            super(player);
            this.menu = menu;
        }

        @Override
        ItemStack read() {
            return menu.getCarried();
        }

        @Override
        void write(ItemStack stack) {
            menu.setCarried(stack);
        }
    }
}
