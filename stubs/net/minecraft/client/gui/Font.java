// Stand-in for Minecraft's net.minecraft.client.gui.Font (client text metrics), written from the mod's callers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text metrics with a fixed advance of {@value #ADVANCE} pixels per code point and lines of 9
 * pixels. Splitting wraps at spaces where it can and at '\n'.
 */
public class Font {
    private static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((index, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return count[0] * ADVANCE;
    }

    /** Wraps the text into lines no wider than {@code maxWidth}; always at least one line. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<Integer> codePoints = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.visit((style, part) -> {
            part.codePoints().forEach(codePoint -> {
                codePoints.add(codePoint);
                styles.add(style);
            });
            return Optional.empty();
        }, Style.EMPTY);
        int perLine = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0, n = codePoints.size();
        while (start < n) {
            int end = start, space = -1;
            while (end < n && codePoints.get(end) != '\n' && end - start < perLine) {
                if (codePoints.get(end) == ' ') space = end;
                end++;
            }
            int next;
            if (end < n && codePoints.get(end) == '\n') {
                next = end + 1;
            } else if (end < n && codePoints.get(end) != ' ' && space > start) {
                end = space; // break at the last space, which is dropped
                next = space + 1;
            } else {
                next = end < n && codePoints.get(end) == ' ' ? end + 1 : end;
            }
            lines.add(line(codePoints.subList(start, end), styles.subList(start, end)));
            start = next;
        }
        if (lines.isEmpty() || n > 0 && codePoints.get(n - 1) == '\n') lines.add(line(List.of(), List.of()));
        return lines;
    }

    private static FormattedCharSequence line(List<Integer> codePoints, List<Style> styles) {
        int[] points = codePoints.stream().mapToInt(Integer::intValue).toArray();
        Style[] pointStyles = styles.toArray(Style[]::new);
        return sink -> {
            for (int i = 0; i < points.length; i++) {
                if (!sink.accept(i, pointStyles[i], points[i])) return false;
            }
            return true;
        };
    }
}
