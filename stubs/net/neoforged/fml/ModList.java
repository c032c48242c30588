// Stand-in for NeoForge 21.1 and FML (net.neoforged), for running the mod here; not the real loader.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.neoforged.neoforgespi.language.IModInfo;

/** The loaded mods: minecraft, neoforge and those ModLoader found. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final List<IModInfo> mods = new ArrayList<>();

    /**
     * Both versions are fixed here rather than taken from the running game and loader.
     */
    private ModList() {
        add("minecraft", "1.21.1");
        add("neoforge", "21.1.0");
    }

    public static ModList get() {
        return INSTANCE;
    }

    void add(String modId, String version) {
        if (isLoaded(modId)) {
            return;
        }
        ArtifactVersion artifactVersion = new DefaultArtifactVersion(version);
        mods.add(new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public ArtifactVersion getVersion() {
                return artifactVersion;
            }
        });
    }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(mod -> mod.getModId().equals(modId));
    }

    public List<IModInfo> getMods() {
        return List.copyOf(mods);
    }
}
