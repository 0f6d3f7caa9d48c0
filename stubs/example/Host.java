// The host's part, not the game: starts the mods through the stand-in loader, then runs a
// stand-in server on lines typed on standard input and prints each online player's health.
package example;

import java.util.Scanner;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class Host {
    private Host() {
    }

    public static void main(String[] args) throws Exception {
        FabricLoader.getInstance().startMods();
        class_2487 savedData = new class_2487();
        MinecraftServer server = new MinecraftServer(savedData);
        Scanner input = new Scanner(System.in);
        while (input.hasNextLine()) {
            String[] words = input.nextLine().trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "join" -> server.join(words[1], Float.parseFloat(words[2]), Float.parseFloat(words[3]));
                    case "leave" -> server.leave(words[1]);
                    case "tick" -> {
                        for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) {
                            server.tick();
                        }
                    }
                    case "restart" -> {
                        server.stop();
                        server = new MinecraftServer(savedData);
                    }
                    default -> throw new IllegalArgumentException(words[0]);
                }
            } catch (RuntimeException exception) {
                System.out.println("? join NAME HEALTH MAX | leave NAME | tick N | restart");
                continue;
            }
            if (server.players().isEmpty()) {
                System.out.println("nobody online");
            }
            for (class_3222 player : server.players()) {
                System.out.println(player.method_7334().getName() + " " + player.method_6032());
            }
        }
    }
}
