// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;

public interface Server {
    /** The 1-, 5- and 15-minute TPS averages. */
    double[] getTPS();

    PluginManager getPluginManager();

    ConsoleCommandSender getConsoleSender();
}
