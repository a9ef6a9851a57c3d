/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    /**
     * Paper throws if this runnable is already scheduled; this stub schedules it again.
     */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return Bukkit.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
    }
}
