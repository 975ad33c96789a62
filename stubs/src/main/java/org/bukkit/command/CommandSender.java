// Stand-in.
package org.bukkit.command;
public interface CommandSender extends net.kyori.adventure.audience.Audience {
    void sendMessage(String m);
    String getName();
    boolean hasPermission(String p);
}
