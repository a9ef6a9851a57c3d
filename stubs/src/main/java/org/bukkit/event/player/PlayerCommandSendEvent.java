/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.event.Event;

/** The command labels about to be sent to a player; handlers may remove some. */
public class PlayerCommandSendEvent extends Event {
    private final Collection<String> commands;

    public PlayerCommandSendEvent(Collection<String> commands) { this.commands = commands; }

    public Collection<String> getCommands() { return commands; }
}
