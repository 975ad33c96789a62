/*
 * Exercises the plugin end to end through a Host that takes scripted lines: joins, quits, player
 * commands, inventory clicks, tab completions and placeholder requests. The Host prints what
 * players, the console and the host see into one buffer. Each test asserts substrings of that
 * buffer, so order is checked only inside each expected string. Runs within one test share a
 * temporary folder, so balances and history written by one run are still there in the next.
 */
package xyz.midezo.nexuseco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/**
 * Runs the plugin's jobs in the stand-in host and reads what the players see.
 */
class NexusEcoTest {

    @TempDir
    Path dir;
    /**
     * Captures everything the host prints and is reset each time a host starts.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    private Host host(Set<String> absentPlugins) {
        output.reset();
        // The plugin is loaded from the compiled classes, with its data under the temporary
        // folder; absentPlugins names plugins to leave out.
        Host host = new Host(new File("target/classes"), dir.toFile(), absentPlugins, new PrintStream(output, true));
        host.start();
        return host;
    }

    private String run(String... lines) {
        Host host = host(Set.of());
        for (String line : lines) {
            host.handle(line);
        }
        host.stop();
        return output.toString();
    }

    private static void assertShows(String out, String... expected) {
        for (String text : expected) {
            assertTrue(out.contains(text), () -> "missing: " + text + "\nin:\n" + out);
        }
    }

    @Test
    void enablesAndShowsBalances() {
        // The starting balance is 100, so the give of 5 makes 105, which must survive the quit and
        // rejoin.
        String out = run("join Alice", "Alice /balance", "console /economy give Alice 5", "quit Alice", "join Alice",
                "join Bob", "quit Alice", "Bob /balance Alice", "Bob /balance Nobody", "Bob /balance a b", "console /balance");
        assertShows(out, "Vault successfully hooked!", "[Alice] Your balance: $100.00\n[Alice action bar] $100.00",
                "[Bob] Alice's balance: $105.00", "[Bob] Player Nobody was not found.", "[Bob] /balance [player]",
                "[console] This command can only be used by players.", "[host] NexusEco disabled");
        // The run uses the SQLite store, so it must leave its file behind.
        assertTrue(Files.exists(dir.resolve("plugins/NexusEco/database.db")));

        // A second host in the same folder without Vault must refuse to enable.
        host(Set.of("Vault"));
        assertShows(output.toString(), "SEVERE: Vault not found!", "[host] NexusEco disabled");
    }

    @Test
    void paysAndRefuses() {
        String out = run("join Alice", "join Bob", "Alice /pay Bob 25", "Bob /balance", "Alice /pay Bob 0",
                "Alice /pay Bob abc", "Alice /pay Alice 5", "Alice /pay Bob 500", "Alice /pay Nobody 5", "Bob /paytoggle",
                "Alice /pay Bob 1", "Bob /paytoggle", "Alice /pay Bob 2", "Alice /balance");
        // From 100, paying 25 leaves 75, so 500 is refused. The 1 sent while payments are off is
        // refused, and the 2 sent after turning them back on goes through, leaving 73.
        assertShows(out, "[Alice] You paid Bob $25.00.\n[Alice action bar] -$25.00\n[Bob] You received $25.00 from Alice.",
                "[Bob] Your balance: $125.00", "[Alice] 0 is not a valid amount.", "[Alice] abc is not a valid amount.",
                "[Alice] You cannot pay yourself.", "[Alice] You only have $75.00.", "[Alice] Player Nobody was not found.",
                "[Bob] You no longer accept payments.\n[Bob action bar] Payments off\n[Alice] Bob does not accept payments.",
                "[Bob] You now accept payments.", "[Alice] Your balance: $73.00");
    }

    @Test
    void adminGivesAndTakes() {
        String out = run("join Admin op", "join Bob", "Admin /economy give Bob 100", "Admin /economy take Bob 30",
                "Admin /economy take Bob 1000", "Bob /balance", "Bob /economy give Bob 5");
        // Giving 100 onto 100 makes 200, taking 30 leaves 170, and taking 1000 is refused.
        assertShows(out, "[Admin] Gave Bob $100.00. Balance: $200.00", "[Admin] Took $30.00 from Bob. Balance: $170.00",
                "[Admin] Bob only has $170.00.", "[Bob] Your balance: $170.00", "[Bob] You do not have permission");
    }

    @Test
    void historyPagesBothWaysAndRefreshes() {
        // Of the 48 lines, the first two become joins, which leaves 46 gives of 1, enough history
        // for two pages.
        String[] lines = Collections.nCopies(48, "console /economy give Alice 1").toArray(new String[0]);
        lines[0] = "join Alice";
        lines[1] = "join Bob";
        String out = run((String.join("\n", lines) + "\nAlice /history\nclick Alice 53\nclick Alice 45\nclick Alice 0\n"
                + "Bob /pay Alice 7\nBob /history Alice").split("\n"));
        // Searching after the first page title keeps the later assertions off output printed
        // before /history.
        String afterFirst = out.substring(out.indexOf("[Alice inventory] Transaction History 1/2"));
        // clicks print after the screens they open
        assertShows(afterFirst, "[Alice inventory] Transaction History 2/2", "[Alice click 53] cancelled\n"
                + "[Alice inventory] Transaction History 1/2", "[Alice click 45] cancelled\n[Alice click 0] cancelled",
                "[Alice inventory] Transaction History 1/2\n  0 PAPER +7.00", "[Bob] You do not have permission");

        // A fresh run in the same folder still has the earlier history, which is why the admin's
        // view of it spans two pages.
        out = run("join Alice", "join Admin op", "Admin /history Alice");
        assertShows(out, "[Admin inventory] Alice's History 1/2");
    }

    @Test
    void baltopListsRichestFirstAndOpensProfiles() {
        // Carol ends on 150, Bob on 100 and Admin on 40 after losing 60, which gives the ranking
        // asserted below; slot 1 holds Bob's head, so the click opens his profile.
        String out = run("join Admin op", "join Bob", "join Carol", "Admin /economy give Carol 50",
                "Admin /economy take Admin 60", "Bob /baltop", "click Bob 1", "Bob /profile Nobody");
        assertShows(out, "  0 PLAYER_HEAD #1 Carol | Balance: $150.00", "  1 PLAYER_HEAD #2 Bob | Balance: $100.00",
                "  2 PLAYER_HEAD #3 Admin | Balance: $40.00", "[Bob inventory] Bob's Profile", "[Bob click 1] cancelled",
                "[Bob] Player Nobody was not found.");
    }

    @Test
    void reloadsAndMigratesToMysql() throws Exception {
        // Leaves Alice with 90 and Bob with 110, stored as two transaction rows.
        run("join Alice", "join Bob", "Alice /pay Bob 10");
        Path folder = dir.resolve("plugins/NexusEco");
        Files.writeString(folder.resolve("messages.yml"),
                Files.readString(folder.resolve("messages.yml")).replace("Your balance:", "You hold"));
        // Migrating sqlite to sqlite is refused with the usage line.
        String out = run("console /nexuseco reload", "join Alice", "Alice /balance", "console /nexuseco migrate sqlite mysql",
                "console /nexuseco migrate sqlite sqlite");
        assertShows(out, "[console] NexusEco reloaded.", "[Alice] You hold $90.00",
                "[console] Migrated 2 accounts and 2 transactions from sqlite to mysql.", "[console] /nexuseco <reload|migrate");

        // With the store switched to mysql and the SQLite file deleted, the balance and history
        // can only come from the migrated copy.
        Files.writeString(folder.resolve("database.yml"),
                Files.readString(folder.resolve("database.yml")).replace("type: sqlite", "type: mysql"));
        Files.delete(folder.resolve("database.db"));
        assertShows(run("join Bob", "Bob /balance", "Bob /history"), "[Bob] You hold $110.00", "  0 PAPER +10.00");
    }

    @Test
    void servesVaultAndPlaceholders() {
        Host host = host(Set.of());
        host.handle("join Alice");
        Economy economy = Bukkit.getServicesManager().load(Economy.class);
        // 100 plus 10 is 110, and withdrawing 60 then leaves 50, so 51 is more than the balance
        // and fails.
        assertEquals(110, economy.depositPlayer("Alice", 10).balance);
        assertEquals(ResponseType.SUCCESS, economy.withdrawPlayer(Bukkit.getPlayerExact("Alice"), 60).type);
        assertFalse(economy.withdrawPlayer("Alice", 51).transactionSuccess());
        assertFalse(economy.depositPlayer("Alice", -1).transactionSuccess());
        assertEquals(ResponseType.NOT_IMPLEMENTED, economy.bankBalance("bank").type);
        host.handle("Alice /balance");
        // The unknown placeholder stays as typed because the expansion returns null for it.
        host.handle("papi Alice %nexuseco_balance% %nexuseco_other%");
        assertShows(output.toString(), "[Alice] Your balance: $50.00", "[papi] 50.00 %nexuseco_other%");
    }

    @Test
    void completesCommands() {
        String out = run("join Admin op", "join Bob", "Admin tab /economy ", "Admin tab /nexuseco migrate ",
                "Bob tab /pay ", "Bob tab /history ");
        // The empty completion for /history shows as nothing after the tag.
        assertShows(out, "[Admin tab] give, take", "[Admin tab] sqlite, mysql", "[Bob tab] Admin, Bob", "[Bob tab] \n");
    }
}
