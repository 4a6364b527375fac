// Stand-in for Minecraft's ServerAdvancementManager: a plain host for the mod, not the game.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** Every data/NS/advancement/ID.json: its criteria and display title. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public ServerAdvancementManager(ResourceManager resources) {
        resources.listResources("advancement", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring("advancement/".length(), path.length() - ".json".length()));
            try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                JsonElement title = json.has("display") ? json.getAsJsonObject("display").get("title") : null;
                // Only the criterion names and a title string are kept, so a translate key shows
                // as the raw key and an untitled advancement is titled by its id; the game parses
                // the whole advancement.
                advancements.put(id, new AdvancementHolder(id, new Advancement(json.getAsJsonObject("criteria").keySet(),
                        Component.literal(title == null ? id.toString() : title.isJsonPrimitive() ? title.getAsString()
                                : title.getAsJsonObject().get(title.getAsJsonObject().has("text") ? "text" : "translate").getAsString()))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
}
