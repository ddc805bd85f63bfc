package com.drarafen.android.audio;

import android.media.AudioFormat;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFileWriter {
    private final int sampleRate;
    private final int channelConfig;
    private final int audioFormat;
    private final RandomAccessFile writer;
    private int payloadSize;

    public WavFileWriter(int sampleRate, int channelConfig, int audioFormat, @NonNull File file) throws FileNotFoundException {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        writer = new RandomAccessFile(file, "rw");
    }

    /**
     * Must run before write(): it empties the file, writes a 44-byte header and resets the byte
     * count. RandomAccessFile writes big-endian, but WAV fields are little-endian, so every number
     * is passed through reverseBytes.
     */
    public void prepare() throws IOException {
        // Anything other than mono is treated as stereo.
        short channels = (short) (channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2);

        // Anything other than 16-bit PCM is treated as 8-bit.
        short bitDepth = (short) (audioFormat == AudioFormat.ENCODING_PCM_16BIT ? 16 : 8);

        // Write the header.
        writer.setLength(0);
        writer.writeBytes("RIFF");
        // RIFF size at offset 4, filled in by close(). Zero is the same in either byte order.
        writer.writeInt(0);  // Placeholder.
        writer.writeBytes("WAVE");
        writer.writeBytes("fmt ");
        writer.writeInt(Integer.reverseBytes(16));  // Chunk size
        writer.writeShort(Short.reverseBytes((short) 1));  // Linear PCM
        writer.writeShort(Short.reverseBytes(channels));  // Number of channels
        writer.writeInt(Integer.reverseBytes(sampleRate));  // Sample rate.
        // Byte rate. Sample rate * bit depth * channels / byte count (8).
        writer.writeInt(Integer.reverseBytes(sampleRate * channels * bitDepth / 8));
        // For example, 44100 Hz stereo 16-bit gives a byte rate of 176400 and a block align of 2 *
        // 16 / 8 = 4.
        writer.writeShort(Short.reverseBytes((short) (channels * bitDepth / 8)));  // Block align
        writer.writeShort(Short.reverseBytes(bitDepth));
        writer.writeBytes("data");
        // Data size at offset 40, also filled in by close().
        writer.writeInt(0);  // Data chunk size placeholder.

        payloadSize = 0;
    }

    /**
     * Bytes go in as given, so they must already match the format written by prepare(). The count
     * is an int and overflows past Integer.MAX_VALUE.
     */
    public void write(byte[] buffer, int sizeInBytes) throws IOException {
        writer.write(buffer, 0, sizeInBytes);
        payloadSize += sizeInBytes;
    }

    /**
     * Offsets 4 and 40 must match the header layout in prepare(). 36 is the 44-byte header minus
     * the 8 bytes of "RIFF" and its size field. The file is closed even if patching fails.
     */
    public void close() throws IOException {
        try {
            // Write file size and audio file length to the header.
            writer.seek(4);  // Write size to RIFF header.
            writer.writeInt(Integer.reverseBytes(36 + payloadSize));

            writer.seek(40);  // Write size to Subchunk2Size field.
            writer.writeInt(Integer.reverseBytes(payloadSize));
        } finally {
            writer.close();
        }
    }
}
