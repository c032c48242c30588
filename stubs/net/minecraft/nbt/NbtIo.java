// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Reads and writes a compound in the stand-in's own binary layout: a type byte, then the payload. */
public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(temp); DataOutputStream data = new DataOutputStream(out)) {
            // Minecraft writes an empty root name after the root's type byte; this stub writes
            // none.
            writeTag(tag, data);
        }
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    public static CompoundTag read(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file); DataInputStream data = new DataInputStream(in)) {
            // A non-compound root fails here with ClassCastException; Minecraft throws IOException
            // for it.
            return (CompoundTag) readTag(data.readByte(), data);
        }
    }

    private static void writeTag(Tag tag, DataOutputStream out) throws IOException {
        out.writeByte(tag.getId());
        switch (tag.getId()) {
            case Tag.TAG_STRING -> out.writeUTF(tag.getAsString());
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).getAsNumber().byteValue());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).getAsNumber().intValue());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).getAsNumber().longValue());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).getAsNumber().floatValue());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).getAsNumber().doubleValue());
            case Tag.TAG_INT_ARRAY -> {
                int[] values = ((IntArrayTag) tag).getAsIntArray();
                out.writeInt(values.length);
                for (int value : values) {
                    out.writeInt(value);
                }
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                // Each element carries its own type byte here; Minecraft writes the element type
                // once, before the length.
                out.writeInt(list.size());
                for (Tag element : list) {
                    writeTag(element, out);
                }
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                // Minecraft gives each compound entry's type before its name and ends the compound
                // with an end tag instead of a count.
                out.writeInt(compound.size());
                for (String key : compound.getAllKeys()) {
                    out.writeUTF(key);
                    writeTag(compound.get(key), out);
                }
            }
            default -> throw new IOException("Unknown tag type " + tag.getId());
        }
    }

    private static Tag readTag(byte id, DataInputStream in) throws IOException {
        switch (id) {
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE:
                return new NumericTag(id, in.readByte());
            case Tag.TAG_INT:
                return new NumericTag(id, in.readInt());
            case Tag.TAG_LONG:
                return new NumericTag(id, in.readLong());
            case Tag.TAG_FLOAT:
                return new NumericTag(id, in.readFloat());
            case Tag.TAG_DOUBLE:
                return new NumericTag(id, in.readDouble());
            case Tag.TAG_INT_ARRAY: {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
                return new IntArrayTag(values);
            }
            case Tag.TAG_LIST: {
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(readTag(in.readByte(), in));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (int i = in.readInt(); i > 0; i--) {
                    String key = in.readUTF();
                    compound.put(key, readTag(in.readByte(), in));
                }
                return compound;
            }
            default:
                throw new IOException("Unknown tag type " + id);
        }
    }
}
