/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): a loaded URI and the parser of its bytes.
 */
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable {

    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }

    private UriLoadable() {
    }
}
