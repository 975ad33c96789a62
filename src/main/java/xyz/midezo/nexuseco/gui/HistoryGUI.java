/*
 * Shows a player's economy transaction history as a paged chest inventory, either their own or
 * another player's, with layout, titles and item text read from a YAML file. open and openOther
 * look up a per-player cache of filtered transactions; on a miss they fetch on an async task, then
 * build the title and hand inventory creation to the viewer's entity task. Three concurrent maps
 * hold the shared state: page per viewer, transaction list per history owner, and target per
 * viewer of someone else's history. The click handler turns configured button slots into page
 * changes, close and join events drop view state, and refreshTransactions evicts a cache entry and
 * reopens affected views.
 */
package xyz.midezo.nexuseco.gui;

import java.io.File;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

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
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.midezo.nexuseco.NexusEco;
import xyz.midezo.nexuseco.economy.EconomyManager;
import xyz.midezo.nexuseco.model.TransactionID;
import xyz.midezo.nexuseco.model.TransactionType;
import xyz.midezo.nexuseco.util.MessageManager;
import xyz.midezo.nexuseco.util.NumberFormatting;
import xyz.midezo.nexuseco.util.TaskScheduler;

/**
 * Each instance registers itself as a Bukkit listener in its constructor, so creating a second one
 * would make every event reach both.
 */
public class HistoryGUI implements Listener {
    private final EconomyManager economyManager;
    private YamlConfiguration config;
    private final TaskScheduler taskScheduler;
    private final NexusEco plugin;
    private final File historyUIFile;
    private int size;
    private DateTimeFormatter dateTimeFormatter;
    /**
     * Keyed by the viewer's UUID; an entry here is what marks a player as having a history
     * inventory open, and the click handler acts only on players present in this map.
     */
    private final Map<UUID, Integer> playerPages = new ConcurrentHashMap<>();
    /**
     * Keyed by the UUID whose history is shown, so a player's own view and other players' views of
     * that player share one cached list; entries leave only through reload and
     * refreshTransactions.
     */
    private final Map<UUID, List<TransactionID>> playerTransactions = new ConcurrentHashMap<>();
    /**
     * Viewer UUID to the player whose history they are viewing; a viewer with no entry is treated
     * as viewing their own history.
     */
    private final Map<UUID, OfflinePlayer> viewingOtherPlayers = new ConcurrentHashMap<>();

    /**
     * The plugin argument must be a NexusEco or the cast throws ClassCastException, since the task
     * scheduler comes from it.
     */
    public HistoryGUI(JavaPlugin plugin, EconomyManager economyManager, File historyUIFile) {
        this.plugin = (NexusEco) plugin;
        this.historyUIFile = historyUIFile;
        this.economyManager = economyManager;
        this.taskScheduler = this.plugin.getTaskScheduler();
        this.config = YamlConfiguration.loadConfiguration(historyUIFile);

        // An unparseable date-format pattern makes ofPattern throw IllegalArgumentException here,
        // before the size check.
        this.dateTimeFormatter = DateTimeFormatter.ofPattern(config.getString("date-format", "dd/MM/yyyy HH:mm"));
        this.size = config.getInt("gui-size", 54);
        // Accepts only 9, 18, 27, 36, 45 and 54: for example 45 passes, while 50 fails because 50
        // % 9 is 5.
        if (size % 9 != 0 || size < 9 || size > 54) {
            throw new IllegalArgumentException("Invalid GUI size. Must be a multiple of 9 between 9 and 54.");
        }

        // Registration comes last so no event can reach the listener before config, formatter and
        // size are set.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void reload() {
        // Clearing pages and the cache makes the next open refetch from the economy manager and
        // rebuild with the reloaded layout.
        playerPages.clear();
        playerTransactions.clear();
        this.config = YamlConfiguration.loadConfiguration(historyUIFile);
        this.dateTimeFormatter = DateTimeFormatter.ofPattern(config.getString("date-format", "dd/MM/yyyy HH:mm"));
        this.size = config.getInt("gui-size", 54);
        if (size % 9 != 0 || size < 9 || size > 54) {
            throw new IllegalArgumentException("Invalid GUI size. Must be multiple of 9 between 9 and 54");
        }
    }

