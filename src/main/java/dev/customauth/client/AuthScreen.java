/*
 * Shows a full-window password prompt in one of two modes, login with one field or registration
 * with a password and a confirmation field, chosen by the registered flag. The constructor and
 * updateState turn the server's remaining seconds into an absolute deadline, which render counts
 * down every frame. submit checks the input locally, disables the submit button and sends the
 * payload through the stored listener. The server's next prompt reaches updateState, which either
 * rebuilds the layout or clears the fields and re-enables the button for another try.
 */
package dev.customauth.client;

import dev.customauth.AuthPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public final class AuthScreen extends Screen {
    private final ICommonPacketListener listener;
    private boolean registered;
    private long deadlineMs;
    private String errorMessage;

    private EditBox passwordBox;
    private EditBox confirmBox;
    private Button submitButton;

    public AuthScreen(ICommonPacketListener listener, boolean registered, int remainingSeconds, String error) {
        super(Component.literal(registered ? "Вход" : "Регистрация"));
        this.listener = listener;
        this.registered = registered;
        // The multiplication by 1000L is done in long arithmetic, so large second counts cannot
        // overflow int.
        this.deadlineMs = System.currentTimeMillis() + remainingSeconds * 1000L;
        this.errorMessage = error == null ? "" : error;
    }

    /**
     * A mode change needs a rebuild because the field count and positions differ; without a client
     * yet, init has not run, and the widgets it later creates will use the new mode.
     */
    public void updateState(boolean registered, int remainingSeconds, String error) {
        boolean toggled = (this.registered != registered);
        this.registered = registered;
        this.deadlineMs = System.currentTimeMillis() + remainingSeconds * 1000L;
        this.errorMessage = error == null ? "" : error;
        if (toggled && minecraft != null) {
            rebuildWidgets();
        } else {
            if (passwordBox != null) passwordBox.setValue("");
            if (confirmBox != null) confirmBox.setValue("");
            if (submitButton != null) submitButton.active = true;
        }
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int cy = height / 2;
        int fieldW = 200;

        // Registration mode places the password field 16 pixels higher to leave room for the
        // confirmation field below it.
        passwordBox = new EditBox(font, cx - fieldW / 2, cy - (registered ? 12 : 28), fieldW, 20, Component.literal("Пароль"));
        passwordBox.setMaxLength(64);
        passwordBox.setHint(Component.literal("Пароль"));
        // Only the display is masked, one bullet per character; getValue still returns the typed
        // text.
        passwordBox.setFormatter((value, firstCharacter) -> FormattedCharSequence.forward("•".repeat(value.length()), Style.EMPTY));
        addRenderableWidget(passwordBox);

        if (!registered) {
            confirmBox = new EditBox(font, cx - fieldW / 2, cy + 2, fieldW, 20, Component.literal("Повтор пароля"));
            confirmBox.setMaxLength(64);
            confirmBox.setHint(Component.literal("Повтор пароля"));
            confirmBox.setFormatter((value, firstCharacter) -> FormattedCharSequence.forward("•".repeat(value.length()), Style.EMPTY));
            addRenderableWidget(confirmBox);
        } else {
            // This is cleared so submit reads an empty confirmation instead of a box from an
            // earlier registration layout.
            confirmBox = null;
        }

        int btnY = registered ? cy + 20 : cy + 34;
        submitButton = Button.builder(Component.literal(registered ? "Войти" : "Зарегистрироваться"), b -> submit())
                .bounds(cx - fieldW / 2, btnY, fieldW, 20)
                .build();
        addRenderableWidget(submitButton);

        // Escape is disabled, so this button is the only way to leave the screen; it drops the
        // connection.
        addRenderableWidget(Button.builder(Component.literal("Выйти"), b -> listener.disconnect(Component.literal("Отключено")))
                .bounds(cx - fieldW / 2, btnY + 26, fieldW, 20)
                .build());

        setInitialFocus(passwordBox);
    }

    /**
     * With "abc", the length check sets an error and nothing is sent. A valid entry disables the
     * button until updateState re-enables it, so only one request is in flight at a time.
     */
    private void submit() {
        String pass = passwordBox != null ? passwordBox.getValue() : "";
        String confirm = confirmBox != null ? confirmBox.getValue() : "";
        if (pass.length() < 4) {
            errorMessage = "Минимум 4 символа";
            return;
        }
        if (!registered && !pass.equals(confirm)) {
            errorMessage = "Пароли не совпадают";
            return;
        }
        errorMessage = "";
        if (submitButton != null) submitButton.active = false;
        // In login mode the confirmation sent is the empty string.
        listener.send(new AuthPayloads.C2SAuthSubmit(pass, confirm));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 257 = Enter, 335 = keypad Enter
        if (keyCode == 257 || keyCode == 335) {
            // Like the button, Enter sends nothing while a reply is awaited.
            if (submitButton == null || submitButton.active) {
                submit();
            }
            // Enter is consumed even when ignored, so it never reaches the base screen's handling.
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF0E1117);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int cx = width / 2;
        int cy = height / 2;
        int titleY = registered ? cy - 48 : cy - 64;
        graphics.drawCenteredString(font, registered ? "Вход" : "Регистрация", cx, titleY, 0xFFFFFFFF);

        // The countdown is rounded up and clamped at zero: with 10500 ms left it shows
        // (10500+999)/1000 = 11; once past the deadline it shows 0.
        long remaining = Math.max(0, (deadlineMs - System.currentTimeMillis() + 999) / 1000);
        int timerColor = remaining <= 10 ? 0xFFEF4444 : 0xFF9CA3AF;
        graphics.drawCenteredString(font, remaining + " сек", cx, titleY + 14, timerColor);

        if (errorMessage != null && !errorMessage.isEmpty()) {
            // The error line sits below the exit button in both layouts. In login mode the exit
            // button spans cy+46 to cy+66, and the error text is drawn at cy+74.
            int errY = registered ? cy + 74 : cy + 88;
            graphics.drawCenteredString(font, errorMessage, cx, errY, 0xFFEF4444);
        }
    }
}
