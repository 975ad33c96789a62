// Stand-in.
package org.bukkit.configuration.file;
import java.io.*;
import java.util.*;
public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> m) { super(m == null ? new LinkedHashMap<>() : m); }
    public static YamlConfiguration loadConfiguration(File f) {
        Map<String, Object> m = null;
        // Load errors print a stack trace; Bukkit logs them instead.
        if (f.isFile()) try (Reader r = new FileReader(f, java.nio.charset.StandardCharsets.UTF_8)) { m = new org.yaml.snakeyaml.Yaml().load(r); } catch (Exception e) { e.printStackTrace(); }
        return new YamlConfiguration(m);
    }
}
