/*
 * Client event handlers that ease the fog strength toward the server's fog flag and drive the
 * false-night clock. They also replace overworld terrain fog distance and colour in proportion to
 * that strength, and clear the shared state when the player leaves a server. The tick handler is
 * the only place that changes `fogStrength`, and both fog handlers only read it.
 */
package com.gardarel.client;

import com.gardarel.GardaRel;
import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = GardaRel.MOD_ID, value = Dist.CLIENT)
public final class WorldClient {

    /**
     * These are the fog start and end distances in blocks at full strength.
     */
    private static final float FOG_NEAR = 6f;
    private static final float FOG_FAR = 42f;

    private WorldClient() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        // Fog takes 300 ticks to build fully (15 s at 20 ticks per second) and 200 ticks to clear.
        float target = ClientWorldState.fogTarget ? 1f : 0f;
        if (ClientWorldState.fogStrength < target)
            ClientWorldState.fogStrength = Math.min(target, ClientWorldState.fogStrength + (1f/300f));
        else if (ClientWorldState.fogStrength > target)
            ClientWorldState.fogStrength = Math.max(target, ClientWorldState.fogStrength - (1f/200f));


        FalseNightClock.apply(level);
    }

    @SubscribeEvent
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        // Applying the clock every frame as well as every tick keeps the overridden day time in
        // place between ticks.
        FalseNightClock.frame();
    }


    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        float s = ClientWorldState.fogStrength;
        if (s <= 0.001f) return;
        // Only terrain fog is changed, and only while the camera is not inside a fluid or similar
        // medium that has its own fog.
        if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN || event.getType() != FogType.NONE) return;

        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || level.dimension() != Level.OVERWORLD) return;

        // Strength blends vanilla distances toward the fixed ones; for example, at s = 0.5 a
        // vanilla far plane of 192 becomes 117. The event must be cancelled for the new values to
        // be applied.
        event.setNearPlaneDistance(Mth.lerp(s, event.getNearPlaneDistance(), FOG_NEAR));
        event.setFarPlaneDistance(Mth.lerp(s, event.getFarPlaneDistance(), FOG_FAR));
        event.setFogShape(FogShape.SPHERE);
        event.setCanceled(true);
    }


    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        float s = ClientWorldState.fogStrength;
        if (s <= 0.001f) return;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || level.dimension() != Level.OVERWORLD) return;

        // `getTimeOfDay` is 0 at noon, so `sun` is 1 at noon and -1 at midnight. `day` is 1 around
        // noon and 0 once `sun` drops to -0.2 or lower.
        float sun = Mth.cos(level.getTimeOfDay(1f) * ((float) Math.PI * 2f));
        float day = Mth.clamp(sun * 2f + 0.4f, 0f, 1f);

        // Grey fog that darkens towards night, tinted slightly blue
        float grey = Mth.lerp(day, 0.06f, 0.66f);

        float tr = grey;
        float tg = grey * 1.02f;
        float tb = grey * 1.06f;

        // Mixing is capped at 95%, so some of the vanilla fog colour always shows through.
        float mix = s * 0.95f;
        event.setRed(Mth.lerp(mix, event.getRed(), tr));
        event.setGreen(Mth.lerp(mix, event.getGreen(), tg));
        event.setBlue(Mth.lerp(mix, event.getBlue(), tb));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing the state prevents fog or a false-night window from carrying over into the next
        // world or server.
        ClientWorldState.reset();
    }
}
