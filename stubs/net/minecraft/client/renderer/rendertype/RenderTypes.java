// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes (client rendering), written from the mod's callers.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent_moving_block");

    private RenderTypes() {
    }

    /**
     * Each call builds a new RenderType, so equal textures give unequal objects; Minecraft
     * memoizes these per texture.
     */
    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout[" + texture + "]");
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent[" + texture + "]");
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType translucentMovingBlock() {
        return TRANSLUCENT_MOVING_BLOCK;
    }
}
