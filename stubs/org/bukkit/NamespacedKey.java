// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this.key = plugin.getName().toLowerCase() + ":" + key;
    }

    @Override
    public String toString() {
        return key;
    }
}
