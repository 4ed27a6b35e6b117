// Stand-in for NeoForge's net.neoforged.neoforgespi.language.IModInfo (host API), written from the mod's callers.
package net.neoforged.neoforgespi.language;

import java.util.Map;

/** What a mod declares in its neoforge.mods.toml. */
public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The entries of the mod's [modproperties.<id>] table. */
    Map<String, Object> getModProperties();
}
