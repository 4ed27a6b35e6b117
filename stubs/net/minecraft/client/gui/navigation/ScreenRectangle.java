// Stand-in for Minecraft's net.minecraft.client.gui.navigation.ScreenRectangle (client GUI), written from the mod's callers.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
}
