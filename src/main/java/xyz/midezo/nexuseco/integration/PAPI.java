package xyz.midezo.nexuseco.integration;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

import xyz.midezo.nexuseco.economy.EconomyManager;

/**
 * PlaceholderAPI expansion: %nexuseco_balance% is the player's formatted balance.
 */
public class PAPI extends PlaceholderExpansion {

    private final EconomyManager economyManager;

    public PAPI(EconomyManager economyManager) {
        this.economyManager = economyManager;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "nexuseco";
    }

    @Override
    public @NotNull String getAuthor() {
        return "midezo";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0";
    }

    /**
     * Keeps the expansion registered across PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    /**
     * @return the value of the placeholder, or null for an unknown one
     */
    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player != null && params.equalsIgnoreCase("balance")) {
            return economyManager.getBalanceFormatted(player.getUniqueId());
        }
        return null;
    }
}
