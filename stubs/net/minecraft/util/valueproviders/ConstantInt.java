// Stand-in for Minecraft's net.minecraft.util.valueproviders.ConstantInt (host API), written from the mod's callers.
package net.minecraft.util.valueproviders;

/** Always the same value. */
public final class ConstantInt extends IntProvider {
    private final int value;

    private ConstantInt(int value) {
        this.value = value;
    }

    public static ConstantInt of(int value) {
        return new ConstantInt(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public int minInclusive() {
        return value;
    }

    @Override
    public int maxInclusive() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
