// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.persistence;

/** P is the stored type, C the type the caller sees. */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PersistentDataType<>() {
    };
}
