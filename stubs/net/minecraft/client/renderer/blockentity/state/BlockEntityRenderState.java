// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState (client rendering), written from the mod's callers.
package net.minecraft.client.renderer.blockentity.state;

/** What a block entity renderer extracted for one frame. */
public class BlockEntityRenderState {
    public int lightCoords;
}
