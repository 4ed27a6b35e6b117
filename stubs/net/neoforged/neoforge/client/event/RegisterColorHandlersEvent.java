// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterColorHandlersEvent (client), written from the mod's callers.
package net.neoforged.neoforge.client.event;

import java.util.List;

import com.mojang.serialization.MapCodec;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Tint registration on the mod bus; the stand-in draws nothing, so registrations are accepted and dropped. */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    public static class BlockTintSources extends RegisterColorHandlersEvent {
        public void register(List<BlockTintSource> sources, Block... blocks) {
        }
    }

    public static class ItemTintSources extends RegisterColorHandlersEvent {
        public void register(Identifier id, MapCodec<? extends ItemTintSource> codec) {
        }
    }
}
