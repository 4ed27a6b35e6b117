package prisaro.menu;

import net.minecraft.nbt.CompoundTag;

/**
 * A menu that receives data snapshots from the server.
 */
public interface SyncedMenu {

    /**
     * Applies the server snapshot (client side).
     */
    void applySync(CompoundTag data);

    /** The latest snapshot, for the screen. */
    CompoundTag data();
}
