package xyz.midezo.nexuseco;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.midezo.nexuseco.command.BalTopCommand;
import xyz.midezo.nexuseco.command.BalanceCommand;
import xyz.midezo.nexuseco.command.EconomyCommand;
import xyz.midezo.nexuseco.command.HistoryCommand;
import xyz.midezo.nexuseco.command.NexusEcoCommand;
import xyz.midezo.nexuseco.command.PayCommand;
import xyz.midezo.nexuseco.command.PayToggle;
import xyz.midezo.nexuseco.command.ProfileCommand;
import xyz.midezo.nexuseco.economy.EconomyManager;
import xyz.midezo.nexuseco.event.JoinListener;
import xyz.midezo.nexuseco.gui.BaltopGUI;
import xyz.midezo.nexuseco.gui.HistoryGUI;
import xyz.midezo.nexuseco.gui.ProfileGUI;
import xyz.midezo.nexuseco.integration.PAPI;
import xyz.midezo.nexuseco.integration.Vault;
import xyz.midezo.nexuseco.migration.MigrationManager;
import xyz.midezo.nexuseco.util.MessageManager;
import xyz.midezo.nexuseco.util.NumberFormatting;
import xyz.midezo.nexuseco.util.PlayerUtils;
import xyz.midezo.nexuseco.util.TaskScheduler;

/**
 * Main class of the NexusEco plugin.
 * 
 * <p>This class provides the foundation for the economic system on the server.
 * It manages the initialization, configuration, and registration of essential components
 * such as commands, events, graphical interfaces, and economic system integrations.</p>
 * 
 * <p><b>Responsibilities of this class:</b>
 * <ul>
 *   <li>Manage the lifecycle of the plugin, including initialization and shutdown</li>
 * </ul>
 * </p>
 *
 */
public final class NexusEco extends JavaPlugin {

    /** Instance of the economy manager, responsible for financial operations */
    private EconomyManager economyManager;
    /** Instance of the messages manager, handling colored messages and placeholders */
    private MessageManager messageManager;
    /** Task handler to ensure compatibility with Folia and scheduled operations */
    private TaskScheduler taskScheduler;
    /** Instance of the database migration manager, responsible for handling data transfers */
    private MigrationManager migrationManager;

    /** Command managers for plugin functionalities */
    private BalanceCommand balanceCommand;
    private EconomyCommand economyCommand;
    private PayCommand payCommand;
    private HistoryCommand historyCommand;
    private BalTopCommand balTopCommand;
    private ProfileCommand profileCommand;
    private NexusEcoCommand nexusEcoCommand;
    private PayToggle payToggleCommand;

    /** GUI instances for user interaction */
    private HistoryGUI historyGUI;
    private BaltopGUI baltopGUI;
    private ProfileGUI profileGUI;

    /** Files for GUI configurations */
    private File historyUIFile;
    private File baltopUIFile;
    private File profileUIFile;

    /** Flag to determine if the plugin is running in a Folia environment */
    private boolean isFolia;

