// Stand-in.
package me.clip.placeholderapi;
import java.util.*;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
public final class PlaceholderAPI {
    /**
     * Public registry keyed by lowercased identifier, unlike the real API's internal expansion
     * manager.
     */
    public static final Map<String, PlaceholderExpansion> EXPANSIONS = new HashMap<>();
    private PlaceholderAPI() {}
    public static String setPlaceholders(org.bukkit.OfflinePlayer p, String s) {
        return java.util.regex.Pattern.compile("%([^%_]+)_([^%]*)%").matcher(s).replaceAll(m -> {
            PlaceholderExpansion e = EXPANSIONS.get(m.group(1).toLowerCase());
            String r = e == null ? null : e.onRequest(p, m.group(2));
            return java.util.regex.Matcher.quoteReplacement(r == null ? m.group() : r);
        });
    }
}
