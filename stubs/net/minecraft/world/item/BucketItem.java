// Stand-in for Minecraft's net.minecraft.world.item.BucketItem (host API), written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

/** A bucket holding one fluid (Fluids.EMPTY for the empty bucket). */
public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getContent() {
        return content;
    }
}
