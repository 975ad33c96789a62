// Stand-in.
package org.bukkit.plugin;
public interface PluginManager {
    void registerEvents(org.bukkit.event.Listener l, Plugin p);
    boolean isPluginEnabled(String n);
    void disablePlugin(Plugin p);
}
