/*
 * Builds a read-only profile inventory for a target player from a YAML file. open fills the title,
 * item names and lore with the target's name and formatted balance. It then builds and opens the
 * inventory on the viewer's own thread and records the viewer. Clicks from recorded viewers are
 * cancelled, a click on the configured close slot shuts the view, and closing any inventory drops
 * the record. open and the click handler read the config and size that the last successful reload
 * cached.
 */
package xyz.midezo.nexuseco.gui;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.midezo.nexuseco.NexusEco;
import xyz.midezo.nexuseco.economy.EconomyManager;
import xyz.midezo.nexuseco.util.MessageManager;
import xyz.midezo.nexuseco.util.TaskScheduler;

/**
 * Listener that shows a player's profile: the items of profileui.yml with {player} and {balance}
 * filled, the one under "close" closing it.
 */
public class ProfileGUI implements Listener {
    private final EconomyManager economyManager;
    private final TaskScheduler taskScheduler;
    private final File profileUIFile;
    /**
     * Both are replaced by reload and read at call time, so a reload changes the next profile
     * opened and the close slot honoured by clicks.
     */
    private YamlConfiguration config;
    private int size;
    /** Viewers with the profile open, recorded once the inventory is open. */
    private final Set<UUID> viewers = new HashSet<>();

    /**
     * reload runs before registerEvents, so an invalid size throws from the constructor and the
     * listener is never registered.
     */
    public ProfileGUI(JavaPlugin plugin, EconomyManager economyManager, File profileUIFile) {
        this.economyManager = economyManager;
        this.taskScheduler = ((NexusEco) plugin).getTaskScheduler();
        this.profileUIFile = profileUIFile;
        reload();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Re-reads profileui.yml.
     */
    public void reload() {
        this.config = YamlConfiguration.loadConfiguration(profileUIFile);
        this.size = config.getInt("gui-size", 27);
        // Accepts only 9, 18, 27, 36, 45 or 54; for example, 30 fails because 30 % 9 is 3.
        if (size % 9 != 0 || size < 9 || size > 54) {
            throw new IllegalArgumentException("Invalid GUI size. Must be a multiple of 9 between 9 and 54.");
        }
    }

    /**
     * Opens the target's profile for the viewer.
     */
    public void open(Player viewer, OfflinePlayer target) {
        String name = target.getName() != null ? target.getName() : "Unknown";
        // The balance is read here, on the caller's thread, so the profile shows the value at the
        // time of the request.
        String balance = economyManager.getBalanceFormatted(target.getUniqueId());
        UnaryOperator<String> fill = text -> text.replace("{player}", name).replace("{balance}", balance);
        taskScheduler.runEntityTask(viewer, (p) -> {
            Inventory inventory = Bukkit.createInventory(null, size,
                    MessageManager.translateColors(fill.apply(config.getString("title", "&8{player}'s Profile"))));
            HistoryGUI.addFillerItems(inventory, config, size);
            ConfigurationSection items = config.getConfigurationSection("items");
            // Without an items section, only what addFillerItems placed remains.
            for (String key : items == null ? Set.<String>of() : items.getKeys(false)) {
                ConfigurationSection item = items.getConfigurationSection(key);
                int slot = item.getInt("slot");
                // Slots outside the inventory are skipped, so with size 27 a slot of 27 is
                // dropped; a missing slot key reads as 0.
                if (slot >= 0 && slot < size) {
                    List<String> lore = item.getStringList("lore").stream().map(fill).toList();
                    // Material.valueOf throws for an unknown name; the defaults are PAPER and a
                    // single-space name.
                    inventory.setItem(slot, HistoryGUI.createItem(Material.valueOf(item.getString("material", "PAPER")),
                            fill.apply(item.getString("name", " ")), lore));
                }
            }
            viewer.openInventory(inventory);
            // Recorded after openInventory, so a close event fired for the viewer's previous
            // inventory during the open cannot remove this record.
            viewers.add(viewer.getUniqueId());
        });
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || !viewers.contains(player.getUniqueId())) return;
        event.setCancelled(true);
        // Reads -1 when no close item is configured, which no click matches; every other click is
        // only cancelled.
        if (event.getSlot() == config.getInt("items.close.slot", -1)) {
            taskScheduler.runEntityTask(player, (p) -> player.closeInventory());
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        viewers.remove(event.getPlayer().getUniqueId());
    }
}
