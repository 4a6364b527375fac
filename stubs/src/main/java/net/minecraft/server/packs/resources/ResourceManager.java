// Stand-in for Minecraft's ResourceManager: a plain host for the mod, not the game.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/** The files under data/ (or assets/) of every loaded mod, by id (NS:PATH). */
public class ResourceManager {
    private final String type;
    private final List<Path> roots;

    public ResourceManager(String type, List<Path> roots) { this.type = type; this.roots = roots; }

    public Optional<Resource> getResource(ResourceLocation id) {
        for (Path root : roots) {
            Path file = root.resolve(type).resolve(id.getNamespace()).resolve(id.getPath());
            // The first root in the list that holds the file wins; the game's resource manager
            // takes the file from the highest-priority pack that has it.
            if (Files.isRegularFile(file)) return Optional.of(new Resource(file));
        }
        return Optional.empty();
    }

    /** Every file below NS/PATH/ in each root whose id passes the filter. */
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Path root : roots) {
            Path base = root.resolve(type);
            if (!Files.isDirectory(base)) continue;
            try (Stream<Path> namespaces = Files.list(base)) {
                for (Path ns : namespaces.toList()) {
                    Path dir = ns.resolve(path);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(Files::isRegularFile).toList()) {
                            String rel = ns.relativize(f).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""), rel);
                            // The same rule holds for listing: putIfAbsent keeps the file from the
                            // first root that has the id.
                            if (filter.test(id)) out.putIfAbsent(id, new Resource(f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
