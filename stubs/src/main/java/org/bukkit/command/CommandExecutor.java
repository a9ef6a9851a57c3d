/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit.command;

public interface CommandExecutor {
    /** label is the name as typed, without a namespace. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
