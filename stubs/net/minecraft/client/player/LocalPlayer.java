// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (the client's player), written from the mod's callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.function.IntConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The player the client controls, in the client's level. */
public class LocalPlayer extends Player {
    /** Called with the container id of a menu the player closes; the launcher hands the close to the server. */
    public static IntConsumer menuCloseListener = containerId -> {
    };

    public LocalPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    /** Closes the menu here and tells the server, as the network would. */
    @Override
    public void closeContainer() {
        int containerId = containerMenu.containerId;
        super.closeContainer();
        menuCloseListener.accept(containerId);
    }

    /** The server closed the menu: the screen and the menu close on the client only. */
    public void clientSideCloseContainer() {
        Minecraft.getInstance().setScreen(null);
        super.closeContainer();
    }
}
