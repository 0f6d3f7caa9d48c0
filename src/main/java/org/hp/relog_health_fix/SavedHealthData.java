/*
 * Holds one health float per player UUID in the server's saved data. load rebuilds the map from
 * the nested compound under SAVED_HEALTH_KEY, and method_75 writes every entry back under its UUID
 * string. putHealth always calls method_80, while removeHealth calls it only when an entry was
 * removed. FACTORY pairs the constructor with load for the lookup in RelogHealthEvents.
 */
package org.hp.relog_health_fix;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

public final class SavedHealthData extends class_18 {
    static final class_18.class_8645<SavedHealthData> FACTORY =
            new class_18.class_8645<>(SavedHealthData::new, SavedHealthData::load, null);

    private final Map<UUID, Float> savedHealth = new HashMap<>();

    private SavedHealthData() {
    }

    private static SavedHealthData load(class_2487 tag, class_7225.class_7874 registries) {
        SavedHealthData data = new SavedHealthData();
        // 10 is the compound tag type
        if (!tag.method_10573(RelogHealthEvents.SAVED_HEALTH_KEY, 10)) {
            return data;
        }

        class_2487 healthTag = tag.method_10562(RelogHealthEvents.SAVED_HEALTH_KEY);
        for (String key : healthTag.method_10541()) {
            try {
                float health = healthTag.method_10583(key);
                // A key such as "abc" throws here, so the entry never enters the map and is absent
                // from any later write.
                UUID playerId = UUID.fromString(key);
                // NaN, infinite, zero or negative values are dropped without a warning.
                if (Float.isFinite(health) && health > 0.0F) {
                    data.savedHealth.put(playerId, health);
                }
            } catch (IllegalArgumentException exception) {
                Relog_health_fix.LOGGER.warn("Removed invalid saved health entry {}", key);
            }
        }

        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2487 healthTag = new class_2487();
        for (Map.Entry<UUID, Float> entry : savedHealth.entrySet()) {
            healthTag.method_10548(entry.getKey().toString(), entry.getValue());
        }

        tag.method_10566(RelogHealthEvents.SAVED_HEALTH_KEY, healthTag);
        return tag;
    }

    /**
     * Returns null when the player has no entry, and callers check for that.
     */
    public Float getHealth(UUID playerId) {
        return savedHealth.get(playerId);
    }

    public void putHealth(UUID playerId, float health) {
        savedHealth.put(playerId, health);
        this.method_80();
    }

    public void removeHealth(UUID playerId) {
        if (savedHealth.remove(playerId) != null) {
            this.method_80();
        }
    }
}
