// Stand-in for NeoForge's net.neoforged.neoforge.transfer.access.ItemAccess (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer.access;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * Where an item stack lives (a plain stack, a player's hand or cursor, a handler slot), so that
 * item capabilities can change it. Changes are seen through this access at once and reach the
 * real location only when the root transaction commits.
 */
public interface ItemAccess {
    ItemResource getResource();

    int getAmount();

    /**
     * Replaces {@code amount} items of the current resource by as many of {@code newResource}
     * (empty to use them up). Returns how many were exchanged: all of them or none.
     */
    int exchange(ItemResource newResource, int amount, TransactionContext transaction);

    /** A view of this access that shows and exchanges at most one item. */
    default ItemAccess oneByOne() {
        ItemAccess base = this;
        return new ItemAccess() {
            @Override
            public ItemResource getResource() {
                return base.getResource();
            }

            @Override
            public int getAmount() {
                return Math.min(1, base.getAmount());
            }

            @Override
            public int exchange(ItemResource newResource, int amount, TransactionContext transaction) {
                return base.exchange(newResource, Math.min(amount, getAmount()), transaction);
            }
        };
    }

    /** Asks the provider registered for the current item, with this access as context. */
    default <T> @Nullable T getCapability(ItemCapability<T, ItemAccess> capability) {
        ItemResource resource = getResource();
        return resource.isEmpty() ? null : capability.getCapability(resource.toStack(getAmount()), this);
    }

    /** The stack itself; its item cannot change, so exchanges for another item are refused. */
    static ItemAccess forStack(ItemStack stack) {
        return new StackItemAccess.Plain(stack);
    }

    /** The item in the player's hand; exchanged items that do not fit there go to the inventory. */
    static ItemAccess forPlayerInteraction(Player player, InteractionHand hand) {
        return new StackItemAccess.Hand(player, hand);
    }

    /** The item carried on the cursor of the menu; exchanged items that do not fit go to the inventory. */
    static ItemAccess forPlayerCursor(Player player, AbstractContainerMenu menu) {
        return new StackItemAccess.Cursor(player, menu);
    }

    /** One slot of an item handler; exchanged items must fit into that same slot. */
    static ItemAccess forHandlerIndexStrict(ResourceHandler<ItemResource> handler, int index) {
        return new HandlerIndexItemAccess(handler, index);
    }
}