    /**
     * Initializes the plugin in a safe manner.
     * Detects if the server is using Folia by attempting to load a class specific to this environment.
     */
    @Override
    public void onLoad() {
        // onLoad runs before onEnable, so the Folia flag is already set when onEnable builds the
        // TaskScheduler. The flag rests only on whether this Folia-only class can be loaded.
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            isFolia = true;
            getLogger().info("Folia environment detected.");
        } catch (ClassNotFoundException e) {
            isFolia = false;
            getLogger().info("Non-Folia (Paper/Spigot) environment detected.");
        }
    }

    /**
     * Method called on plugin startup.
     * Initializes essential components, commands, GUIs, and integrations.
     */
    @Override
    public void onEnable() {
        // Order matters. Config files must exist before anything reads them, and the scheduler
        // must exist before the commands are built, because their constructors read it. The GUIs
        // must exist before registerClasses, since commands keep the GUI references they get at
        // construction.
        generateFiles();
        taskScheduler = new TaskScheduler(this, isFolia);
        PlayerUtils.init(this);
        economyManager = new EconomyManager(this);
        NumberFormatting.loadConfig(this);
        registerGUIs();
        registerClasses();
        registerHooks();
        // registerHooks disables the plugin when Vault is missing.
        if (!isEnabled()) return;
        registerCommands();
        registerEvents();
    }

    /**
     * Method called on plugin shutdown.
     * Ensures that the economy manager is properly closed.
     */
    @Override
    public void onDisable() {
        // economyManager stays null if onEnable failed or stopped before creating it, so the close
        // call is guarded.
        if (economyManager != null) {
            economyManager.close();
        }
    }

    /**
     * Generates and reloads essential configuration files used by the plugin.
     * If the files do not exist, they will be automatically created.
     */
    public void generateFiles() {
        // mkdirs creates the data folder and any missing parents. The guis subfolder is created by
        // saveResource when the GUI files are copied.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        // Each resource is copied only when absent. This keeps existing edits, and saveResource
        // with replace=false would otherwise log a warning for a file that already exists.
        if (!new File(getDataFolder(), "database.yml").exists()) {
            saveResource("database.yml", false);
        }
        if (!new File(getDataFolder(), "messages.yml").exists()) {
            saveResource("messages.yml", false);
        }
        if (!new File(getDataFolder(), "guis/historyui.yml").exists()) {
            saveResource("guis/historyui.yml", false);
        }
        if (!new File(getDataFolder(), "guis/baltopui.yml").exists()) {
            saveResource("guis/baltopui.yml", false);
        }
        if (!new File(getDataFolder(), "guis/profileui.yml").exists()) {
            saveResource("guis/profileui.yml", false);
        }

        // These File fields are set on every call, whether or not the files were just copied.
        // After generateFiles they are never null.
        historyUIFile = new File(getDataFolder(), "guis/historyui.yml");
        baltopUIFile = new File(getDataFolder(), "guis/baltopui.yml");
        profileUIFile = new File(getDataFolder(), "guis/profileui.yml");

        // saveDefaultConfig writes config.yml only if it is missing. reloadConfig then reads it
        // back from disk, so edits made while the server runs are picked up when this public
        // method is called again.
        saveDefaultConfig();
        reloadConfig();

        reloadFile(historyUIFile);
        reloadFile(baltopUIFile);
        reloadFile(profileUIFile);
    }

    /**
     * Reloads the specified YAML configuration file.
     *
     * @param file The file to be reloaded.
     */
    private void reloadFile(File file) {
        try {
            YamlConfiguration.loadConfiguration(file);
        } catch (Exception e) {
            // The stack trace is turned into a string so the whole failure goes into one severe
            // log entry, tagged with the file name.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            getLogger().severe("Error reloading " + file.getName() + ":\n" + sw);
        }
    }

    /**
     * Registers the GUI instances for profile, historyUI, and baltop UIs.
     */
    private void registerGUIs() {
        // The null checks only matter if generateFiles has not run first. In that case the GUI
        // fields stay null and are passed to the commands as null.
        if (historyUIFile != null) {
            historyGUI = new HistoryGUI(this, economyManager, historyUIFile);
        }

        if (profileUIFile != null) {
            profileGUI = new ProfileGUI(this, economyManager, profileUIFile);
        }

        // BaltopGUI needs a ProfileGUI, so it must be built after profileGUI. If profileGUI is
        // null, baltopGUI stays null too.
        if (baltopUIFile != null && profileGUI != null) {
            baltopGUI = new BaltopGUI(this, economyManager, baltopUIFile, profileGUI);
        }
    }

    /**
     * Registers the necessary plugin classes and managers.
     */
    private void registerClasses() {
        // Commands capture the GUI and manager instances given here. Rebuilding a GUI later does
        // not reach a command that was already constructed.
        messageManager = new MessageManager(this);
        migrationManager = new MigrationManager(this);

        balanceCommand = new BalanceCommand(this, economyManager, messageManager);
        economyCommand = new EconomyCommand(this, economyManager, messageManager);
        payCommand = new PayCommand(this, economyManager, messageManager);
        historyCommand = new HistoryCommand(this, historyGUI, messageManager);
        balTopCommand = new BalTopCommand(this, baltopGUI, messageManager);
        profileCommand = new ProfileCommand(this, profileGUI, messageManager);
        nexusEcoCommand = new NexusEcoCommand(this, messageManager);
        payToggleCommand = new PayToggle(this);
    }

    /**
     * Registers external hooks such as PlaceholderAPI and Vault.
     */
    private void registerHooks() {
        // PlaceholderAPI is optional. Its expansion is registered only when that plugin is already
        // enabled.
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new PAPI(economyManager).register();
            getLogger().info("PlaceholderAPI successfully hooked!");
        }

        // Vault is required. The economy is offered to other plugins through the Bukkit services
        // manager at Normal priority.
        if (getServer().getPluginManager().isPluginEnabled("Vault")) {
            Vault vault = new Vault(this, economyManager);
            getServer().getServicesManager().register(Economy.class, vault, this, ServicePriority.Normal);
            getLogger().info("Vault successfully hooked!");
        } else {
            // Without Vault the plugin disables itself.
            getLogger().severe("Vault not found! Please install Vault to use this plugin.");
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * Registers all plugin commands.
     */
    public void registerCommands() {
        registerCommand("balance", balanceCommand);
        registerCommand("economy", economyCommand);
        registerCommand("pay", payCommand);
        registerCommand("history", historyCommand);
        registerCommand("baltop", balTopCommand);
        registerCommand("profile", profileCommand);
        registerCommand("nexuseco", nexusEcoCommand);
        registerCommand("paytoggle", payToggleCommand);
    }

    /**
     * Registers a command and its completer.
     *
     * @param name     The name of the command.
     * @param executor The executor of the command.
     */
    private void registerCommand(String name, Object executor) {
        // getCommand returns null for a name not declared in plugin.yml. Such a command is skipped
        // without any message.
        PluginCommand command = getCommand(name);
        if (command != null) {
            // The executor must implement both CommandExecutor and TabCompleter, or these casts
            // throw ClassCastException.
            command.setExecutor((CommandExecutor) executor);
            command.setTabCompleter((TabCompleter) executor);
        }
    }

    /**
     * Registers all event listeners.
     */
    private void registerEvents() {
        registerListener(new JoinListener(this, economyManager));
    }

    /**
     * Registers a specific listener.
     *
     * @param listener The event listener to be registered.
     */
    private void registerListener(Object listener) {
        // The object passed in must implement Listener, or the cast throws ClassCastException.
        getServer().getPluginManager().registerEvents((Listener) listener, this);
    }

    /**
     * Retrieves the GUI instance for viewing balance history.
     *
     * @return Instance of `HistoryGUI`
     */
    public HistoryGUI getHistoryGUI() {
        return historyGUI;
    }

    /**
     * Retrieves the GUI instance for viewing player profiles.
     *
     * @return Instance of `ProfileGUI`
     */
    public ProfileGUI getProfileGUI() {
        return profileGUI;
    }

    /**
     * Retrieves the GUI instance for viewing the global leaderboard.
     *
     * @return Instance of `BaltopGUI`
     */
    public BaltopGUI getBaltopGUI() {
        return baltopGUI;
    }

    /**
     * Retrieves the instance of `TaskScheduler`, responsible for handling scheduled tasks.
     *
     * @return Instance of `TaskScheduler`
     */
    public TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    /**
     * Retrieves the `EconomyManager`, responsible for managing economic operations.
     *
     * @return Instance of `EconomyManager`
     */
    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    /**
     * Retrieves the `MessageManager`, responsible for sending colored and formatted messages to players.
     *
     * @return Instance of `MessageManager`
     */
    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Retrieves the `MigrationManager`, responsible for handling database migrations.
     *
     * @return Instance of `MigrationManager`
     */
    public MigrationManager getMigrationManager() {
        return migrationManager;
    }

    /**
     * Indicates whether the server is running in Folia mode.
     *
     * @return {@code true} if the server is running in Folia, otherwise {@code false}.
     */
    public boolean isFolia() {
        return isFolia;
    }
}
