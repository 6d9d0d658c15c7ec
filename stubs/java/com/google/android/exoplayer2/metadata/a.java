// Stand-in for ExoPlayer's metadata decoder interface (MetadataDecoder).
package com.google.android.exoplayer2.metadata;

/**
 * Decodes a metadata sample.
 */
public interface a {

    Metadata a(d data) throws b;
}
