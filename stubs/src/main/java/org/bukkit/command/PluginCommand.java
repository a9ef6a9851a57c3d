/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit.command;

/** A command that plugin.yml names; it answers through its executor. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) { super(name); }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /**
     * Null until set here; Paper falls back to the owning plugin.
     */
    public CommandExecutor getExecutor() { return executor; }
}
