package xyz.midezo.nexuseco.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import xyz.midezo.nexuseco.NexusEco;
import xyz.midezo.nexuseco.economy.EconomyManager;

/**
 * Copies all accounts and transactions from one database type to the other.
 */
public class MigrationManager {

    private final NexusEco plugin;

    public MigrationManager(NexusEco plugin) {
        this.plugin = plugin;
    }

    /**
     * Replaces what the target database holds with the source's accounts and transactions.
     *
     * @param from the source type, "sqlite" or "mysql"
     * @param to   the target type
     * @return the numbers of accounts and transactions copied
     */
    public int[] migrate(String from, String to) throws SQLException {
        try (Connection source = EconomyManager.connect(plugin, from); Connection target = EconomyManager.connect(plugin, to)) {
            EconomyManager.createTables(target);
            try (Statement statement = target.createStatement()) {
                statement.executeUpdate("DELETE FROM transactions");
                statement.executeUpdate("DELETE FROM accounts");
            }
            return new int[]{
                    copy(source, target, "accounts", "uuid, name, balance, accepting_payments", 4),
                    copy(source, target, "transactions", "id, sender, receiver, amount, type, time", 6)};
        }
    }

    private int copy(Connection source, Connection target, String table, String columns, int columnCount) throws SQLException {
        int rows = 0;
        String insert = "INSERT INTO " + table + " (" + columns + ") VALUES (?" + ", ?".repeat(columnCount - 1) + ")";
        try (Statement select = source.createStatement();
             ResultSet result = select.executeQuery("SELECT " + columns + " FROM " + table);
             PreparedStatement statement = target.prepareStatement(insert)) {
            while (result.next()) {
                for (int i = 1; i <= columnCount; i++) {
                    statement.setObject(i, result.getObject(i));
                }
                statement.addBatch();
                rows++;
            }
            statement.executeBatch();
        }
        return rows;
    }
}
