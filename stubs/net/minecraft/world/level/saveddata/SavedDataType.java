// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedDataType (host API), written from the mod's callers.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

/** How one kind of saved data is created fresh and (de)serialized, by id. */
public record SavedDataType<T extends SavedData>(Identifier id, Function<ServerLevel, T> constructor,
                                                 Function<ServerLevel, Codec<T>> codec) {
}
