// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInServer;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    /** A copy: changes show on the item only after setItemMeta. Air has none. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? new StandInServer.Meta() : ((StandInServer.Meta) meta).copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : ((StandInServer.Meta) itemMeta).copy();
        return true;
    }

    @Override
    public String toString() {
        return type + (amount == 1 ? "" : " x" + amount) + (meta == null ? "" : " " + meta);
    }
}
