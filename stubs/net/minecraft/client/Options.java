// Stand-in for Minecraft's net.minecraft.client.Options (client settings), written from the mod's callers.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", KeyEvent.E);
}
