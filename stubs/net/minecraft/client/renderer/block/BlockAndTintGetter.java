// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockAndTintGetter (client rendering), written from the mod's callers.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

/** Block access as the renderer sees it. */
public interface BlockAndTintGetter extends BlockGetter {
}
