// Stand-in for NeoForge's RegisterConfigurationTasksEvent: queues configuration tasks for one joining player.
package net.neoforged.neoforge.network.event;

import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.neoforged.bus.api.Event;

public class RegisterConfigurationTasksEvent extends Event {
    private final ServerCommonPacketListenerImpl listener;

    public RegisterConfigurationTasksEvent(ServerCommonPacketListenerImpl listener) {
        this.listener = listener;
    }

    public ServerCommonPacketListenerImpl getListener() {
        return listener;
    }

    public void register(ConfigurationTask task) {
        listener.tasks.add(task);
    }
}
