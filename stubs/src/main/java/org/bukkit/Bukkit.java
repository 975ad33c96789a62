// Stand-in.
package org.bukkit;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import java.util.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
public final class Bukkit {
    private static Server s;
    private Bukkit() {}
    public static Server getServer() { return s; }
    /**
     * Replaces any earlier server silently, whereas Bukkit refuses a second setServer call.
     */
    public static void setServer(Server t) { s = t; }
    public static Player getPlayer(UUID u) { return s.getPlayer(u); }
    public static Player getPlayerExact(String n) { return s.getPlayerExact(n); }
    public static OfflinePlayer getOfflinePlayer(UUID u) { return s.getOfflinePlayer(u); }
    public static OfflinePlayer getOfflinePlayerIfCached(String n) { return s.getOfflinePlayerIfCached(n); }
    public static Collection<? extends Player> getOnlinePlayers() { return s.getOnlinePlayers(); }
    public static Inventory createInventory(InventoryHolder o, int n, net.kyori.adventure.text.Component t) { return s.createInventory(o, n, t); }
    public static org.bukkit.scheduler.BukkitScheduler getScheduler() { return s.getScheduler(); }
    public static AsyncScheduler getAsyncScheduler() { return s.getAsyncScheduler(); }
    public static ServicesManager getServicesManager() { return s.getServicesManager(); }
    public static PluginManager getPluginManager() { return s.getPluginManager(); }
    public static ItemFactory getItemFactory() { return s.getItemFactory(); }
}
