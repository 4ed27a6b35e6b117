// Stand-in for Minecraft's net.minecraft.world.level.block.TrapDoorBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(BlockSetType setType, BlockBehaviour.Properties properties) {
        super(properties);
    }
}
