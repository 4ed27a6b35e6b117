// Stand-in for Minecraft's net.minecraft.world.level.block.BucketPickup (host API), written from the mod's callers.
package net.minecraft.world.level.block;

/** A block whose fluid a bucket can take. */
public interface BucketPickup {
}
