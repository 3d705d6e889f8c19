// Stand-in for the host (NeoForge and Minecraft): a dedicated server and a client joined in memory, driven from standard input.
package host;

import com.mojang.authlib.GameProfile;

import dev.customauth.CustomAuthMod;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class LocalGame {
    // Each side's main thread: a queue of work that the game loop runs.
    private final BlockingQueue<Runnable> serverThread = new LinkedBlockingQueue<>();
    private final BlockingQueue<Runnable> clientThread = new LinkedBlockingQueue<>();
    public final Connection client = new Connection();
    public final Connection server = new Connection();
    private final Minecraft minecraft = Minecraft.getInstance();
    private final PrintStream out;
    private String shown = "";
    private String outcome;

    public LocalGame(String name, boolean vanilla, PrintStream out) {
        this.out = out;
        Connection.link(client, server);
        IEventBus serverBus = loadSide(Dist.DEDICATED_SERVER, server);
        if (!vanilla) {
            loadSide(Dist.CLIENT, client);
        }
        Executor clientMain = clientThread::add;
        client.setListener(new ICommonPacketListener() {
            @Override
            public Connection getConnection() {
                return client;
            }

            @Override
            public Executor getMainThreadEventLoop() {
                return clientMain;
            }
        });
        minecraft.level = null;
        minecraft.setScreen(new Screen(Component.literal("Connecting to the server...")));
        ServerCommonPacketListenerImpl serverEnd = new ServerCommonPacketListenerImpl(server, new GameProfile(name),
                serverThread::add, () -> clientThread.add(() -> {
                    // A bare Object marks the client as in a level; in Minecraft this field is a
                    // ClientLevel.
                    minecraft.level = new Object();
                    minecraft.setScreen(null);
                    outcome = name + " joined the game";
                }));
        serverThread.add(() -> {
            serverBus.post(new RegisterConfigurationTasksEvent(serverEnd));
            serverEnd.startNextTask();
        });
    }

    private static IEventBus loadSide(Dist dist, Connection end) {
        // Switched for each side in turn so one JVM constructs the mod as server and as client;
        // NeoForge sets dist once at launch.
        FMLEnvironment.dist = dist;
        IEventBus bus = BusBuilder.builder().build();
        new CustomAuthMod(bus);
        bus.post(new RegisterPayloadHandlersEvent(end.channels));
        return bus;
    }

    // Runs the game until its outcome changes or the time is up. A line of input is taken only when both
    // main threads are idle; once the input is used up, the game waits for the server's verdict.
    public String play(BlockingQueue<String> input, long untilMillis) {
        String before = outcome;
        show();
        // Both sides' work runs here on the calling thread, server work first and one item per
        // pass, whereas Minecraft gives each side its own thread.
        while (Objects.equals(outcome, before) && System.currentTimeMillis() < untilMillis) {
            Runnable serverWork = serverThread.poll();
            if (serverWork != null) {
                try {
                    serverWork.run();
                } catch (RuntimeException e) {
                    // As on a real server, a failure in the player's work drops the player.
                    server.disconnect(Component.literal(e.toString()));
                }
                continue;
            }
            Runnable clientWork = clientThread.poll();
            if (clientWork != null) {
                clientWork.run();
                show();
            } else if (!client.isConnected()) {
                // The client end's reason serves, since disconnect gives both ends the same one.
                outcome = "Disconnected: " + client.getDisconnectedReason().getString();
            } else {
                String line = input.poll();
                if (line != null) {
                    clientThread.add(() -> type(line));
                } else {
                    sleep();
                }
            }
        }
        if (!Objects.equals(outcome, before)) {
            out.println(outcome);
        }
        return outcome;
    }

    // A line is one entry into emptied boxes, from the first: its keys, then Enter (a Tab moves to the next box).
    // "[Esc]" presses Escape; "[LABEL]" clicks that button.
    private void type(String line) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            return;
        }
        if (line.equals("[Esc]")) {
            screen.keyPressed(256, 0, 0);
        } else if (line.startsWith("[") && line.endsWith("]")) {
            for (AbstractWidget widget : screen.renderables) {
                if (widget instanceof Button button && ("[" + button.getMessage().getString() + "]").equals(line)) {
                    button.onPress();
                }
            }
        } else {
            EditBox first = null;
            for (AbstractWidget widget : screen.renderables) {
                if (widget instanceof EditBox box) {
                    box.setValue("");
                    first = first == null ? box : first;
                }
            }
            screen.setFocused(first);
            for (char c : line.toCharArray()) {
                if (c == '\t') {
                    screen.keyPressed(258, 0, 0);
                } else {
                    screen.charTyped(c, 0);
                }
            }
            screen.keyPressed(257, 0, 0);
        }
    }

    private void show() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        String text = "== " + screen.getTitle().getString() + " ==\n" + graphics;
        if (!text.equals(shown)) {
            shown = text;
            out.println(text);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        // Without a NAME the player's profile has no name.
        LocalGame game = new LocalGame(args.length > 0 ? args[0] : null,
                args.length > 1 && args[1].equals("--vanilla"), out);
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                .lines().forEach(input::add));
        reader.setDaemon(true);
        reader.start();
        game.play(input, Long.MAX_VALUE);
        System.exit(0);
    }
}
