/*
 * Part of the stand-in for the app's backend, which cannot be had here (see StubServer).
 * Binary helpers: small PNG images and document files generated at run time (nothing binary is
 * committed), and a minimal multipart/form-data reader for the task photo upload.
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Blobs {

    private Blobs() {
    }

    /** A w x h RGB PNG: a colour taken from the seed text, with a lighter frame and band. */
    static byte[] png(int w, int h, String seed) {
        int hash = seed.hashCode();
        int r = 64 + (hash & 0x7f), g = 64 + ((hash >> 8) & 0x7f), b = 64 + ((hash >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                boolean light = x < 3 || y < 3 || x >= w - 3 || y >= h - 3 || Math.abs(y - h / 2) < h / 10;
                raw.write(light ? (r + 255) / 2 : r);
                raw.write(light ? (g + 255) / 2 : g);
                raw.write(light ? (b + 255) / 2 : b);
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream dz = new DeflaterOutputStream(z);
            dz.write(raw.toByteArray());
            dz.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            int32(ihdr, w);
            int32(ihdr, h);
            ihdr.write(new byte[] {8, 2, 0, 0, 0}); // 8 bit, truecolour, deflate, no filter, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int32(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    /** A file of the given size whose first bytes are the usual signature of its extension. */
    static byte[] file(String ext, int size, String seed) {
        byte[] head;
        switch (ext) {
            case "pdf": head = "%PDF-1.4\n% stand-in file\n".getBytes(StandardCharsets.US_ASCII); break;
            case "doc": case "xls": case "ppt":
                head = new byte[] {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};
                break;
            case "docx": case "xlsx": case "pptx": case "zip": case "apk":
                head = new byte[] {'P', 'K', 3, 4};
                break;
            default: head = new byte[0];
        }
        byte[] out = new byte[size];
        byte[] filler = (" " + seed + " ").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < size; i++) {
            out[i] = i < head.length ? head[i] : filler[i % filler.length];
        }
        return out;
    }

    /** One part of a multipart body: its field name, file name (null for a text field) and bytes. */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** Splits a multipart/form-data body; contentType carries the boundary. */
    static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = param(contentType, "boundary");
        if (boundary == null) {
            return parts;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            byte[] crlf2 = {'\r', '\n', '\r', '\n'};
            int headEnd = indexOf(body, crlf2, start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2; // CRLF before the delimiter
                int dataStart = headEnd + 4;
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                parts.add(new Part(param(head, "name"), param(head, "filename"), data));
            }
            pos = next;
        }
        return parts;
    }

    /** The value of key=value or key="value" in a header text; null when absent. */
    static String param(String header, String key) {
        if (header == null) {
            return null;
        }
        String lower = header.toLowerCase();
        int i = -1;
        do {
            i = lower.indexOf(key + "=", i + 1);
        } while (i > 0 && Character.isLetterOrDigit(lower.charAt(i - 1)));
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 1;
        if (s < header.length() && header.charAt(s) == '"') {
            int e = header.indexOf('"', s + 1);
            return header.substring(s + 1, e < 0 ? header.length() : e);
        }
        int e = s;
        while (e < header.length() && ";, \r\n".indexOf(header.charAt(e)) < 0) {
            e++;
        }
        return header.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
