// Stand-in for Fabric Loader, not the loader: the game's folders.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The config folder under the game's working folder. */
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }
}
