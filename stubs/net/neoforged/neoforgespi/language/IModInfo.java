// Stand-in for NeoForge 21.1 and FML (net.neoforged), for running the mod here; not the real loader.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();

    ArtifactVersion getVersion();
}
