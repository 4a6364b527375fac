// Stand-in for Minecraft's FoodData: a plain host for the mod, not the game.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = Math.max(0, Math.min(20, level)); }
    public float getSaturationLevel() { return saturationLevel; }

    public void eat(FoodProperties food) {
        setFoodLevel(foodLevel + food.nutrition());
        saturationLevel = Math.min(saturationLevel + food.saturation(), foodLevel);
    }
}
