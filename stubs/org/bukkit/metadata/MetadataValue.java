// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    double asDouble();

    boolean asBoolean();

    String asString();

    Plugin getOwningPlugin();
}
