// Stand-in.
package me.clip.placeholderapi.expansion;
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }
    public String onRequest(org.bukkit.OfflinePlayer p, String s) { return null; }
    /**
     * Always succeeds here, while the real registration can return false.
     */
    public boolean register() { me.clip.placeholderapi.PlaceholderAPI.EXPANSIONS.put(getIdentifier().toLowerCase(), this); return true; }
}
