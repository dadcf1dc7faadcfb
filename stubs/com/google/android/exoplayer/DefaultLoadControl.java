/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): one buffer pool shared by the sources.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DefaultAllocator;

public final class DefaultLoadControl implements LoadControl {
    final DefaultAllocator allocator;

    public DefaultLoadControl(DefaultAllocator allocator) {
        this.allocator = allocator;
    }
}
