// Stand-in.
package org.bukkit.command;
public abstract class Command {
    private String usage = "";
    /**
     * The name is dropped, whereas Bukkit's Command keeps it for getName.
     */
    protected Command(String n) {}
    public String getUsage() { return usage; }
    public Command setUsage(String u) { usage = u == null ? "" : u; return this; }
}
