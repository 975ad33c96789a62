/*
 * Moves money between players. After PlayerCommand's checks, onCommand validates the argument
 * count and the amount, then resolves the payee's name asynchronously. It passes the result to
 * pay, which runs the checks that need the target and moves the money through EconomyManager. Each
 * successful payment writes two transaction rows, one for each side.
 */
package xyz.midezo.nexuseco.command;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.midezo.nexuseco.economy.EconomyManager;
import xyz.midezo.nexuseco.model.TransactionType;
import xyz.midezo.nexuseco.util.MessageManager;
import xyz.midezo.nexuseco.util.NumberFormatting;
import xyz.midezo.nexuseco.util.PlayerUtils;

/**
 * Command /pay &lt;player&gt; &lt;amount&gt;
 *
 * Moves money from the player to another player who accepts payments.
 */
public class PayCommand extends PlayerCommand {

    private final EconomyManager economyManager;

    public PayCommand(JavaPlugin plugin, EconomyManager economyManager, MessageManager messageManager) {
        super(plugin, "pay", messageManager);
        this.economyManager = economyManager;
    }

    /**
     * Checks the amount, then pays the player found by the given name.
     */
    @Override
    protected boolean onCommand(Player player, String[] args) {
        if (args.length != 2) {
            return false;
        }
        double amount = NumberFormatting.parseAmount(args[1]);
        // Zero and negative amounts are refused before the lookup starts.
        if (amount <= 0) {
            messageManager.send(player, "general.INVALID_AMOUNT", Map.of("amount", args[1]));
            return true;
        }
        PlayerUtils.findPlayerAsync(args[0]).thenAccept(target -> pay(player, target, args[0], amount));
        return true;
    }

    /**
     * The checks run in order: unknown name, paying oneself, a payee who turned payments off, then
     * funds; the first failing check decides the message.
     */
    private void pay(Player player, OfflinePlayer target, String targetName, double amount) {
        if (target == null) {
            messageManager.send(player, "player.NOT_FOUND", Map.of("player", targetName));
        } else if (target.getUniqueId().equals(player.getUniqueId())) {
            messageManager.send(player, "pay.SELF", Map.of());
        } else if (!economyManager.isAcceptingPayments(target.getUniqueId())) {
            messageManager.send(player, "pay.DISABLED", Map.of("player", target.getName()));
        } else if (!economyManager.withdraw(player.getUniqueId(), amount)) {
            messageManager.send(player, "pay.INSUFFICIENT",
                    Map.of("balance", economyManager.getBalanceFormatted(player.getUniqueId())));
        } else {
            economyManager.deposit(target.getUniqueId(), amount);
            // Two rows are written because recordTransaction refreshes the sender's history for
            // SENT and the receiver's for RECEIVED, so both sides' history screens update.
            economyManager.recordTransaction(player.getUniqueId(), target.getUniqueId(), amount, TransactionType.SENT);
            economyManager.recordTransaction(player.getUniqueId(), target.getUniqueId(), amount, TransactionType.RECEIVED);
            String formatted = NumberFormatting.formatNum(amount);
            messageManager.send(player, "pay.SENT", Map.of("player", target.getName(), "amount", formatted));
            // The payee gets a message only when online, since Bukkit.getPlayer returns null
            // otherwise.
            Player online = Bukkit.getPlayer(target.getUniqueId());
            if (online != null) {
                messageManager.send(online, "pay.RECEIVED", Map.of("player", player.getName(), "amount", formatted));
            }
        }
    }
}
