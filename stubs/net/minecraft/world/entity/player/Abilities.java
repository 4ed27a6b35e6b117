// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities (host API), written from the mod's callers.
package net.minecraft.world.entity.player;

/** What a player may do: build, take no damage, use infinite materials (creative). */
public class Abilities {
    public boolean invulnerable;
    public boolean instabuild;
    public boolean mayBuild = true;
}
