// Stand-in for Minecraft's net.minecraft.core.dispenser.DispenseItemBehavior (host API), written from the mod's callers.
package net.minecraft.core.dispenser;

/** What a dispenser does with a stack. */
public interface DispenseItemBehavior {
}
