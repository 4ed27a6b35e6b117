// Stand-in for Minecraft's net.minecraft.nbt.NumericTag (host API), written from the mod's callers.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
