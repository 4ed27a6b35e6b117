// Stand-in for Minecraft's net.minecraft.world.level.block.BonemealSource (host API), written from the mod's callers.
package net.minecraft.world.level.block;

/** Where the bone meal applied to a block comes from. */
public enum BonemealSource {
}
