// Stand-in for NeoForge's net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions (client), written from the mod's callers.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import org.joml.Vector4f;

/** Client-side looks of a fluid type; every method has a neutral default. */
public interface IClientFluidTypeExtensions {
    /** Changes the fog colour while the camera is inside the fluid; by default it is kept. */
    default void modifyFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance,
            float darkenWorldAmount, Vector4f fluidFogColor) {
    }
}
