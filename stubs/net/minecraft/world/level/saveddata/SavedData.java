// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData (host API), written from the mod's callers.
package net.minecraft.world.level.saveddata;

/** Data kept per level by its SavedDataStorage; written back when dirty. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
