// Stand-in for Polymorph's com.illusivesoulworks.polymorph.api.common.base.IRecipePair (integration API), written from the mod's callers.
package com.illusivesoulworks.polymorph.api.common.base;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** One recipe a player can pick: its id and the output shown for it. */
public interface IRecipePair extends Comparable<IRecipePair> {
    ItemStack getOutput();

    Identifier getResourceLocation();
}
