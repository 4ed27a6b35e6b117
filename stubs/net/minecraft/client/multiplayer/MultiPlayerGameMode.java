// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode (client to server actions), written from the mod's callers.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

/** The client's side of player actions; container button clicks go to the server through {@code buttonClicks}. */
public class MultiPlayerGameMode {
    private final BiConsumer<Integer, Integer> buttonClicks;

    /** {@code buttonClicks} receives (container id, button id) for the server, as the network would. */
    public MultiPlayerGameMode(BiConsumer<Integer, Integer> buttonClicks) {
        this.buttonClicks = buttonClicks;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClicks.accept(containerId, buttonId);
    }
}
