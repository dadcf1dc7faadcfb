/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): reads an M3U8 playlist.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Master and media playlists come back as one HlsPlaylist here. It keeps only the variant URLs
 * with their RESOLUTION, the summed #EXTINF length and whether #EXT-X-ENDLIST was seen. ExoPlayer
 * returns separate master and media playlist types with per-variant and per-segment details.
 */
public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header: " + connectionUrl);
        }
        final List<String> variants = new ArrayList<>();
        final List<int[]> sizes = new ArrayList<>();
        int[] size = null;
        long durationUs = 0;
        boolean ended = false;
        boolean variantNext = false;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantNext = true;
                final Matcher resolution = RESOLUTION.matcher(line);
                size = resolution.find()
                        ? new int[]{Integer.parseInt(resolution.group(1)), Integer.parseInt(resolution.group(2))} : null;
            } else if (line.startsWith("#EXTINF:")) {
                final String duration = line.substring("#EXTINF:".length()).split(",", 2)[0];
                try {
                    durationUs += (long) (Double.parseDouble(duration) * 1000000);
                } catch (NumberFormatException e) {
                    throw new IOException("Bad #EXTINF in " + connectionUrl + ": " + line, e);
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (!line.isEmpty() && !line.startsWith("#") && variantNext) {
                variants.add(URI.create(connectionUrl).resolve(line).toString());
                sizes.add(size);
                variantNext = false;
            }
        }
        return new HlsPlaylist(connectionUrl, variants, sizes, durationUs, !ended);
    }
}
