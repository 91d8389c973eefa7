// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.inventory;

/** What a player has open: the title shown above the top inventory. */
public abstract class InventoryView {
    public abstract String getTitle();
}
