// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput (host API), written from the mod's callers.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;

import java.util.Optional;
import java.util.Set;

/** Named entries read while loading (a block entity's data). */
public interface ValueInput {
    /** The decoded entry; empty when missing or not decodable. */
    <T> Optional<T> read(String key, Codec<T> codec);

    Set<String> keySet();

    HolderLookup.Provider lookup();
}
