// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeBookCategory (host API), written from the mod's callers.
package net.minecraft.world.item.crafting;

/** A recipe book tab; only an identity. */
public final class RecipeBookCategory {
}
