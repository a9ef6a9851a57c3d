/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit.event.inventory;

import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;

/** A hopper moving one item from source to destination. */
public class InventoryMoveItemEvent extends CancellableEvent {
    private final Inventory source;
    private final Inventory destination;

    public InventoryMoveItemEvent(Inventory source, Inventory destination) {
        this.source = source;
        this.destination = destination;
    }

    public Inventory getSource() { return source; }

    public Inventory getDestination() { return destination; }
}
