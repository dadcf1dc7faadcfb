package com.belnevel.mediaapp.provider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes the providers' small JSON files as UTF-8 text.
 */
public class JsonFileUtils {

    /**
     * Replaces the file's content with the text; false when it can't be written.
     */
    public static boolean saveToFile(String path, String text) {
        try {
            // The file is created or truncated; a missing parent folder or an unwritable path ends
            // in false, but a null path or text throws.
            Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file's text, or "" when it is missing or can't be read.
     */
    public static String loadStrFromFile(String path) {
        try {
            // Malformed UTF-8 bytes turn into replacement characters instead of failing.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
