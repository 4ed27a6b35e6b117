// Stand-in for Minecraft's net.minecraft.world.MenuProvider (host API), written from the mod's callers.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jspecify.annotations.Nullable;

/** Something a player can open a menu of. */
public interface MenuProvider {
    Component getDisplayName();

    @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
