// Stand-in for Minecraft's Resource: a plain host for the mod, not the game.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class Resource {
    private final Path file;

    public Resource(Path file) { this.file = file; }

    public InputStream open() throws IOException { return Files.newInputStream(file); }
}
