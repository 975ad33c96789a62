// Stand-in.
package org.bukkit;
/**
 * Only eight of Bukkit's many materials exist here.
 */
public enum Material { AIR, ARROW, BARRIER, BOOK, GOLD_INGOT, GRAY_STAINED_GLASS_PANE, PAPER, PLAYER_HEAD }
