/*
 * Builds splice_info_section bytes by hand for each SCTE-35 command type, runs them through the
 * decoder with a fixed input time and offset, and checks each decoded command's fields. decode()
 * writes the common header and appends the command bytes, so each test lists only its command
 * payload.
 */
package com.google.android.exoplayer2.metadata.scte35;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpliceInfoDecoderTest {

    /** Decodes a splice_info_section with the given header values and command bytes. */
    private static Metadata decode(long ptsAdjustment, int type, int... command) throws Exception {
        // Fourteen header bytes: table_id, two length bytes, protocol_version, the encrypted flag
        // with pts bit 32, the four low pts bytes, cw_index, tier with the command length, and the
        // command type; unset bytes stay zero.
        byte[] s = new byte[14 + command.length];
        s[0] = (byte) 0xFC; // table_id
        s[1] = 0x30; // section_syntax_indicator 0, private_indicator 0, reserved 11
        s[4] = (byte) (ptsAdjustment >> 32 & 1); // not encrypted, pts_adjustment bit 32
        // Writes the low 32 bits of ptsAdjustment, most significant first; 0x80000000 gives 0x80,
        // 0, 0, 0.
        for (int i = 0; i < 4; i++) {
            s[5 + i] = (byte) (ptsAdjustment >> (24 - 8 * i));
        }
        s[10] = (byte) 0xFF; // cw_index 0, tier 0xFFF, splice_command_length 12
        // The 12-bit command length shares byte 11 with the low tier bits; 20 command bytes give
        // 0xF0 then 0x14.
        s[11] = (byte) (0xF0 | command.length >> 8);
        s[12] = (byte) command.length;
        s[13] = (byte) type;
        for (int i = 0; i < command.length; i++) {
            s[14 + i] = (byte) command[i];
        }
        MetadataInputBuffer input = new MetadataInputBuffer();
        input.data = ByteBuffer.wrap(s);
        input.timeUs = 1000000;
        input.subsampleOffsetUs = 500000;
        return new a().decode(input);
    }

    @Test
    public void spliceNull() throws Exception {
        Metadata metadata = decode(0, 0);
        assertEquals(1, metadata.length());
        assertTrue(metadata.get(0) instanceof SpliceNullCommand);
    }

    @Test
    public void spliceInsertAddsPtsAdjustmentWithWrapAndBreakDuration() throws Exception {
        // pts_time 0x1_8001_5F90 + pts_adjustment 0x8000_0000 wraps to 90000 (1 s).
        SpliceInsertCommand command = (SpliceInsertCommand) decode(0x80000000L, 5,
                0x12, 0x34, 0x56, 0x78, 0x7F, // event id, not cancelled
                0xEF, // out_of_network, program_splice, duration, not immediate
                0xFF, 0x80, 0x01, 0x5F, 0x90, // splice_time
                0xFE, 0x00, 0x29, 0x32, 0xE0, // auto_return, duration 2700000 (30 s)
                0x01, 0x02, 0x01, 0x02).get(0);
        // 0xEF sets the out_of_network, program_splice and duration flags and clears
        // splice_immediate, and the 0xFF before the time sets time_specified and pts bit 32. The
        // trailing bytes are unique_program_id 0x0102, avail_num 1 and avails_expected 2.
        assertEquals(0x12345678L, command.spliceEventId);
        assertTrue(command.outOfNetworkIndicator && command.programSpliceFlag
                && !command.spliceImmediateFlag);
        assertEquals(90000L, command.programSplicePts);
        // 90000 ticks at 90 kHz are 1000000 µs, and the expected 1500000 adds the 500000 µs
        // subsampleOffsetUs set in decode().
        assertEquals(1500000L, command.programSplicePlaybackPositionUs); // + offset data.f
        assertTrue(command.autoReturn);
        assertEquals(30000000L, command.breakDurationUs);
        assertEquals(0x0102, command.uniqueProgramId);
        assertEquals(2, command.availsExpected);
    }

    @Test
    public void timeSignal() throws Exception {
        TimeSignalCommand command =
                (TimeSignalCommand) decode(0, 6, 0xFE, 0x00, 0x02, 0xBF, 0x20).get(0);
        // 0xFE sets time_specified with pts bit 32 clear, and 0x0002BF20 is 180000 ticks, 2 s; the
        // position adds the 0.5 s offset.
        assertEquals(180000L, command.ptsTime);
        assertEquals(2500000L, command.playbackPositionUs);
    }

    @Test
    public void privateCommand() throws Exception {
        PrivateCommand command =
                (PrivateCommand) decode(0, 255, 0x43, 0x55, 0x45, 0x49, 1, 2, 3).get(0);
        // The first four bytes form the 32-bit identifier, and everything after them is kept as
        // commandBytes.
        assertEquals(0x43554549L, command.identifier);
        assertArrayEquals(new byte[] {1, 2, 3}, command.commandBytes);
    }

    @Test
    public void spliceSchedule() throws Exception {
        SpliceScheduleCommand command = (SpliceScheduleCommand) decode(0, 4, 1,
                0, 0, 0, 7, 0x7F, 0x5F, 0x4B, 0x00, 0x00, 0x10, 0x00, 0x09, 3, 4).get(0);
        // One event: id 7, then 0x7F with cancel clear, then 0x5F with program_splice set and the
        // duration flag clear, so no break duration follows. After that come the 32-bit UTC time,
        // unique_program_id 9, avail_num 3 and avails_expected 4.
        SpliceScheduleCommand.Event event = command.events.get(0);
        assertEquals(7L, event.spliceEventId);
        assertTrue(event.programSpliceFlag);
        assertEquals(0x4B000010L, event.utcSpliceTime);
        assertEquals(9, event.uniqueProgramId);
        assertEquals(4, event.availsExpected);
    }

    @Test
    public void unknownCommandTypeGivesEmptyMetadata() throws Exception {
        // Type 7 is none of the types tested above, and the decoder returns Metadata with no
        // entries.
        assertEquals(0, decode(0, 7).length());
    }
}