    public void open(Player player) {
        open(player, 1);
    }

    /**
     * A cache hit builds on the calling thread; a miss fetches on an async task and stores the
     * list before building, so later page turns reuse it. Out-of-range pages are clamped in the
     * build step, not here.
     */
    public void open(Player player, int page) {
        UUID playerUUID = player.getUniqueId();
        List<TransactionID> cachedTransactions = playerTransactions.get(playerUUID);
        if (cachedTransactions != null) {
            buildAndOpenOwnInventory(player, page, cachedTransactions);
        } else {
            taskScheduler.runTaskAsync(() -> {
                List<TransactionID> loadedTransactions = fetchAndPrepareTransactions(playerUUID);
                playerTransactions.put(playerUUID, loadedTransactions);
                buildAndOpenOwnInventory(player, page, loadedTransactions);
            });
        }
    }

    /**
     * May be called from the async fetch task, so only title work happens here. Creating and
     * opening the inventory, and recording the page, is handed to the player's entity task.
     */
    private void buildAndOpenOwnInventory(Player player, int page, List<TransactionID> transactions) {
        UUID playerUUID = player.getUniqueId();

        int maxPages = calculateMaxPages(transactions);

        // Clamping example: with 3 pages a request for page 5 becomes 3 and page 0 becomes 1; an
        // empty list gives 0 pages, so page is 1 and the title shows 1/1 through Math.max.
        if (page < 1) page = 1;
        if (page > maxPages && maxPages > 0) page = maxPages;
        if (maxPages == 0) page = 1;

        String rawTitle = config.getString("title", "&8Transaction History {page}/{max-page}");
        String formattedTitle = rawTitle.replace("{page}", String.valueOf(page))
                .replace("{max-page}", String.valueOf(Math.max(1, maxPages)));
        Component title = MessageManager.translateColors(formattedTitle);

        int currentPage = page; // Effectively final for lambda
        taskScheduler.runEntityTask(player, (p) -> {
            // The inventory has no holder; clicks are recognized through playerPages, not through
            // the inventory itself.
            Inventory inventory = Bukkit.createInventory(null, size, title);
            addFillerItems(inventory, config, size);
            addNavigationButtons(inventory, config, size, currentPage, maxPages);
            // Transaction items are placed after filler and buttons, so they overwrite either in
            // any overlapping slot.
            addTransactionItems(inventory, transactions, player, currentPage);
            player.openInventory(inventory);
            // Recorded once the inventory is open: opening it closes the previous page, whose close
            // event drops the viewer's state.
            playerPages.put(playerUUID, currentPage);
        });
    }

    public void openOther(Player viewer, OfflinePlayer target) {
        openOther(viewer, target, 1);
    }

    /**
     * Same flow as open, but the cache is keyed by the target, so a list fetched here also serves
     * the target's own view.
     */
    public void openOther(Player viewer, OfflinePlayer target, int page) {
        UUID targetUUID = target.getUniqueId();
        List<TransactionID> cachedTransactions = playerTransactions.get(targetUUID);
        if (cachedTransactions != null) {
            buildAndOpenOtherInventory(viewer, target, page, cachedTransactions);
        } else {
            taskScheduler.runTaskAsync(() -> {
                List<TransactionID> loadedTransactions = fetchAndPrepareTransactions(targetUUID);
                playerTransactions.put(targetUUID, loadedTransactions);
                buildAndOpenOtherInventory(viewer, target, page, loadedTransactions);
            });
        }
    }

