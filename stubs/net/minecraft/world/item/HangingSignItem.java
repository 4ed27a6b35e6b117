// Stand-in for Minecraft's net.minecraft.world.item.HangingSignItem (host API), written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

/** A hanging sign: the ceiling block when clicked from below, the wall block otherwise. */
public class HangingSignItem extends StandingAndWallBlockItem {
    public HangingSignItem(Block block, Block wallBlock, Item.Properties properties) {
        super(block, wallBlock, Direction.UP, properties);
    }
}
