/*
 * Runs the admin command that either re-reads the plugin's files or copies data between the SQLite
 * and MySQL databases. Reload calls each file-backed component in turn on the calling thread.
 * Migrate is validated here and then runs MigrationManager on an async task, reporting the counts
 * or the SQL error to the sender. The command's own permission and enabled flag come from the
 * config at construction and are not refreshed by reload.
 */
package xyz.midezo.nexuseco.command;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import xyz.midezo.nexuseco.NexusEco;
import xyz.midezo.nexuseco.util.MessageManager;
import xyz.midezo.nexuseco.util.NumberFormatting;

/**
 * Command /nexuseco &lt;reload|migrate &lt;from&gt; &lt;to&gt;&gt;
 *
 * Reloads the configuration files, or copies all data from one database type to the other.
 */
public class NexusEcoCommand implements TabExecutor {

    /**
     * The only accepted migrate endpoints, also returned as tab suggestions; arguments are
     * lowercased before comparison, so MySQL matches too.
     */
    private static final List<String> DATABASE_TYPES = List.of("sqlite", "mysql");

    private final NexusEco plugin;
    private final MessageManager messageManager;
    private final String permission;
    private final boolean enabled;

    public NexusEcoCommand(NexusEco plugin, MessageManager messageManager) {
        this.plugin = plugin;
        this.messageManager = messageManager;
        this.permission = plugin.getConfig().getString("commands.nexuseco.permission", "nexuseco.admin");
        this.enabled = plugin.getConfig().getBoolean("commands.nexuseco.enabled", true);
    }

    /**
     * Runs the reload or migrate subcommand.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!enabled) {
            return false;
        }
        if (!sender.hasPermission(permission)) {
            messageManager.send(sender, "general.NO_PERMISSION", Map.of());
            return true;
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // If BaltopGUI.reload throws for a gui-size that isn't a multiple of 9 from 9 to 54,
            // the reloads after it and the RELOAD message are skipped.
            plugin.generateFiles();
            messageManager.reload();
            NumberFormatting.loadConfig(plugin);
            plugin.getHistoryGUI().reload();
            plugin.getBaltopGUI().reload();
            plugin.getProfileGUI().reload();
            messageManager.send(sender, "nexuseco.RELOAD", Map.of());
            return true;
        }
        if (args.length != 3 || !args[0].equalsIgnoreCase("migrate")) {
            return false;
        }
        String from = args[1].toLowerCase();
        String to = args[2].toLowerCase();
        // Unknown types, and a migration onto the same type such as sqlite to sqlite, show the
        // usage.
        if (!DATABASE_TYPES.contains(from) || !DATABASE_TYPES.contains(to) || from.equals(to)) {
            return false;
        }
        // Migration runs off the server thread so a long copy does not stall it; the command
        // returns at once and the result arrives later as a message.
        plugin.getTaskScheduler().runTaskAsync(() -> {
            try {
                int[] counts = plugin.getMigrationManager().migrate(from, to);
                // counts[0] is reported as the number of accounts and counts[1] as the number of
                // transactions.
                messageManager.send(sender, "nexuseco.MIGRATED", Map.of("accounts", String.valueOf(counts[0]),
                        "transactions", String.valueOf(counts[1]), "from", from, "to", to));
            } catch (SQLException e) {
                // String.valueOf turns a null message into the text null, since Map.of refuses
                // null values.
                messageManager.send(sender, "nexuseco.MIGRATE_FAILED", Map.of("error", String.valueOf(e.getMessage())));
            }
        });
        return true;
    }

    /**
     * Suggests reload and migrate, then the database types.
     */
    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!enabled || !sender.hasPermission(permission)) {
            return List.of();
        }
        if (args.length == 1) {
            return List.of("reload", "migrate");
        }
        if ((args.length == 2 || args.length == 3) && args[0].equalsIgnoreCase("migrate")) {
            return DATABASE_TYPES;
        }
        return List.of();
    }
}
