// Stand-in for Minecraft's net.minecraft.world.level.block.FenceGateBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.WoodType;

public class FenceGateBlock extends Block {
    public FenceGateBlock(WoodType woodType, BlockBehaviour.Properties properties) {
        super(properties);
    }
}
