// Stand-in for Logistics Networks' me.almana.logisticsnetworks.entity.LogisticsNodeEntity (reached by reflection), written from the mod's reflective calls.
package me.almana.logisticsnetworks.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/**
 * A logistics node: an entity sitting on the block it is attached to, with channels that move items, fluids or
 * energy in or out of that block through one of its faces, drawn in its network's colour unless hidden.
 */
public class LogisticsNodeEntity extends Entity {
    public static final EntityType<LogisticsNodeEntity> TYPE = EntityType.Builder.of(LogisticsNodeEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F).build(ResourceKey.create(Registries.ENTITY_TYPE,
                    Identifier.fromNamespaceAndPath("logisticsnetworks", "logistics_node")));

    private BlockPos attachedPos = BlockPos.ZERO;
    private Channel[] channels = new Channel[0];
    private int networkColor;
    private boolean renderVisible = true;

    public LogisticsNodeEntity(EntityType<LogisticsNodeEntity> type, Level level) {
        super(type, level);
    }

    /** Attaches the node to the block at {@code pos}, sitting at its centre, with its network colour and channels. */
    public void attach(BlockPos pos, int color, Channel... channels) {
        attachedPos = pos.immutable();
        networkColor = color;
        this.channels = channels.clone();
        snapTo(pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5);
    }

    public BlockPos getAttachedPos() {
        return attachedPos;
    }

    public Channel[] getChannels() {
        return channels.clone();
    }

    public int getNetworkColor() {
        return networkColor;
    }

    public boolean isRenderVisible() {
        return renderVisible;
    }

    public void setRenderVisible(boolean visible) {
        renderVisible = visible;
    }

    /** What a channel moves. */
    public enum ChannelType {
        ITEM,
        FLUID,
        ENERGY
    }

    /** Whether a channel takes from the network into the block (IMPORT) or sends from the block (EXPORT). */
    public enum ChannelMode {
        IMPORT,
        EXPORT
    }

    /** One channel of a node: on or off, its mode and type, and the block face it works through. */
    public record Channel(boolean enabled, ChannelMode mode, ChannelType type, Direction ioDirection) {
        public boolean isEnabled() {
            return enabled;
        }

        public ChannelMode getMode() {
            return mode;
        }

        public ChannelType getType() {
            return type;
        }

        public Direction getIoDirection() {
            return ioDirection;
        }
    }
}
