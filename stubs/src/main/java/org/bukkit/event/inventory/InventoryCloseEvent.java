// Stand-in.
package org.bukkit.event.inventory;
import org.bukkit.entity.HumanEntity;
public class InventoryCloseEvent extends org.bukkit.event.Event {
    private final HumanEntity player;
    public InventoryCloseEvent(HumanEntity p) { player = p; }
    public HumanEntity getPlayer() { return player; }
}
