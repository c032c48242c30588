// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public byte getElementType() {
        return type;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        // No type check here; Minecraft's set throws when the tag's type differs from the list's.
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        if (list.isEmpty()) {
            type = tag.getId();
        } else if (tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        // The element type stays after the last element is removed; Minecraft resets it to 0.
        return list.remove(index);
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag tag ? tag.getAsString() : "";
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        return copy;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            out.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return out.append(']').toString();
    }
}
