// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    /** Null for an empty slot. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);
}
