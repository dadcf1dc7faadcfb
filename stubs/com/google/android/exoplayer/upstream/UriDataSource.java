/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): a data source that reads URIs.
 */
package com.google.android.exoplayer.upstream;

public interface UriDataSource extends DataSource {
}
