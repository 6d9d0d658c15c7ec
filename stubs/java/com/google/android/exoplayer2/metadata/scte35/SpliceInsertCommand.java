// Stand-in for ExoPlayer's SpliceInsertCommand (SCTE-35 splice_insert).
package com.google.android.exoplayer2.metadata.scte35;

import com.pelvavex.photosuit.media.SectionReader;
import com.pelvavex.photosuit.media.TimestampAdjuster;
import java.util.ArrayList;
import java.util.List;

/**
 * splice_insert(): one splice event, for the whole program or per component.
 */
public final class SpliceInsertCommand extends SpliceCommand {

    /**
     * A component's splice: component_tag and its splice_time().
     */
    public static final class ComponentSplice {

        public final int componentTag;
        public final long componentSplicePts;
        public final long componentSplicePlaybackPositionUs;

        private ComponentSplice(int componentTag, long componentSplicePts,
                long componentSplicePlaybackPositionUs) {
            this.componentTag = componentTag;
            this.componentSplicePts = componentSplicePts;
            this.componentSplicePlaybackPositionUs = componentSplicePlaybackPositionUs;
        }
    }

    public final long spliceEventId;
    public final boolean spliceEventCancelIndicator;
    public final boolean outOfNetworkIndicator;
    public final boolean programSpliceFlag;
    public final boolean durationFlag;
    public final boolean spliceImmediateFlag;
    /**
     * The program's pts_time plus pts_adjustment (33 bits, 90 kHz), or TIME_UNSET.
     */
    public final long programSplicePts;
    /**
     * programSplicePts in microseconds through the timestamp adjuster, or TIME_UNSET.
     */
    public final long programSplicePlaybackPositionUs;
    public final List<ComponentSplice> componentSpliceList;
    public final boolean autoReturn;
    /**
     * break_duration's duration in microseconds, or TIME_UNSET.
     */
    public final long breakDurationUs;
    public final int uniqueProgramId;
    public final int availNum;
    public final int availsExpected;

    private SpliceInsertCommand(long spliceEventId, boolean spliceEventCancelIndicator,
            boolean outOfNetworkIndicator, boolean programSpliceFlag, boolean durationFlag,
            boolean spliceImmediateFlag, long programSplicePts,
            long programSplicePlaybackPositionUs, List<ComponentSplice> componentSpliceList,
            boolean autoReturn, long breakDurationUs, int uniqueProgramId, int availNum,
            int availsExpected) {
        this.spliceEventId = spliceEventId;
        this.spliceEventCancelIndicator = spliceEventCancelIndicator;
        this.outOfNetworkIndicator = outOfNetworkIndicator;
        this.programSpliceFlag = programSpliceFlag;
        this.durationFlag = durationFlag;
        this.spliceImmediateFlag = spliceImmediateFlag;
        this.programSplicePts = programSplicePts;
        this.programSplicePlaybackPositionUs = programSplicePlaybackPositionUs;
        this.componentSpliceList = componentSpliceList;
        this.autoReturn = autoReturn;
        this.breakDurationUs = breakDurationUs;
        this.uniqueProgramId = uniqueProgramId;
        this.availNum = availNum;
        this.availsExpected = availsExpected;
    }

    static SpliceInsertCommand a(SectionReader reader, long ptsAdjustment,
            TimestampAdjuster adjuster) {
        // splice_event_id 32, splice_event_cancel_indicator 1, reserved 7
        long spliceEventId = reader.readUnsignedInt();
        boolean cancel = (reader.readUnsignedByte() & 0x80) != 0;
        boolean outOfNetwork = false;
        boolean programSplice = false;
        boolean durationFlag = false;
        boolean immediate = false;
        long programPts = TIME_UNSET;
        List<ComponentSplice> components = new ArrayList<>();
        boolean autoReturn = false;
        long breakDurationUs = TIME_UNSET;
        int uniqueProgramId = 0;
        int availNum = 0;
        int availsExpected = 0;
        if (!cancel) {
            // out_of_network_indicator 1, program_splice_flag 1, duration_flag 1,
            // splice_immediate_flag 1, reserved 4
            int flags = reader.readUnsignedByte();
            outOfNetwork = (flags & 0x80) != 0;
            programSplice = (flags & 0x40) != 0;
            durationFlag = (flags & 0x20) != 0;
            immediate = (flags & 0x10) != 0;
            if (programSplice && !immediate) {
                programPts = TimeSignalCommand.parseSpliceTime(reader, ptsAdjustment);
            }
            if (!programSplice) {
                // component_count 8, then component_tag 8 and splice_time() for each
                int componentCount = reader.readUnsignedByte();
                for (int i = 0; i < componentCount; i++) {
                    int tag = reader.readUnsignedByte();
                    long pts = immediate ? TIME_UNSET
                            : TimeSignalCommand.parseSpliceTime(reader, ptsAdjustment);
                    components.add(new ComponentSplice(tag, pts,
                            TimeSignalCommand.toUs(pts, adjuster)));
                }
            }
            if (durationFlag) {
                // break_duration(): auto_return 1, reserved 6, duration 33
                int first = reader.readUnsignedByte();
                autoReturn = (first & 0x80) != 0;
                breakDurationUs = TimestampAdjuster.ptsToUs(
                        ((long) (first & 1) << 32) | reader.readUnsignedInt());
            }
            // unique_program_id 16, avail_num 8, avails_expected 8
            uniqueProgramId = reader.readUnsignedShort();
            availNum = reader.readUnsignedByte();
            availsExpected = reader.readUnsignedByte();
        }
        return new SpliceInsertCommand(spliceEventId, cancel, outOfNetwork, programSplice,
                durationFlag, immediate, programPts, TimeSignalCommand.toUs(programPts, adjuster),
                components, autoReturn, breakDurationUs, uniqueProgramId, availNum,
                availsExpected);
    }
}
