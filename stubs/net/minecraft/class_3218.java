// Stand-in for Minecraft's server world, not the game: only its saved-data manager.
package net.minecraft;

public final class class_3218 {
    private final class_26 savedDataManager;

    public class_3218(class_26 savedDataManager) {
        this.savedDataManager = savedDataManager;
    }

    public class_26 method_17983() {
        return savedDataManager;
    }
}
