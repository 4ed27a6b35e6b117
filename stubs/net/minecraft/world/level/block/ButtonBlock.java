// Stand-in for Minecraft's net.minecraft.world.level.block.ButtonBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class ButtonBlock extends Block {
    public ButtonBlock(BlockSetType setType, int ticksToStayPressed, BlockBehaviour.Properties properties) {
        super(properties);
    }
}
