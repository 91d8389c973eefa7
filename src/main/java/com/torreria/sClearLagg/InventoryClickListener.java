/*
 * Turns clicks in the control panel into actions. The panel is recognised by its title, and every
 * click in it is cancelled so items cannot be moved. The action string stored on a button decides
 * whether to toggle monitoring, reload and restart the monitor task, or revert mob AI. These
 * branches mirror the matching admin subcommands and reopen the panel afterwards so it shows fresh
 * values, except reload, which closes it.
 */
package com.torreria.sClearLagg;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class InventoryClickListener implements Listener {

    private final SClearLagg plugin;
    private final GUIManager guiManager;
    private final NamespacedKey actionKey;

    public InventoryClickListener(SClearLagg plugin, GUIManager guiManager) {
        this.plugin = plugin;
        this.guiManager = guiManager;
        // Shares the GUI's key, so only items built by createGUIItem with an action match.
        this.actionKey = guiManager.actionKey;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(GUIManager.MAIN_GUI_TITLE)) {
            return;
        }
        // Cancelled before any item check, so clicks on empty slots, filler panes and the player's
        // own inventory below the panel are also blocked while it is open.
        event.setCancelled(true);

        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType() == Material.AIR) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        ItemMeta meta = clickedItem.getItemMeta();
        if (meta != null && meta.getPersistentDataContainer().has(actionKey, PersistentDataType.STRING)) {
            String action = meta.getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
            if (action == null) return;

            switch (action) {
                case "toggle_plugin":
                    plugin.getConfigManager().enabled = !plugin.getConfigManager().enabled;
                    if (plugin.getConfigManager().enabled) {
                        plugin.sendPluginMessage(player, "command-toggle-on");
                    } else {
                        plugin.sendPluginMessage(player, "command-toggle-off");
                        if (plugin.getTpsMonitorTask() != null) {
                            plugin.getTpsMonitorTask().revertAllMobs();
                        }
                    }
                    guiManager.openMainGUI(player); // Refresh GUI
                    break;
                case "reload_config":
                    // Same order as the reload subcommand: config first, then the task restart, so
                    // the new task is created after the new values are loaded.
                    plugin.getConfigManager().loadConfig();
                    plugin.stopTpsMonitorTask();
                    plugin.startTpsMonitorTask();
                    plugin.sendPluginMessage(player, "reloaded");
                    // Closing instead of reopening leaves the player out of the panel after a
                    // reload.
                    player.closeInventory();
                    break;
                case "force_revert":
                    if (plugin.getTpsMonitorTask() != null) {
                        // Read before the revert, so the reply gives the count at the moment of
                        // clicking.
                        int initialCount = plugin.getTpsMonitorTask().getLiveAffectedMobCount();
                        plugin.getTpsMonitorTask().revertAllMobs();
                        plugin.sendPluginMessage(player, "command-forcerevert-success", initialCount);
                    } else {
                        plugin.sendPluginMessage(player, "command-forcerevert-no-task");
                    }
                    guiManager.openMainGUI(player); // Refresh GUI
                    break;
            }
        }
    }
}
