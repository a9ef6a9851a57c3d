/*
 * Hooks the server-starting lifecycle event so that, as the server begins starting, it sends a
 * single startup announcement line through the server.
 */
package com.briberia.event;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2561;

public final class ServerEvents {

    public static void register() {
        // Announce server start in the server log
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            server.method_43496(class_2561.method_43470("[BribeRia] Server starting"));
        });

    }

    private ServerEvents() {}
}
