// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode (client to server actions), written from the mod's callers.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/**
 * The client's side of player actions: container button clicks and slot clicks go to the server
 * through {@code buttonClicks} and {@code slotClicks}, as the network would carry them.
 */
public class MultiPlayerGameMode {
    private final BiConsumer<Integer, Integer> buttonClicks;
    private final SlotClicks slotClicks;

    /** {@code buttonClicks} receives (container id, button id) for the server; {@code slotClicks} the slot clicks. */
    public MultiPlayerGameMode(BiConsumer<Integer, Integer> buttonClicks, SlotClicks slotClicks) {
        this.buttonClicks = buttonClicks;
        this.slotClicks = slotClicks;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClicks.accept(containerId, buttonId);
    }

    /** A click on a slot of the open menu: done at once on the client's menu, then sent to the server. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId) return;
        menu.clicked(slotId, button, clickType, player);
        slotClicks.clicked(containerId, slotId, button, clickType);
    }

    @FunctionalInterface
    public interface SlotClicks {
        void clicked(int containerId, int slotId, int button, ClickType clickType);
    }
}
