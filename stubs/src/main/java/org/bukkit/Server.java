// Stand-in.
package org.bukkit;
import java.util.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
public interface Server {
    Player getPlayer(UUID u);
    Player getPlayerExact(String n);
    OfflinePlayer getOfflinePlayer(UUID u);
    OfflinePlayer getOfflinePlayerIfCached(String n);
    Collection<? extends Player> getOnlinePlayers();
    Inventory createInventory(InventoryHolder o, int n, net.kyori.adventure.text.Component t);
    org.bukkit.scheduler.BukkitScheduler getScheduler();
    io.papermc.paper.threadedregions.scheduler.AsyncScheduler getAsyncScheduler();
    ServicesManager getServicesManager();
    PluginManager getPluginManager();
    ItemFactory getItemFactory();
    org.bukkit.command.PluginCommand getPluginCommand(String n);
}
