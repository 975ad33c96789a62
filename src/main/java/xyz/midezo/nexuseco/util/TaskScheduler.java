package xyz.midezo.nexuseco.util;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import xyz.midezo.nexuseco.NexusEco;

/**
 * Runs tasks on Folia's schedulers when the server is Folia, otherwise on Bukkit's scheduler.
 */
public class TaskScheduler {

    private final NexusEco plugin;
    private final boolean isFolia;

    public TaskScheduler(NexusEco plugin, boolean isFolia) {
        this.plugin = plugin;
        this.isFolia = isFolia;
    }

    /**
     * Runs the task off the main thread.
     */
    public void runTaskAsync(Runnable task) {
        if (isFolia) {
            Bukkit.getAsyncScheduler().runNow(plugin, scheduledTask -> task.run());
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        }
    }

    /**
     * Runs the task on the thread that owns the player.
     */
    public void runEntityTask(Player player, Consumer<Player> task) {
        if (isFolia) {
            player.getScheduler().run(plugin, scheduledTask -> task.accept(player), null);
        } else {
            Bukkit.getScheduler().runTask(plugin, () -> task.accept(player));
        }
    }
}
