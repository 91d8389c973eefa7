/*
 * Handles the admin command: after one permission check, the first argument picks a subcommand
 * that opens the control GUI, reloads the config and restarts the TPS monitor task, prints status,
 * reverts mob AI changes, or flips the enabled flag. Most replies go through the plugin's keyed
 * messages. The GUI and toggle paths share state with the inventory click handler, which performs
 * the same steps for its buttons.
 */
package com.torreria.sClearLagg;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ClearLaggCommand implements CommandExecutor {

    private final SClearLagg plugin;

    public ClearLaggCommand(SClearLagg plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before any argument is read, so a sender without the permission gets only the
        // refusal and not even the help text.
        if (!sender.hasPermission("sclearlagg.admin")) {
            plugin.sendPluginMessage(sender, "command-no-permission");
            return true;
        }

        // With no arguments, a player gets the GUI and any other sender, such as the console, gets
        // the help list, since only a player can open an inventory.
        if (args.length == 0) {
            if (sender instanceof Player) {
                plugin.getGuiManager().openMainGUI((Player) sender);
                return true;
            } else {
                sendHelp(sender);
                return true;
            }
        }

        // Subcommands match case-insensitively, so "Reload" and "RELOAD" both reach the reload
        // branch; anything unrecognised falls to the help list.
        switch (args[0].toLowerCase()) {
            case "gui":
                if (sender instanceof Player) {
                    plugin.getGuiManager().openMainGUI((Player) sender);
                } else {
                    sender.sendMessage(ChatColor.RED + "The GUI can only be opened by a player.");
                }
                break;
            case "reload":
                // The config is re-read before the task is stopped and started again, so the new
                // task is created after the fresh values are in place.
                plugin.getConfigManager().loadConfig();
                plugin.stopTpsMonitorTask();
                plugin.startTpsMonitorTask();
                plugin.sendPluginMessage(sender, "reloaded");
                break;
            case "status":
                // Index 0 of getTPS() is the one-minute average. The status lines pass raw
                // numbers, so a TPS of 19.456 shows as 19.46 under the default "%.2f" format and a
                // threshold of 18.0 shows as 18.0 under "%.1f".
                double currentTPS = Bukkit.getServer().getTPS()[0];
                ConfigManager cm = plugin.getConfigManager();
                plugin.sendPluginMessage(sender, "command-status-header");
                plugin.sendPluginMessage(sender, "command-status-plugin-enabled", (cm.enabled ? ChatColor.GREEN + "Yes" : ChatColor.RED + "No"));
                plugin.sendPluginMessage(sender, "command-status-tps", currentTPS);
                plugin.sendPluginMessage(sender, "command-status-trigger", cm.tpsTriggerThreshold);
                plugin.sendPluginMessage(sender, "command-status-recovery", cm.tpsRecoveryThreshold);
                if (plugin.getTpsMonitorTask() != null) {
                    int liveCount = plugin.getTpsMonitorTask().getLiveAffectedMobCount();
                    plugin.sendPluginMessage(sender, "command-status-affected", liveCount);
                } else {
                    plugin.sendPluginMessage(sender, "command-status-affected-no-task");
                }
                plugin.sendPluginMessage(sender, "command-status-debug", (cm.debugMode ? ChatColor.GREEN + "On" : ChatColor.RED + "Off"));
                break;
            case "forcerevert":
                if (plugin.getTpsMonitorTask() != null) {
                    // The count is taken before revertAllMobs runs, so the reply reports how many
                    // mobs were affected when the revert began.
                    int initialCount = plugin.getTpsMonitorTask().getLiveAffectedMobCount();
                    plugin.getTpsMonitorTask().revertAllMobs();
                    plugin.sendPluginMessage(sender, "command-forcerevert-success", initialCount);
                } else {
                    plugin.sendPluginMessage(sender, "command-forcerevert-no-task");
                }
                break;
            case "toggle":
                // Flips the in-memory flag only; nothing is written back to the config, so a later
                // reload restores the configured value.
                plugin.getConfigManager().enabled = !plugin.getConfigManager().enabled;
                if (plugin.getConfigManager().enabled) {
                    plugin.sendPluginMessage(sender, "command-toggle-on");
                } else {
                    plugin.sendPluginMessage(sender, "command-toggle-off");
                    // Turning monitoring off also reverts affected mobs when the task exists;
                    // turning it on changes no mobs here.
                    if (plugin.getTpsMonitorTask() != null) {
                        plugin.getTpsMonitorTask().revertAllMobs();
                    }
                }
                break;
            default:
                sendHelp(sender);
                break;
        }
        // Returning true on every path keeps Bukkit from printing the command's usage text, even
        // after the help list.
        return true;
    }

    /**
     * Writes the help lines directly rather than through the keyed messages, so only the first
     * line carries the configured prefix.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(plugin.getConfigManager().messagePrefix + ChatColor.GOLD + "sClearLagg Commands:");
        sender.sendMessage(ChatColor.YELLOW + "/sclagg" + ChatColor.GRAY + " - Opens the GUI (players only).");
        sender.sendMessage(ChatColor.YELLOW + "/sclagg gui" + ChatColor.GRAY + " - Opens the GUI (players only).");
        sender.sendMessage(ChatColor.YELLOW + "/sclagg reload" + ChatColor.GRAY + " - Reloads the configuration.");
        sender.sendMessage(ChatColor.YELLOW + "/sclagg status" + ChatColor.GRAY + " - Shows current status and TPS.");
        sender.sendMessage(ChatColor.YELLOW + "/sclagg forcerevert" + ChatColor.GRAY + " - Attempts to revert all mob AI changes.");
        sender.sendMessage(ChatColor.YELLOW + "/sclagg toggle" + ChatColor.GRAY + " - Toggles the plugin's active monitoring on/off.");
    }
}
