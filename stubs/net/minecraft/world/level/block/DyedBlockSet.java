// Stand-in for Minecraft's set of one block per dye colour (e.g. Blocks.DYED_TERRACOTTA) (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.item.DyeColor;

/** One block per dye colour. */
public final class DyedBlockSet {
    private final Map<DyeColor, Block> byColor = new EnumMap<>(DyeColor.class);

    DyedBlockSet(Function<DyeColor, Block> factory) {
        for (DyeColor color : DyeColor.values()) {
            byColor.put(color, factory.apply(color));
        }
    }

    public Block pick(DyeColor color) {
        return byColor.get(color);
    }
}
