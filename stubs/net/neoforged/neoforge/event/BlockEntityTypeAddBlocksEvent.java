// Stand-in for NeoForge's net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent (host API), written from the mod's callers.
package net.neoforged.neoforge.event;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus after registration so mods can let existing block-entity types serve their blocks. */
public class BlockEntityTypeAddBlocksEvent extends Event implements IModBusEvent {
    public void modify(BlockEntityType<?> type, Block... blocks) {
        for (Block block : blocks) {
            type.addValidBlock(block);
        }
    }
}