    private void buildAndOpenOtherInventory(Player viewer, OfflinePlayer target, int page, List<TransactionID> transactions) {
        UUID targetUUID = target.getUniqueId();
        UUID viewerUUID = viewer.getUniqueId();

        int maxPages = calculateMaxPages(transactions);

        if (page < 1) page = 1;
        if (page > maxPages && maxPages > 0) page = maxPages;
        if (maxPages == 0) page = 1;

        // An offline player the server has never seen can have no name, in which case the title
        // shows "Unknown".
        String targetName = target.getName() != null ? target.getName() : "Unknown";
        String rawTitle = config.getString("title-other", "&8{player}'s History {page}/{max-page}");
        String formattedTitle = rawTitle.replace("{player}", targetName)
                .replace("{page}", String.valueOf(page))
                .replace("{max-page}", String.valueOf(Math.max(1, maxPages)));
        Component title = MessageManager.translateColors(formattedTitle);

        int currentPage = page; // Effectively final for lambda
        taskScheduler.runEntityTask(viewer, (p) -> {
            Inventory inventory = Bukkit.createInventory(null, size, title);
            addFillerItems(inventory, config, size);
            addNavigationButtons(inventory, config, size, currentPage, maxPages);
            // Pass targetUUID for item context
            addOtherPlayerTransactionItems(inventory, transactions, targetUUID, currentPage);
            viewer.openInventory(inventory);
            // Page and target are stored under the viewer once the inventory is open, so one viewer
            // can track only one target at a time.
            playerPages.put(viewerUUID, currentPage);
            viewingOtherPlayers.put(viewerUUID, target);
        });
    }

    /**
     * Reverses the manager's list in place, then keeps only entries on this player's side:
     * RECEIVED, ADMIN_RECEIVED and ADMIN_DEDUCTED when the player is the receiver, SENT when the
     * player is the sender.
     */
    private List<TransactionID> fetchAndPrepareTransactions(UUID playerUUID) {
        List<TransactionID> transactions = economyManager.getTransactionHistory(playerUUID);
        Collections.reverse(transactions);
        List<TransactionID> displayedTransactions = new ArrayList<>();

        for (TransactionID transaction : transactions) {
            if (transaction.getTransactionType() == TransactionType.RECEIVED && transaction.getReceiverUUID().equals(playerUUID)) {
                displayedTransactions.add(transaction);
            } else if (transaction.getTransactionType() == TransactionType.SENT && transaction.getSenderUUID().equals(playerUUID)) {
                displayedTransactions.add(transaction);
            } else if (transaction.getTransactionType() == TransactionType.ADMIN_RECEIVED && transaction.getReceiverUUID().equals(playerUUID)) {
                displayedTransactions.add(transaction);
            } else if (transaction.getTransactionType() == TransactionType.ADMIN_DEDUCTED && transaction.getReceiverUUID().equals(playerUUID)) {
                displayedTransactions.add(transaction);
            }
        }
        return displayedTransactions;
    }

    /**
     * Pages hold as many items as the transaction slot range covers; the default 0-44 gives 45, so
     * 100 transactions need ceil(100 / 45) = 3 pages, and an empty list gives 0.
     */
    private int calculateMaxPages(List<TransactionID> transactions) {
        String slotRange = config.getString("items.transaction.slot-range", "0-44");
        int[] range = parseSlotRange(slotRange);
        int slotsPerPage = range[1] - range[0] + 1;

        if (transactions.isEmpty()) return 0;
        return (int) Math.ceil((double) transactions.size() / slotsPerPage);
    }

    /**
     * Nothing is placed without a filler section; an unknown material name makes Material.valueOf
     * throw IllegalArgumentException.
     */
    static void addFillerItems(Inventory inventory, YamlConfiguration config, int size) {
        ConfigurationSection fillerSection = config.getConfigurationSection("filler");
        if (fillerSection == null) return;

        String material = fillerSection.getString("material", "GRAY_STAINED_GLASS_PANE");
        String name = fillerSection.getString("name", " ");
        // An empty range parses to 0-0, so a filler section with no slot-range fills only slot 0.
        String slotRange = fillerSection.getString("slot-range", "");

        ItemStack fillerItem = createItem(Material.valueOf(material), name, new ArrayList<>());

        int[] range = parseSlotRange(slotRange);
        // The loop stops at the inventory size, so a range of 0-53 in a 27-slot inventory fills
        // slots 0 to 26.
        for (int i = range[0]; i <= range[1] && i < size; i++) {
            inventory.setItem(i, fillerItem);
        }
    }

