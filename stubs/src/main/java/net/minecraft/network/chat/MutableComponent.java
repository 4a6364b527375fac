// Stand-in for Minecraft's MutableComponent: a plain host for the mod, not the game.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** The few translation keys the mod sends, in English. */
    private static final Map<String, String> LANG = Map.of(
            "multiplayer.player.joined", "%s joined the game",
            "multiplayer.player.left", "%s left the game");

    private final String text;
    private final String key;
    private final Object[] args;
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style.addAll(java.util.List.of(formats));
        return this;
    }

    @Override public String getString() {
        if (text != null) return text;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        // Only the two keys in LANG are translated, while the game looks keys up in its full
        // language table.
        return String.format(LANG.getOrDefault(key, key), shown);
    }

    /**
     * Prints the lower-cased style set, then the plain text, as in "[bold] Hi", while the game's
     * toString shows the component's structure.
     */
    @Override public String toString() {
        return style.isEmpty() ? getString() : style.toString().toLowerCase(java.util.Locale.ROOT) + " " + getString();
    }
}
