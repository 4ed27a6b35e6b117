// Stand-in for Minecraft's net.minecraft.world.level.block.GrowingPlantBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A plant made of a head (the growing tip) and body blocks below it. */
public abstract class GrowingPlantBlock extends Block {
    protected GrowingPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    protected abstract GrowingPlantHeadBlock getHeadBlock();

    protected abstract Block getBodyBlock();
}
