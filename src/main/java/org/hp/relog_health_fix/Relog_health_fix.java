/*
 * Mod entry point. It loads the config first, so the delay is set before any handler runs, then
 * registers the disconnect, join and end-of-tick handlers from RelogHealthEvents. MODID and LOGGER
 * are shared by the other classes for the config file name, data keys and logging.
 */
package org.hp.relog_health_fix;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Relog_health_fix implements ModInitializer {
    public static final String MODID = "relog_health_fix";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    @Override
    public void onInitialize() {
        Config.load();

        ServerPlayConnectionEvents.DISCONNECT.register(RelogHealthEvents::onPlayerDisconnected);
        ServerPlayConnectionEvents.JOIN.register(RelogHealthEvents::onPlayerJoined);
        ServerTickEvents.END_SERVER_TICK.register(RelogHealthEvents::onServerTick);

        LOGGER.info("Relog Health Fix initialized");
    }
}
