/*
 * Builds the 27-slot control panel a player sees: a read-only TPS item, a toggle, an affected-mob
 * counter, a reload button and a force-revert button, with every other slot filled by a blank
 * pane. Buttons carry an action string in the item's persistent data under actionKey.
 * InventoryClickListener recognises the panel by MAIN_GUI_TITLE and reads that string to decide
 * what a click does.
 */
package com.torreria.sClearLagg;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class GUIManager {

    private final SClearLagg plugin;
    /**
     * The click listener compares view titles to this exact string, so changing it changes which
     * inventories are treated as the panel.
     */
    public static final String MAIN_GUI_TITLE = ChatColor.DARK_AQUA + "sClearLagg Control Panel";
    public final NamespacedKey actionKey;

    public GUIManager(SClearLagg plugin) {
        this.plugin = plugin;
        this.actionKey = new NamespacedKey(plugin, "sclagg_gui_action");
    }

    public void openMainGUI(Player player) {
        // 27 slots make three rows of nine; slot 4 is the middle of the top row, and slots 10, 12,
        // 14 and 16 are spread along the middle row.
        Inventory gui = Bukkit.createInventory(player, 27, MAIN_GUI_TITLE);

        // TPS and the mob count are read once here, so the panel shows a snapshot; the click
        // handler reopens it to refresh.
        double currentTPS = Bukkit.getServer().getTPS()[0];
        gui.setItem(4, createGUIItem(Material.CLOCK, ChatColor.YELLOW + "Server TPS", Arrays.asList(
                String.format(ChatColor.GRAY + "1-minute average: " + ChatColor.AQUA + "%.2f", currentTPS),
                ChatColor.DARK_GRAY + "This updates when GUI opens."
        ), null));

        boolean isPluginEnabled = plugin.getConfigManager().enabled;
        Material toggleMaterial = isPluginEnabled ? Material.EMERALD_BLOCK : Material.REDSTONE_BLOCK;
        String toggleName = isPluginEnabled ? ChatColor.GREEN + "Plugin Enabled" : ChatColor.RED + "Plugin Disabled";
        gui.setItem(10, createGUIItem(toggleMaterial, toggleName, Arrays.asList(
                ChatColor.GRAY + "Click to toggle sClearLagg's",
                ChatColor.GRAY + "active monitoring."
        ), "toggle_plugin"));

        // Shows 0 when no monitor task exists.
        int affectedCount = (plugin.getTpsMonitorTask() != null) ? plugin.getTpsMonitorTask().getLiveAffectedMobCount() : 0;
        gui.setItem(12, createGUIItem(Material.ZOMBIE_HEAD, ChatColor.GOLD + "Affected Mobs", Arrays.asList(
                ChatColor.GRAY + "Currently managed by sClearLagg:",
                ChatColor.AQUA + String.valueOf(affectedCount)
        ), null));

        gui.setItem(14, createGUIItem(Material.BOOK, ChatColor.BLUE + "Reload Configuration", Arrays.asList(
                ChatColor.GRAY + "Click to reload the config.yml file."
        ), "reload_config"));

        gui.setItem(16, createGUIItem(Material.BARRIER, ChatColor.DARK_RED + "Force Revert AI", Arrays.asList(
                ChatColor.GRAY + "Click to immediately revert AI",
                ChatColor.GRAY + "for all affected mobs."
        ), "force_revert"));

        // One pane instance is reused for all 22 empty slots; it has no action, so clicks on it do
        // nothing.
        ItemStack fillerPane = createGUIItem(Material.GRAY_STAINED_GLASS_PANE, " ", null, null);
        for (int i = 0; i < gui.getSize(); i++) {
            if (gui.getItem(i) == null) {
                gui.setItem(i, fillerPane);
            }
        }
        player.openInventory(gui);
    }

    public ItemStack createGUIItem(Material material, String name, List<String> lore, String action) {
        ItemStack item = new ItemStack(material, 1);
        // getItemMeta returns a copy, so the changes only reach the item through setItemMeta
        // below; meta is null for types without meta, and the item is then returned bare.
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) meta.setLore(lore);
            if (action != null) {
                meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action);
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
