// Stand-in for Minecraft's SoundManager: a plain host for the mod, not the game.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Plays sound events: a mod's event is resolved through its assets/NS/sounds.json to a file under
 * assets/NS/sounds/; the game's own (minecraft:) sounds are built in. Records what it played.
 */
public class SoundManager {
    private final ResourceManager assets;
    private final Map<String, Optional<JsonObject>> soundsJson = new HashMap<>();
    private final List<String> played = new ArrayList<>();

    public SoundManager(ResourceManager assets) { this.assets = assets; }

    public List<String> played() { return played; }

    /**
     * Only records a line of text instead of playing audio, and never checks minecraft: events
     * against a sounds.json, while the game resolves every event, its own included, through the
     * loaded sounds.json files.
     */
    public void play(SoundInstance sound) {
        ResourceLocation id = sound.getLocation();
        String where = sound instanceof SimpleSoundInstance s && !s.relative()
                ? String.format(" at %.1f %.1f %.1f", s.x(), s.y(), s.z()) : "";
        String problem = id.getNamespace().equals("minecraft") ? null : missing(id);
        played.add(problem != null ? "sound " + id + " NOT PLAYED: " + problem
                : String.format("plays %s%s (volume %.2f, pitch %.2f)", id, where, sound.getVolume(), sound.getPitch()));
    }

    /** Why the event cannot be played, or null when its entry and file are there. */
    private String missing(ResourceLocation id) {
        // Each namespace's sounds.json is read once and cached for good, while the game's sound
        // manager reloads its sound definitions whenever resources are reloaded.
        Optional<JsonObject> json = soundsJson.computeIfAbsent(id.getNamespace(), ns -> read(ResourceLocation.fromNamespaceAndPath(ns, "sounds.json")));
        if (json.isEmpty() || !json.get().has(id.getPath())) return "no entry in " + id.getNamespace() + ":sounds.json";
        for (var file : json.get().getAsJsonObject(id.getPath()).getAsJsonArray("sounds")) {
            String name = file.isJsonObject() ? file.getAsJsonObject().get("name").getAsString() : file.getAsString();
            ResourceLocation loc = ResourceLocation.parse(name);
            ResourceLocation path = ResourceLocation.fromNamespaceAndPath(loc.getNamespace(), "sounds/" + loc.getPath() + ".ogg");
            if (assets.getResource(path).isEmpty()) return "missing file " + path;
        }
        return null;
    }

    private Optional<JsonObject> read(ResourceLocation file) {
        Optional<Resource> resource = assets.getResource(file);
        if (resource.isEmpty()) return Optional.empty();
        try (Reader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
            return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
