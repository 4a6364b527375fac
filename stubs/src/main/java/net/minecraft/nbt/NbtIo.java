// Stand-in for Minecraft's NbtIo: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The NBT binary form: one unnamed root compound, gzipped in files. The stream methods close their stream. */
public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(InputStream in) throws IOException {
        try (DataInputStream d = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return read(d);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream d = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            write(tag, d);
        }
    }

    /** Writes a temp file beside the target, then moves it into place. */
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        // Parent folders are created and the data goes to a temp file that is then moved over the
        // target, while the game's method writes the file in place with synced writes and creates
        // no folders.
        Path target = file.toAbsolutePath(), dir = Files.createDirectories(target.getParent());
        Path tmp = Files.createTempFile(dir, target.getFileName().toString(), ".tmp");
        try {
            try (OutputStream out = Files.newOutputStream(tmp)) {
                writeCompressed(tag, out);
            }
            try {
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag is not a compound");
        in.readUTF(); // root name, unused
        return (CompoundTag) readPayload(in, Tag.TAG_COMPOUND, 0);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative length " + n);
        return n;
    }

    private static Tag readPayload(DataInput in, int id, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested too deeply");
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[length(in)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = length(in);
                if (n > 0 && type == Tag.TAG_END) throw new IOException("List of End tags");
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(in, type, depth + 1));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) c.put(in.readUTF(), readPayload(in, t, depth + 1));
                return c;
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }

    private static void writePayload(Tag t, DataOutput out) throws IOException {
        if (t instanceof NumericTag n) {
            switch (n.getId()) {
                case Tag.TAG_BYTE -> out.writeByte(n.getAsByte());
                case Tag.TAG_SHORT -> out.writeShort(n.getAsShort());
                case Tag.TAG_INT -> out.writeInt(n.getAsInt());
                case Tag.TAG_LONG -> out.writeLong(n.getAsLong());
                case Tag.TAG_FLOAT -> out.writeFloat(n.getAsFloat());
                default -> out.writeDouble(n.getAsDouble());
            }
        } else if (t instanceof StringTag s) {
            out.writeUTF(s.getAsString());
        } else if (t instanceof ByteArrayTag a) {
            byte[] v = a.getAsByteArray();
            out.writeInt(v.length);
            out.write(v);
        } else if (t instanceof IntArrayTag a) {
            out.writeInt(a.getAsIntArray().length);
            for (int v : a.getAsIntArray()) out.writeInt(v);
        } else if (t instanceof LongArrayTag a) {
            out.writeInt(a.getAsLongArray().length);
            for (long v : a.getAsLongArray()) out.writeLong(v);
        } else if (t instanceof ListTag l) {
            out.writeByte(l.getElementType());
            out.writeInt(l.size());
            for (int i = 0; i < l.size(); i++) writePayload(l.get(i), out);
        } else if (t instanceof CompoundTag c) {
            for (String k : c.getAllKeys()) {
                out.writeByte(c.get(k).getId());
                out.writeUTF(k);
                writePayload(c.get(k), out);
            }
            out.writeByte(Tag.TAG_END);
        } else {
            throw new IOException("Cannot write " + t.getClass().getName());
        }
    }
}
