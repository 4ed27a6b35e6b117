// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders (host API), written from the mod's callers.
package net.minecraft.world.level.storage.loot.providers.number.ints;

public final class ContextIntProviders {
    public static final ContextIntProvider COOKING_TIME_WOOD_BLOCKS = new ContextIntProvider(300);
    public static final ContextIntProvider COOKING_TIME_WOOD_SLABS = new ContextIntProvider(150);
    public static final ContextIntProvider COOKING_TIME_WOOD_ITEMS_EXTRA_SMALL = new ContextIntProvider(100);
    public static final ContextIntProvider COOKING_TIME_WOOD_ITEMS_LARGE = new ContextIntProvider(200);
    public static final ContextIntProvider COOKING_TIME_HANGING_SIGNS = new ContextIntProvider(800);
    public static final ContextIntProvider COOKING_TIME_BOATS = new ContextIntProvider(1200);
    public static final ContextIntProvider COMPOSTABLE_LOW = new ContextIntProvider(30);
    public static final ContextIntProvider COMPOSTABLE_LOW_MEDIUM = new ContextIntProvider(50);

    private ContextIntProviders() {
    }
}
