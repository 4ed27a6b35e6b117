// Stand-in for Minecraft's net.minecraft.world.level.block.TallGrassBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Short grass and ferns. */
public class TallGrassBlock extends Block {
    public TallGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
