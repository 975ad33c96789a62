/*
 * Bridges Vault's economy interface onto EconomyManager. Every world overload forwards to its
 * worldless twin. Every name overload resolves the name with Bukkit.getOfflinePlayerIfCached, so
 * all player calls end in the OfflinePlayer methods, which treat a null player as having no
 * account and a balance of 0. Withdraw and deposit reject a negative amount first, then a missing
 * account, then a false result from the manager, and on success report the balance re-read
 * afterwards. Every bank call answers NOT_IMPLEMENTED.
 */
package xyz.midezo.nexuseco.integration;

import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

import xyz.midezo.nexuseco.NexusEco;
import xyz.midezo.nexuseco.economy.EconomyManager;
import xyz.midezo.nexuseco.util.NumberFormatting;

/**
 * Offers NexusEco to other plugins as Vault's economy. Worlds are ignored and banks are not
 * supported; name-based calls go to the player the server knows by that name.
 */
public class Vault implements Economy {

    /**
     * Reason text carried by every bank response.
     */
    private static final String NO_BANKS = "NexusEco does not support banks.";

    private final NexusEco plugin;
    private final EconomyManager economyManager;

    public Vault(NexusEco plugin, EconomyManager economyManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
    }

    @Override
    public boolean isEnabled() {
        // Follows the plugin's own enabled state rather than keeping a flag of its own.
        return plugin.isEnabled();
    }

    @Override
    public String getName() {
        return "NexusEco";
    }

    @Override
    public boolean hasBankSupport() {
        return false;
    }

    @Override
    public int fractionalDigits() {
        // Gives the maximum fraction digits of the configured pattern; the default #,##0.00 gives
        // 2.
        return NumberFormatting.getFractionDigits();
    }

    @Override
    public String format(double amount) {
        return NumberFormatting.formatNum(amount);
    }

    @Override
    public String currencyNamePlural() {
        // Read from config.yml on each call, with Dollars and Dollar as the defaults.
        return plugin.getConfig().getString("currency.plural", "Dollars");
    }

    @Override
    public String currencyNameSingular() {
        return plugin.getConfig().getString("currency.singular", "Dollar");
    }

    @Override
    public boolean hasAccount(String playerName) {
        // An unknown name gives null, which the OfflinePlayer overload answers with false.
        return hasAccount(Bukkit.getOfflinePlayerIfCached(playerName));
    }

    @Override
    public boolean hasAccount(OfflinePlayer player) {
        return player != null && economyManager.hasAccount(player.getUniqueId());
    }

    /**
     * The world name is ignored here, as in every world overload below.
     */
    @Override
    public boolean hasAccount(String playerName, String worldName) {
        return hasAccount(playerName);
    }

    @Override
    public boolean hasAccount(OfflinePlayer player, String worldName) {
        return hasAccount(player);
    }

    @Override
    public double getBalance(String playerName) {
        return getBalance(Bukkit.getOfflinePlayerIfCached(playerName));
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        // Returns 0 for a null player; otherwise returns whatever the manager holds for the UUID.
        return player == null ? 0 : economyManager.getBalance(player.getUniqueId());
    }

    @Override
    public double getBalance(String playerName, String world) {
        return getBalance(playerName);
    }

    @Override
    public double getBalance(OfflinePlayer player, String world) {
        return getBalance(player);
    }

    @Override
    public boolean has(String playerName, double amount) {
        return has(Bukkit.getOfflinePlayerIfCached(playerName), amount);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        // Requires an account and balance >= amount, so with 50 held, 50 passes and 50.01 fails.
        return hasAccount(player) && getBalance(player) >= amount;
    }

    @Override
    public boolean has(String playerName, String worldName, double amount) {
        return has(playerName, amount);
    }

