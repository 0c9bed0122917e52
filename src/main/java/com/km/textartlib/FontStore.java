/*
 * Lists the system's TrueType and OpenType fonts and loads typefaces. Each file's display name is
 * read straight from its "name" table by a RandomAccessFile parse, falling back to the file name
 * without its extension. getTypeface picks the file or asset loader from the path's form and gives
 * null on any failure instead of throwing.
 */
package com.km.textartlib;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * The fonts the text art screens offer: the device's system fonts by their full name, and a
 * typeface loaded from an asset path or a file path.
 */
public class FontStore {
    private static final String SYSTEM_FONTS = "/system/fonts";

    /**
     * Every TrueType/OpenType font of the system font folder, full font name -> file path. A new
     * map on each call, so the caller may add its own fonts to it.
     */
    public static HashMap<String, String> getFontMap() {
        HashMap<String, String> fonts = new HashMap<String, String>();
        File[] files = new File(SYSTEM_FONTS).listFiles();
        // listFiles gives null when the folder is missing or unreadable, and then the map is
        // empty.
        if (files == null) {
            return fonts;
        }
        for (File file : files) {
            String lower = file.getName().toLowerCase();
            if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                String name = readFullName(file);
                // Without a readable name, "Serif-Bold.ttf" becomes "Serif-Bold"; two files with
                // the same name keep whichever comes last from listFiles.
                fonts.put(name != null ? name : file.getName().replaceFirst("\\.[^.]*$", ""), file.getPath());
            }
        }
        return fonts;
    }

    /** Loads a font from a file when the path is absolute, else from the assets; null when it cannot be loaded. */
    public static Typeface getTypeface(Context context, String path) {
        if (path == null) {
            return null;
        }
        try {
            // A leading slash selects a file, and anything else is an asset-relative path.
            return path.startsWith("/") ? Typeface.createFromFile(path)
                    : Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The full font name (name id 4) from the font's "name" table, or null. */
    private static String readFullName(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // The font starts with a 4-byte version, followed by the table count.
            in.seek(4);
            int tables = in.readUnsignedShort();
            for (int t = 0; t < tables; t++) {
                // Table records follow the 12-byte header at 16 bytes each: tag, checksum, offset,
                // length.
                in.seek(12 + 16 * t);
                byte[] tag = new byte[4];
                in.readFully(tag);
                if (!new String(tag, "US-ASCII").equals("name")) {
                    continue;
                }
                // The checksum is skipped, and the table offset is read as an unsigned 32-bit
                // value.
                in.skipBytes(4);
                long table = in.readInt() & 0xffffffffL;
                // The name table starts with format, record count and string-storage offset, the
                // last relative to the table.
                in.seek(table + 2);
                int count = in.readUnsignedShort();
                long strings = table + in.readUnsignedShort();
                for (int r = 0; r < count; r++) {
                    // Name records follow a 6-byte header at 12 bytes each: platform, encoding,
                    // language, name id, length, offset; encoding and language are skipped.
                    in.seek(table + 6 + 12 * r);
                    int platform = in.readUnsignedShort();
                    in.skipBytes(4);
                    int nameId = in.readUnsignedShort();
                    int length = in.readUnsignedShort();
                    int offset = in.readUnsignedShort();
                    // The first full-name record on platform 3 or 1 wins; platform 3 text is
                    // decoded as UTF-16BE and platform 1 as ISO-8859-1.
                    if (nameId == 4 && (platform == 3 || platform == 1)) {
                        byte[] text = new byte[length];
                        in.seek(strings + offset);
                        in.readFully(text);
                        return new String(text, platform == 3 ? "UTF-16BE" : "ISO-8859-1");
                    }
                }
            }
        } catch (IOException e) {
            // A short or damaged file ends reading with an IOException such as EOFException, and
            // the caller falls back to the file name.
            return null;
        }
        return null;
    }
}
