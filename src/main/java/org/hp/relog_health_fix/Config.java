/*
 * Reads the restore delay from a JSON file in the Fabric config directory, named after the mod id,
 * and checks that it is not negative. It writes the object back so the file always holds a
 * restoreDelayTicks key. The public static field is the shared result that RelogHealthEvents reads
 * when it schedules a restore, so load must run before any join is handled.
 */
package org.hp.relog_health_fix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class Config {
    private static final int DEFAULT_RESTORE_DELAY_TICKS = 60;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static int restoreDelayTicks = DEFAULT_RESTORE_DELAY_TICKS;

    private Config() {
    }

    public static void load() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve(Relog_health_fix.MODID + ".json");
        JsonObject config = new JsonObject();

        try {
            if (Files.exists(configPath)) {
                JsonElement root = JsonParser.parseString(Files.readString(configPath, StandardCharsets.UTF_8));
                // A root that is not an object, such as an array, is replaced by an empty object,
                // and that empty object is what gets written back.
                if (root.isJsonObject()) {
                    config = root.getAsJsonObject();
                }
            }

            JsonElement delayElement = config.get("restoreDelayTicks");
            if (delayElement == null || delayElement.isJsonNull()) {
                config.addProperty("restoreDelayTicks", DEFAULT_RESTORE_DELAY_TICKS);
            } else {
                // A value that cannot be read as an int throws and lands in the catch, which
                // leaves the file unchanged.
                int configuredDelay = delayElement.getAsInt();
                // For example, -5 leaves the field at its current value and writes 60 into the
                // file.
                if (configuredDelay < 0) {
                    Relog_health_fix.LOGGER.warn(
                            "Invalid restoreDelayTicks {}; using default {}",
                            configuredDelay,
                            DEFAULT_RESTORE_DELAY_TICKS
                    );
                    config.addProperty("restoreDelayTicks", DEFAULT_RESTORE_DELAY_TICKS);
                } else {
                    // Zero is accepted and means the restore runs at the end of the same tick as
                    // the join.
                    restoreDelayTicks = configuredDelay;
                }
            }

            // Write the config back so missing or invalid values are filled in with the default
            Files.createDirectories(configPath.getParent());
            Files.writeString(configPath, GSON.toJson(config), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException exception) {
            // Resetting is needed because a write failure can happen after the field was already
            // set.
            restoreDelayTicks = DEFAULT_RESTORE_DELAY_TICKS;
            Relog_health_fix.LOGGER.warn(
                    "Could not load config {}; using default {}",
                    configPath,
                    DEFAULT_RESTORE_DELAY_TICKS,
                    exception
            );
        }
    }
}
