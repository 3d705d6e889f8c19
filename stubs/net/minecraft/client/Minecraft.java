// Stand-in for Minecraft's client: the open screen and the level, once joined.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public Screen screen;
    public Object level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * A null screen stays null even with no level; Minecraft opens its title screen then.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 400, 240);
        }
    }
}
