package xyz.midezo.nexuseco.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import xyz.midezo.nexuseco.NexusEco;
import xyz.midezo.nexuseco.economy.EconomyManager;
import xyz.midezo.nexuseco.util.MessageManager;
import xyz.midezo.nexuseco.util.PlayerUtils;
import xyz.midezo.nexuseco.util.TaskScheduler;

/**
 * Command /balance
 * 
 * Allows players to check their own balance or the balance of another player.
 * If no arguments are provided, the command displays the player's balance.
 * If a player's name is provided, it checks their balance if that player can be found.
 */

public class BalanceCommand implements CommandExecutor, TabExecutor {

    private final EconomyManager economyManager;
    private final MessageManager messageManager;
    private final String permission;
    private final boolean enabled;
    private final TaskScheduler taskScheduler;
    private final NexusEco plugin;

    /**
     * Constructor of the BalanceCommand class.
     *
     * @param plugin           The plugin instance
     * @param economyManager   The economy manager
     * @param messageManager   The message manager
     */
    public BalanceCommand(JavaPlugin plugin, EconomyManager economyManager, MessageManager messageManager) {
        // The plugin must be a NexusEco instance, or this cast throws ClassCastException.
        this.plugin = (NexusEco) plugin;
        this.economyManager = economyManager;
        this.messageManager = messageManager;
        // This reads the scheduler at construction time, so this command must be built after the
        // scheduler exists in onEnable.
        this.taskScheduler = this.plugin.getTaskScheduler();
        // Permission and enabled flag are read once here. Config changes take effect only when a
        // new instance is created.
        this.permission = plugin.getConfig().getString("commands.balance.permission", "nexuseco.balance");
        this.enabled = plugin.getConfig().getBoolean("commands.balance.enabled", true);
    }

    /**
     * Executes the logic of the balance command.
     *
     * @param sender  The command sender (player)
     * @param command The executed command
     * @param label   The alias used to trigger the command
     * @param args    The arguments provided with the command
     * @return true if the command was handled, false otherwise
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Returning false makes Bukkit send the command's usage text from plugin.yml to the
        // sender.
        if (!enabled) {
            return false;
        }

        if (sender instanceof Player player) {
            if (!player.hasPermission(permission)) {
                messageManager.sendMessage(player, "general.NO_PERMISSION", new HashMap<>());
                messageManager.sendActionBar(player, "general.NO_PERMISSION_ACTION_BAR", new HashMap<>());
                return true;
            }

            if (args.length == 0) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("balance", economyManager.getBalanceFormatted(player.getUniqueId()));
                messageManager.sendMessage(player, "balance.CHECK", placeholders);
                messageManager.sendActionBar(player, "balance.CHECK_ACTION_BAR", placeholders);
                return true;
            }

            if (args.length == 1) {
                // The asynchronous lookup starts before the online check. If the exact name
                // belongs to an online player, its result is ignored.
                CompletableFuture<OfflinePlayer> future = PlayerUtils.findPlayerAsync(args[0]);
                // getPlayerExact only finds online players and needs the full name, not a prefix.
                OfflinePlayer cachedTarget = Bukkit.getPlayerExact(args[0]);
                
                if (cachedTarget != null && cachedTarget.isOnline()) {
                    handleBalanceCheck(player, cachedTarget);
                    return true;
                }

                // This reply is sent when the lookup completes, which may be after onCommand has
                // returned. A null result means no player was found, and the typed argument is
                // shown back as the player name.
                future.thenAccept(target -> {
                    if (target != null) {
                        handleBalanceCheck(player, target);
                    } else {
                        Map<String, String> notFoundPlaceholders = new HashMap<>();
                        notFoundPlaceholders.put("player", args[0]);
                        messageManager.sendMessage(player, "player.NOT_FOUND", notFoundPlaceholders);
                        messageManager.sendActionBar(player, "player.NOT_FOUND_ACTION_BAR", notFoundPlaceholders);
                    }
                });

                // Returns at once. The balance message arrives later through the callback.
                return true;
            }
        } else {
            // The console cannot use this command. Returning false also makes Bukkit print the
            // usage text.
            sender.sendMessage(MessageManager.translateColors("&cThis command can only be used by players."));
            return false;
        }

        // Reached with two or more arguments, so the usage text is shown.
        return false;
    }

    /**
     * Checks the balance of a specific player.
     *
     * @param player The player running the command
     * @param target The player whose balance is being checked
     */
    private void handleBalanceCheck(Player player, OfflinePlayer target) {
        // Looking up your own name shows the same self-balance message as running the command with
        // no arguments.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("balance", economyManager.getBalanceFormatted(player.getUniqueId()));
            messageManager.sendMessage(player, "balance.CHECK", placeholders);
            messageManager.sendActionBar(player, "balance.CHECK_ACTION_BAR", placeholders);
        } else {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", target.getName());
            placeholders.put("balance", economyManager.getBalanceFormatted(target.getUniqueId()));
            messageManager.sendMessage(player, "balance.CHECK_OTHER", placeholders);
            messageManager.sendActionBar(player, "balance.CHECK_OTHER_ACTION_BAR", placeholders);
        }
    }

    /**
     * Provides auto-completion for the /balance command.
     * If the command has one argument, it will suggest the names of online players.
     *
     * @param commandSender The command sender player
     * @param command       The executed command
     * @param label         The alias used to trigger the command
     * @param args          The arguments provided with the command
     */
    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Returning null lets Bukkit fall back to its default completion. That happens when the
        // command is disabled, when the sender lacks permission, and for any argument position
        // other than the first.
        if (!enabled) {
            return null;
        }
        if (commandSender instanceof Player player && player.hasPermission(permission)) {
            if (args.length == 1) {
                // All online names are returned without filtering by what has been typed so far.
                return Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName).toList();
            }
        }
        return null;
    }
}
