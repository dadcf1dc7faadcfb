/*
 * Reads an input stream whole, either into bytes or into UTF-8 lines, or just reads it to its end,
 * and writes a byte array out followed by a flush. Each method takes a close flag. When the flag
 * is true, the stream is closed in a finally block, so it is closed even when reading or writing
 * throws. When it is false, the caller keeps ownership of the stream and must close it.
 */
package ru.valvonex.framework.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Stream helpers; each closes the stream afterwards when asked to.
 */
public final class IoUtils {
    /**
     * Size of the scratch buffer handed to each read call.
     */
    private static final int BUFFER = 8192;

    private IoUtils() {
    }

    public static byte[] readBytes(final InputStream in, final boolean close) throws IOException {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[BUFFER];
            int read;
            // A read may fill only part of the buffer, so only the returned count is copied; -1
            // marks the end of the stream.
            while ((read = in.read(buffer)) != -1)
                bytes.write(buffer, 0, read);
            return bytes.toByteArray();
        } finally {
            if (close)
                in.close();
        }
    }

    /** Reads the stream to its end and drops what it holds. */
    public static void readFake(final InputStream in, final boolean close) throws IOException {
        try {
            final byte[] buffer = new byte[BUFFER];
            while (in.read(buffer) != -1) {
                // Only the reading matters.
            }
        } finally {
            if (close)
                in.close();
        }
    }

    /** The stream's UTF-8 lines. */
    public static Collection<String> readStrings(final InputStream in, final boolean close) throws IOException {
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            final Collection<String> lines = new ArrayList<>();
            String line;
            // readLine strips the line terminators and still returns a final line that has none;
            // an empty stream gives an empty collection.
            while ((line = reader.readLine()) != null)
                lines.add(line);
            return lines;
        } finally {
            if (close)
                in.close();
        }
    }

    public static void writeBytes(final byte[] bytes, final OutputStream out, final boolean close) throws IOException {
        try {
            out.write(bytes);
            // Flushing before the optional close pushes buffered bytes out even when the caller
            // keeps the stream open.
            out.flush();
        } finally {
            if (close)
                out.close();
        }
    }
}
