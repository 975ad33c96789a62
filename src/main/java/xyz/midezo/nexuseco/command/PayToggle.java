/*
 * Flips whether the player accepts payments by reading the stored flag, inverting it and writing
 * it back through EconomyManager, then tells the player the new state. Unlike the other commands,
 * it takes its message and economy managers from the plugin.
 */
package xyz.midezo.nexuseco.command;

import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import xyz.midezo.nexuseco.NexusEco;
import xyz.midezo.nexuseco.economy.EconomyManager;

/**
 * Command /paytoggle
 *
 * Turns whether the player accepts payments on or off.
 */
public class PayToggle extends PlayerCommand {

    private final EconomyManager economyManager;

    public PayToggle(NexusEco plugin) {
        super(plugin, "paytoggle", plugin.getMessageManager());
        this.economyManager = plugin.getEconomyManager();
    }

    @Override
    protected boolean onCommand(Player player, String[] args) {
        if (args.length != 0) {
            return false;
        }
        // For example, a player who currently accepts payments gets false stored and the DISABLED
        // message.
        boolean accepting = !economyManager.isAcceptingPayments(player.getUniqueId());
        economyManager.setAcceptingPayments(player.getUniqueId(), accepting);
        messageManager.send(player, accepting ? "paytoggle.ENABLED" : "paytoggle.DISABLED", Map.of());
        return true;
    }

    /**
     * The command takes no arguments.
     */
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Overridden so the inherited player-name suggestions are not offered.
        return List.of();
    }
}
