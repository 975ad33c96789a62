package xyz.midezo.nexuseco.util;

import java.io.File;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import xyz.midezo.nexuseco.NexusEco;

/**
 * Sends the messages of messages.yml with their {placeholders} filled and '&' colour codes applied.
 * A missing or empty message is not sent.
 */
public class MessageManager {

    private final NexusEco plugin;
    private YamlConfiguration messages;

    public MessageManager(NexusEco plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Re-reads messages.yml.
     */
    public void reload() {
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    /**
     * Sends the message of the key to the sender as chat.
     */
    public void sendMessage(CommandSender sender, String key, Map<String, String> placeholders) {
        String message = format(key, placeholders);
        if (message != null) {
            sender.sendMessage(translateColors(message));
        }
    }

    /**
     * Sends the message of the key to the player's action bar.
     */
    public void sendActionBar(Player player, String key, Map<String, String> placeholders) {
        String message = format(key, placeholders);
        if (message != null) {
            player.sendActionBar(translateColors(message));
        }
    }

    /**
     * Sends the message of the key and, to a player, its _ACTION_BAR twin.
     */
    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sendMessage(sender, key, placeholders);
        if (sender instanceof Player player) {
            sendActionBar(player, key + "_ACTION_BAR", placeholders);
        }
    }

    /**
     * Turns text with '&' colour codes into a component.
     */
    public static Component translateColors(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    private String format(String key, Map<String, String> placeholders) {
        String message = messages.getString(key);
        if (message == null || message.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            message = message.replace("{" + placeholder.getKey() + "}", placeholder.getValue());
        }
        return message;
    }
}
