// Stand-in for Minecraft's saved data, not the game: a state that its manager writes while dirty.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    boolean dirty;

    public abstract class_2487 method_75(class_2487 tag, class_7225.class_7874 registries);

    public void method_80() {
        dirty = true;
    }

    /** How a state is made: new, or by its loader from a saved tag; the data-fix type is unused here. */
    public record class_8645<T extends class_18>(
            Supplier<T> constructor,
            BiFunction<class_2487, class_7225.class_7874, T> loader,
            Object dataFixType) {
    }
}