    /**
     * Previous appears only after page 1 and next only while pages remain; with 0 pages neither
     * arrow is shown, while close is always attempted.
     */
    static void addNavigationButtons(Inventory inventory, YamlConfiguration config, int size, int currentPage, int maxPages) {
        if (currentPage > 1) {
            addButton(inventory, config, size, "previous-page");
        }
        if (currentPage < maxPages) {
            addButton(inventory, config, size, "next-page");
        }

        addButton(inventory, config, size, "close");
    }

    private static void addButton(Inventory inventory, YamlConfiguration config, int size, String buttonKey) {
        ConfigurationSection buttonSection = config.getConfigurationSection("items." + buttonKey);
        if (buttonSection == null) return;

        // A button section without a material passes null to Material.valueOf, which throws.
        String material = buttonSection.getString("material");
        String name = buttonSection.getString("name");
        List<String> lore = buttonSection.getStringList("lore");
        int slot = buttonSection.getInt("slot", 0);

        // A slot outside the inventory skips the button without error, for example slot 49 in a
        // 45-slot inventory.
        if (slot < 0 || slot >= size) return;

        inventory.setItem(slot, createItem(Material.valueOf(material), name, lore));
    }

    private void addTransactionItems(Inventory inventory, List<TransactionID> transactions, Player player, int page) {
        if (transactions.isEmpty()) return;

        String slotRange = config.getString("items.transaction.slot-range", "0-44");
        int[] range = parseSlotRange(slotRange);
        int slotsPerPage = range[1] - range[0] + 1;
        // Page-to-index example with range 0-44: page 2 starts at index 45 and ends at min(90,
        // list size).
        int startIndex = (page - 1) * slotsPerPage;
        int endIndex = Math.min(startIndex + slotsPerPage, transactions.size());

        int slot = range[0];
        for (int i = startIndex; i < endIndex && slot <= range[1]; i++) {
            TransactionID transaction = transactions.get(i);
            // Zero-amount entries are skipped without advancing the slot, so later entries close
            // the gap; the page still reads only its own index window and is not topped up from
            // the next page.
            if (transaction.getAmount() == 0) continue;

            ItemStack item = createTransactionItem(transaction, player);
            inventory.setItem(slot, item);
            slot++;
        }
    }

    private ItemStack createTransactionItem(TransactionID transaction, Player player) {
        ConfigurationSection transactionSection = config.getConfigurationSection("items.transaction");
        if (transactionSection == null) return new ItemStack(Material.PAPER);

        String material = transactionSection.getString("material", "PAPER");
        Material itemMaterial = Material.valueOf(material);

        // From the viewer's side, every RECEIVED entry and an ADMIN_RECEIVED entry the viewer
        // received use the gained formats; SENT and ADMIN_DEDUCTED use the lost ones.
        boolean isGained = transaction.getTransactionType() == TransactionType.RECEIVED ||
                (transaction.getTransactionType() == TransactionType.ADMIN_RECEIVED &&
                        transaction.getReceiverUUID().equals(player.getUniqueId()));

        String nameFormat = isGained ?
                transactionSection.getString("gained-name", "&a+{amount}") :
                transactionSection.getString("lost-name", "&c-{amount}");

        String amountFormat = isGained ?
                transactionSection.getString("gained-amount", "&a{amount}") :
                transactionSection.getString("lost-amount", "&c{amount}");

        // The same formatted number feeds both the item name and the {formatted-amount} lore
        // placeholder.
        String amount = NumberFormatting.formatNum(transaction.getAmount());
        String name = nameFormat.replace("{amount}", amount);
        String formattedAmount = amountFormat.replace("{amount}", amount);

        List<String> configLore = transactionSection.getStringList("lore");
        List<String> lore = new ArrayList<>();

        // Names, type, date and id are resolved again for each lore line; the viewer's own side is
        // shown as "You" rather than a name.
        for (String line : configLore) {
            String from = transaction.getSenderUUID().equals(player.getUniqueId()) ?
                    "You" : getPlayerName(transaction.getSenderUUID());
            String to = transaction.getReceiverUUID().equals(player.getUniqueId()) ?
                    "You" : getPlayerName(transaction.getReceiverUUID());
            String type = getTransactionTypeDisplay(transaction.getTransactionType());

            String date = formatDate(transaction.getTransactionTime());
            String id = transaction.getTransactionID();
            // A null from any lookup, such as an offline player with no stored name, becomes a
            // grey "Unknown" before substitution.
            if (type == null) type = "&7Unknown";
            if (from == null) from = "&7Unknown";
            if (to == null) to = "&7Unknown";
            if (date == null) date = "&7Unknown";
            if (id == null) id = "&7Unknown";

            // Placeholders are plain text replacements, so a lore line without a given placeholder
            // is left unchanged and unknown placeholders pass through as typed.
            line = line.replace("{type}", type)
                    .replace("{from}", from)
                    .replace("{to}", to)
                    .replace("{formatted-amount}", formattedAmount)
                    .replace("{date}", date)
                    .replace("{id}", id);
            lore.add(line);
        }

        return createItem(itemMaterial, name, lore);
    }

