// Stand-in for Minecraft's net.minecraft.network.chat.Style (host API), written from the mod's callers.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import org.jspecify.annotations.Nullable;

/** Immutable text style: colour, formats (unset = inherited) and insertion text. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null);

    /**
     * Minecraft's Style also holds click and hover events and a font. This stub has only these
     * seven parts, so equals, applyTo and the with methods keep and compare nothing else.
     */
    private final @Nullable TextColor color;
    private final @Nullable Boolean bold;
    private final @Nullable Boolean italic;
    private final @Nullable Boolean underlined;
    private final @Nullable Boolean strikethrough;
    private final @Nullable Boolean obfuscated;
    private final @Nullable String insertion;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
            @Nullable Boolean strikethrough, @Nullable Boolean obfuscated, @Nullable String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.insertion = insertion;
    }

    public @Nullable String getInsertion() {
        return insertion;
    }

    public Style withColor(@Nullable TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion);
    }

    public Style withColor(@Nullable ChatFormatting format) {
        return withColor(format == null ? null : TextColor.fromLegacyFormat(format));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withInsertion(@Nullable String insertion) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion);
    }

    /** Adds one format or sets the colour; RESET gives EMPTY. */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, insertion);
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated, insertion);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, insertion);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated, insertion);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated, insertion);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }

    /** Like a section-sign code: a colour also clears the formats, as in legacy text. */
    public Style applyLegacyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return new Style(TextColor.fromLegacyFormat(format), false, false, false, false, false, insertion);
        }
        return applyFormat(format);
    }

    /** This style with the unset parts taken from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated,
                insertion != null ? insertion : parent.insertion);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(insertion, s.insertion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, insertion);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", insertion=" + insertion + "}";
    }
}
