// Stand-in for Minecraft's net.minecraft.world.level.block.Mirror (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    LEFT_RIGHT,
    FRONT_BACK;

    /** The rotation that mirroring turns a facing into (a half turn for faces across the mirror axis). */
    public Rotation getRotation(Direction direction) {
        Direction.Axis axis = direction.getAxis();
        return this == LEFT_RIGHT && axis == Direction.Axis.Z || this == FRONT_BACK && axis == Direction.Axis.X
                ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
