// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler (client input), written from the mod's callers.
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/** Keyboard input as the window reports it: held keys, presses and typed characters go to the open screen. */
public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Set<Integer> held = new HashSet<>();
    private String clipboard = "";

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A key went down ({@code down}) or up; a press is handed to the open screen. */
    public void keyPress(KeyEvent event, boolean down) {
        if (!down) {
            held.remove(event.key());
            return;
        }
        held.add(event.key());
        if (minecraft.screen != null) minecraft.screen.keyPressed(event);
    }

    public void charTyped(CharacterEvent event) {
        if (minecraft.screen != null) minecraft.screen.charTyped(event);
    }

    boolean isDown(int key) {
        return held.contains(key);
    }

    public String getClipboard() {
        return clipboard;
    }
}
