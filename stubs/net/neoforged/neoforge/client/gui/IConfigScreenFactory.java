// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.IConfigScreenFactory (client), written from the mod's callers.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** A mod's config screen, opened from the mod list; registered as an extension point of the mod's container. */
@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
