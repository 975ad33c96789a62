// Stand-in.
package org.bukkit.entity;
import org.bukkit.inventory.*;
public interface HumanEntity extends org.bukkit.command.CommandSender {
    java.util.UUID getUniqueId();
    InventoryView openInventory(Inventory i);
    void closeInventory();
    io.papermc.paper.threadedregions.scheduler.EntityScheduler getScheduler();
}
