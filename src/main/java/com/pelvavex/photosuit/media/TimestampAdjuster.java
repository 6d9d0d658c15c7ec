package com.pelvavex.photosuit.media;

/**
 * Shifts timestamps so that the first one adjusted lands on a given start time.
 */
public final class TimestampAdjuster {

    private final long firstSampleTimestampUs;
    private long timestampOffsetUs;
    private boolean offsetSet;

    public TimestampAdjuster(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
    }

    /**
     * The offset added to every timestamp; 0 until the first timestamp is adjusted.
     */
    public long getTimestampOffset() {
        return timestampOffsetUs;
    }

    /**
     * Adjusts a time in microseconds; the first call fixes the offset.
     */
    public long adjustTimestamp(long timeUs) {
        if (!offsetSet) {
            timestampOffsetUs = firstSampleTimestampUs - timeUs;
            offsetSet = true;
        }
        return timeUs + timestampOffsetUs;
    }

    /**
     * Converts a 90 kHz PTS to microseconds and adjusts it.
     */
    public long adjustPts(long pts) {
        return adjustTimestamp(ptsToUs(pts));
    }

    /**
     * Converts a 90 kHz clock value (a PTS or a duration) to microseconds.
     */
    public static long ptsToUs(long pts) {
        return pts * 1000000L / 90000L;
    }
}
