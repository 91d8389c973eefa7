// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.command;

public abstract class Command {
    protected final String usageMessage;

    protected Command(String usageMessage) {
        this.usageMessage = usageMessage;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
