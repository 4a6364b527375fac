// Stand-in for NeoForge's ViewportEvent: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Hands a partial tick to its subclasses; RenderFog and ComputeFogColor hold the values given when
 * built, which a listener can read and replace through setters that store them as given, so the
 * poster sees changes only by reading them back.
 */
public abstract class ViewportEvent extends Event {
    private final float partialTick;

    protected ViewportEvent(float partialTick) { this.partialTick = partialTick; }

    public float getPartialTick() { return partialTick; }

    /** The fog distances about to be used; they apply only if the event is cancelled. */
    public static class RenderFog extends ViewportEvent implements ICancellableEvent {
        private final FogRenderer.FogMode mode;
        private final FogType type;
        private float near, far;
        private FogShape shape;

        public RenderFog(FogRenderer.FogMode mode, FogType type, float partialTick, float near, float far, FogShape shape) {
            super(partialTick);
            this.mode = mode; this.type = type; this.near = near; this.far = far; this.shape = shape;
        }

        public FogRenderer.FogMode getMode() { return mode; }
        public FogType getType() { return type; }
        public float getNearPlaneDistance() { return near; }
        public void setNearPlaneDistance(float distance) { near = distance; }
        public float getFarPlaneDistance() { return far; }
        public void setFarPlaneDistance(float distance) { far = distance; }
        public FogShape getFogShape() { return shape; }
        public void setFogShape(FogShape shape) { this.shape = shape; }
    }

    /** The fog colour about to be used. */
    public static class ComputeFogColor extends ViewportEvent {
        private float red, green, blue;

        public ComputeFogColor(float partialTick, float red, float green, float blue) {
            super(partialTick);
            this.red = red; this.green = green; this.blue = blue;
        }

        public float getRed() { return red; }
        public float getGreen() { return green; }
        public float getBlue() { return blue; }
        public void setRed(float red) { this.red = red; }
        public void setGreen(float green) { this.green = green; }
        public void setBlue(float blue) { this.blue = blue; }
    }
}
