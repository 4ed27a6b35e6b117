// Stand-in for Minecraft's net.minecraft.world.level.block.ColoredFallingBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.util.ColorRGBA;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A gravity block (sand-like) with the colour of its falling dust. */
public class ColoredFallingBlock extends Block {
    protected final ColorRGBA dustColor;

    public ColoredFallingBlock(ColorRGBA dustColor, BlockBehaviour.Properties properties) {
        super(properties);
        this.dustColor = dustColor;
    }
}
