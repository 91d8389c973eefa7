// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
