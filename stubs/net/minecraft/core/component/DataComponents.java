// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.WritableBookContent;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data",
            data -> data.copyTag(), tag -> CustomData.of((CompoundTag) tag));
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name",
            ComponentSerialization::toTag, ComponentSerialization::fromTag);
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("minecraft:lore",
            lore -> {
                ListTag lines = new ListTag();
                lore.lines().forEach(line -> lines.add(ComponentSerialization.toTag(line)));
                return lines;
            },
            tag -> {
                List<Component> lines = new ArrayList<>();
                ((ListTag) tag).forEach(line -> lines.add(ComponentSerialization.fromTag(line)));
                return new ItemLore(lines);
            });
    /**
     * Only name and id are kept here; Minecraft's profile component also saves the profile's
     * properties, such as skin textures.
     */
    public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>("minecraft:profile",
            profile -> {
                CompoundTag tag = new CompoundTag();
                profile.name().ifPresent(name -> tag.putString("name", name));
                profile.id().ifPresent(id -> tag.putUUID("id", id));
                return tag;
            },
            tag -> {
                CompoundTag profile = (CompoundTag) tag;
                return new ResolvableProfile(profile.contains("name") ? Optional.of(profile.getString("name")) : Optional.empty(),
                        profile.hasUUID("id") ? Optional.of(profile.getUUID("id")) : Optional.empty());
            });
    public static final DataComponentType<WritableBookContent> WRITABLE_BOOK_CONTENT = new DataComponentType<>(
            "minecraft:writable_book_content",
            book -> {
                ListTag pages = new ListTag();
                // Only each page's raw text is saved here; Minecraft also keeps a page's filtered
                // text when one is present.
                book.pages().forEach(page -> pages.add(StringTag.valueOf(page.raw())));
                return pages;
            },
            tag -> {
                List<Filterable<String>> pages = new ArrayList<>();
                ((ListTag) tag).forEach(page -> pages.add(Filterable.passThrough(page.getAsString())));
                return new WritableBookContent(pages);
            });

    /** Every type a saved stack may hold, by id. */
    public static final Map<String, DataComponentType<?>> BY_ID = Map.of(
            CUSTOM_DATA.toString(), CUSTOM_DATA, CUSTOM_NAME.toString(), CUSTOM_NAME, LORE.toString(), LORE,
            PROFILE.toString(), PROFILE, WRITABLE_BOOK_CONTENT.toString(), WRITABLE_BOOK_CONTENT);

    private DataComponents() {}

}
