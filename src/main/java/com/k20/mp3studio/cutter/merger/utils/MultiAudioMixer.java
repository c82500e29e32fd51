/*
 * Combines several raw 16-bit little-endian PCM streams into one. Each file is read in 4096-byte
 * rounds, matching samples are summed with clipping, and each mixed round goes to a listener;
 * nothing is written here. Completion and errors go to the same listener, which mixAudios uses
 * without a null check, so setOnAudioMixListener must come first. Bytes are paired by position
 * only, so all inputs need the same rate and channel layout.
 */
package com.k20.mp3studio.cutter.merger.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Mixes raw 16-bit little-endian PCM files sample by sample: the samples are added and the sum is
 * clamped to the 16-bit range. A file that ends first is taken as silence for the rest.
 */
public class MultiAudioMixer {

    private static final int CHUNK_SIZE = 4096;
    private static final int ERROR_IO = 1;

    private OnAudioMixListener mOnAudioMixListener;

    private MultiAudioMixer() {
    }

    public static MultiAudioMixer createAudioMixer() {
        return new MultiAudioMixer();
    }

    public void setOnAudioMixListener(OnAudioMixListener l) {
        this.mOnAudioMixListener = l;
    }

    /**
     * Hands each mixed chunk to onMixing, then calls onMixComplete, or onMixError on a read or
     * write failure.
     */
    public void mixAudios(File[] rawAudioFiles) {
        final int fileSize = rawAudioFiles.length;
        FileInputStream[] audioFileStreams = new FileInputStream[fileSize];
        byte[][] allAudioBytes = new byte[fileSize][CHUNK_SIZE];
        boolean[] streamDoneArray = new boolean[fileSize];

        try {
            for (int i = 0; i < fileSize; ++i) {
                audioFileStreams[i] = new FileInputStream(rawAudioFiles[i]);
            }

            // The loop runs while some file filled a whole chunk. Example: for files of 10000 and
            // 5000 bytes, the rounds read 4096/4096, 4096/904 and 1808/0, and the short third
            // round ends the loop.
            int longest;
            do {
                longest = 0;
                for (int i = 0; i < fileSize; ++i) {
                    // Zeroing first makes a finished or short file count as silence for the rest
                    // of the round.
                    Arrays.fill(allAudioBytes[i], (byte) 0);
                    int readLength = streamDoneArray[i] ? 0 : readFully(audioFileStreams[i], allAudioBytes[i]);
                    // A short read means end of stream. A file whose length is a multiple of 4096
                    // ends with a zero-byte round, which sends nothing if every file did the same.
                    if (readLength < CHUNK_SIZE) {
                        streamDoneArray[i] = true;
                    }
                    longest = Math.max(longest, readLength);
                }
                if (longest > 0) {
                    // An odd byte count drops its last byte, since only whole samples are mixed.
                    mOnAudioMixListener.onMixing(mixRawAudioBytes(allAudioBytes, longest / 2));
                }
            } while (longest == CHUNK_SIZE);

            mOnAudioMixListener.onMixComplete();
        } catch (IOException e) {
            e.printStackTrace();
            // onMixing's own IOException also lands here, so a failing writer ends the mix with
            // onMixError.
            mOnAudioMixListener.onMixError(ERROR_IO);
        } finally {
            for (FileInputStream in : audioFileStreams) {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int count;
        // Reads until the buffer is full or the stream ends, so a shorter count only happens at
        // end of file.
        while (total < buffer.length && (count = in.read(buffer, total, buffer.length - total)) != -1) {
            total += count;
        }
        return total;
    }

    private static byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes, int sampleCount) {
        byte[] mixed = new byte[sampleCount * 2];
        for (int s = 0; s < sampleCount; ++s) {
            int sum = 0;
            for (byte[] audio : bMulRoadAudioes) {
                sum += (short) ((audio[s * 2] & 0xff) | (audio[s * 2 + 1] << 8));
            }
            // Two samples of 24576 (bytes 0x00, 0x60) sum to 49152, which is clamped to 32767 and
            // stored as 0xFF, 0x7F.
            sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            mixed[s * 2] = (byte) sum;
            mixed[s * 2 + 1] = (byte) (sum >> 8);
        }
        return mixed;
    }

    public interface OnAudioMixListener {
        void onMixing(byte[] data) throws IOException;

        void onMixError(int errorCode);

        void onMixComplete();
    }
}
