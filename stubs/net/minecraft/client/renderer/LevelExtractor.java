// Stand-in for Minecraft's level renderer, the client's levelExtractor (client rendering; does nothing), written from the mod's callers.
package net.minecraft.client.renderer;

public class LevelExtractor {
    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    }
}
