// Stand-in.
package org.bukkit.plugin;
public interface ServicesManager {
    <T> void register(Class<T> c, T t, Plugin p, ServicePriority s);
    <T> T load(Class<T> c);
}
