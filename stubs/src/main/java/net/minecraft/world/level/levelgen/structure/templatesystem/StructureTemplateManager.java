// Stand-in for Minecraft's StructureTemplateManager: a plain host for the mod, not the game.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Templates by id, read once from data/NS/structure/PATH.nbt. */
public class StructureTemplateManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new HashMap<>();

    public StructureTemplateManager(ResourceManager resources) { this.resources = resources; }

    public Optional<StructureTemplate> get(ResourceLocation id) {
        return cache.computeIfAbsent(id, k -> {
            Optional<Resource> file = resources.getResource(
                    ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "structure/" + id.getPath() + ".nbt"));
            if (file.isEmpty()) return Optional.empty();
            try {
                StructureTemplate template = new StructureTemplate();
                template.load(NbtIo.readCompressed(file.get().open()));
                return Optional.of(template);
            } catch (IOException e) {
                // A failed read throws here and leaves nothing cached; the game's manager logs the
                // error and gives an empty Optional instead.
                throw new UncheckedIOException(e);
            }
        });
    }
}
