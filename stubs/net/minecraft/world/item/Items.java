// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the items listed here exist up front, while the real class holds every item in the game.
 */
public final class Items {
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    public static final Item AIR = register("air", "Air", 64);
    public static final Item ARMOR_STAND = register("armor_stand", null, 16);
    public static final Item ARROW = register("arrow", null, 64);
    public static final Item BARRIER = register("barrier", null, 64);
    public static final Item BOOK = register("book", null, 64);
    public static final Item BOOKSHELF = register("bookshelf", null, 64);
    public static final Item CHEST = register("chest", null, 64);
    public static final Item CLOCK = register("clock", null, 64);
    public static final Item COMPASS = register("compass", null, 64);
    public static final Item ECHO_SHARD = register("echo_shard", null, 64);
    public static final Item EMERALD = register("emerald", null, 64);
    public static final Item ENDER_EYE = register("ender_eye", "Eye of Ender", 64);
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", "Bottle o' Enchanting", 64);
    public static final Item FEATHER = register("feather", null, 64);
    public static final Item FIREWORK_STAR = register("firework_star", null, 64);
    public static final Item HONEYCOMB = register("honeycomb", null, 64);
    public static final Item INK_SAC = register("ink_sac", null, 64);
    public static final Item ITEM_FRAME = register("item_frame", null, 64);
    public static final Item LEATHER = register("leather", null, 64);
    public static final Item LIME_DYE = register("lime_dye", null, 64);
    public static final Item MAP = register("map", "Empty Map", 64);
    public static final Item NAME_TAG = register("name_tag", null, 64);
    public static final Item NETHER_STAR = register("nether_star", null, 64);
    public static final Item NOTE_BLOCK = register("note_block", null, 64);
    public static final Item OAK_DOOR = register("oak_door", null, 64);
    public static final Item PAPER = register("paper", null, 64);
    public static final Item PLAYER_HEAD = register("player_head", null, 64);
    public static final Item PURPLE_DYE = register("purple_dye", null, 64);
    public static final Item PURPLE_STAINED_GLASS_PANE = register("purple_stained_glass_pane", null, 64);
    public static final Item SPYGLASS = register("spyglass", null, 1);
    public static final Item WRITABLE_BOOK = register("writable_book", "Book and Quill", 1);
    public static final Item WRITTEN_BOOK = register("written_book", null, 16);

    private Items() {}

    /**
     * The display name is built from the path here, so "oak_door" gives "Oak Door" unless one is
     * given, while the real game reads item names from its language files.
     */
    private static Item register(String path, String name, int maxStackSize) {
        if (name == null) {
            StringBuilder words = new StringBuilder();
            for (String word : path.split("_")) {
                words.append(words.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            name = words.toString();
        }
        Item item = new Item("minecraft:" + path, name, maxStackSize);
        BY_ID.put("minecraft:" + path, item);
        return item;
    }

    /**
     * The item with this id ("minecraft:paper" or "paper"); an id the stand-in does not list yet is
     * added with a name made from its path. Null for a malformed id.
     */
    public static synchronized Item byId(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id == null ? null : id.toLowerCase(Locale.ROOT));
        if (location == null) {
            return null;
        }
        Item item = BY_ID.get(location.toString());
        if (item == null) {
            // An id this stub lacks becomes a new item with a stack size of 64, while the real
            // item registry gives air for an unknown id.
            item = register(location.getPath().replace('/', '_'), null, 64);
            BY_ID.put(location.toString(), item);
        }
        return item;
    }
}
