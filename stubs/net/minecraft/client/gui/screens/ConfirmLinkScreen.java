// Stand-in for Minecraft's net.minecraft.client.gui.screens.ConfirmLinkScreen (client GUI), written from the mod's callers.
package net.minecraft.client.gui.screens;

import java.net.URI;

import net.minecraft.network.chat.Component;

/** Asks before a link is opened; closing it returns to the screen it came from. Opens nothing. */
public class ConfirmLinkScreen extends Screen {
    private final Screen parent;

    private ConfirmLinkScreen(Screen parent) {
        super(Component.translatable("chat.link.confirmTrusted"));
        this.parent = parent;
    }

    public static void confirmLinkNow(Screen parent, URI link) {
        parent.minecraft.setScreen(new ConfirmLinkScreen(parent));
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
