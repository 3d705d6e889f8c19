/*
 * Checks the auth mod end to end: each test joins a player through LocalGame, feeds it typed lines
 * with play, and compares the returned outcome line and the screens LocalGame printed into the out
 * buffer. play returns once the outcome changes, so a second call on the same game waits for the
 * next outcome, such as a disconnect after joining. Two tests run LocalGame.main in a second JVM
 * on the same class path, to reach the time limit or to reload the users file from a chosen
 * working directory. Storage is checked through AuthStorage and by reading
 * config/customauth-users.json directly.
 */
package dev.customauth;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.customauth.AuthPayloads.C2SAuthSubmit;
import dev.customauth.AuthPayloads.S2CAuthPrompt;
import dev.customauth.AuthPayloads.S2CAuthSuccess;
import dev.customauth.client.AuthScreen;

import host.LocalGame;

import io.netty.buffer.ByteBufUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.junit.jupiter.api.Test;

// Drives the mod through host.LocalGame; names are new on every run, since target/config outlives a run.
class CustomAuthTest {
    /**
     * JUnit makes a new instance for each test, so this starts empty per test but gathers every
     * game that test joins.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private static String fresh(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    private LocalGame join(String name, boolean vanilla) {
        return new LocalGame(name, vanilla, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    // Plays the lines; returns the outcome, or null when there is none within the time.
    private static String play(LocalGame game, long millis, String... lines) {
        // The deadline is absolute and counted from this call; with no lines the queue is empty
        // and play only waits for the server.
        return game.play(new LinkedBlockingQueue<>(List.of(lines)), System.currentTimeMillis() + millis);
    }

    private String shown() {
        return out.toString(StandardCharsets.UTF_8);
    }

    // A second JVM: the README's start, with the lines on its standard input; gives what it printed.
    private static Callable<String> start(String dir, String name, String input) throws Exception {
        File log = new File(name + ".log");
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "host.LocalGame", name)
                .directory(new File(dir)).redirectErrorStream(true).redirectOutput(log).start();
        // Closing standard input ends the child's reader after these lines, so the child then only
        // waits for the server's verdict.
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        return () -> {
            // Blocks up to 40 seconds for the child to finish (its main exits once play returns),
            // ends it if still running, then returns the whole log.
            process.waitFor(40, TimeUnit.SECONDS);
            process.destroy();
            return Files.readString(log.toPath());
        };
    }

    @Test
    void loadsOnBothSides() {
        LocalGame game = join(fresh("Load"), false);
        for (Connection end : List.of(game.client, game.server)) {
            for (CustomPacketPayload.Type<?> type : List.of(S2CAuthPrompt.TYPE, S2CAuthSuccess.TYPE, C2SAuthSubmit.TYPE)) {
                // hasChannel looks at the peer's registrations, so across both ends this checks
                // that client and server each registered all three payloads.
                assertTrue(end.hasChannel(type), type.id().toString());
            }
        }
        // Gives the queued configuration task time to send the prompt; the outcome is not checked.
        play(game, 300);
        assertInstanceOf(AuthScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void refusesClientWithoutTheMod() {
        // With vanilla set, the mod loads only on the server, so the client registers no payloads.
        assertEquals("Disconnected: Скачайте сборку модов: http://downloads.example",
                play(join(fresh("Vanilla"), true), 5000));
    }

    @Test
    void refusesProfileWithoutName() {
        assertEquals("Disconnected: Ошибка профиля игрока", play(join(null, false), 5000));
    }

    @Test
    void registersNewPlayer() {
        String name = fresh("Reg");
        // The tab moves input to the second box, so one line fills both and Enter submits.
        assertEquals(name + " joined the game", play(join(name, false), 5000, "pass1\tpass1"));
        String shown = shown();
        assertTrue(shown.contains("== Регистрация ==\nРегистрация\n30 сек\n[Пароль]\n[Повтор пароля]\n"), shown);
        assertTrue(shown.lastIndexOf("== Connecting") > shown.indexOf("== Регистрация"), shown);
        assertTrue(AuthStorage.isRegistered(name));
    }

    @Test
    void logsInWithAnyLetterCase() {
        String name = fresh("Log");
        AuthStorage.register(name, "secret");
        String upper = name.toUpperCase(Locale.ROOT);
        // A wrong password first, then the right one, with the name upper-cased.
        assertEquals(upper + " joined the game", play(join(upper, false), 5000, "wrongpw", "secret"));
        String shown = shown();
        assertTrue(shown.matches("(?s).*\nВход\n\\d+ сек\n\\[Пароль]\n\\[Войти]\n\\[Выйти]\nНеверный пароль\n.*"), shown);
        assertFalse(shown.contains("Повтор пароля"), shown);
        // A new game: five wrong submits must end in this disconnect before any join.
        assertEquals("Disconnected: Слишком много попыток",
                play(join(name, false), 5000, "wrong1", "wrong2", "wrong3", "wrong4", "wrong5"));
    }

    @Test
    void screenChecksPasswordsBeforeSending() {
        String name = fresh("Rule");
        assertEquals(name + " joined the game", play(join(name, false), 5000, "abc", "abcd\tabce", "abcd\tabcd"));
        String shown = shown();
        // Each masked character prints as a dot; LocalGame empties the boxes before each line, so
        // the untouched box shows its hint.
        assertTrue(shown.contains("[•••]\n[Повтор пароля]\n[Зарегистрироваться]\n[Выйти]\nМинимум 4 символа"), shown);
        assertTrue(shown.contains("[••••]\n[••••]\n[Зарегистрироваться]\n[Выйти]\nПароли не совпадают"), shown);
    }

    @Test
    void timeLimitDisconnectsOnlyThoseWhoDidNotSucceed() throws Exception {
        // Empty input closes the child's standard input at once, so it never submits and must run
        // into the time limit within the 40 seconds start waits.
        Callable<String> idle = start(".", fresh("Idle"), "");
        String name = fresh("Quick");
        LocalGame game = join(name, false);
        long prompted = System.currentTimeMillis();
        assertEquals(name + " joined the game", play(game, 5000, "abcd\tabcd"));
        // The outcome is already the join line, so play runs until 31 seconds after the join, past
        // the limit, and returns that line unchanged.
        assertEquals(name + " joined the game", game.play(new LinkedBlockingQueue<>(), prompted + 31_000));
        assertTrue(game.server.isConnected());
        assertTrue(idle.call().contains("Disconnected: Время на авторизацию истекло (30 сек)"));
    }

    @Test
    void screenMasksIgnoresEscAndExits() {
        String name = fresh("Scr");
        // Escape must leave the screen open, abcde fills only the first box so Enter gives a
        // mismatch, then the button quits.
        assertEquals("Disconnected: Отключено", play(join(name, false), 5000, "[Esc]", "abcde", "[Выйти]"));
        String shown = shown();
        assertTrue(shown.contains("30 сек\n[•••••]\n[Повтор пароля]\n[Зарегистрироваться]\n[Выйти]\nПароли не совпадают"),
                shown);
        assertFalse(shown.contains("abcde"), shown);
    }

    @Test
    void accountOutlivesRestart() throws Exception {
        String name = fresh("Back");
        AuthStorage.register(name, "secret");
        String shown = start(".", name, "secret\n").call();
        assertTrue(shown.contains("== Вход ==") && shown.contains(name + " joined the game"), shown);
        // A separate working directory whose users file is malformed JSON.
        Path users = Files.createDirectories(Path.of("broken/config")).resolve("customauth-users.json");
        Files.writeString(users, "{\"x\": {");
        shown = start("broken", name, "abcd\tabcd\n").call();
        // The read failure is a RuntimeException in server work, which LocalGame turns into a
        // disconnect carrying its toString.
        assertTrue(shown.contains("Disconnected: java.lang.IllegalStateException: Cannot read"), shown);
        assertEquals("{\"x\": {", Files.readString(users));
    }

    @Test
    void payloadsKeepWireOrder() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        S2CAuthPrompt.CODEC.encode(buf, new S2CAuthPrompt(true, 300, "ё"));
        // 1 is true; 300 as a VarInt is 0xAC 0x02 (low seven bits 0x2C plus the continue bit, then
        // 300 >>> 7 = 2); 2 is the UTF-8 length of the one-letter string, then its two bytes.
        assertArrayEquals(new byte[] {1, (byte) 0xAC, 2, 2, (byte) 0xD1, (byte) 0x91}, ByteBufUtil.getBytes(buf));
        C2SAuthSubmit submit = new C2SAuthSubmit("пароль", "x");
        buf.clear();
        C2SAuthSubmit.CODEC.encode(buf, submit);
        assertEquals(submit, C2SAuthSubmit.CODEC.decode(buf));
    }

    @Test
    void usersFileHoldsSaltedHashUnderLowercasedName() throws Exception {
        String name = fresh("File");
        AuthStorage.register(name, "plainpw1");
        String json = Files.readString(Path.of("config/customauth-users.json"));
        JsonObject user = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject(name.toLowerCase(Locale.ROOT));
        // 32 and 64 hex digits are 16 and 32 bytes.
        assertTrue(user.get("salt").getAsString().matches("[0-9a-f]{32}"));
        assertTrue(user.get("hash").getAsString().matches("[0-9a-f]{64}"));
        assertFalse(json.contains("plainpw1"));
    }

    @Test
    void serverChecksSubmitsPastTheScreen() {
        String name = fresh("Past");
        LocalGame game = join(name, false);
        play(game, 300);
        // Sent straight from the client end, skipping the screen's own checks.
        game.client.send(new C2SAuthSubmit("abc", "abc"));
        play(game, 300);
        assertTrue(shown().endsWith("[Пароль]\n[Повтор пароля]\n[Зарегистрироваться]\n[Выйти]\nМинимум 4 символа\n"));
        game.client.send(new C2SAuthSubmit("abcd", "abce"));
        play(game, 300);
        assertTrue(shown().endsWith("[Выйти]\nПароли не совпадают\n"), shown());
        game.client.send(new C2SAuthSubmit("abcd", "abcd"));
        assertEquals(name + " joined the game", play(game, 5000));
        // A further submit after joining finds no session.
        game.client.send(new C2SAuthSubmit("abcd", "abcd"));
        assertEquals("Disconnected: Сессия авторизации не найдена", play(game, 5000));
    }
}