    @Override
    public boolean has(OfflinePlayer player, String worldName, double amount) {
        return has(player, amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(String playerName, double amount) {
        // An unknown name reaches the OfflinePlayer overload as null and fails with the no-account
        // reason.
        return withdrawPlayer(Bukkit.getOfflinePlayerIfCached(playerName), amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        // Checked first, so a negative amount fails even for a null player, and failure then
        // reports a balance of 0.
        if (amount < 0) {
            return failure(player, amount, "Cannot withdraw a negative amount.");
        }
        if (!hasAccount(player)) {
            return failure(player, amount, "The player has no account.");
        }
        // Any false from the manager is reported as insufficient funds.
        if (!economyManager.withdraw(player.getUniqueId(), amount)) {
            return failure(player, amount, "Insufficient funds.");
        }
        // The balance is read after the withdrawal, so withdrawing 60 from 100 gives a response
        // balance of 40.
        return new EconomyResponse(amount, getBalance(player), ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse withdrawPlayer(String playerName, String worldName, double amount) {
        return withdrawPlayer(playerName, amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, String worldName, double amount) {
        return withdrawPlayer(player, amount);
    }

    @Override
    public EconomyResponse depositPlayer(String playerName, double amount) {
        return depositPlayer(Bukkit.getOfflinePlayerIfCached(playerName), amount);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return failure(player, amount, "Cannot deposit a negative amount.");
        }
        // Short-circuits, so deposit is only attempted for an existing account; both failures
        // share one reason.
        if (!hasAccount(player) || !economyManager.deposit(player.getUniqueId(), amount)) {
            return failure(player, amount, "The player has no account.");
        }
        // With 100 held, depositing 10 answers with a balance of 110.
        return new EconomyResponse(amount, getBalance(player), ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(String playerName, String worldName, double amount) {
        return depositPlayer(playerName, amount);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, String worldName, double amount) {
        return depositPlayer(player, amount);
    }

    @Override
    public EconomyResponse createBank(String name, String player) {
        return noBanks();
    }

    @Override
    public EconomyResponse createBank(String name, OfflinePlayer player) {
        return noBanks();
    }

    @Override
    public EconomyResponse deleteBank(String name) {
        return noBanks();
    }

    @Override
    public EconomyResponse bankBalance(String name) {
        return noBanks();
    }

    @Override
    public EconomyResponse bankHas(String name, double amount) {
        return noBanks();
    }

    @Override
    public EconomyResponse bankWithdraw(String name, double amount) {
        return noBanks();
    }

    @Override
    public EconomyResponse bankDeposit(String name, double amount) {
        return noBanks();
    }

    @Override
    public EconomyResponse isBankOwner(String name, String playerName) {
        return noBanks();
    }

    @Override
    public EconomyResponse isBankOwner(String name, OfflinePlayer player) {
        return noBanks();
    }

    @Override
    public EconomyResponse isBankMember(String name, String playerName) {
        return noBanks();
    }

    @Override
    public EconomyResponse isBankMember(String name, OfflinePlayer player) {
        return noBanks();
    }

    @Override
    public List<String> getBanks() {
        // No banks exist, so the list is always empty.
        return List.of();
    }

    @Override
    public boolean createPlayerAccount(String playerName) {
        return createPlayerAccount(Bukkit.getOfflinePlayerIfCached(playerName));
    }

    @Override
    public boolean createPlayerAccount(OfflinePlayer player) {
        // A new account starts with starting-balance from config.yml, or 0 when it is unset; the
        // result is the manager's answer.
        return player != null && economyManager.createAccount(player.getUniqueId(), player.getName(),
                plugin.getConfig().getDouble("starting-balance", 0));
    }

    @Override
    public boolean createPlayerAccount(String playerName, String worldName) {
        return createPlayerAccount(playerName);
    }

    @Override
    public boolean createPlayerAccount(OfflinePlayer player, String worldName) {
        return createPlayerAccount(player);
    }

    private EconomyResponse failure(OfflinePlayer player, double amount, String reason) {
        // Reports the current balance, 0 for a null player, and echoes the requested amount.
        return new EconomyResponse(amount, getBalance(player), ResponseType.FAILURE, reason);
    }

    private EconomyResponse noBanks() {
        // Amount and balance are 0 because no bank is ever looked up.
        return new EconomyResponse(0, 0, ResponseType.NOT_IMPLEMENTED, NO_BANKS);
    }
}
