// Stand-in for Minecraft's net.minecraft.world.item.DoubleHighBlockItem (host API), written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** A block item for two-block-high blocks (the block places its upper half itself). */
public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
