// Stand-in for Minecraft's net.minecraft.world.item.Rarity (host API), written from the mod's callers.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;
import net.minecraft.util.StringRepresentable;

public enum Rarity implements StringRepresentable {
    COMMON("common", ChatFormatting.WHITE),
    UNCOMMON("uncommon", ChatFormatting.YELLOW),
    RARE("rare", ChatFormatting.AQUA),
    EPIC("epic", ChatFormatting.LIGHT_PURPLE);

    public static final Codec<Rarity> CODEC = StringRepresentable.fromEnum(Rarity::values);

    private final String name;
    private final ChatFormatting color;

    Rarity(String name, ChatFormatting color) {
        this.name = name;
        this.color = color;
    }

    /** Colours an item name by its rarity. */
    public UnaryOperator<Style> getStyleModifier() {
        return style -> style.withColor(color);
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
