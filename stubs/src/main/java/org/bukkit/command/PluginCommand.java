/* Stand-in for the Bukkit server API: a command that a plug-in declares in its plugin.yml. */
package org.bukkit.command;

public final class PluginCommand extends Command {
    private CommandExecutor executor;
    public PluginCommand(String name) { super(name); }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    /* With no executor set, the command does nothing, and the server gives no answer. */
    public void execute(CommandSender sender, String label, String[] args) { if (executor != null) executor.onCommand(sender, this, label, args); }
}
