// Stand-in for Minecraft's Screen: a title, widgets, keyboard focus on the text boxes, and rendering.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class Screen {
    public final List<AbstractWidget> renderables = new ArrayList<>();
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private EditBox focused;

    public Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        renderables.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    protected void setInitialFocus(EditBox box) {
        setFocused(box);
    }

    public void setFocused(EditBox box) {
        focused = box;
    }

    // 256 = Escape, 258 = Tab (to the next text box).
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Sets the screen to null directly; Minecraft calls onClose here instead.
        if (keyCode == 256 && shouldCloseOnEsc()) {
            minecraft.setScreen(null);
            return true;
        }
        // Cycles only through text boxes, from none to the first; Minecraft's Tab also reaches
        // buttons.
        if (keyCode == 258) {
            List<EditBox> boxes = new ArrayList<>();
            for (AbstractWidget widget : renderables) {
                if (widget instanceof EditBox box) {
                    boxes.add(box);
                }
            }
            if (!boxes.isEmpty()) {
                focused = boxes.get((boxes.indexOf(focused) + 1) % boxes.size());
            }
            return true;
        }
        // Other keys go nowhere, unlike Minecraft, which passes them to the focused widget.
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        return focused != null && focused.charTyped(c, modifiers);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }
}
