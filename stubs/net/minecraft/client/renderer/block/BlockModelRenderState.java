// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelRenderState (client rendering), written from the mod's callers.
package net.minecraft.client.renderer.block;

public final class BlockModelRenderState {
    /** No tint colours. */
    public static final int[] EMPTY_TINTS = new int[0];

    private BlockModelRenderState() {
    }
}
