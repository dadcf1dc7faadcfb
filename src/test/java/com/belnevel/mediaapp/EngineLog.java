package com.belnevel.mediaapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** What the native engine stand-in received: the lines it wrote to MEDIAAPP_ENGINE_LOG. */
public final class EngineLog {
    /**
     * MEDIAAPP_ENGINE_LOG must be set; without it Paths.get gets null and the class fails to load.
     */
    private static final Path FILE = Paths.get(System.getenv("MEDIAAPP_ENGINE_LOG"));

    private EngineLog() {
    }

    /** The lines since this test's application reached the engine (MediaAppApplication.NativeOnCreate). */
    public static List<String> sinceAppStart() {
        List<String> lines = all();
        int start = 0;
        // The file also holds lines from earlier tests' applications, so the last NativeOnCreate
        // line wins. With none, the whole file is returned.
        for (int i = 0; i < lines.size(); i++)
            if (lines.get(i).startsWith("MediaAppApplication.NativeOnCreate("))
                start = i;
        return new ArrayList<>(lines.subList(start, lines.size()));
    }

    /** The lines since the last call of mark(). */
    public static List<String> sinceMark() {
        List<String> lines = all();
        // A file shorter than the mark gives an empty list instead of throwing.
        return new ArrayList<>(lines.subList(Math.min(sMark, lines.size()), lines.size()));
    }

    /**
     * Runs the main looper, while other threads work, until a line since the mark starts with the
     * text; the lines since the mark.
     */
    public static List<String> awaitSinceMark(String start) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, about 10 seconds plus looper time, before
        // failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : sinceMark())
                if (line.startsWith(start))
                    return sinceMark();
            Thread.sleep(20);
        }
        throw new AssertionError("no " + start + " in " + sinceMark());
    }

    public static void mark() {
        // The mark is a line count, so it only holds while the file is appended to and never
        // rewritten.
        sMark = all().size();
    }

    private static int sMark;

    private static List<String> all() {
        try {
            // A missing file counts as no lines, so a mark taken before the engine writes anything
            // is 0.
            return Files.exists(FILE) ? Files.readAllLines(FILE, StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
