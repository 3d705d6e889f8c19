// Stand-in for Minecraft's server end of a joining player: holds its profile and runs the configuration tasks in turn.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;

public class ServerCommonPacketListenerImpl implements ServerConfigurationPacketListener {
    public final Queue<ConfigurationTask> tasks = new ArrayDeque<>();
    private final Connection connection;
    private final GameProfile profile;
    private final Executor mainThread;
    private final Runnable whenConfigured;
    private ConfigurationTask currentTask;

    public ServerCommonPacketListenerImpl(Connection connection, GameProfile profile, Executor mainThread,
            Runnable whenConfigured) {
        this.connection = connection;
        this.profile = profile;
        this.mainThread = mainThread;
        this.whenConfigured = whenConfigured;
        connection.setListener(this);
    }

    protected GameProfile playerProfile() {
        return profile;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public Executor getMainThreadEventLoop() {
        return mainThread;
    }

    // After the last task the player leaves configuration and joins.
    public void startNextTask() {
        if (!connection.isConnected()) {
            return;
        }
        // The stub does not check that the previous task finished first, unlike Minecraft, which
        // throws if a task is still running.
        currentTask = tasks.poll();
        if (currentTask == null) {
            whenConfigured.run();
        } else {
            ((ICustomConfigurationTask) currentTask).run(this::send);
        }
    }

    @Override
    public void finishCurrentTask(ConfigurationTask.Type type) {
        // A finish for a type other than the current task's is silently ignored here, where
        // Minecraft throws IllegalStateException.
        if (currentTask != null && currentTask.type().equals(type)) {
            startNextTask();
        }
    }
}
