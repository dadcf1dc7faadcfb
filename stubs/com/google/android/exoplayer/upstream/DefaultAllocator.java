/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): the buffer pool's segment size; the
 * stand-in buffers no media.
 */
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {
    final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}
