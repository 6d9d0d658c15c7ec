// Stand-in for ExoPlayer's PrivateCommand (SCTE-35 private_command).
package com.google.android.exoplayer2.metadata.scte35;

import com.pelvavex.photosuit.media.SectionReader;

/**
 * private_command(): identifier 32, then private bytes up to the command length.
 */
public final class PrivateCommand extends SpliceCommand {

    public final long ptsAdjustment;
    public final long identifier;
    public final byte[] commandBytes;

    private PrivateCommand(long identifier, byte[] commandBytes, long ptsAdjustment) {
        this.ptsAdjustment = ptsAdjustment;
        this.identifier = identifier;
        this.commandBytes = commandBytes;
    }

    static PrivateCommand a(SectionReader reader, int commandLength, long ptsAdjustment) {
        long identifier = reader.readUnsignedInt();
        byte[] commandBytes = new byte[commandLength - 4];
        reader.readBytes(commandBytes, 0, commandBytes.length);
        return new PrivateCommand(identifier, commandBytes, ptsAdjustment);
    }
}
