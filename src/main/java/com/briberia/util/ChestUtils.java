package com.briberia.util;

import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FluidCollisionMode;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.util.RayTraceResult;

/**
 * Stateless helpers for chest geometry + pair normalization.
 *
 * <p>Answers "is this chest part of a double, what is the other half,
 * what's the canonical lookup position".
 */
public final class ChestUtils {

	/**
	 * Returns the block the player is looking at, within the given
	 * ray distance. {@code null} if no block is hit.
	 */
	public static Block getTargetBlock(Player player, double maxDistance) {
		if (player == null) return null;
		RayTraceResult r = player.rayTraceBlocks(maxDistance, FluidCollisionMode.NEVER);
		// Fluids are ignored by the ray trace, so it passes through water and lava to reach the
		// solid block behind them.
		return (r != null && r.getHitBlock() != null) ? r.getHitBlock() : null;
	}

	/** Returns true iff the given packed position is currently a chest. */
	public static boolean isChestPresent(LocationKey posKey) {
		if (posKey == null) return false;
		Block b = posKey.toBlock();
		return b != null && b.getState() instanceof Chest;
	}

	/** Returns the packed position of the other half of a double chest, or null if single. */
	public static LocationKey getOtherChestPos(LocationKey posKey) {
		if (posKey == null) return null;
		Block b = posKey.toBlock();
		if (b == null) return null;
		Block other = getOtherChestBlock(b);
		return other != null ? LocationKey.fromBlock(other) : null;
	}

	/** Returns the other half as a {@link Block}, or null if the chest is single or invalid. */
	public static Block getOtherChestBlock(Block block) {
		if (block == null) return null;
		if (!(block.getState() instanceof Chest chest)) return null;
		InventoryHolder holder = chest.getInventory().getHolder();
		if (!(holder instanceof DoubleChest dc)) return null;
		// The casts assume both sides of a DoubleChest are Chest states. Any other holder type
		// would throw here.
		Chest left = (Chest) dc.getLeftSide();
		Chest right = (Chest) dc.getRightSide();
		if (left == null || right == null) return null;
		// Locations are compared to pick the side that is not the given block. A block matching
		// neither side yields null.
		if (block.getLocation().equals(left.getLocation())) return right.getBlock();
		if (block.getLocation().equals(right.getLocation())) return left.getBlock();
		return null;
	}

	/**
	 * Returns all packed positions occupied by the chest at {@code posKey}.
	 * Single-element list for single chest; two-element for double chest.
	 */
	public static List<LocationKey> getChestPositions(LocationKey posKey) {
		List<LocationKey> out = new ArrayList<>(2);
		if (posKey == null) return out;
		out.add(posKey);
		LocationKey other = getOtherChestPos(posKey);
		// The equality check keeps a degenerate self-pairing from listing the same position twice.
		if (other != null && !other.equals(posKey)) out.add(other);
		return out;
	}

	/** Returns the live chest entities for the given packed position(s). */
	public static List<Chest> getChestEntities(LocationKey posKey) {
		List<Chest> out = new ArrayList<>(2);
		if (posKey == null) return out;
		Block b = posKey.toBlock();
		// The list may come back empty or with a single chest when a half's block is no longer a
		// chest.
		if (b != null && b.getState() instanceof Chest c) out.add(c);
		LocationKey other = getOtherChestPos(posKey);
		if (other != null) {
			Block ob = other.toBlock();
			if (ob != null && ob.getState() instanceof Chest oc) out.add(oc);
		}
		return out;
	}

	/**
	 * The canonical "storage key" for a chest pair: always the smaller
	 * of the two packed positions. This gives the same key regardless
	 * of which half is passed in.
	 */
	public static LocationKey getCanonicalPos(LocationKey posKey) {
		if (posKey == null) return null;
		LocationKey other = getOtherChestPos(posKey);
		if (other == null) return posKey;
		// The smaller packed value wins and ties keep posKey. Either half of a pair therefore
		// yields the same key.
		return (posKey.asLong() <= other.asLong()) ? posKey : other;
	}

	/**
	 * Returns the {@link LockInfo} for either half of a chest pair, or
	 * null if neither half is locked.
	 */
	public static LockInfo getLockInfoForChest(BribeRiaData data, LocationKey posKey) {
		if (posKey == null) return null;
		// The queried half is checked first, so if both halves hold entries, that half's lock
		// wins.
		LockInfo info = data.getLockInfo(posKey);
		if (info != null) return info;
		LocationKey other = getOtherChestPos(posKey);
		return other != null ? data.getLockInfo(other) : null;
	}

	/**
	 * Returns the locked position for a chest pair — the one that is
	 * actually in the data store, or {@code null} if neither half is locked.
	 */
	public static LocationKey getLockedPos(BribeRiaData data, LocationKey posKey) {
		if (posKey == null) return null;
		// This returns the position actually stored, which may be the other half rather than the
		// one passed in.
		if (data.isLocked(posKey)) return posKey;
		LocationKey other = getOtherChestPos(posKey);
		if (other != null && data.isLocked(other)) return other;
		return null;
	}

	/** True iff the chest pair containing {@code posKey} is locked. */
	public static boolean isLocked(BribeRiaData data, LocationKey posKey) {
		return getLockedPos(data, posKey) != null;
	}

	/**
	 * Removes BOTH halves of a double chest from the lock store. Safe to
	 * call on single chests too.
	 */
	public static void unlockChestPair(BribeRiaData data, LocationKey posKey) {
		if (posKey == null) return;
		for (LocationKey p : getChestPositions(posKey)) {
			// Each half is unlocked only if it holds its own entry. A pair stored under one half
			// leaves the other untouched.
			if (data.isLocked(p)) data.unlockChest(p);
		}
	}

	private ChestUtils() {}
}
