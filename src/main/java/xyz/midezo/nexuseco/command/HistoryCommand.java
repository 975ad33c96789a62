/*
 * Opens transaction-history screens: the player's own history with no argument, or another
 * player's history when one name is given. Viewing another player's history also needs a separate
 * others-permission read from the config. The name is resolved asynchronously and the screen is
 * opened from the callback.
 */
package xyz.midezo.nexuseco.command;

import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

import xyz.midezo.nexuseco.gui.HistoryGUI;
import xyz.midezo.nexuseco.util.MessageManager;
import xyz.midezo.nexuseco.util.PlayerUtils;

/**
 * Command /history [player]
 *
 * Opens the player's own transaction history, or with the others-permission another player's.
 */
public class HistoryCommand extends PlayerCommand {

    private final HistoryGUI historyGUI;
    private final String othersPermission;

    public HistoryCommand(JavaPlugin plugin, HistoryGUI historyGUI, MessageManager messageManager) {
        super(plugin, "history", messageManager);
        this.historyGUI = historyGUI;
        this.othersPermission = plugin.getConfig().getString("commands.history.others-permission", "nexuseco.history.others");
    }

    @Override
    protected boolean onCommand(Player player, String[] args) {
        if (args.length > 1) {
            return false;
        }
        if (args.length == 0) {
            historyGUI.open(player);
            return true;
        }
        // Checked only when a name is given, so holders of the base permission can always see
        // their own history.
        if (!player.hasPermission(othersPermission)) {
            messageManager.send(player, "general.NO_PERMISSION", Map.of());
            return true;
        }
        PlayerUtils.findPlayerAsync(args[0]).thenAccept(target -> {
            if (target == null) {
                messageManager.send(player, "player.NOT_FOUND", Map.of("player", args[0]));
            } else {
                historyGUI.openOther(player, target);
            }
        });
        return true;
    }

    /**
     * Suggests the online players' names to those who may see others' history.
     */
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Suggestions need both permissions: this one here, and the base permission plus the
        // enabled flag checked by the inherited method, which offers names only for the first
        // argument.
        return sender.hasPermission(othersPermission) ? super.onTabComplete(sender, command, label, args) : List.of();
    }
}
