// Stand-in.
package org.bukkit.configuration;
import java.util.*;
public interface ConfigurationSection {
    Set<String> getKeys(boolean d);
    String getString(String p);
    String getString(String p, String d);
    int getInt(String p);
    int getInt(String p, int d);
    boolean getBoolean(String p, boolean d);
    double getDouble(String p, double d);
    List<String> getStringList(String p);
    ConfigurationSection getConfigurationSection(String p);
}
