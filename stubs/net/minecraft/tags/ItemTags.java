// Stand-in for Minecraft's net.minecraft.tags.ItemTags (host API), written from the mod's callers.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Vanilla item tags the mod names. */
public final class ItemTags {
    public static final TagKey<Item> TERRACOTTA = create("terracotta");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
