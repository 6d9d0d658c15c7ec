// Stand-in for ExoPlayer's metadata decoder exception (MetadataDecoderException).
package com.google.android.exoplayer2.metadata;

/**
 * Thrown when a metadata sample cannot be decoded.
 */
public class b extends Exception {
}
