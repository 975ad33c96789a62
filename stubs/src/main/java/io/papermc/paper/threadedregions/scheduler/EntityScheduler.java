// Stand-in.
package io.papermc.paper.threadedregions.scheduler;
public interface EntityScheduler {
    ScheduledTask run(org.bukkit.plugin.Plugin p, java.util.function.Consumer<ScheduledTask> t, Runnable r);
}
