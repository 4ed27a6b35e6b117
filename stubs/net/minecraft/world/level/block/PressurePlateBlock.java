// Stand-in for Minecraft's net.minecraft.world.level.block.PressurePlateBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class PressurePlateBlock extends Block {
    public PressurePlateBlock(BlockSetType setType, BlockBehaviour.Properties properties) {
        super(properties);
    }
}
