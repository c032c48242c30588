// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.network.chat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Writes a component with its styles and parts to a tag, and reads it back. */
public final class ComponentSerialization {
    private ComponentSerialization() {}

    /**
     * Click and hover events are dropped here, unlike the game's component codec, which stores
     * both.
     */
    public static Tag toTag(Component component) {
        CompoundTag tag = new CompoundTag();
        tag.putString("text", component.getText());
        Style style = component.getStyle();
        if (style.getColor() != null) {
            tag.putInt("color", style.getColor().getValue());
        }
        // Only set flags are written, so an unset flag is still inherited after loading.
        putFlag(tag, "bold", style.bold);
        putFlag(tag, "italic", style.italic);
        putFlag(tag, "underlined", style.underlined);
        putFlag(tag, "strikethrough", style.strikethrough);
        putFlag(tag, "obfuscated", style.obfuscated);
        if (!component.getSiblings().isEmpty()) {
            ListTag extra = new ListTag();
            component.getSiblings().forEach(sibling -> extra.add(toTag(sibling)));
            tag.put("extra", extra);
        }
        return tag;
    }

    private static void putFlag(CompoundTag tag, String key, Boolean value) {
        if (value != null) {
            tag.putBoolean(key, value);
        }
    }

    public static MutableComponent fromTag(Tag tag) {
        // A tag that is not a compound throws ClassCastException here; the game's codec also reads
        // a plain string as text.
        CompoundTag compound = (CompoundTag) tag;
        Style style = Style.EMPTY;
        if (compound.contains("color")) {
            style = style.withColor(compound.getInt("color"));
        }
        if (compound.contains("bold")) style = style.withBold(compound.getBoolean("bold"));
        if (compound.contains("italic")) style = style.withItalic(compound.getBoolean("italic"));
        if (compound.contains("underlined")) style = style.withUnderlined(compound.getBoolean("underlined"));
        if (compound.contains("strikethrough")) style = style.withStrikethrough(compound.getBoolean("strikethrough"));
        if (compound.contains("obfuscated")) style = style.withObfuscated(compound.getBoolean("obfuscated"));
        MutableComponent component = Component.literal(compound.getString("text")).setStyle(style);
        for (Tag sibling : compound.getList("extra", Tag.TAG_COMPOUND)) {
            component.append(fromTag(sibling));
        }
        return component;
    }
}
