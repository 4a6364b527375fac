// Stand-in for Minecraft's DimensionDataStorage: a plain host for the mod, not the game.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data by name, read from and written to data/NAME.dat in the world folder. */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = folder.resolve(name + ".dat");
            try {
                data = Files.exists(file)
                        ? factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), HolderLookup.Provider.EMPTY)
                        : factory.constructor().get();
            } catch (IOException e) {
                // A failed read throws here; the game logs the error and falls back to a new
                // instance from the constructor.
                throw new UncheckedIOException(e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty entry. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            // No DataVersion is written beside data, unlike the game, which stores one and
            // upgrades old files when reading.
            root.put("data", data.save(new CompoundTag(), HolderLookup.Provider.EMPTY));
            try {
                NbtIo.writeCompressed(root, folder.resolve(name + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
