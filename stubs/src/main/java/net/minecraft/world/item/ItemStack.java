// Stand-in for Minecraft's ItemStack: a plain host for the mod, not the game.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public Item getItem() { return item; }
    public void shrink(int n) { count = Math.max(0, count - n); }
    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public boolean is(Item other) { return item == other; }
    public boolean is(TagKey<Item> tag) { return tag.contains(item); }

    /** The stack's own component, or the item's default (food). */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        if (components.containsKey(type)) return (T) components.get(type);
        // Only the food component falls back to the item; any other type missing from the stack
        // gives null, unlike Minecraft, where a stack falls back to all of its item's default
        // components.
        return type == DataComponents.FOOD ? (T) item.food() : null;
    }

    public <T> T set(DataComponentType<T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) components.put(type, value);
        return old;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @Override public String toString() {
        Object name = components.get(DataComponents.CUSTOM_NAME);
        return count + " " + item + (name != null ? " named \"" + ((net.minecraft.network.chat.Component) name).getString() + "\"" : "");
    }
}
