/*
 * Tests the mod end to end on the stubbed server: the mod's entrypoints start once, then each test
 * joins and leaves players, ticks the server and reads back the saved health state and the JSON
 * config file. Each test gets a fresh server over its own compound tag, but the config file and
 * the static delay are shared across tests, so the delay is reset before each one. Health is
 * stored on disconnect and expected back once the configured delay has passed after the rejoin.
 */
package org.hp.relog_health_fix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs in target/ (see the pom), so the config file lands there. */
class RelogHealthFixTest {
    /**
     * Relative to the working folder, which is where the stub loader's getConfigDir points, so the
     * test reads and writes the same file the mod uses.
     */
    private static final Path CONFIG = Path.of("config", "relog_health_fix.json");
    /**
     * Captured in startMod because later tests rewrite the file.
     */
    private static int delayWrittenAtStart;

    /**
     * JUnit makes a new instance per test, so each test starts with empty saved data; restart
     * tests build a second server over this same tag.
     */
    private final class_2487 savedData = new class_2487();
    private MinecraftServer server = new MinecraftServer(savedData);

    @BeforeAll
    static void startMod() throws Exception {
        // Deleting first means the value read afterwards must be the default the mod wrote, not a
        // file left by an earlier run.
        Files.deleteIfExists(CONFIG);
        // Runs every main entrypoint listed in a fabric.mod.json on the classpath.
        FabricLoader.getInstance().startMods();
        delayWrittenAtStart = writtenDelay();
    }

    @BeforeEach
    void defaultDelay() {
        // load() in other tests changes this static field, so without the reset the outcome would
        // depend on test order.
        Config.restoreDelayTicks = 60;
    }

    @Test
    void startWritesDefaultConfigAndRegistersHandlers() {
        assertEquals(60, delayWrittenAtStart);
        assertEquals(7F, relogAndWait("Alex", 7F, 60).method_6032());
    }

    @Test
    void configuredDelayIsUsed() throws Exception {
        assertEquals(5, load("{\"restoreDelayTicks\": 5}"));
        assertEquals(7F, relogAndWait("Bea", 7F, 5).method_6032());
    }

    @Test
    void configFallsBackToDefault() throws Exception {
        // An empty object, a non-object and a negative value each give 60, and the file is
        // rewritten with 60.
        assertEquals(60, load("{}"));
        assertEquals(60, writtenDelay());
        assertEquals(60, load("[1]"));
        assertEquals(60, writtenDelay());
        assertEquals(60, load("{\"restoreDelayTicks\": -3}"));
        assertEquals(60, writtenDelay());
        // Zero is kept as a valid delay; a non-numeric value falls back to 60.
        assertEquals(0, load("{\"restoreDelayTicks\": 0}"));
        assertEquals(60, load("{\"restoreDelayTicks\": \"soon\"}"));
    }

    @Test
    void logoutStoresHealth() {
        UUID id = server.join("Cal", 12F, 20F).method_5667();
        server.leave("Cal");
        assertEquals(12F, saved().getHealth(id));
    }

    @Test
    void logoutDropsDeadHealthAndKeepsPendingHealth() {
        class_3222 dead = server.join("Dan", 10F, 20F);
        saved().putHealth(dead.method_5667(), 5F);
        // With zero health, method_5805 reports the player as not alive, and the pending entry is
        // expected to be gone after logout.
        dead.method_6033(0F);
        server.leave("Dan");
        assertNull(saved().getHealth(dead.method_5667()));

        // Eli rejoins at 20 and leaves again before any tick, so the unrestored 7 is expected to
        // stay rather than be replaced by 20.
        UUID id = server.join("Eli", 7F, 20F).method_5667();
        server.leave("Eli");
        server.join("Eli", 20F, 20F);
        server.leave("Eli");
        assertEquals(7F, saved().getHealth(id));
    }

    @Test
    void restoreRunsAtJoinTickPlusDelay() {
        // Moves the server counter to 3, so the join happens at tick 3: after 59 more ticks
        // (counter 62) health is still 20, and at 63 = 3 + 60 it becomes 7.
        tick(3);
        class_3222 player = relogAndWait("Fay", 7F, 59);
        assertEquals(20F, player.method_6032());
        tick(1);
        assertEquals(7F, player.method_6032());
        assertNull(saved().getHealth(player.method_5667()));
    }

    @Test
    void restoreClampsSkipsTheDeadAndDropsInvalidEntries() {
        // Saved as 30 against a max of 40, then restored into a player whose max is 20; it ends at
        // 20.
        server.join("Gus", 30F, 40F);
        server.leave("Gus");
        class_3222 clamped = server.join("Gus", 10F, 20F);
        class_3222 dying = relogAndWait("Hal", 7F, 0);
        dying.method_6033(0F);
        tick(60);
        assertEquals(20F, clamped.method_6032());
        assertNull(saved().getHealth(clamped.method_5667()));
        assertEquals(0F, dying.method_6032());
        assertNull(saved().getHealth(dying.method_5667()));

        UUID id = server.join("Ivy", 10F, 20F).method_5667();
        server.leave("Ivy");
        // A NaN entry is expected to be dropped at join, before any tick.
        saved().putHealth(id, Float.NaN);
        server.join("Ivy", 20F, 20F);
        assertNull(saved().getHealth(id));
    }

    @Test
    void savedHealthOutlivesARestart() {
        server.join("Jo", 7F, 20F);
        server.leave("Jo");
        // stop makes every player leave, then saves, so the new server loads Jo's health from the
        // tag.
        server.stop();
        server = new MinecraftServer(savedData);
        class_3222 player = server.join("Jo", 20F, 20F);
        tick(60);
        assertEquals(7F, player.method_6032());
    }

    @Test
    void loadSkipsBadKeysAndValues() {
        UUID id = server.join("Kai", 9F, 20F).method_5667();
        server.leave("Kai");
        server.save();
        String key = RelogHealthEvents.SAVED_HEALTH_KEY;
        // The saved tag holds the state's tag under the key, and that tag holds the health
        // compound under the same key again.
        class_2487 healthTag = savedData.method_10562(key).method_10562(key);
        UUID zero = UUID.randomUUID();
        healthTag.method_10548("not-a-uuid", 5F);
        healthTag.method_10548(zero.toString(), 0F);
        // The new server reloads on the first saved() call; the malformed UUID and the zero health
        // are expected to be skipped.
        server = new MinecraftServer(savedData);
        assertEquals(9F, saved().getHealth(id));
        assertNull(saved().getHealth(zero));
    }

    /** Leaves with the given health, rejoins at full health and lets the ticks pass. */
    private class_3222 relogAndWait(String name, float health, int ticks) {
        server.join(name, health, 20F);
        server.leave(name);
        class_3222 player = server.join(name, 20F, 20F);
        tick(ticks);
        return player;
    }

    private void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tick();
        }
    }

    private SavedHealthData saved() {
        // Loads the state from the saved tag on the first call for this server, then returns the
        // same instance.
        return server.method_30002().method_17983()
                .method_17924(SavedHealthData.FACTORY, RelogHealthEvents.SAVED_HEALTH_KEY);
    }

    private static int load(String json) throws Exception {
        Files.writeString(CONFIG, json);
        Config.load();
        return Config.restoreDelayTicks;
    }

    private static int writtenDelay() throws Exception {
        return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().get("restoreDelayTicks").getAsInt();
    }
}
