/*
 * Wires the login check into the server's configuration phase. A connection is dropped if its
 * client did not announce the prompt channel or its profile name cannot be read; the rest get an
 * AuthConfigurationTask, which opens an entry in the shared session map and schedules a timeout.
 * Each submitted password is checked on the main thread against that entry. An error brings a new
 * prompt, and success sends a packet and ends the task. An entry leaves the map on success,
 * timeout or too many wrong passwords.
 */
package dev.customauth;

import com.mojang.authlib.GameProfile;

import dev.customauth.client.ClientAuthHandler;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod(CustomAuthMod.MOD_ID)
public final class CustomAuthMod {

    public static final String MOD_ID = "customauth";
    /**
     * This value goes out in the prompt and also sets the session deadline and the scheduled
     * disconnect.
     */
    public static final int TIMEOUT_SECONDS = 30;
    /**
     * Each wrong password costs a PBKDF2 hash on the main thread, so a session gets this many.
     */
    private static final int MAX_ATTEMPTS = 5;

    /**
     * An entry exists only from the prompt until success, timeout or too many wrong passwords.
     */
    private static final Map<Connection, PendingSession> SESSIONS = new ConcurrentHashMap<>();
    /**
     * A daemon thread, so pending timeouts never keep the JVM alive at shutdown.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "CustomAuth-Timeout");
        t.setDaemon(true);
        return t;
    });

    public CustomAuthMod(IEventBus modBus) {
        modBus.addListener(this::registerPayloads);
        modBus.addListener(this::registerConfigTasks);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar("1");

        // On the client ClientBridge supplies real handlers; a dedicated server registers the
        // clientbound types with handlers that do nothing.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientBridge.register(r);
        } else {
            r.configurationToClient(AuthPayloads.S2CAuthPrompt.TYPE, AuthPayloads.S2CAuthPrompt.CODEC,
                    (pkt, ctx) -> {
                    });
            r.configurationToClient(AuthPayloads.S2CAuthSuccess.TYPE, AuthPayloads.S2CAuthSuccess.CODEC,
                    (pkt, ctx) -> {
                    });
        }

        // The submit packet is registered on both dists, since an integrated server runs inside
        // the client.
        r.configurationToServer(AuthPayloads.C2SAuthSubmit.TYPE, AuthPayloads.C2SAuthSubmit.CODEC,
                (pkt, ctx) -> handleServerSubmit(pkt, ctx));
    }

    private void registerConfigTasks(RegisterConfigurationTasksEvent event) {
        ServerConfigurationPacketListener listener = event.getListener();
        // A client that did not announce the prompt channel could never answer, so it is dropped
        // here rather than left to time out.
        if (!listener.hasChannel(AuthPayloads.S2CAuthPrompt.TYPE)) {
            listener.disconnect(Component.literal(
                    "Скачайте сборку модов: http://downloads.example"));
            return;
        }
        String username = resolveUsername(listener);
        if (username == null || username.isEmpty()) {
            listener.disconnect(Component.literal("Ошибка профиля игрока"));
            return;
        }
        event.register(new AuthConfigurationTask(listener, username));
    }

    static void startSessionTimer(ServerConfigurationPacketListener listener, String username) {
        Connection conn = listener.getConnection();
        long deadline = System.currentTimeMillis() + TIMEOUT_SECONDS * 1000L;
        ScheduledFuture<?> fut = SCHEDULER.schedule(() -> {
            // If a submit or a newer session already removed the entry, the timeout does nothing.
            PendingSession s = SESSIONS.remove(conn);
            if (s != null && conn.isConnected()) {
                // The disconnect runs on the server main thread, and the connection is checked
                // again there because it may close in between.
                listener.getMainThreadEventLoop().execute(() -> {
                    if (conn.isConnected()) {
                        listener.disconnect(Component.literal("Время на авторизацию истекло (30 сек)"));
                    }
                });
            }
        }, TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // If a session already existed for this connection, the new one replaces it and the old
        // timer is cancelled.
        PendingSession prev = SESSIONS.put(conn,
                new PendingSession(username, deadline, fut, new AtomicInteger()));
        if (prev != null) {
            prev.timeoutFuture().cancel(false);
        }
    }

    private void handleServerSubmit(AuthPayloads.C2SAuthSubmit payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Connection conn = ctx.connection();
            PendingSession session = SESSIONS.get(conn);
            if (session == null) {
                ctx.disconnect(Component.literal("Сессия авторизации не найдена"));
                return;
            }

            // Rounds up to whole seconds and never reports below 1: with 1,500 ms left,
            // (1500+999)/1000 gives 2, and past the deadline the result is still 1.
            long remaining = Math.max(1, (session.deadlineMs() - System.currentTimeMillis() + 999) / 1000);
            String username = session.username();
            boolean registered = AuthStorage.isRegistered(username);
            // Null fields become empty strings, which then fail the length check.
            String password = payload.password() == null ? "" : payload.password();
            String confirm = payload.confirmPassword() == null ? "" : payload.confirmPassword();

            // Length counts UTF-16 units and is checked before any hashing, so a short password
            // costs no hash and is not counted as a failure.
            if (password.length() < 4) {
                ctx.reply(new AuthPayloads.S2CAuthPrompt(registered, (int) remaining,
                        "Минимум 4 символа"));
                return;
            }

            if (!registered) {
                if (!password.equals(confirm)) {
                    ctx.reply(new AuthPayloads.S2CAuthPrompt(false, (int) remaining,
                            "Пароли не совпадают"));
                    return;
                }
                AuthStorage.register(username, password);
            } else if (!AuthStorage.verify(username, password)) {
                // The fifth wrong password disconnects: failures goes 1 to 5 and the check fires
                // at 5.
                if (session.failures().incrementAndGet() >= MAX_ATTEMPTS) {
                    SESSIONS.remove(conn);
                    ctx.disconnect(Component.literal("Слишком много попыток"));
                    return;
                }
                ctx.reply(new AuthPayloads.S2CAuthPrompt(true, (int) remaining,
                        "Неверный пароль"));
                return;
            }

            // The timer is cancelled only if this call removed the entry, since the timeout may
            // already have taken it.
            PendingSession removed = SESSIONS.remove(conn);
            if (removed != null) {
                removed.timeoutFuture().cancel(false);
            }
            ctx.reply(new AuthPayloads.S2CAuthSuccess(true));
            ctx.finishCurrentTask(AuthConfigurationTask.TYPE);
        });
    }

    private static String resolveUsername(ServerConfigurationPacketListener listener) {
        try {
            // The profile is read by reflection on a declared method; any lookup or call error
            // yields null, which the caller turns into a disconnect.
            Method m = ServerCommonPacketListenerImpl.class.getDeclaredMethod("playerProfile");
            m.setAccessible(true);
            GameProfile profile = (GameProfile) m.invoke(listener);
            return profile != null ? profile.getName() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static final class ClientBridge {
        static void register(PayloadRegistrar r) {
            r.configurationToClient(AuthPayloads.S2CAuthPrompt.TYPE, AuthPayloads.S2CAuthPrompt.CODEC,
                    ClientAuthHandler::handlePrompt);
            r.configurationToClient(AuthPayloads.S2CAuthSuccess.TYPE, AuthPayloads.S2CAuthSuccess.CODEC,
                    ClientAuthHandler::handleSuccess);
        }
    }

    /**
     * deadlineMs is the wall-clock time the timer fires at; failures counts wrong passwords in
     * this session only.
     */
    private record PendingSession(String username, long deadlineMs, ScheduledFuture<?> timeoutFuture,
            AtomicInteger failures) {}
}
