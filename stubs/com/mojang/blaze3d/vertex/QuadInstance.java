// Stand-in for Minecraft's com.mojang.blaze3d.vertex.QuadInstance (client rendering), written from the mod's callers.
package com.mojang.blaze3d.vertex;

public class QuadInstance {
    private int color = -1, lightCoords, overlayCoords;

    public void setColor(int argb) {
        this.color = argb;
    }

    public void setLightCoords(int lightCoords) {
        this.lightCoords = lightCoords;
    }

    public void setOverlayCoords(int overlayCoords) {
        this.overlayCoords = overlayCoords;
    }
}
