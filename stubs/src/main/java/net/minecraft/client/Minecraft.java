// Stand-in for Minecraft's client (the Minecraft class): a plain host for the mod, not the game.
package net.minecraft.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import io.netty.buffer.ByteBuf;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The player's own game: its player and level as the server syncs them, the sound manager, the client
 * tick, and each frame (fog, entity renderers, GUI layers) drawn into a record of what was drawn.
 */
public class Minecraft implements ServerGamePacketListenerImpl.ClientEnd {
    /**
     * Fixed; the game's scaled GUI size follows the window and GUI scale.
     */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    private final ResourceManager assets;
    private final SoundManager soundManager;
    private final Map<EntityType<?>, EntityRendererProvider<?>> rendererProviders = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> guiLayers = new ArrayList<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** Starts the client: the mods loaded for this side, then their renderers and HUD layers registered. */
    public Minecraft() {
        instance = this;
        ModLoader.load(Dist.CLIENT);
        assets = new ResourceManager("assets", ModLoader.modRoots());
        soundManager = new SoundManager(assets);
        ModLoader.postModBus(new EntityRenderersEvent.RegisterRenderers(rendererProviders));
        ModLoader.postModBus(new RegisterGuiLayersEvent(guiLayers));
    }

    public static Minecraft getInstance() { return instance; }

    public SoundManager getSoundManager() { return soundManager; }
    public boolean hasTexture(ResourceLocation id) { return assets.getResource(id).isPresent(); }

    /** Enters the integrated server's world as this player. */
    public void joinWorld(ServerLevel world, String name, UUID id) {
        level = new ClientLevel(world);
        player = new LocalPlayer(level, name, id);
        screen = null;
    }

    /** Leaving the world: the logout event, then no level or player. */
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        level = null;
        player = null;
    }

    @Override public void receive(Object packet) {
        if (packet instanceof ClientboundSoundPacket p) {
            soundManager.play(new SimpleSoundInstance(p.sound().value().getLocation(), p.volume(), p.pitch(), false, p.x(), p.y(), p.z()));
        } else if (packet instanceof ClientboundSetTimePacket p && level != null) {
            level.setTime(p.gameTime(), p.dayTime(), p.tickDayTime());
        } else if (packet instanceof ClientboundSetHealthPacket p && player != null) {
            player.setHealth(p.health());
            player.getFoodData().setFoodLevel(p.food());
        } else if (packet instanceof ClientboundPlayerPositionPacket p && player != null) {
            player.moveTo(p.x(), p.y(), p.z(), p.yRot(), p.xRot());
        } else if (packet instanceof ServerGamePacketListenerImpl.AttachmentSync s && player != null) {
            sync(s.type(), s.data());
        } else if (packet instanceof PacketDistributor.Encoded e) {
            handle(e.registration(), e.data());
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void sync(AttachmentType<T> type, ByteBuf data) {
        player.setData(type, ((StreamCodec<RegistryFriendlyByteBuf, T>) type.syncCodec()).decode((RegistryFriendlyByteBuf) data));
    }

    /** Decodes a payload with its codec and runs its handler; the work it enqueues runs on the client's next turn. */
    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> reg, ByteBuf data) {
        T payload = ((StreamCodec<RegistryFriendlyByteBuf, T>) reg.codec()).decode((RegistryFriendlyByteBuf) data);
        reg.handler().handle(payload, new IPayloadContext() {
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                tasks.add(() -> { task.run(); done.complete(null); });
                return done;
            }

            @Override public Player player() { return player; }
        });
    }

    /** Runs the work handed to the client's thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void tick() {
        runTasks();
        if (level != null) level.tick();
        // Only the Post tick event is posted; the game also posts ClientTickEvent.Pre before its
        // tick work.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame: the frame event, the terrain fog and its colour, each Shadow-like entity in view, then the HUD. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<String> renderFrame() {
        runTasks();
        List<String> out = new ArrayList<>();
        // A partial tick of 1 for every frame; the game's tracker gives the fraction of the
        // current tick that has passed.
        DeltaTracker delta = running -> 1.0f;
        // Only the Pre frame event is posted; the game also posts RenderFrameEvent.Post after
        // drawing.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(delta));
        if (level == null || player == null) return out;

        float far = options.renderDistance * 16f;
        float nearDefault = far - Mth.clamp(far / 10f, 4f, 64f);
        String fluid = level.getFluidState(BlockPos.containing(player.getX(), player.getEyeY(), player.getZ())).fluid();
        FogType type = fluid.equals("water") ? FogType.WATER : fluid.equals("lava") ? FogType.LAVA : FogType.NONE;
        // Terrain distances are offered even under water or in lava, where the game's fog is far
        // closer; render distance 12 gives 172.8 to 192 blocks.
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN, type, 1f,
                nearDefault, far, FogShape.CYLINDER));
        float near = fog.isCanceled() ? fog.getNearPlaneDistance() : nearDefault;
        float farUsed = fog.isCanceled() ? fog.getFarPlaneDistance() : far;
        FogShape shape = fog.isCanceled() ? fog.getFogShape() : FogShape.CYLINDER;
        // Fog colour comes from a fixed base dimmed by time of day alone, not the biome; a time of
        // day of 0 gives 0.75,0.85,1.00, and 0.5 gives 0.045,0.051,0.06.
        float light = Mth.clamp(Mth.cos(level.getTimeOfDay(1f) * (float) Math.PI * 2f) * 2f + 0.5f, 0f, 1f) * 0.94f + 0.06f;
        ViewportEvent.ComputeFogColor colour = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(1f, 0.75f * light, 0.85f * light, light));
        out.add(String.format("fog %.1f to %.1f blocks (%s), colour %.2f,%.2f,%.2f", near, farUsed, shape.name().toLowerCase(),
                colour.getRed(), colour.getGreen(), colour.getBlue()));

        Vec3 look = player.getViewVector(1f);
        for (Entity e : List.copyOf(level.getAllEntities())) {
            EntityRendererProvider provider = rendererProviders.get(e.getType());
            Vec3 to = e.getEyePosition().subtract(player.getEyePosition());
            // Only types with a registered provider, within the render distance and a 60-degree
            // cone around the view direction are drawn; the game culls by its view frustum
            // instead.
            if (provider == null || e.isRemoved() || to.length() > far || look.dot(to.normalize()) < 0.5) continue;
            EntityRenderer renderer = renderers.computeIfAbsent(e.getType(), t -> provider.create(new EntityRendererProvider.Context()));
            PoseStack pose = new PoseStack();
            renderer.render(e, 1f, pose);
            ResourceLocation texture = renderer.getTextureLocation(e);
            out.add(String.format("entity %s at %.1f %.1f %.1f: texture %s%s, scale %s", e.getType(), e.getX(), e.getY(), e.getZ(),
                    texture, hasTexture(texture) ? "" : " (MISSING TEXTURE)", pose));
        }

        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> layer : guiLayers) layer.getValue().render(graphics, delta);
        out.addAll(graphics.drawn());
        return out;
    }

    /** The title screen, drawn once. */
    public List<String> renderTitleScreen() {
        if (!(screen instanceof TitleScreen)) screen = new TitleScreen();
        GuiGraphics graphics = new GuiGraphics(screen.width, screen.height);
        // Only the Post render event is posted; the game posts ScreenEvent.Render.Pre first too.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        return graphics.drawn();
    }
}
