// Stand-in for Minecraft's net.minecraft.world.item.BoatItem (host API), written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

/** An item that stands for a boat entity type. */
public class BoatItem extends Item {
    public BoatItem(EntityType<? extends AbstractBoat> entityType, Item.Properties properties) {
        super(properties);
    }
}
