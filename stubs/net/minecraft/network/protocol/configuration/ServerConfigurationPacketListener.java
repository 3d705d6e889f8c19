// Stand-in for Minecraft's ServerConfigurationPacketListener: the server's end during configuration.
package net.minecraft.network.protocol.configuration;

import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public interface ServerConfigurationPacketListener extends ICommonPacketListener {
    void finishCurrentTask(ConfigurationTask.Type type);
}
