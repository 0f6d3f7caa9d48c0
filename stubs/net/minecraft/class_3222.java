// Stand-in for Minecraft's server player, not the game: a profile, health and whether it was removed.
package net.minecraft;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public final class class_3222 {
    private final GameProfile profile;
    private final float maxHealth;
    private float health;
    private boolean removed;

    public class_3222(GameProfile profile, float health, float maxHealth) {
        this.profile = profile;
        this.maxHealth = maxHealth;
        method_6033(health);
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }

    public float method_6032() {
        return health;
    }

    /** Clamps to 0..max, as the game does. */
    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, maxHealth));
    }

    public float method_6063() {
        return maxHealth;
    }

    public boolean method_31481() {
        return removed;
    }

    public boolean method_5805() {
        return !removed && health > 0.0F;
    }

    public void setRemoved() {
        removed = true;
    }
}
