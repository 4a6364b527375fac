// Stand-in for Minecraft's Item: a plain host for the mod, not the game.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;

public class Item {
    private final FoodProperties food;
    private final boolean musicDisc;

    public Item(FoodProperties food, boolean musicDisc) { this.food = food; this.musicDisc = musicDisc; }

    public FoodProperties food() { return food; }
    public boolean isMusicDisc() { return musicDisc; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
