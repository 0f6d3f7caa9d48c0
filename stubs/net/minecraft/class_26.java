// Stand-in for Minecraft's saved-data manager, not the game: keeps the world's states by key and
// writes the dirty ones into the world's saved data.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_26 {
    private final class_2487 savedData;
    private final Map<String, class_18> states = new HashMap<>();

    public class_26(class_2487 savedData) {
        this.savedData = savedData;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String key) {
        // Gives loaders null registries; the game passes a lookup.
        return (T) states.computeIfAbsent(key, k -> savedData.method_10573(k, 10)
                ? type.loader().apply(savedData.method_10562(k), null)
                : type.constructor().get());
    }

    public void save() {
        states.forEach((key, state) -> {
            if (state.dirty) {
                savedData.method_10566(key, state.method_75(new class_2487(), null));
                state.dirty = false;
            }
        });
    }
}
