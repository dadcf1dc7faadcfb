/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): where sources read bytes from.
 */
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    /** Opens the stream at url; the caller closes it. */
    InputStream open(String url) throws IOException;
}
