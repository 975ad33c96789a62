/*
 * Handles the argument-free leaderboard command for players. After PlayerCommand's enabled, player
 * and permission checks, it hands the player to BaltopGUI, which opens the first leaderboard page.
 */
package xyz.midezo.nexuseco.command;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

import xyz.midezo.nexuseco.gui.BaltopGUI;
import xyz.midezo.nexuseco.util.MessageManager;

/**
 * Command /baltop
 *
 * Opens the leaderboard of the richest players.
 */
public class BalTopCommand extends PlayerCommand {

    private final BaltopGUI baltopGUI;

    public BalTopCommand(JavaPlugin plugin, BaltopGUI baltopGUI, MessageManager messageManager) {
        super(plugin, "baltop", messageManager);
        this.baltopGUI = baltopGUI;
    }

    @Override
    protected boolean onCommand(Player player, String[] args) {
        // Any argument returns false so Bukkit shows the usage; a page number cannot be given on
        // the command line.
        if (args.length != 0) {
            return false;
        }
        baltopGUI.open(player);
        return true;
    }

    /**
     * The command takes no arguments.
     */
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Overrides the inherited suggestions so no online player names are offered.
        return List.of();
    }
}
