package com.google.android.exoplayer2.metadata.scte35;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.util.ParsableBitArray;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;

/**
 * Parses splice information sections as defined by SCTE35.
 */
public final class a implements MetadataDecoder {

    /**
     * Reads the section byte by byte; used to position on the splice command body.
     */
    private final ParsableByteArray sectionData;
    /**
     * Reads the section header bit by bit.
     */
    private final ParsableBitArray sectionHeader;

    private TimestampAdjuster timestampAdjuster;

    public a() {
        sectionData = new ParsableByteArray();
        sectionHeader = new ParsableBitArray();
    }

    @Override
    public Metadata decode(MetadataInputBuffer data) {
        // The adjuster is rebuilt when none exists yet or when subsampleOffsetUs no longer
        // matches its offset, so one adjuster serves a run of inputs that share that offset.
        if (timestampAdjuster == null
                || data.subsampleOffsetUs != timestampAdjuster.getTimestampOffsetUs()) {
            timestampAdjuster = new TimestampAdjuster(data.timeUs);
            // Primed once, right after creation, with timeUs minus subsampleOffsetUs.
            timestampAdjuster.adjustSampleTimestamp(data.timeUs - data.subsampleOffsetUs);
        }
        byte[] rawData = data.data.array();
        int limit = data.data.limit();
        // Both readers cover the same bytes up to the same limit.
        sectionData.reset(rawData, limit);
        sectionHeader.reset(rawData, limit);

        // table_id	8		u
        // section_syntax_indicator	1	bslbf	0
        // private_indicator	1	bslbf	0
        // reserved	2	bslbf	3
        // section_length	12
        // protocol_version	8	uimsbf
        // encrypted_packet	1	bslbf	0
        // encryption_algorithm	6	uimsbf
        sectionHeader.skipBits(8 + 1 + 1 + 2 + 12 + 8 + 1 + 6);
        // pts_adjustment	33	uimsbf
        long ptsAjustment = (((long) sectionHeader.readBits(1)) << 32)
                | (sectionHeader.readBits(32) & 0xFFFFFFFFL);
        // cw_index	8	uimsbf
        // tier	12	bslbf
        sectionHeader.skipBits(8 + 12);
        // splice_command_length	12	uimsbf
        int spliceCommandLength = sectionHeader.readBits(12);
        // splice_command_type	8	uimsbf
        int spliceCommandType = sectionHeader.readBits(8);

        SpliceCommand spliceCommand = null;
        // The header fields add up to 112 bits: 39 skipped, 33 read, 20 skipped, 12 read and 8
        // read. That is 14 bytes, so the command body starts at byte 14.
        sectionData.skipBytes(14);
        switch (spliceCommandType) {
            case 5: // splice_insert
                spliceCommand = SpliceInsertCommand.parseFromSection(sectionData, ptsAjustment,
                        timestampAdjuster);
                break;
            case 4: // splice_schedule
                spliceCommand = SpliceScheduleCommand.parseFromSection(sectionData);
                break;
            case 255: // private_command
                spliceCommand = PrivateCommand.parseFromSection(sectionData, spliceCommandLength,
                        ptsAjustment);
                break;
            case 6: // time_signal
                spliceCommand =
                        TimeSignalCommand.parseFromSection(sectionData, ptsAjustment,
                                timestampAdjuster);
                break;
            case 0: // splice_null
                spliceCommand = new SpliceNullCommand();
                break;
            default:
                break;
        }

        // Unknown command types give an empty Metadata, never null.
        return spliceCommand == null ? new Metadata() : new Metadata(spliceCommand);
    }
}
