// Stand-in for Minecraft's level renderer, the client's levelExtractor (client rendering; draws nothing), written from the mod's callers.
package net.minecraft.client.renderer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Keeps the 16-block sections marked dirty (to be meshed and tinted again); the stand-in draws
 * nothing, so they wait until the renderer's part takes them.
 */
public class LevelExtractor {
    private final Set<BlockPos> dirtySections = new HashSet<>();

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int x = minX >> 4; x <= maxX >> 4; x++) {
            for (int y = minY >> 4; y <= maxY >> 4; y++) {
                for (int z = minZ >> 4; z <= maxZ >> 4; z++) dirtySections.add(new BlockPos(x, y, z));
            }
        }
    }

    /** The sections (in section coordinates) marked dirty since the last call, as a frame takes them to rebuild them. */
    public Set<BlockPos> takeDirtySections() {
        Set<BlockPos> taken = Set.copyOf(dirtySections);
        dirtySections.clear();
        return taken;
    }
}
