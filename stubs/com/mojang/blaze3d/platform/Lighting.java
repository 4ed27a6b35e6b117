// Stand-in for Minecraft's com.mojang.blaze3d.platform.Lighting (client rendering; does nothing), written from the mod's callers.
package com.mojang.blaze3d.platform;

public class Lighting {
    public void setupFor(Entry entry) {
    }

    public enum Entry {
        ITEMS_3D
    }
}
