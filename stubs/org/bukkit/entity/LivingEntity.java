// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public interface LivingEntity {
    EntityType getType();

    UUID getUniqueId();

    String getCustomName();

    World getWorld();

    Location getLocation();

    boolean isValid();

    boolean isDead();

    /** Null when this kind of entity has no such attribute. */
    AttributeInstance getAttribute(Attribute attribute);

    boolean hasAI();

    void setAI(boolean ai);

    /** Replaces the value that the same plugin stored under this key. */
    void setMetadata(String key, MetadataValue value);

    /** The values of all plugins under this key, the first stored first. */
    List<MetadataValue> getMetadata(String key);

    boolean hasMetadata(String key);

    void removeMetadata(String key, Plugin owningPlugin);
}
