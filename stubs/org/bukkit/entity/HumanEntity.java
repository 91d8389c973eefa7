// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
