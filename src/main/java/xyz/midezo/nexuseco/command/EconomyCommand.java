/*
 * Runs the admin give and take command for players and the console alike. After the enabled,
 * permission and argument checks, the amount is parsed and the target is looked up by name
 * asynchronously. The callback then changes the balance through EconomyManager, records an ADMIN
 * transaction and reports back to the sender. The permission and the enabled flag are read from
 * the config once, in the constructor. Tab completion is offered only to senders who could run the
 * command.
 */
package xyz.midezo.nexuseco.command;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import xyz.midezo.nexuseco.economy.EconomyManager;
import xyz.midezo.nexuseco.model.TransactionType;
import xyz.midezo.nexuseco.util.MessageManager;
import xyz.midezo.nexuseco.util.NumberFormatting;
import xyz.midezo.nexuseco.util.PlayerUtils;

/**
 * Command /economy &lt;give|take&gt; &lt;player&gt; &lt;amount&gt;
 *
 * Lets admins, and the console, add money to or remove it from a player's balance.
 */
public class EconomyCommand implements TabExecutor {

    /** The sender recorded for transactions made from the console. */
    private static final UUID CONSOLE_UUID = new UUID(0, 0);

    private final EconomyManager economyManager;
    private final MessageManager messageManager;
    private final String permission;
    private final boolean enabled;

    public EconomyCommand(JavaPlugin plugin, EconomyManager economyManager, MessageManager messageManager) {
        this.economyManager = economyManager;
        this.messageManager = messageManager;
        this.permission = plugin.getConfig().getString("commands.economy.permission", "nexuseco.economy");
        this.enabled = plugin.getConfig().getBoolean("commands.economy.enabled", true);
    }

    /**
     * Checks the arguments, then gives or takes the amount from the player found by name.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // A disabled command returns false, which makes Bukkit show the usage rather than a
        // no-permission message.
        if (!enabled) {
            return false;
        }
        if (!sender.hasPermission(permission)) {
            messageManager.send(sender, "general.NO_PERMISSION", Map.of());
            return true;
        }
        // Needs exactly three arguments with give or take first, in any letter case; anything else
        // shows the usage.
        if (args.length != 3 || !(args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("take"))) {
            return false;
        }
        double amount = NumberFormatting.parseAmount(args[2]);
        // Zero and negative amounts are refused here, before any lookup, so the callback only sees
        // positive amounts.
        if (amount <= 0) {
            messageManager.send(sender, "general.INVALID_AMOUNT", Map.of("amount", args[2]));
            return true;
        }
        boolean give = args[0].equalsIgnoreCase("give");
        // Captured before the async lookup so the callback needs no sender check of its own.
        UUID senderUUID = sender instanceof Player player ? player.getUniqueId() : CONSOLE_UUID;
        PlayerUtils.findPlayerAsync(args[1]).thenAccept(target -> {
            // A name that resolves to a player who never got an account is reported as not found
            // as well, since deposit and withdraw would change no row for them.
            if (target == null || !economyManager.hasAccount(target.getUniqueId())) {
                messageManager.send(sender, "player.NOT_FOUND", Map.of("player", args[1]));
                return;
            }
            UUID targetUUID = target.getUniqueId();
            boolean done = give ? economyManager.deposit(targetUUID, amount) : economyManager.withdraw(targetUUID, amount);
            // Built before the success check so the INSUFFICIENT message can show the target's
            // current balance; a take of 500 from a balance of 200 reports 200.
            Map<String, String> placeholders = Map.of("player", target.getName(), "amount", NumberFormatting.formatNum(amount),
                    "balance", economyManager.getBalanceFormatted(targetUUID));
            if (!done) {
                messageManager.send(sender, "economy.INSUFFICIENT", placeholders);
                return;
            }
            // The transaction is recorded only after the balance change succeeded.
            economyManager.recordTransaction(senderUUID, targetUUID, amount,
                    give ? TransactionType.ADMIN_RECEIVED : TransactionType.ADMIN_DEDUCTED);
            messageManager.send(sender, give ? "economy.GIVE" : "economy.TAKE", placeholders);
        });
        return true;
    }

    /**
     * Suggests give and take, then the online players' names.
     */
    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!enabled || !sender.hasPermission(permission)) {
            return List.of();
        }
        if (args.length == 1) {
            return List.of("give", "take");
        }
        if (args.length == 2) {
            return Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName).toList();
        }
        return List.of();
    }
}
