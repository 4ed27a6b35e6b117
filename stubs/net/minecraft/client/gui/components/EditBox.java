// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox (client GUI widgets), written from the mod's callers.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.util.StringUtil;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

/**
 * A one-line text field. While focused and active it takes typed characters at the cursor and
 * Backspace, Delete, Left, Right, Home and End. Every change of the value that fits the maximum
 * length is reported to the responder.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private @Nullable Consumer<String> responder;

    /**
     * The font is ignored in this stub, unlike the game's text field, which keeps it to draw and
     * measure the text.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void setResponder(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    private boolean editable() {
        return isFocused() && active && visible;
    }

    /** Inserts {@code text} at the cursor, cut to the room left. */
    private void insert(String text) {
        String inserted = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        if (inserted.isEmpty()) return;
        value = value.substring(0, cursor) + inserted + value.substring(cursor);
        cursor += inserted.length();
        changed();
    }

    private void delete(int from, int to) {
        if (from >= to) return;
        value = value.substring(0, from) + value.substring(to);
        cursor = from;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!editable()) return false;
        if (StringUtil.isAllowedChatCharacter(event.codepoint())) insert(Character.toString(event.codepoint()));
        return true;
    }

    /**
     * Only these six keys are handled in this stub; the game's text field also selects text with
     * Shift, moves by word with Control and uses the clipboard.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!editable()) return false;
        switch (event.key()) {
            case KeyEvent.BACKSPACE -> delete(Math.max(0, cursor - 1), cursor);
            case KeyEvent.DELETE -> delete(cursor, Math.min(value.length(), cursor + 1));
            case KeyEvent.LEFT -> cursor = Math.max(0, cursor - 1);
            case KeyEvent.RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case KeyEvent.HOME -> cursor = 0;
            case KeyEvent.END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws nothing in this stub, unlike the game's text field, which draws the value and the
     * cursor.
     */
    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }
}
