// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.CameraRenderState (client rendering), written from the mod's callers.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
