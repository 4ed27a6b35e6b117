// Stand-in for Minecraft's net.minecraft.world.level.block.CropBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A crop planted on farmland (wheat); it keeps dry farmland from drying back to dirt. */
public class CropBlock extends Block {
    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
