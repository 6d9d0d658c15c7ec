package com.google.android.exoplayer2.metadata.scte35;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.b;
import com.google.android.exoplayer2.metadata.d;
import com.pelvavex.photosuit.media.BitReader;
import com.pelvavex.photosuit.media.SectionReader;
import com.pelvavex.photosuit.media.TimestampAdjuster;

/**
 * Parses splice information sections as defined by SCTE35.
 */
public final class a implements com.google.android.exoplayer2.metadata.a {

    /**
     * Reads the section byte by byte; used to position on the splice command body.
     */
    private final SectionReader a;
    /**
     * Reads the section header bit by bit.
     */
    private final BitReader b;

    private TimestampAdjuster c;

    public a() {
        a = new SectionReader();
        b = new BitReader();
    }

    @Override
    public Metadata a(d data) throws b {
        // The adjuster is rebuilt when none exists yet or when data.f no longer matches its
        // offset, so one adjuster serves a run of inputs that share that offset.
        if (c == null || data.f != c.getTimestampOffset()) {
            c = new TimestampAdjuster(data.d);
            // Primed once, right after creation, with data.d minus data.f.
            c.adjustTimestamp(data.d - data.f);
        }
        byte[] rawData = data.c.array();
        int limit = data.c.limit();
        // Both readers cover the same bytes up to the same limit.
        a.reset(rawData, limit);
        b.reset(rawData, limit);

        // table_id	8		u
        // section_syntax_indicator	1	bslbf	0
        // private_indicator	1	bslbf	0
        // reserved	2	bslbf	3
        // section_length	12
        // protocol_version	8	uimsbf
        // encrypted_packet	1	bslbf	0
        // encryption_algorithm	6	uimsbf
        b.skipBits(8 + 1 + 1 + 2 + 12 + 8 + 1 + 6);
        // pts_adjustment	33	uimsbf
        long ptsAjustment = (((long) b.readBits(1)) << 32) | (b.readBits(32) & 0xFFFFFFFFL);
        // cw_index	8	uimsbf
        // tier	12	bslbf
        b.skipBits(8 + 12);
        // splice_command_length	12	uimsbf
        int spliceCommandLength = b.readBits(12);
        // splice_command_type	8	uimsbf
        int spliceCommandType = b.readBits(8);

        SpliceCommand spliceCommand = null;
        // The header fields add up to 112 bits: 39 skipped, 33 read, 20 skipped, 12 read and 8
        // read. That is 14 bytes, so the command body starts at byte 14.
        a.skipBytes(14);
        switch (spliceCommandType) {
            case 5: // splice_insert
                spliceCommand = SpliceInsertCommand.a(a, ptsAjustment, c);
                break;
            case 4: // splice_schedule
                spliceCommand = SpliceScheduleCommand.a(a);
                break;
            case 255: // private_command
                spliceCommand = PrivateCommand.a(a, spliceCommandLength, ptsAjustment);
                break;
            case 6: // time_signal
                spliceCommand =
                        TimeSignalCommand.a(a, ptsAjustment, c);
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
