// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.server.network.Filterable;

/** The pages of a Book and Quill. */
public record WritableBookContent(List<Filterable<String>> pages) {
    public static final WritableBookContent EMPTY = new WritableBookContent(List.of());

    public WritableBookContent {
        pages = List.copyOf(pages);
    }
}
