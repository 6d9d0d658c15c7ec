// Stand-in for ExoPlayer's SpliceScheduleCommand (SCTE-35 splice_schedule).
package com.google.android.exoplayer2.metadata.scte35;

import com.pelvavex.photosuit.media.SectionReader;
import com.pelvavex.photosuit.media.TimestampAdjuster;
import java.util.ArrayList;
import java.util.List;

/**
 * splice_schedule(): splice events at UTC times (seconds since 1980-01-06 00:00 UTC).
 */
public final class SpliceScheduleCommand extends SpliceCommand {

    /**
     * A component's splice: component_tag and its utc_splice_time.
     */
    public static final class ComponentSplice {

        public final int componentTag;
        public final long utcSpliceTime;

        private ComponentSplice(int componentTag, long utcSpliceTime) {
            this.componentTag = componentTag;
            this.utcSpliceTime = utcSpliceTime;
        }
    }

    /**
     * One scheduled splice event.
     */
    public static final class Event {

        public final long spliceEventId;
        public final boolean spliceEventCancelIndicator;
        public final boolean outOfNetworkIndicator;
        public final boolean programSpliceFlag;
        public final boolean durationFlag;
        /**
         * The program's utc_splice_time, or TIME_UNSET.
         */
        public final long utcSpliceTime;
        public final List<ComponentSplice> componentSpliceList;
        public final boolean autoReturn;
        /**
         * break_duration's duration in microseconds, or TIME_UNSET.
         */
        public final long breakDurationUs;
        public final int uniqueProgramId;
        public final int availNum;
        public final int availsExpected;

        private Event(long spliceEventId, boolean spliceEventCancelIndicator,
                boolean outOfNetworkIndicator, boolean programSpliceFlag, boolean durationFlag,
                long utcSpliceTime, List<ComponentSplice> componentSpliceList,
                boolean autoReturn, long breakDurationUs, int uniqueProgramId, int availNum,
                int availsExpected) {
            this.spliceEventId = spliceEventId;
            this.spliceEventCancelIndicator = spliceEventCancelIndicator;
            this.outOfNetworkIndicator = outOfNetworkIndicator;
            this.programSpliceFlag = programSpliceFlag;
            this.durationFlag = durationFlag;
            this.utcSpliceTime = utcSpliceTime;
            this.componentSpliceList = componentSpliceList;
            this.autoReturn = autoReturn;
            this.breakDurationUs = breakDurationUs;
            this.uniqueProgramId = uniqueProgramId;
            this.availNum = availNum;
            this.availsExpected = availsExpected;
        }

        private static Event parse(SectionReader reader) {
            // splice_event_id 32, splice_event_cancel_indicator 1, reserved 7
            long spliceEventId = reader.readUnsignedInt();
            boolean cancel = (reader.readUnsignedByte() & 0x80) != 0;
            boolean outOfNetwork = false;
            boolean programSplice = false;
            boolean durationFlag = false;
            long utcSpliceTime = TIME_UNSET;
            List<ComponentSplice> components = new ArrayList<>();
            boolean autoReturn = false;
            long breakDurationUs = TIME_UNSET;
            int uniqueProgramId = 0;
            int availNum = 0;
            int availsExpected = 0;
            if (!cancel) {
                // out_of_network_indicator 1, program_splice_flag 1, duration_flag 1, reserved 5
                int flags = reader.readUnsignedByte();
                outOfNetwork = (flags & 0x80) != 0;
                programSplice = (flags & 0x40) != 0;
                durationFlag = (flags & 0x20) != 0;
                if (programSplice) {
                    utcSpliceTime = reader.readUnsignedInt();
                } else {
                    // component_count 8, then component_tag 8 and utc_splice_time 32 for each
                    int componentCount = reader.readUnsignedByte();
                    for (int i = 0; i < componentCount; i++) {
                        int tag = reader.readUnsignedByte();
                        components.add(new ComponentSplice(tag, reader.readUnsignedInt()));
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
            return new Event(spliceEventId, cancel, outOfNetwork, programSplice, durationFlag,
                    utcSpliceTime, components, autoReturn, breakDurationUs, uniqueProgramId,
                    availNum, availsExpected);
        }
    }

    public final List<Event> events;

    private SpliceScheduleCommand(List<Event> events) {
        this.events = events;
    }

    static SpliceScheduleCommand a(SectionReader reader) {
        // splice_count 8, then the events
        int spliceCount = reader.readUnsignedByte();
        List<Event> events = new ArrayList<>();
        for (int i = 0; i < spliceCount; i++) {
            events.add(Event.parse(reader));
        }
        return new SpliceScheduleCommand(events);
    }
}
