// Stand-in for ExoPlayer's metadata input buffer (MetadataInputBuffer).
package com.google.android.exoplayer2.metadata;

import java.nio.ByteBuffer;

/**
 * One metadata sample to decode.
 */
public class d {

    /**
     * The sample data, read up to its limit.
     */
    public ByteBuffer c;
    /**
     * The sample time in microseconds.
     */
    public long d;
    /**
     * The offset in microseconds of the sample's subsamples.
     */
    public long f;
}
