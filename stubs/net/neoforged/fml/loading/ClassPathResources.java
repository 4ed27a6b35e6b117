// Stand-in for the host's pack resources (Minecraft's resource manager over the game's and the mods' packs), read from the class path.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The files under one pack folder ({@code data} or {@code assets}) of every class-path root (the
 * mod's resources and the stand-in host's own data), by id {@code namespace:path}; where two roots
 * hold the same file, the earlier one on the class path wins.
 */
final class ClassPathResources implements ResourceManager {
    private final Map<Identifier, Path> files = new TreeMap<>(Comparator.comparing(Identifier::toString));

    ClassPathResources(String folder) {
        try {
            for (URL url : Collections.list(ClassPathResources.class.getClassLoader().getResources(folder))) {
                Path root = path(url);
                try (Stream<Path> walk = Files.walk(root)) {
                    walk.filter(Files::isRegularFile).map(root::relativize).filter(file -> file.getNameCount() > 1)
                            .forEach(file -> {
                                Identifier id = Identifier.tryParse(file.getName(0) + ":"
                                        + file.subpath(1, file.getNameCount()).toString().replace('\\', '/'));
                                if (id != null) files.putIfAbsent(id, root.resolve(file.toString()));
                            });
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The path of a class-path resource, in a directory or inside a jar. */
    static Path path(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // Opened for an earlier resource of the same jar.
                }
            }
            return Path.of(uri);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        return Optional.ofNullable(files.get(id)).map(ClassPathResources::resource);
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        files.forEach((id, file) -> {
            if (id.getPath().startsWith(path + "/") && filter.test(id)) found.put(id, resource(file));
        });
        return found;
    }

    private static Resource resource(Path file) {
        return new Resource(() -> Files.newInputStream(file));
    }
}
