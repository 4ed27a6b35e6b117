// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder (host API), written from the mod's callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
