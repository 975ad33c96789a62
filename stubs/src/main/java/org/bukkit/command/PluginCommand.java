// Stand-in.
package org.bukkit.command;
import org.bukkit.plugin.Plugin;
public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;
    public PluginCommand(String n, Plugin o) { super(n); }
    /**
     * A null executor stays null, whereas Bukkit's PluginCommand falls back to its owning plugin.
     */
    public void setExecutor(CommandExecutor e) { executor = e; }
    public CommandExecutor getExecutor() { return executor; }
    public void setTabCompleter(TabCompleter c) { completer = c; }
    public TabCompleter getTabCompleter() { return completer; }
}
