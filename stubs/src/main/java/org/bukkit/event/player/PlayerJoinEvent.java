// Stand-in.
package org.bukkit.event.player;
import org.bukkit.entity.Player;
public class PlayerJoinEvent extends org.bukkit.event.Event {
    private final Player player;
    public PlayerJoinEvent(Player p) { player = p; }
    public Player getPlayer() { return player; }
}
