package com.briberia.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;

/**
 * Hides commands with the "briberia:" namespace from the list sent to players, so only the short
 * names appear in tab completion.
 */
public class CommandTabFilterListener implements Listener {
    /**
     * HIGHEST runs after lower priorities, so names they add are also filtered.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerCommandSend(PlayerCommandSendEvent event) {
        event.getCommands().removeIf(command -> command.startsWith("briberia:"));
    }
}
