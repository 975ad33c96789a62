package xyz.midezo.nexuseco.util;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import xyz.midezo.nexuseco.NexusEco;

/**
 * Finds players by name.
 */
public final class PlayerUtils {

    private static NexusEco plugin;

    private PlayerUtils() {
    }

    public static void init(NexusEco plugin) {
        PlayerUtils.plugin = plugin;
    }

    /**
     * Looks the name up on an async task: the online player of that name, else the player the
     * server knows by it, else null.
     */
    public static CompletableFuture<OfflinePlayer> findPlayerAsync(String name) {
        CompletableFuture<OfflinePlayer> future = new CompletableFuture<>();
        plugin.getTaskScheduler().runTaskAsync(() -> {
            Player online = Bukkit.getPlayerExact(name);
            future.complete(online != null ? online : Bukkit.getOfflinePlayerIfCached(name));
        });
        return future;
    }
}
