// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    /** Null when nothing is stored under the key. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
}
