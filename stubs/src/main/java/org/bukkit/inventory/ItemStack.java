// Stand-in.
package org.bukkit.inventory;
import org.bukkit.*;
import org.bukkit.inventory.meta.ItemMeta;
public class ItemStack {
    private final Material type;
    private ItemMeta meta;
    public ItemStack(Material t) { type = t; }
    public Material getType() { return type; }
    /**
     * Hands back the stored meta itself, not a copy as Bukkit does.
     */
    public ItemMeta getItemMeta() { return meta != null ? meta : Bukkit.getItemFactory().getItemMeta(type); }
    public boolean setItemMeta(ItemMeta m) { meta = m; return true; }
}
