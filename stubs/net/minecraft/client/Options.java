// Stand-in for Minecraft's net.minecraft.client.Options (client settings), written from the mod's callers.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E);
}
