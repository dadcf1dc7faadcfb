/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): a single file by URL. It reads the file's
 * MP4 boxes up to the end of 'moov': the duration from 'mvhd', the tracks from each 'hdlr', and
 * the video's size from the 'tkhd' of its track.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Only MP4 files with a 'moov' box prepare here; other containers that ExoPlayer's default
 * extractors read, such as MP3, WebM or MPEG-TS, fail prepare with the no-extractor IOException,
 * and no samples are ever read.
 */
public final class ExtractorSampleSource implements SampleSource {
    private static final int MOOV = 0x6d6f6f76;
    private static final int TRAK = 0x7472616b;
    private static final int MDIA = 0x6d646961;
    private static final int MVHD = 0x6d766864;
    private static final int HDLR = 0x68646c72;
    private static final int TKHD = 0x746b6864;
    private static final int VIDE = 0x76696465;
    private static final int SOUN = 0x736f756e;

    private final Uri mUri;
    private final DataSource mDataSource;
    private long mDurationMs = ExoPlayer.UNKNOWN_TIME;
    private boolean mHasVideo;
    private boolean mHasAudio;
    private int[] mTrackSize;
    private int[] mVideoSize;

    /**
     * The allocator and requestedBufferSize are ignored here, since nothing is buffered, unlike
     * ExoPlayer, which sizes its sample buffers with them.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, DefaultAllocator allocator, int requestedBufferSize) {
        mUri = uri;
        mDataSource = dataSource;
    }

    @Override
    public long prepare() throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(mDataSource.open(mUri.toString())))) {
            if (!readBoxes(in, Long.MAX_VALUE)) {
                throw new IOException("None of the available extractors could read the stream: " + mUri);
            }
        }
        return mDurationMs;
    }

    @Override
    public boolean hasTrack(int trackType) {
        return trackType == TRACK_VIDEO ? mHasVideo : trackType == TRACK_AUDIO && mHasAudio;
    }

    @Override
    public int[] getVideoSize() {
        return mVideoSize;
    }

    /** Reads boxes for length bytes (or to the end of the file); true once 'moov' was read. */
    private boolean readBoxes(DataInputStream in, long length) throws IOException {
        long read = 0;
        while (read < length) {
            final int size32;
            try {
                size32 = in.readInt();
            } catch (java.io.EOFException e) {
                if (length == Long.MAX_VALUE) {
                    return false;
                }
                throw e;
            }
            final int type = in.readInt();
            long size = size32 & 0xFFFFFFFFL;
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (size < header) {
                throw new IOException("Bad box size " + size + " in " + mUri);
            }
            final long body = size - header;
            if (type == MOOV) {
                readBoxes(in, body);
                return true;
            } else if (type == TRAK || type == MDIA) {
                readBoxes(in, body);
            } else if (type == MVHD) {
                final int version = in.readUnsignedByte();
                in.skipNBytes(3 + (version == 1 ? 16 : 8));
                final long timescale = in.readInt() & 0xFFFFFFFFL;
                final long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                in.skipNBytes(body - (version == 1 ? 32 : 20));
                if (timescale > 0 && duration != (version == 1 ? -1L : 0xFFFFFFFFL)) {
                    mDurationMs = duration * 1000 / timescale;
                }
            } else if (type == TKHD) {
                final int version = in.readUnsignedByte();
                in.skipNBytes(3 + (version == 1 ? 32 : 20) + 52);
                mTrackSize = new int[]{in.readInt() >>> 16, in.readInt() >>> 16};
                in.skipNBytes(body - (version == 1 ? 96 : 84));
            } else if (type == HDLR) {
                in.skipNBytes(8);
                final int handler = in.readInt();
                in.skipNBytes(body - 12);
                mHasVideo |= handler == VIDE;
                mHasAudio |= handler == SOUN;
                if (handler == VIDE && mTrackSize != null && mTrackSize[0] > 0) {
                    mVideoSize = mTrackSize;
                }
            } else {
                in.skipNBytes(body);
            }
            read += size;
        }
        return false;
    }
}
