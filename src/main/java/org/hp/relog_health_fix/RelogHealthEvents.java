/*
 * Carries player health across a disconnect and reconnect. On disconnect, the health value, or the
 * value of a restore that has not run yet, is stored in the SavedHealthData found under
 * SAVED_HEALTH_KEY. On join, a valid stored value is queued in PENDING_RESTORES with a target tick
 * restoreDelayTicks ahead. At the end of each tick, due entries are applied and then cleared from
 * the saved data. The three handlers share the static map, which has no locking.
 */
package org.hp.relog_health_fix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

public final class RelogHealthEvents {
    /**
     * The same string names the saved data and the compound key inside its tag.
     */
    public static final String SAVED_HEALTH_KEY = Relog_health_fix.MODID + "_saved_health";

    private static final Logger LOGGER = Relog_health_fix.LOGGER;
    /**
     * Keyed by UUID, so a second join replaces an earlier queued entry rather than adding another.
     */
    private static final Map<UUID, PendingRestore> PENDING_RESTORES = new HashMap<>();

    private RelogHealthEvents() {
    }

    public static void onPlayerDisconnected(class_3244 handler, MinecraftServer server) {
        class_3222 player = handler.field_14140;
        UUID playerId = player.method_5667();
        SavedHealthData data = server.method_30002()
                .method_17983()
                .method_17924(SavedHealthData.FACTORY, SAVED_HEALTH_KEY);

        // A restore that has not run yet keeps its original health instead of the current one
        PendingRestore pendingRestore = PENDING_RESTORES.remove(playerId);
        // If a player joins at tick 1000 with a saved 6.0 and a delay of 60, then leaves at tick
        // 1030, 6.0 is stored again instead of the health they had when they left.
        if (pendingRestore != null) {
            data.putHealth(playerId, pendingRestore.health());
            LOGGER.debug("Kept pending health restore for {}", player.method_7334().getName());
            return;
        }

        float health = player.method_6032();
        // NaN or zero deletes any older entry instead of storing, so the next join restores
        // nothing.
        if (!Float.isFinite(health) || health <= 0.0F) {
            data.removeHealth(playerId);
            LOGGER.debug("Skipped storing non-positive health for {}", player.method_7334().getName());
            return;
        }

        data.putHealth(playerId, health);
        LOGGER.debug("Stored logout health for {}: {}", player.method_7334().getName(), health);
    }

    public static void onPlayerJoined(class_3244 handler, PacketSender sender, MinecraftServer server) {
        class_3222 player = handler.field_14140;
        UUID playerId = player.method_5667();
        SavedHealthData data = server.method_30002()
                .method_17983()
                .method_17924(SavedHealthData.FACTORY, SAVED_HEALTH_KEY);

        Float savedHealth = data.getHealth(playerId);
        if (savedHealth == null) {
            return;
        }

        // Such a value is deleted rather than scheduled, so the warning fires at most once per
        // entry.
        if (!Float.isFinite(savedHealth) || savedHealth <= 0.0F) {
            data.removeHealth(playerId);
            LOGGER.warn("Removed invalid saved health for {}", player.method_7334().getName());
            return;
        }

        // With tick 1000 and a delay of 60, executeAt is 1060; the cast makes the addition happen
        // in long.
        long executeAt = (long) server.method_3780() + Config.restoreDelayTicks;
        // The saved entry stays in the data until the restore runs or is skipped, so it is not
        // lost if the player leaves first.
        PENDING_RESTORES.put(playerId, new PendingRestore(server, player, savedHealth, executeAt));
        LOGGER.debug("Scheduled health restore for {} in {} ticks", player.method_7334().getName(), Config.restoreDelayTicks);
    }

    public static void onServerTick(MinecraftServer server) {
        long currentTick = server.method_3780();
        Iterator<Map.Entry<UUID, PendingRestore>> iterator = PENDING_RESTORES.entrySet().iterator();

        while (iterator.hasNext()) {
            PendingRestore pendingRestore = iterator.next().getValue();
            // Entries from another server instance are skipped but kept. An entry with executeAt
            // 1060 first runs on the pass where currentTick reaches 1060.
            if (pendingRestore.server() != server || pendingRestore.executeAt() > currentTick) {
                continue;
            }

            // Removing through the iterator avoids a ConcurrentModificationException during the
            // loop.
            iterator.remove();

            class_3222 player = pendingRestore.player();
            SavedHealthData data = server.method_30002()
                    .method_17983()
                    .method_17924(SavedHealthData.FACTORY, SAVED_HEALTH_KEY);

            // When these checks fail, the saved value is deleted instead of applied, so it is not
            // retried on a later join.
            if (player.method_31481() || !player.method_5805()) {
                data.removeHealth(player.method_5667());
                LOGGER.debug("Skipped health restore for removed or dead player {}", player.method_7334().getName());
                continue;
            }

            player.method_6033(pendingRestore.health());
            float appliedHealth = player.method_6032();
            data.removeHealth(player.method_5667());

            // The value is read back after setting. Any difference from the request is logged as a
            // warning with both values, and no retry is made.
            if (Float.compare(appliedHealth, pendingRestore.health()) != 0) {
                LOGGER.warn(
                        "Health restore was clamped for {}: requested {}, applied {}, max {}",
                        player.method_7334().getName(),
                        pendingRestore.health(),
                        appliedHealth,
                        player.method_6063()
                );
            } else {
                LOGGER.info("Restored health for {}: {}", player.method_7334().getName(), appliedHealth);
            }
        }
    }

    /**
     * The server reference lets the tick handler ignore entries queued by another server, and the
     * player object is the one captured at join.
     */
    private record PendingRestore(MinecraftServer server, class_3222 player, float health, long executeAt) {
    }
}
