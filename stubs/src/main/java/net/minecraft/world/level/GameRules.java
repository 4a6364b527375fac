// Stand-in for Minecraft's GameRules: a plain host for the mod, not the game.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle");

    public record Key<T>(String id) {}

    public static final class BooleanValue {}

    private final Map<String, Boolean> booleans = new HashMap<>();

    /** Every boolean rule the stand-in knows defaults to true. */
    public boolean getBoolean(Key<BooleanValue> key) { return booleans.getOrDefault(key.id(), true); }

    public void set(Key<BooleanValue> key, boolean value) { booleans.put(key.id(), value); }
}
