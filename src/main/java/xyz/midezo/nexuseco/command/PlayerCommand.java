package xyz.midezo.nexuseco.command;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import xyz.midezo.nexuseco.util.MessageManager;

/**
 * Base of the commands only players use, written as BalanceCommand is: commands.&lt;name&gt;.enabled
 * and .permission are read once, the console and players without the permission are refused.
 */
public abstract class PlayerCommand implements TabExecutor {

    protected final MessageManager messageManager;
    protected final String permission;
    protected final boolean enabled;

    protected PlayerCommand(JavaPlugin plugin, String name, MessageManager messageManager) {
        this.messageManager = messageManager;
        this.permission = plugin.getConfig().getString("commands." + name + ".permission", "nexuseco." + name);
        this.enabled = plugin.getConfig().getBoolean("commands." + name + ".enabled", true);
    }

    /**
     * Checks the sender, then runs the command.
     *
     * @return false to show the usage
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!enabled) {
            return false;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageManager.translateColors("&cThis command can only be used by players."));
            return false;
        }
        if (!player.hasPermission(permission)) {
            messageManager.send(player, "general.NO_PERMISSION", Map.of());
            return true;
        }
        return onCommand(player, args);
    }

    /**
     * Runs the command for a player who holds the permission.
     *
     * @return false to show the usage
     */
    protected abstract boolean onCommand(Player player, String[] args);

    /**
     * Suggests the online players' names for the first argument.
     */
    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (enabled && args.length == 1 && sender.hasPermission(permission)) {
            return Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName).toList();
        }
        return List.of();
    }
}
