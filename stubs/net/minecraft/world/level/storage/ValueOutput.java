// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput (host API), written from the mod's callers.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Named entries written while saving (a block entity's data). */
public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    void discard(String key);
}
