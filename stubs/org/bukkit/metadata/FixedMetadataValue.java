// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A value a plugin stores on an entity; kept in memory only. */
public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    @Override
    public double asDouble() {
        return value instanceof Number number ? number.doubleValue() : 0.0;
    }

    @Override
    public boolean asBoolean() {
        return value instanceof Boolean bool ? bool : Boolean.parseBoolean(asString());
    }

    @Override
    public String asString() {
        return value == null ? "" : value.toString();
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin;
    }
}
