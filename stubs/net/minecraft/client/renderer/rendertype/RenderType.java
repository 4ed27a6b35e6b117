// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType (client rendering), written from the mod's callers.
package net.minecraft.client.renderer.rendertype;

/** A named way of drawing geometry. */
public final class RenderType {
    RenderType(String name) {
    }
}
