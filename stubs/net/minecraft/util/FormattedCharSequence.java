// Stand-in for Minecraft's FormattedCharSequence: keeps the text it was made from.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public record FormattedCharSequence(String text) {
    public static FormattedCharSequence forward(String text, Style style) {
        // The style is dropped in this stub.
        return new FormattedCharSequence(text);
    }
}
