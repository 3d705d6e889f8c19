// Stand-in for Minecraft's text Style: only the empty style is used.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();
}
