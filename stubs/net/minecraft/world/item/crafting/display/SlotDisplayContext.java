// Stand-in for Minecraft's net.minecraft.world.item.crafting.display.SlotDisplayContext (host API), written from the mod's callers.
package net.minecraft.world.item.crafting.display;

import net.minecraft.core.HolderLookup;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextKeySet;

public final class SlotDisplayContext {
    public static final ContextKey<HolderLookup.Provider> REGISTRIES = ContextKey.vanilla("registries");
    /**
     * Minecraft's set also holds an optional fuel-values key.
     */
    public static final ContextKeySet CONTEXT = new ContextKeySet.Builder().optional(REGISTRIES).build();

    private SlotDisplayContext() {
    }
}
