// Stand-in for Minecraft's net.minecraft.nbt.Tag (host API), written from the mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One NBT value. Ids follow the NBT format (see {@link NbtIo}). */
public interface Tag {
    byte getId();

    Tag copy();

    /** Writes the payload, without the id. */
    void write(DataOutput out) throws IOException;
}
