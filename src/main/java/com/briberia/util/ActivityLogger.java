package com.briberia.util;

import com.briberia.BribeRiaPlugin;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Central activity-logging helper. Calls with a null player or UUID
 * are ignored.
 */
public final class ActivityLogger {

	/** Log a generic action for a player. Ignored if player is null. */
	public static void log(Player player, String action) {
		// Null players stop here, so the UUID overload is never reached with a missing player.
		if (player == null) return;
		log(player.getUniqueId(), action);
	}

	/** Log by UUID directly. */
	public static void log(UUID playerUUID, String action) {
		if (playerUUID == null) return;
		BribeRiaPlugin.getInstance().getActivityData().addEntry(playerUUID, action);
	}

	/** Log a command use, with its arguments when given. */
	public static void logCommand(Player player, String commandName, String argSummary) {
		if (player == null) return;
		// A null or blank summary gives just "Command: /name". Otherwise a single space joins the
		// name and the summary.
		String msg = (argSummary == null || argSummary.isBlank())
				? "Command: /" + commandName
				: "Command: /" + commandName + " " + argSummary;
		log(player, msg);
	}

	private ActivityLogger() {}
}
