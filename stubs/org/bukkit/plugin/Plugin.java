// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
