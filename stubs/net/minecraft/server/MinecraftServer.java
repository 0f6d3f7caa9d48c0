// Stand-in for Minecraft's server, not the game: players join and leave, ticks pass and the world
// is saved, firing Fabric API's events as the game does.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2487;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

public class MinecraftServer {
    private final class_3218 overworld;
    private final Map<String, class_3244> connections = new LinkedHashMap<>();
    private int ticks;

    /** A server over the world's saved data, which outlives it. */
    public MinecraftServer(class_2487 savedData) {
        overworld = new class_3218(new class_26(savedData));
    }

    public int method_3780() {
        return ticks;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public class_3222 join(String name, float health, float maxHealth) {
        // The same name gives the same UUID, as in offline mode.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3244 handler = new class_3244(new class_3222(new GameProfile(id, name), health, maxHealth));
        connections.put(name, handler);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new PacketSender() { }, this);
        return handler.field_14140;
    }

    public void leave(String name) {
        class_3244 handler = connections.remove(name);
        if (handler != null) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
            handler.field_14140.setRemoved();
        }
    }

    public void tick() {
        ticks++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void save() {
        overworld.method_17983().save();
    }

    /** Every player leaves, then the world is saved. */
    public void stop() {
        List.copyOf(connections.keySet()).forEach(this::leave);
        save();
    }

    public Collection<class_3222> players() {
        return connections.values().stream().map(handler -> handler.field_14140).toList();
    }
}
