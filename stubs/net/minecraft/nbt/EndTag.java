// Stand-in for Minecraft's net.minecraft.nbt.EndTag (host API), written from the mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;

/** The empty value of {@link NbtOps}; never stored in a compound. */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return 0;
    }

    @Override
    public EndTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) {
    }

    @Override
    public String toString() {
        return "END";
    }
}
