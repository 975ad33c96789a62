// Stand-in.
package io.papermc.paper.threadedregions.scheduler;
public interface AsyncScheduler {
    ScheduledTask runNow(org.bukkit.plugin.Plugin p, java.util.function.Consumer<ScheduledTask> t);
}
