// Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder (host API), written from the mod's callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
