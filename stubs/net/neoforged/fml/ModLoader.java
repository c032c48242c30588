// Stand-in for NeoForge 21.1 and FML (net.neoforged), for running the mod here; not the real loader.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.fml.common.Mod;

/**
 * Finds each META-INF/neoforge.mods.toml on the class path, lists its mods, and constructs the
 * class under the same folder whose @Mod value is the mod's id.
 */
public final class ModLoader {
    private static final Pattern ENTRY = Pattern.compile("^\\s*(modId|version)\\s*=\\s*\"([^\"]*)\"", Pattern.MULTILINE);

    private ModLoader() {}

    public static void loadMods() {
        try {
            for (URL toml : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Path file = Path.of(toml.toURI());
                List<String[]> found = new ArrayList<>();
                Matcher matcher = ENTRY.matcher(Files.readString(file));
                while (matcher.find()) {
                    if (matcher.group(1).equals("modId")) {
                        found.add(new String[]{matcher.group(2), "1"});
                    } else if (!found.isEmpty()) {
                        found.get(found.size() - 1)[1] = matcher.group(2);
                    }
                }
                for (String[] mod : found) {
                    ModList.get().add(mod[0], mod[1]);
                    construct(file.getParent().getParent(), mod[0]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void construct(Path root, String modId) throws IOException {
        List<String> classNames;
        try (Stream<Path> files = Files.walk(root)) {
            classNames = files.map(root::relativize).map(Path::toString).filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.')).toList();
        }
        for (String className : classNames) {
            try {
                Class<?> type = Class.forName(className, false, ModLoader.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    // Only a public no-argument constructor is called here, while NeoForge can
                    // also hand the mod's event bus, container or dist to its constructor.
                    type.getConstructor().newInstance();
                }
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // A class that cannot be loaded here is not a mod entry point.
            }
        }
    }
}
