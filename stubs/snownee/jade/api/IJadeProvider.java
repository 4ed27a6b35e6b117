// Stand-in for Jade's snownee.jade.api.IJadeProvider (integration API), written from the mod's callers.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

/** A Jade provider, known by its uid (which also names its config entry). */
public interface IJadeProvider {
    Identifier getUid();
}
