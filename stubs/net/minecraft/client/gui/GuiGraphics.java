// Stand-in for Minecraft's GuiGraphics: a text renderer that keeps each drawn string by its y, so a screen prints as lines.
package net.minecraft.client.gui;

import java.util.TreeMap;

public class GuiGraphics {
    private final TreeMap<Integer, String> lines = new TreeMap<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void drawString(Font font, String text, int x, int y, int color) {
        lines.merge(y, text, (left, right) -> left + "  " + right);
    }

    /**
     * Keeps the string at x as given; Minecraft shifts it left by half its width.
     */
    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x, y, color);
    }

    @Override
    public String toString() {
        return String.join("\n", lines.values());
    }
}
