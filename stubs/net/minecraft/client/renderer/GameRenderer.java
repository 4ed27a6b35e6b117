// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer (client rendering; does nothing), written from the mod's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;

public class GameRenderer {
    private final Lighting lighting = new Lighting();

    public Lighting lighting() {
        return lighting;
    }
}
