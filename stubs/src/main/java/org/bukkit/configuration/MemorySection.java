// Stand-in.
package org.bukkit.configuration;
import java.util.*;
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map;
    protected MemorySection(Map<String, Object> m) { map = m; }
    private Object get(String p) {
        Object o = map;
        for (String k : p.split("\\.")) o = o instanceof Map<?, ?> m ? m.get(k) : null;
        return o;
    }
    /**
     * The deep flag is ignored and only top-level keys come back, whereas Bukkit's deep listing
     * adds nested paths.
     */
    public Set<String> getKeys(boolean d) { return new LinkedHashSet<>(map.keySet()); }
    public String getString(String p) { return getString(p, null); }
    public String getString(String p, String d) { Object o = get(p); return o == null || o instanceof Map || o instanceof List ? d : o.toString(); }
    public int getInt(String p) { return getInt(p, 0); }
    public int getInt(String p, int d) { return get(p) instanceof Number n ? n.intValue() : d; }
    public boolean getBoolean(String p, boolean d) { return get(p) instanceof Boolean b ? b : d; }
    public double getDouble(String p, double d) { return get(p) instanceof Number n ? n.doubleValue() : d; }
    public List<String> getStringList(String p) { return get(p) instanceof List<?> l ? l.stream().map(String::valueOf).toList() : List.of(); }
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String p) { return get(p) instanceof Map m ? new MemorySection(m) : null; }
}