    /**
     * Online players are checked first; otherwise the offline lookup may return null for a
     * never-seen UUID, which callers replace with "Unknown".
     */
    private String getPlayerName(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) return player.getName();
        return Bukkit.getOfflinePlayer(uuid).getName();
    }

    private String getTransactionTypeDisplay(TransactionType type) {
        // The switch expression covers the four transaction types with no default, so adding a
        // TransactionType constant requires a case here.
        return switch (type) {
            case RECEIVED -> "&aReceived";
            case SENT -> "&cSent";
            case ADMIN_RECEIVED -> "&aAdmin Received";
            case ADMIN_DEDUCTED -> "&cAdmin Deducted";
        };
    }

    private String formatDate(Timestamp timestamp) {
        // Times are rendered in the server's default time zone with the configured pattern.
        LocalDateTime localDateTime = timestamp.toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
        return localDateTime.format(dateTimeFormatter);
    }

    /**
     * If the item has no meta, as with AIR, the bare item is returned; an empty lore list leaves
     * the lore unset rather than clearing it.
     */
    static ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(MessageManager.translateColors(name));
            if (!lore.isEmpty()) {
                List<Component> coloredLore = new ArrayList<>();
                for (String line : lore) {
                    coloredLore.add(MessageManager.translateColors(line));
                }
                meta.lore(coloredLore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * "10-20" gives {10, 20}, "5" gives {5, 5}, null or empty gives {0, 0}; non-numeric text
     * throws NumberFormatException, and a negative start cannot be written because '-' is the
     * separator.
     */
    static int[] parseSlotRange(String range) {
        if (range == null || range.isEmpty()) {
            return new int[]{0, 0};
        }
        String[] parts = range.split("-");
        int start = Integer.parseInt(parts[0]);
        int end = parts.length > 1 ? Integer.parseInt(parts[1]) : start;
        return new int[]{start, end};
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Every click by a player listed in playerPages is cancelled, so nothing can be taken out
        // while a history view is open.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Check if the player has a history GUI open
        if (!playerPages.containsKey(player.getUniqueId())) return;

        event.setCancelled(true);
        int slot = event.getSlot();
        int currentPage = playerPages.getOrDefault(player.getUniqueId(), 1);

        // Check if we're looking at another player's history
        boolean isOtherPlayerHistory = viewingOtherPlayers.containsKey(player.getUniqueId());

        // Handle previous page button
        ConfigurationSection prevSection = config.getConfigurationSection("items.previous-page");
        // getInt returns 0 for a missing slot key, so a section without a slot matches slot 0.
        if (prevSection != null && slot == prevSection.getInt("slot")) {
            // A click on previous at page 1 does nothing but still returns, so later button checks
            // are skipped.
            if (currentPage > 1) {
                // If viewing another player's history, get the correct target
                UUID targetUUID = null;
                if (isOtherPlayerHistory) {
                    OfflinePlayer target = viewingOtherPlayers.get(player.getUniqueId());
                    if (target != null) {
                        targetUUID = target.getUniqueId();
                    }
                }

                // Open the appropriate history screen
                if (targetUUID != null) {
                    // The target is looked up again by UUID and the reopen runs on the player's
                    // entity task; if the cache entry is gone, open goes back through the async
                    // fetch.
                    OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
                    taskScheduler.runEntityTask(player, (p) -> openOther(player, target, currentPage - 1));
                } else {
                    taskScheduler.runEntityTask(player, (p) -> open(player, currentPage - 1));
                }
            }
            return;
        }

        // Handle next page button
        ConfigurationSection nextSection = config.getConfigurationSection("items.next-page");
        if (nextSection != null && slot == nextSection.getInt("slot")) {
            // Get the appropriate transaction list and max pages
            List<TransactionID> transactions;
            UUID targetUUID = null;

            if (isOtherPlayerHistory) {
                OfflinePlayer target = viewingOtherPlayers.get(player.getUniqueId());
                if (target != null) {
                    targetUUID = target.getUniqueId();
                    // If the list is no longer cached, for example after reload or
                    // refreshTransactions, the empty default gives 0 pages and the next button
                    // does nothing until the view is reopened.
                    transactions = playerTransactions.getOrDefault(targetUUID, new ArrayList<>());
                } else {
                    transactions = playerTransactions.getOrDefault(player.getUniqueId(), new ArrayList<>());
                }
            } else {
                transactions = playerTransactions.getOrDefault(player.getUniqueId(), new ArrayList<>());
            }

            int maxPages = calculateMaxPages(transactions);

            if (currentPage < maxPages) {
                // Open the appropriate next page
                if (targetUUID != null) {
                    OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
                    taskScheduler.runEntityTask(player, (p) -> openOther(player, target, currentPage + 1));
                } else {
                    taskScheduler.runEntityTask(player, (p) -> open(player, currentPage + 1));
                }
            }
            return;
        }

        // Handle close button
        ConfigurationSection closeSection = config.getConfigurationSection("items.close");
        if (closeSection != null && slot == closeSection.getInt("slot")) {
            // Closing fires onInventoryClose, which removes this player's page and target entries.
            taskScheduler.runEntityTask(player, (p) -> player.closeInventory());
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Runs for every inventory close, not only history views; reopening a page closes the old
        // inventory first, which is why the build tasks store page and target only after
        // openInventory.
        if (!(event.getPlayer() instanceof Player player)) return;
        playerPages.remove(player.getUniqueId());
        viewingOtherPlayers.remove(player.getUniqueId());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Removes any view state still held for a player who is joining.
        playerPages.remove(event.getPlayer().getUniqueId());
        viewingOtherPlayers.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Clears the cached transaction data for a specific player and refreshes
     * their history GUI if they currently have it open.
     * Also refreshes it for any other players viewing this player's history.
     *
     * @param playerUUID The UUID of the player whose transactions have changed.
     */
    public void refreshTransactions(UUID playerUUID) {
        // Evicting first means every reopen below misses the cache and fetches fresh data on an
        // async task.
        playerTransactions.remove(playerUUID); // Clear cache

        Player player = Bukkit.getPlayer(playerUUID);
        // Check if the player themselves is online and has their own history open
        if (player != null && player.isOnline() && playerPages.containsKey(playerUUID) &&
                !viewingOtherPlayers.containsKey(playerUUID)) { // Ensure they are viewing their own GUI
            int currentPage = playerPages.getOrDefault(playerUUID, 1);
            // The player's stored page is requested again, and the build step clamps it if the new
            // list has fewer pages.
            open(player, currentPage); // Re-open their GUI
        }

        // Check if any other player is currently viewing the refreshed player's history
        for (Map.Entry<UUID, OfflinePlayer> entry : new HashMap<>(viewingOtherPlayers).entrySet()) { // Iterate over a copy
            UUID viewerUUID = entry.getKey();
            OfflinePlayer targetBeingViewed = entry.getValue();

            if (targetBeingViewed.getUniqueId().equals(playerUUID)) {
                Player viewer = Bukkit.getPlayer(viewerUUID);
                // Viewers whose page entry is gone are skipped, since they no longer have the
                // history inventory open.
                if (viewer != null && viewer.isOnline() && playerPages.containsKey(viewerUUID)) {
                    int currentPage = playerPages.getOrDefault(viewerUUID, 1);
                    openOther(viewer, targetBeingViewed, currentPage); // Re-open viewer's GUI for the target
                }
            }
        }
    }

    /**
     * Same paging as addTransactionItems; the target's UUID replaces the viewer's for deciding
     * which side of a transaction counts as gained.
     */
    private void addOtherPlayerTransactionItems(Inventory inventory, List<TransactionID> transactions, UUID targetUUID, int page) {
        if (transactions.isEmpty()) return;

        String slotRange = config.getString("items.transaction.slot-range", "0-44");
        int[] range = parseSlotRange(slotRange);
        int slotsPerPage = range[1] - range[0] + 1;
        int startIndex = (page - 1) * slotsPerPage;
        int endIndex = Math.min(startIndex + slotsPerPage, transactions.size());

        int slot = range[0];
        for (int i = startIndex; i < endIndex && slot <= range[1]; i++) {
            TransactionID transaction = transactions.get(i);
            if (transaction.getAmount() == 0) continue;

            ItemStack item = createOtherPlayerTransactionItem(transaction, targetUUID);
            inventory.setItem(slot, item);
            slot++;
        }
    }

    private ItemStack createOtherPlayerTransactionItem(TransactionID transaction, UUID targetUUID) {
        ConfigurationSection transactionSection = config.getConfigurationSection("items.transaction");
        if (transactionSection == null) return new ItemStack(Material.PAPER);

        String material = transactionSection.getString("material", "PAPER");
        Material itemMaterial = Material.valueOf(material);

        // Gained or lost is judged from the target's side, so a viewer sees the colours the target
        // would see.
        boolean isGained = transaction.getTransactionType() == TransactionType.RECEIVED ||
                (transaction.getTransactionType() == TransactionType.ADMIN_RECEIVED &&
                        transaction.getReceiverUUID().equals(targetUUID));

        String nameFormat = isGained ?
                transactionSection.getString("gained-name", "&a+{amount}") :
                transactionSection.getString("lost-name", "&c-{amount}");

        String amountFormat = isGained ?
                transactionSection.getString("gained-amount", "&a{amount}") :
                transactionSection.getString("lost-amount", "&c{amount}");

        String amount = NumberFormatting.formatNum(transaction.getAmount());
        String name = nameFormat.replace("{amount}", amount);
        String formattedAmount = amountFormat.replace("{amount}", amount);

        List<String> configLore = transactionSection.getStringList("lore");
        List<String> lore = new ArrayList<>();

        for (String line : configLore) {
            // Both sides are always shown by name here, never as "You", since the viewer is not a
            // party to these transactions.
            String from = getPlayerName(transaction.getSenderUUID());
            String to = getPlayerName(transaction.getReceiverUUID());
            String type = getTransactionTypeDisplay(transaction.getTransactionType());

            String date = formatDate(transaction.getTransactionTime());
            String id = transaction.getTransactionID();
            if (type == null) type = "&7Unknown";
            if (from == null) from = "&7Unknown";
            if (to == null) to = "&7Unknown";
            if (date == null) date = "&7Unknown";
            if (id == null) id = "&7Unknown";
            line = line.replace("{type}", type)
                    .replace("{from}", from)
                    .replace("{to}", to)
                    .replace("{formatted-amount}", formattedAmount)
                    .replace("{date}", date)
                    .replace("{id}", id);
            lore.add(line);
        }

        return createItem(itemMaterial, name, lore);
    }
}
