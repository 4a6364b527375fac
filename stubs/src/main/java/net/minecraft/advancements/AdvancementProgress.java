// Stand-in for Minecraft's AdvancementProgress: a plain host for the mod, not the game.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> required;
    private final Set<String> done = new HashSet<>();

    public AdvancementProgress(Set<String> required) { this.required = required; }

    public boolean isDone() { return !required.isEmpty() && done.containsAll(required); }

    /** False when the criterion is unknown or already met. */
    public boolean grantProgress(String criterion) { return required.contains(criterion) && done.add(criterion); }

    public Set<String> getCompletedCriteria() { return done; }
}
