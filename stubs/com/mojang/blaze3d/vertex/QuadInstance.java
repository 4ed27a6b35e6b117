// Stand-in for Minecraft's com.mojang.blaze3d.vertex.QuadInstance (client rendering), written from the mod's callers.
package com.mojang.blaze3d.vertex;

public class QuadInstance {
    public void setColor(int argb) {
    }

    public void setLightCoords(int lightCoords) {
    }

    public void setOverlayCoords(int overlayCoords) {
    }
}
