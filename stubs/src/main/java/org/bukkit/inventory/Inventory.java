// Stand-in.
package org.bukkit.inventory;
public interface Inventory {
    void setItem(int i, ItemStack s);
}
