/*
 * Shows the balance leaderboard as paged chest inventories and reacts to clicks in them. open
 * fetches the top balances on an async task and hands them to buildAndOpen on the viewer's task.
 * buildAndOpen lays out the page and records the page and ranking for each viewer.
 * onInventoryClick uses those records to change page, close or open a profile, and
 * onInventoryClose drops them.
 */
package xyz.midezo.nexuseco.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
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
import xyz.midezo.nexuseco.util.NumberFormatting;
import xyz.midezo.nexuseco.util.TaskScheduler;

/**
 * Listener that shows the richest players in a paged chest inventory. Clicking a player opens his
 * profile.
 */
public class BaltopGUI implements Listener {
    private final EconomyManager economyManager;
    private final TaskScheduler taskScheduler;
    private final File baltopUIFile;
    private final ProfileGUI profileGUI;
    private YamlConfiguration config;
    private int size;
    /** Keyed by viewer: the open page, recorded once the inventory is open. */
    private final Map<UUID, Integer> playerPages = new HashMap<>();
    /** Keyed by viewer: the ranking the open page was built from, richest first. */
    private final Map<UUID, List<UUID>> rankings = new HashMap<>();

    /**
     * Calls reload first, so an invalid gui-size makes construction throw, and then registers
     * itself for inventory events.
     */
    public BaltopGUI(JavaPlugin plugin, EconomyManager economyManager, File baltopUIFile, ProfileGUI profileGUI) {
        this.economyManager = economyManager;
        this.taskScheduler = ((NexusEco) plugin).getTaskScheduler();
        this.baltopUIFile = baltopUIFile;
        this.profileGUI = profileGUI;
        reload();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Re-reads baltopui.yml.
     */
    public void reload() {
        this.config = YamlConfiguration.loadConfiguration(baltopUIFile);
        this.size = config.getInt("gui-size", 54);
        // Chest inventories come in rows of 9 and hold at most 54 slots, hence the check: 45
        // passes and 50 throws.
        if (size % 9 != 0 || size < 9 || size > 54) {
            throw new IllegalArgumentException("Invalid GUI size. Must be a multiple of 9 between 9 and 54.");
        }
    }

    public void open(Player viewer) {
        open(viewer, 1);
    }

    /**
     * Fetches the ranking on an async task, then opens the page for the viewer.
     */
    public void open(Player viewer, int page) {
        taskScheduler.runTaskAsync(() -> {
            // The database read stays off the server thread; its result is passed on, and the
            // inventory is built on the viewer's task.
            LinkedHashMap<UUID, Double> balances = economyManager.getTopBalances(config.getInt("limit", 100));
            taskScheduler.runEntityTask(viewer, (p) -> buildAndOpen(viewer, page, balances));
        });
    }

    private void buildAndOpen(Player viewer, int page, LinkedHashMap<UUID, Double> balances) {
        List<UUID> ranking = new ArrayList<>(balances.keySet());
        int[] range = HistoryGUI.parseSlotRange(config.getString("items.player.slot-range", "0-44"));
        int slotsPerPage = range[1] - range[0] + 1;
        // Ceiling division: slot-range 0-44 gives 45 slots per page, so 100 players make (100 +
        // 44) / 45 = 3 pages; an empty ranking still gets 1 page.
        int maxPages = Math.max(1, (ranking.size() + slotsPerPage - 1) / slotsPerPage);
        // Out-of-range page numbers are clamped, so page 0 shows page 1 and page 5 of 3 shows page
        // 3.
        int currentPage = Math.min(Math.max(page, 1), maxPages);

        String title = config.getString("title", "&8Richest Players {page}/{max-page}")
                .replace("{page}", String.valueOf(currentPage)).replace("{max-page}", String.valueOf(maxPages));
        Inventory inventory = Bukkit.createInventory(null, size, MessageManager.translateColors(title));
        HistoryGUI.addFillerItems(inventory, config, size);
        HistoryGUI.addNavigationButtons(inventory, config, size, currentPage, maxPages);
        Material material = Material.valueOf(config.getString("items.player.material", "PLAYER_HEAD"));
        int slot = range[0];
        // Starts at the first player of the page and stops at the end of the ranking or at the
        // last slot of the range, whichever comes first.
        for (int i = (currentPage - 1) * slotsPerPage; i < ranking.size() && slot <= range[1]; i++, slot++) {
            UUID uuid = ranking.get(i);
            String name = Bukkit.getOfflinePlayer(uuid).getName();
            // The rank is the position in the whole ranking, so the first slot of page 2 shows
            // rank 46 with 45 slots per page.
            String rank = String.valueOf(i + 1);
            UnaryOperator<String> fill = text -> text.replace("{rank}", rank)
                    .replace("{player}", name != null ? name : "Unknown")
                    .replace("{balance}", NumberFormatting.formatNum(balances.get(uuid)));
            List<String> lore = config.getStringList("items.player.lore").stream().map(fill).toList();
            inventory.setItem(slot, HistoryGUI.createItem(material,
                    fill.apply(config.getString("items.player.name", "&e#{rank} &f{player}")), lore));
        }
        // The page and ranking are stored after openInventory because opening replaces any open
        // inventory and fires its close event, which would otherwise remove the new entries.
        viewer.openInventory(inventory);
        playerPages.put(viewer.getUniqueId(), currentPage);
        rankings.put(viewer.getUniqueId(), ranking);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only clicks by viewers with a recorded page are handled, and every one of them is
        // cancelled so no item can be taken.
        if (!(event.getWhoClicked() instanceof Player player) || !playerPages.containsKey(player.getUniqueId())) return;
        event.setCancelled(true);
        int slot = event.getSlot();
        int page = playerPages.get(player.getUniqueId());
        List<UUID> ranking = rankings.get(player.getUniqueId());
        int[] range = HistoryGUI.parseSlotRange(config.getString("items.player.slot-range", "0-44"));
        int slotsPerPage = range[1] - range[0] + 1;
        // Ranking index of the clicked slot: on page 2 with range 0-44, slot 3 gives 45 + 3 = 48,
        // which is rank 49. It is used only after the slot is found within the range.
        int index = (page - 1) * slotsPerPage + slot - range[0];

        if (slot == config.getInt("items.previous-page.slot", -1) && page > 1) {
            // Each action is scheduled as a task, so the inventory changes after the click event
            // has been handled rather than from within it.
            taskScheduler.runEntityTask(player, (p) -> open(player, page - 1));
        } else if (slot == config.getInt("items.next-page.slot", -1) && page * slotsPerPage < ranking.size()) {
            taskScheduler.runEntityTask(player, (p) -> open(player, page + 1));
        } else if (slot == config.getInt("items.close.slot", -1)) {
            taskScheduler.runEntityTask(player, (p) -> player.closeInventory());
        } else if (slot >= range[0] && slot <= range[1] && index < ranking.size()) {
            OfflinePlayer target = Bukkit.getOfflinePlayer(ranking.get(index));
            taskScheduler.runEntityTask(player, (p) -> profileGUI.open(player, target));
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Dropping both entries stops click handling for this player until the next leaderboard
        // opens.
        playerPages.remove(event.getPlayer().getUniqueId());
        rankings.remove(event.getPlayer().getUniqueId());
    }
}
