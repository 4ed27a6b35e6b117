// Stand-in for Minecraft's net.minecraft.core.dispenser.BoatDispenseItemBehavior (host API), written from the mod's callers.
package net.minecraft.core.dispenser;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

/** The behaviour that puts a boat of the type in front of a dispenser (no dispenser runs here). */
public class BoatDispenseItemBehavior implements DispenseItemBehavior {
    public BoatDispenseItemBehavior(EntityType<? extends AbstractBoat> type) {
    }
}
