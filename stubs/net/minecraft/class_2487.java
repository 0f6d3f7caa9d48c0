// Stand-in for Minecraft's compound tag, not the game: named floats and nested compounds.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class class_2487 {
    private final Map<String, Object> entries = new HashMap<>();

    /** Only the compound type, 10, is known here. */
    public boolean method_10573(String key, int type) {
        return type == 10 && entries.get(key) instanceof class_2487;
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 tag ? tag : new class_2487();
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public float method_10583(String key) {
        return entries.get(key) instanceof Float value ? value : 0.0F;
    }

    public void method_10548(String key, float value) {
        entries.put(key, value);
    }

    public void method_10566(String key, class_2487 value) {
        entries.put(key, value);
    }
}
