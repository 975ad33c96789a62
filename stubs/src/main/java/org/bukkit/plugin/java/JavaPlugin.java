// Stand-in.
package org.bukkit.plugin.java;
import java.io.*;
import java.nio.file.*;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.*;
public abstract class JavaPlugin implements org.bukkit.plugin.Plugin {
    private Server server;
    private File folder;
    private String name;
    private Logger logger;
    private FileConfiguration config;
    public final void init(Server s, File f, String n, Logger l) { server = s; folder = f; name = n; logger = l; }
    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}
    public Server getServer() { return server; }
    public File getDataFolder() { return folder; }
    public Logger getLogger() { return logger; }
    public String getName() { return name; }
    public boolean isEnabled() { return server.getPluginManager().isPluginEnabled(name); }
    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    /**
     * Loads no defaults from the bundled config.yml, whereas Bukkit's reloadConfig sets the jar
     * copy as defaults.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(folder, "config.yml")); }
    public void saveDefaultConfig() { if (!new File(folder, "config.yml").exists()) saveResource("config.yml", false); }
    public void saveResource(String p, boolean r) {
        Path f = folder.toPath().resolve(p);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(p)) {
            if (in == null) throw new IllegalArgumentException(p);
            Files.createDirectories(f.getParent());
            if (r || !Files.exists(f)) Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    public org.bukkit.command.PluginCommand getCommand(String n) { return server.getPluginCommand(n); }
}
