// Stand-in server for one plugin, driven by input lines.
package standin;
import io.papermc.paper.threadedregions.scheduler.*;
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.util.*;
import java.util.logging.*;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
public class Host implements Server, PluginManager, ServicesManager, BukkitScheduler, AsyncScheduler, ItemFactory {
    File file, dir;
    Set<String> absent, defaultPermissions = new HashSet<>();
    PrintStream out;
    Map<String, HostPlayer> players = new LinkedHashMap<>();
    Map<String, PluginCommand> commands = new HashMap<>();
    Map<Object, Object> services = new HashMap<>(), handlers = new LinkedHashMap<>();
    JavaPlugin plugin;
    String name;
    boolean enabled;
    public Host(File f, File d, Set<String> a, PrintStream o) { file = f; dir = d; absent = a; out = o; }
    public static void main(String[] a) {
        var w = new HashSet<String>();
        for (String s : a) if (s.startsWith("--without=")) w.addAll(List.of(s.substring(10).split(",")));
        new Host(new File(a[0]), new File("."), w, System.out).run(new BufferedReader(new InputStreamReader(System.in)));
        System.exit(0);
    }
    public void run(BufferedReader in) { start(); in.lines().takeWhile(l -> !l.trim().equals("stop")).forEach(this::handle); stop(); }
    public void start() {
        Bukkit.setServer(this);
        PlaceholderAPI.EXPANSIONS.clear();
        try {
            var l = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
            Map<String, Object> y = new org.yaml.snakeyaml.Yaml().load(l.findResource("plugin.yml").openStream());
            name = (String) y.get("name");
            plugin = (JavaPlugin) l.loadClass((String) y.get("main")).getConstructor().newInstance();
            map(y.get("commands")).forEach((k, v) -> commands.put(k, (PluginCommand) new PluginCommand(k, plugin).setUsage((String) map(v).get("usage"))));
            map(y.get("permissions")).forEach((k, v) -> { if (map(v).get("default") == Boolean.TRUE) defaultPermissions.add(k); });
            var g = Logger.getAnonymousLogger();
            g.setUseParentHandlers(false);
            g.addHandler(new ConsoleHandler() {
                public void publish(LogRecord r) { say("[" + name + "] " + r.getLevel() + ": " + r.getMessage()); }
            });
            plugin.init(this, new File(dir, "plugins/" + name), name, g);
            plugin.onLoad();
        } catch (Exception e) { throw new IllegalStateException(e); }
        enabled = true;
        if (!call(plugin::onEnable)) disablePlugin(plugin);
        if (enabled) host(name + " enabled");
    }
    public void stop() { disablePlugin(plugin); host("stopped"); }
    public void handle(String line) {
        String text = line.trim(), words[] = text.split("\\s+", 3), verb = words[0];
        String who = words[words.length > 1 && verb.matches("join|quit|close|click|papi") ? 1 : 0];
        HostPlayer player = getPlayerExact(who);
        Sender sender = verb.equals("console") ? new Sender(verb) : player;
        if (text.isEmpty()) return;
        if (!text.matches("stop|join \\S+( op)?|(quit|close) \\S+|click \\S+ -?\\d{1,9}|papi \\S+ .+|\\S+ (tab )?/.*")) host("unknown input");
        else if (verb.equals("stop")) stop();
        else if (verb.equals("join")) {
            player = players.computeIfAbsent(who.toLowerCase(), x -> new HostPlayer(who, UUID.nameUUIDFromBytes(("OfflinePlayer:" + who).getBytes(java.nio.charset.StandardCharsets.UTF_8))));
            player.online = true;
            player.op = words.length > 2;
            host(player.n + " joined");
            fire(new org.bukkit.event.player.PlayerJoinEvent(player));
        } else if (sender == null) host(who + " is not online");
        else if (verb.equals("papi")) say("[papi] " + PlaceholderAPI.setPlaceholders(player, words[2]));
        else if (verb.equals("click")) {
            var e = new InventoryClickEvent(player, Integer.parseInt(words[2]));
            fire(e);
            say("[" + player.n + " click " + words[2] + "] " + (e.isCancelled() ? "" : "not ") + "cancelled");
        } else if (verb.matches("quit|close")) {
            player.closeInventory();
            if (verb.equals("quit")) {
                player.online = false;
                host(player.n + " left");
            }
        } else command(sender, line.substring(line.indexOf('/') + 1), words[1].equals("tab"));
    }
    void command(Sender s, String line, boolean tab) {
        String[] a = tab ? line.split(" ", -1) : line.trim().split("\\s+"), args = Arrays.copyOfRange(a, 1, a.length);
        PluginCommand c = commands.get(a[0]);
        Object[] r = {null};
        if (tab) {
            if (c != null && enabled && c.getTabCompleter() != null) call(() -> r[0] = c.getTabCompleter().onTabComplete(s, c, a[0], args));
            say("[" + s.n + " tab] " + String.join(", ", r[0] != null ? (List<String>) r[0] : getOnlinePlayers().stream().map(HostPlayer::getName).toList()));
        } else if (c == null) s.sendMessage("Unknown command.");
        else if (!enabled) host(name + " is disabled");
        else if (call(() -> r[0] = c.getExecutor().onCommand(s, c, a[0], args)) && r[0].equals(false) && !c.getUsage().isEmpty()) {
            for (String u : c.getUsage().replace("<command>", a[0]).split("\n")) s.sendMessage(u);
        }
    }
    boolean call(Job j) {
        try {
            j.run();
        } catch (Throwable t) {
            (t instanceof InvocationTargetException ? t.getCause() : t).printStackTrace(out);
            return false;
        }
        return true;
    }
    void fire(Event e) {
        new LinkedHashMap<>(handlers).forEach((o, l) -> { if (o instanceof Method m && m.getParameterTypes()[0].isInstance(e)) call(() -> m.invoke(l, e)); });
    }
    void say(String s) { out.println(s); }
    void host(String s) { say("[host] " + s); }
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : Map.of(); }
    static String plain(Component c) { return c == null ? "" : net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText().serialize(c); }
    public void registerEvents(Listener l, Plugin p) {
        if (!enabled) throw new IllegalStateException("listener for disabled " + name);
        // Only public one-argument methods are found, and handlers are keyed by method, so a
        // second listener of the same class replaces the first; Bukkit keeps both.
        for (Method m : l.getClass().getMethods()) if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) handlers.put(m, l);
    }
    /**
     * Vault and PlaceholderAPI read as enabled without being loaded unless named in --without, and
     * any other name reads as disabled.
     */
    public boolean isPluginEnabled(String n) { return n.equals(name) ? enabled : n.matches("Vault|PlaceholderAPI") && !absent.contains(n); }
    public void disablePlugin(Plugin p) {
        if (!enabled) return;
        enabled = false;
        call(plugin::onDisable);
        handlers.clear();
        host(name + " disabled");
    }
    /**
     * Priority and owner are ignored, and the last registration for a class wins; disabling the
     * plugin leaves it registered, whereas Bukkit unregisters a plugin's services then.
     */
    public <T> void register(Class<T> c, T t, Plugin p, ServicePriority s) { services.put(c, t); }
    public <T> T load(Class<T> c) { return c.cast(services.get(c)); }
    /**
     * Runs the task at once on the calling thread and returns null, whereas Bukkit queues it for
     * the next tick and returns a task handle.
     */
    public BukkitTask runTask(Plugin p, Runnable r) { r.run(); return null; }
    /**
     * Also runs inline on the calling thread, so code meant to leave the main thread never does.
     */
    public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { r.run(); return null; }
    /**
     * Runs at once and hands the consumer a null task, whereas Paper runs it on its async pool
     * with a real task.
     */
    public ScheduledTask runNow(Plugin p, java.util.function.Consumer<ScheduledTask> t) { t.accept(null); return null; }
    public ItemMeta getItemMeta(Material m) { return m == Material.AIR ? null : new Meta(); }
    public HostPlayer getPlayer(UUID u) { return getOfflinePlayer(u) instanceof HostPlayer p && p.online ? p : null; }
    public HostPlayer getPlayerExact(String n) { return getOfflinePlayerIfCached(n) instanceof HostPlayer p && p.online ? p : null; }
    public OfflinePlayer getOfflinePlayer(UUID u) { return players.values().stream().filter(p -> p.id.equals(u)).findAny().orElse(new HostPlayer(null, u)); }
    public OfflinePlayer getOfflinePlayerIfCached(String n) { return players.get(n.toLowerCase()); }
    public List<HostPlayer> getOnlinePlayers() { return players.values().stream().filter(p -> p.online).toList(); }
    public Inventory createInventory(InventoryHolder h, int n, Component t) { return new HostInventory(new ItemStack[n], t); }
    public BukkitScheduler getScheduler() { return this; }
    public AsyncScheduler getAsyncScheduler() { return this; }
    public ServicesManager getServicesManager() { return this; }
    public PluginManager getPluginManager() { return this; }
    public ItemFactory getItemFactory() { return this; }
    public PluginCommand getPluginCommand(String n) { return commands.get(n); }
    interface Job { void run() throws Exception; }
    class Sender implements CommandSender {
        final String n;
        Sender(String n) { this.n = n; }
        public void sendMessage(String m) { say("[" + n + "] " + m); }
        public void sendMessage(Component c) { sendMessage(plain(c)); }
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String p) { return true; }
    }
    class HostPlayer extends Sender implements Player {
        final UUID id;
        boolean op, online;
        HostInventory open;
        HostPlayer(String n, UUID u) { super(n); id = u; }
        public UUID getUniqueId() { return id; }
        public String getName() { return n; }
        public boolean isOnline() { return online; }
        /**
         * Ops hold every permission and others only those declared with default true, whereas
         * Bukkit also honours false, op and not op defaults.
         */
        public boolean hasPermission(String p) { return op || defaultPermissions.contains(p); }
        public void sendActionBar(Component c) { say("[" + n + " action bar] " + plain(c)); }
        /**
         * Ignores the retired callback and runs the task at once through runNow.
         */
        public EntityScheduler getScheduler() { return (p, t, r) -> runNow(p, t); }
        public InventoryView openInventory(Inventory i) {
            if (open != null) fire(new InventoryCloseEvent(this));
            open = (HostInventory) i;
            say("[" + n + " inventory] " + plain(open.t));
            for (int k = 0; k < open.s.length; k++) {
                if (open.s[k] == null) continue;
                ItemMeta m = open.s[k].getItemMeta();
                String l = "  " + k + " " + open.s[k].getType() + (m == null || m.displayName() == null ? "" : " " + plain(m.displayName()));
                if (m != null && m.lore() != null) for (Component c : m.lore()) l += " | " + plain(c);
                say(l);
            }
            return open;
        }
        public void closeInventory() {
            if (open == null) return;
            fire(new InventoryCloseEvent(this));
            open = null;
            say("[" + n + " inventory closed]");
        }
    }
    record HostInventory(ItemStack[] s, Component t) implements Inventory, InventoryView {
        public void setItem(int i, ItemStack s) { this.s[i] = s; }
    }
    static class Meta implements ItemMeta {
        Component name;
        List<Component> lore;
        public Component displayName() { return name; }
        public void displayName(Component c) { name = c; }
        public List<Component> lore() { return lore; }
        public void lore(List<? extends Component> l) { lore = l == null ? null : List.copyOf(l); }
    }
}
