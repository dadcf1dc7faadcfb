/*
 * Turns a string into Base64 text of its gzip-compressed bytes, and back. Both directions use the
 * platform default charset for the string bytes, so a round trip gives the same text only when
 * both ends use the same default. Decoding errors surface as Base64DecoderException, and bad gzip
 * data as IOException.
 */
package ru.valvonex.framework.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import ru.valvonex.framework.billing.Base64;
import ru.valvonex.framework.billing.Base64DecoderException;

public class GZIPUtils {

    /**
     * Size of each chunk read from the decompressing stream.
     */
    final static int BUFFER_SIZE = 4096;

    /**
     * Public interface to compress a String and encode the result in Base64.
     */
    public static String compressString(String stringBuffer) throws IOException {
        final byte[] compressed = compress(stringBuffer);
        return Base64.encode(compressed);
    }

    /**
     * Public interface to decompress a Base64-encoded compressed text to a String.
     */
    public static String decompressString(String zipText) throws Base64DecoderException, IOException {
        final byte[] compressed = Base64.decode(zipText);

        return decompress(compressed);
    }

    /**
     * Private method to compress bytes
     */
    private static byte[] compress(String stringBuffer) throws IOException {
        // The string length is only a starting capacity; the buffer grows as needed.
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(stringBuffer.length());
        try {
            final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
            try {
                gzipOutputStream.write(stringBuffer.getBytes());
            } finally {
                try {
                    // Closing the gzip stream writes the remaining compressed data and the gzip
                    // trailer, so it must happen before toByteArray reads the result.
                    gzipOutputStream.close();
                } catch (IOException ex) {
                    L.e(ex);
                }
            }
            return outputStream.toByteArray();
        } finally {
            try {
                outputStream.close();
            } catch (IOException ex) {
                L.e(ex);
            }
        }
    }

    /**
     * Private method to decompress bytes
     */
    private static String decompress(byte[] bytes) throws IOException {

        final ByteArrayOutputStream str = new ByteArrayOutputStream();

        final ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        try {
            final GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

            byte buffer[] = new byte[BUFFER_SIZE];
            // Reads in chunks until the stream returns -1, adding each chunk to the output.
            for (int read; (read = gzipInputStream.read(buffer)) != -1; ) {
                str.write(buffer, 0, read);
            }

            gzipInputStream.close();
        } finally {
            // Runs even when creating or reading the gzip stream throws, so the input stream is
            // closed on those paths as well.
            inputStream.close();
        }
        return new String(str.toByteArray());
    }

}
