// Stand-in.
package org.bukkit.configuration.file;
public abstract class FileConfiguration extends org.bukkit.configuration.MemorySection {
    protected FileConfiguration(java.util.Map<String, Object> m) { super(m); }
}
