// Stand-in for Minecraft's com.mojang.math.Axis (client math over JOML), written from the mod's callers.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(1, 0, 0));
    Axis YP = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(0, 1, 0));
    Axis ZP = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(0, 0, 1));

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
