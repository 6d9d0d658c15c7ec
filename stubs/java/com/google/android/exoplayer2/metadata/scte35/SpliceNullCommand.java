// Stand-in for ExoPlayer's SpliceNullCommand (SCTE-35 splice_null, which has no fields).
package com.google.android.exoplayer2.metadata.scte35;

/**
 * splice_null(): a command without fields.
 */
public final class SpliceNullCommand extends SpliceCommand {
}
