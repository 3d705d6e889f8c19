// Stand-in for Minecraft's EditBox: a text box with a value, a max length, a hint and a display formatter.
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private BiFunction<String, Integer, FormattedCharSequence> formatter =
            (text, firstCharacter) -> FormattedCharSequence.forward(text, Style.EMPTY);

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Always appends at the end and returns true; Minecraft's EditBox inserts at the cursor and
     * refuses input when not focused or editable.
     */
    public boolean charTyped(char c, int modifiers) {
        if (value.length() < maxLength) {
            value += c;
        }
        return true;
    }

    // An empty box shows its hint, a filled one its formatted value.
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String shown = value.isEmpty() && hint != null ? hint.getString() : formatter.apply(value, 0).text();
        graphics.drawString(font, "[" + shown + "]", x, y, 0xFFFFFFFF);
    }
}
