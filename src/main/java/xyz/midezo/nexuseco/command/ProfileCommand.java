/*
 * Opens a profile screen through ProfileGUI: the player's own with no argument, otherwise that of
 * the player found by name through an async lookup. Tab completion is the inherited suggestion of
 * online names for the first argument.
 */
package xyz.midezo.nexuseco.command;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.midezo.nexuseco.gui.ProfileGUI;
import xyz.midezo.nexuseco.util.MessageManager;
import xyz.midezo.nexuseco.util.PlayerUtils;

/**
 * Command /profile [player]
 *
 * Opens the profile screen of the player or of the named one.
 */
public class ProfileCommand extends PlayerCommand {

    private final ProfileGUI profileGUI;

    public ProfileCommand(JavaPlugin plugin, ProfileGUI profileGUI, MessageManager messageManager) {
        super(plugin, "profile", messageManager);
        this.profileGUI = profileGUI;
    }

    @Override
    protected boolean onCommand(Player player, String[] args) {
        if (args.length > 1) {
            return false;
        }
        if (args.length == 0) {
            // The player is both the viewer and the subject.
            profileGUI.open(player, player);
            return true;
        }
        PlayerUtils.findPlayerAsync(args[0]).thenAccept(target -> {
            if (target == null) {
                // A name the lookup can't resolve is reported back instead of opening a screen.
                messageManager.send(player, "player.NOT_FOUND", Map.of("player", args[0]));
            } else {
                profileGUI.open(player, target);
            }
        });
        return true;
    }
}
