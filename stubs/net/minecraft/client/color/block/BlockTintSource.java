// Stand-in for Minecraft's net.minecraft.client.color.block.BlockTintSource (client block colours), written from the mod's callers.
package net.minecraft.client.color.block;

import java.util.Set;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** The ARGB tint of a block: without a position, or placed in a level. */
public interface BlockTintSource {
    int color(BlockState state);

    default int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        return color(state);
    }

    /** The properties the tint depends on; a change of another property keeps the tint. */
    default Set<Property<?>> relevantProperties() {
        return Set.of();
    }
}
