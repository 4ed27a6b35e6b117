// Stand-in for Minecraft's net.minecraft.world.level.block.StandingSignBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.WoodType;

public class StandingSignBlock extends SignBlock {
    public StandingSignBlock(WoodType type, BlockBehaviour.Properties properties) {
        super(type, properties);
    }
}
