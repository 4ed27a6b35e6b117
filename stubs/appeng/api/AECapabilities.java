// Stand-in for AE2's appeng.api.AECapabilities (integration API), written from the mod's callers.
package appeng.api;

import appeng.api.networking.IInWorldGridNodeHost;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jspecify.annotations.Nullable;

/** The capabilities AE2 looks up on blocks. */
public final class AECapabilities {
    /** What a block offers to connect grid nodes through its sides; AE2 asks neighbours for it. */
    public static final BlockCapability<IInWorldGridNodeHost, @Nullable Direction> IN_WORLD_GRID_NODE_HOST =
            BlockCapability.createSided(Identifier.fromNamespaceAndPath("ae2", "inworld_gridnode_host"), IInWorldGridNodeHost.class);

    private AECapabilities() {}
}
