/*
 * Stores accounts and transactions over one JDBC connection, opened at construction with the
 * database type from database.yml. Reads go through query and writes through update. Both are
 * synchronized on the manager, so async tasks and the server thread use the connection one at a
 * time. Both also log SQL errors and return a fallback instead of throwing. Balance changes are
 * single UPDATE statements, so the withdraw check and the subtraction happen together.
 */
package xyz.midezo.nexuseco.economy;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

import xyz.midezo.nexuseco.NexusEco;
import xyz.midezo.nexuseco.gui.HistoryGUI;
import xyz.midezo.nexuseco.model.TransactionID;
import xyz.midezo.nexuseco.model.TransactionType;
import xyz.midezo.nexuseco.util.NumberFormatting;

/**
 * Keeps accounts and transactions in the SQLite or MySQL database that database.yml names.
 */
public class EconomyManager {

    private final NexusEco plugin;
    /**
     * The single connection shared by every query and update; close ends it and this class never
     * reopens it.
     */
    private final Connection connection;
    /** Last recorded transaction time, kept strictly increasing so history keeps insertion order. */
    private long lastTransactionTime;

    public EconomyManager(NexusEco plugin) {
        this.plugin = plugin;
        try {
            // A missing type falls back to sqlite; failure to connect or to create the tables is
            // rethrown unchecked, so construction fails without a database.
            String type = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "database.yml"))
                    .getString("type", "sqlite");
            this.connection = connect(plugin, type);
            createTables(connection);
        } catch (SQLException e) {
            throw new IllegalStateException("Could not open the database: " + e.getMessage(), e);
        }
    }

    /**
     * Opens the database of the given type ("sqlite" or "mysql") with the settings of database.yml.
     */
    public static Connection connect(NexusEco plugin, String type) throws SQLException {
        // Static and given the type as an argument, so it can open either database regardless of
        // the one this manager uses; database.yml is read afresh on each call.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "database.yml"));
        if (type.equalsIgnoreCase("mysql")) {
            return DriverManager.getConnection("jdbc:mysql://" + config.getString("mysql.host", "localhost") + ":"
                            + config.getInt("mysql.port", 3306) + "/" + config.getString("mysql.database", "nexuseco"),
                    config.getString("mysql.username", "root"), config.getString("mysql.password", ""));
        }
        // Any type other than mysql, in any letter case, opens the SQLite file inside the plugin's
        // data folder.
        File file = new File(plugin.getDataFolder(), config.getString("sqlite.file", "database.db"));
        return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
    }

    /**
     * Creates the accounts and transactions tables when they are absent.
     */
    public static void createTables(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            // IF NOT EXISTS lets this run at every start without touching existing tables or data.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS accounts (uuid VARCHAR(36) PRIMARY KEY, "
                    + "name VARCHAR(16), balance DOUBLE NOT NULL, accepting_payments BOOLEAN NOT NULL DEFAULT TRUE)");
            // time holds epoch milliseconds as written by recordTransaction, and type holds a
            // TransactionType name.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS transactions (id VARCHAR(36) PRIMARY KEY, "
                    + "sender VARCHAR(36) NOT NULL, receiver VARCHAR(36) NOT NULL, amount DOUBLE NOT NULL, "
                    + "type VARCHAR(16) NOT NULL, time BIGINT NOT NULL)");
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameter indexes start at 1, so params[0] fills the first placeholder.
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /**
     * Closes the database connection.
     */
    public synchronized void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not close the database: " + e.getMessage());
        }
    }

    /**
     * Creates an account holding the balance unless the player has one; true if it was created.
     */
    public boolean createAccount(UUID uuid, String name, double balance) {
        // The existence check comes first; if it wrongly reports false after an error, the uuid
        // primary key still rejects a second row, and update's 0 makes the result false.
        return !hasAccount(uuid) && update("INSERT INTO accounts (uuid, name, balance, accepting_payments) VALUES (?, ?, ?, ?)",
                uuid.toString(), name, balance, true) == 1;
    }

    public boolean hasAccount(UUID uuid) {
        // False when there is no row, and also when the query fails.
        return query("SELECT 1 FROM accounts WHERE uuid = ?", false, ResultSet::next, uuid.toString());
    }

    /**
     * The player's balance, 0 without an account.
     */
    public double getBalance(UUID uuid) {
        return query("SELECT balance FROM accounts WHERE uuid = ?", 0.0,
                result -> result.next() ? result.getDouble(1) : 0.0, uuid.toString());
    }

    public String getBalanceFormatted(UUID uuid) {
        return NumberFormatting.formatNum(getBalance(uuid));
    }

    /**
     * Adds the amount to the balance; false without an account.
     */
    public boolean deposit(UUID uuid, double amount) {
        // The addition is done by the database in one statement, so the old balance is never read
        // back into Java.
        return update("UPDATE accounts SET balance = balance + ? WHERE uuid = ?", amount, uuid.toString()) == 1;
    }

    /**
     * Removes the amount if the player holds it; false otherwise.
     */
    public boolean withdraw(UUID uuid, double amount) {
        // The balance >= ? condition makes the statement touch no row when funds fall short: a
        // balance of 50 and a withdrawal of 80 leaves 50 and returns false.
        return update("UPDATE accounts SET balance = balance - ? WHERE uuid = ? AND balance >= ?",
                amount, uuid.toString(), amount) == 1;
    }

    public boolean isAcceptingPayments(UUID uuid) {
        // A player without an account, or a failed query, counts as accepting.
        return query("SELECT accepting_payments FROM accounts WHERE uuid = ?", true,
                result -> !result.next() || result.getBoolean(1), uuid.toString());
    }

    public void setAcceptingPayments(UUID uuid, boolean accepting) {
        // A player without an account matches no row, so nothing is stored.
        update("UPDATE accounts SET accepting_payments = ? WHERE uuid = ?", accepting, uuid.toString());
    }

    /**
     * Records a transaction and refreshes the history that shows it: the sender's for SENT, else the
     * receiver's.
     */
    public void recordTransaction(UUID sender, UUID receiver, double amount, TransactionType type) {
        long time;
        synchronized (this) {
            // Two calls in the same millisecond get distinct times: at clock 1000 the first gets
            // 1000 and the second 1001, which keeps the ORDER BY time in getTransactionHistory
            // stable. The counter starts at 0 for each manager.
            time = Math.max(System.currentTimeMillis(), lastTransactionTime + 1);
            lastTransactionTime = time;
        }
        update("INSERT INTO transactions (id, sender, receiver, amount, type, time) VALUES (?, ?, ?, ?, ?, ?)",
                UUID.randomUUID().toString(), sender.toString(), receiver.toString(), amount, type.name(), time);
        HistoryGUI historyGUI = plugin.getHistoryGUI();
        if (historyGUI != null) {
            // Skipped while the plugin returns no HistoryGUI.
            historyGUI.refreshTransactions(type == TransactionType.SENT ? sender : receiver);
        }
    }

    /**
     * The transactions the player sent or received, oldest first.
     */
    public List<TransactionID> getTransactionHistory(UUID uuid) {
        // Rows are rebuilt with TransactionType.valueOf on the stored name; on an SQL error the
        // fallback empty list is returned.
        return query("SELECT id, sender, receiver, amount, type, time FROM transactions WHERE sender = ? OR receiver = ? ORDER BY time",
                new ArrayList<>(), result -> {
                    List<TransactionID> transactions = new ArrayList<>();
                    while (result.next()) {
                        transactions.add(new TransactionID(result.getString(1), UUID.fromString(result.getString(2)),
                                UUID.fromString(result.getString(3)), result.getDouble(4),
                                TransactionType.valueOf(result.getString(5)), new Timestamp(result.getLong(6))));
                    }
                    return transactions;
                }, uuid.toString(), uuid.toString());
    }

    /**
     * Up to limit players and their balances, richest first.
     */
    public LinkedHashMap<UUID, Double> getTopBalances(int limit) {
        return query("SELECT uuid, balance FROM accounts ORDER BY balance DESC LIMIT ?", new LinkedHashMap<>(), result -> {
            LinkedHashMap<UUID, Double> balances = new LinkedHashMap<>();
            while (result.next()) {
                balances.put(UUID.fromString(result.getString(1)), result.getDouble(2));
            }
            return balances;
        }, limit);
    }

    /**
     * Returns the affected row count, or 0 after logging an SQL error, so callers read 0 as
     * failure.
     */
    private synchronized int update(String sql, Object... params) {
        try (PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Database error: " + e.getMessage());
            return 0;
        }
    }

    private synchronized <T> T query(String sql, T fallback, ResultReader<T> reader, Object... params) {
        // Statement and result set are both closed by try-with-resources even when the reader
        // throws; an SQLException from the reader also yields the fallback.
        try (PreparedStatement statement = prepare(connection, sql, params); ResultSet result = statement.executeQuery()) {
            return reader.read(result);
        } catch (SQLException e) {
            plugin.getLogger().severe("Database error: " + e.getMessage());
            return fallback;
        }
    }

    /**
     * A function that may throw SQLException, so readers can call ResultSet methods directly.
     */
    private interface ResultReader<T> {
        T read(ResultSet result) throws SQLException;
    }
}
