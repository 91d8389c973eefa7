// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers every method of the listener marked with EventHandler. */
    void registerEvents(Listener listener, Plugin plugin);
}
