// Stand-in for ExoPlayer's TimeSignalCommand (SCTE-35 time_signal).
package com.google.android.exoplayer2.metadata.scte35;

import com.pelvavex.photosuit.media.SectionReader;
import com.pelvavex.photosuit.media.TimestampAdjuster;

/**
 * time_signal(): one splice_time().
 */
public final class TimeSignalCommand extends SpliceCommand {

    /**
     * pts_time plus pts_adjustment, 33 bits at 90 kHz, or TIME_UNSET.
     */
    public final long ptsTime;
    /**
     * ptsTime in microseconds through the timestamp adjuster, or TIME_UNSET.
     */
    public final long playbackPositionUs;

    private TimeSignalCommand(long ptsTime, long playbackPositionUs) {
        this.ptsTime = ptsTime;
        this.playbackPositionUs = playbackPositionUs;
    }

    static TimeSignalCommand a(SectionReader reader, long ptsAdjustment,
            TimestampAdjuster adjuster) {
        long ptsTime = parseSpliceTime(reader, ptsAdjustment);
        return new TimeSignalCommand(ptsTime, toUs(ptsTime, adjuster));
    }

    /**
     * Reads splice_time(): time_specified_flag 1, then reserved 6 and pts_time 33, or reserved 7.
     * Returns pts_time plus ptsAdjustment wrapped to 33 bits, or TIME_UNSET.
     */
    static long parseSpliceTime(SectionReader reader, long ptsAdjustment) {
        int first = reader.readUnsignedByte();
        if ((first & 0x80) == 0) {
            return TIME_UNSET;
        }
        long ptsTime = ((long) (first & 1) << 32) | reader.readUnsignedInt();
        return (ptsTime + ptsAdjustment) & 0x1FFFFFFFFL;
    }

    static long toUs(long ptsTime, TimestampAdjuster adjuster) {
        return ptsTime == TIME_UNSET ? TIME_UNSET : adjuster.adjustPts(ptsTime);
    }
}
