// Stand-in.
package org.bukkit.event.inventory;
import org.bukkit.entity.HumanEntity;
public class InventoryClickEvent extends org.bukkit.event.Event {
    private final HumanEntity who;
    private final int slot;
    private boolean cancelled;
    public InventoryClickEvent(HumanEntity w, int s) { who = w; slot = s; }
    public HumanEntity getWhoClicked() { return who; }
    public int getSlot() { return slot; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
