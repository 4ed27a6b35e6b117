// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockSetType (host API), written from the mod's callers.
package net.minecraft.world.level.block.state.properties;

import java.util.LinkedHashMap;
import java.util.Map;

public record BlockSetType(String name) {
    private static final Map<String, BlockSetType> TYPES = new LinkedHashMap<>();
    public static final BlockSetType PALE_OAK = register(new BlockSetType("pale_oak"));

    public static BlockSetType register(BlockSetType type) {
        TYPES.put(type.name(), type);
        return type;
    }
}
