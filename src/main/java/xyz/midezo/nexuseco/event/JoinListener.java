/*
 * Creates an account with the configured starting balance whenever a player joins.
 * EconomyManager.createAccount does nothing for a player who already has one, so this can run on
 * every join.
 */
package xyz.midezo.nexuseco.event;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import xyz.midezo.nexuseco.NexusEco;
import xyz.midezo.nexuseco.economy.EconomyManager;

/**
 * Gives a player who joins for the first time an account holding the starting balance.
 */
public class JoinListener implements Listener {

    private final NexusEco plugin;
    private final EconomyManager economyManager;

    public JoinListener(NexusEco plugin, EconomyManager economyManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // starting-balance is read at each join and defaults to 0.
        economyManager.createAccount(player.getUniqueId(), player.getName(),
                plugin.getConfig().getDouble("starting-balance", 0));
    }
}
