// Stand-in for Minecraft's net.minecraft.client.gui.Gui (client in-game GUI), written from the mod's callers.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.jspecify.annotations.Nullable;

public class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setScreen(@Nullable Screen screen) {
        minecraft.setScreen(screen);
    }
}
