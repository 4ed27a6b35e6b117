// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter (host API), written from the mod's callers.
package net.minecraft.nbt;

/** A size budget for reading NBT; the stand-in reads without limit. */
public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
