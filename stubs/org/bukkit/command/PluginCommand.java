// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.command;

/** A command declared in plugin.yml; the host hands what is typed to its executor. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String usageMessage) {
        super(usageMessage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && usageMessage != null) {
            sender.sendMessage(usageMessage.replace("<command>", label));
        }
        return handled;
    }
}
