// Stand-in for ExoPlayer's SpliceCommand (base of the parsed SCTE-35 splice commands).
package com.google.android.exoplayer2.metadata.scte35;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * A splice command parsed from a SCTE-35 splice_info_section.
 */
public abstract class SpliceCommand implements Metadata.Entry {

    /**
     * A time the section does not give.
     */
    public static final long TIME_UNSET = Long.MIN_VALUE;
}
