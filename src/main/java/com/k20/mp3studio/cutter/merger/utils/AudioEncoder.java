/*
 * Reads a raw PCM file in chunks sized to the encoder's input buffers and feeds them to a platform
 * AAC-LC encoder, with timestamps derived from the byte count. Each encoded frame is written
 * behind a freshly built ADTS header, so the output is a stream of self-describing frames with no
 * container. encodeToFile opens and closes its streams and codec within one call. addADTStoPacket
 * relies on the same rate, channel and profile constants that the encoder is configured with, so
 * these must change together.
 */
package com.k20.mp3studio.cutter.merger.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes raw 16-bit PCM (44.1 kHz stereo) to AAC-LC with the platform's encoder and writes it as
 * ADTS: a 7-byte header before each frame.
 */
public class AudioEncoder {

    private static final String MIME_AAC = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    /**
     * ADTS sampling-frequency index paired with SAMPLE_RATE; the header and the encoder
     * configuration must agree.
     */
    private static final int FREQ_INDEX_44100 = 4;
    private static final int CHANNEL_COUNT = 2;
    private static final int BIT_RATE = 128000;
    private static final int ADTS_HEADER_SIZE = 7;
    private static final long TIMEOUT_US = 10000;

    private final String rawAudioFile;

    private AudioEncoder(String rawAudioFile) {
        this.rawAudioFile = rawAudioFile;
    }

    public static AudioEncoder createAacEncoder(String rawAudioFile) {
        return new AudioEncoder(rawAudioFile);
    }

    /**
     * Writes the AAC of the raw file to outFile; failures are logged and leave the file as far as
     * it got.
     */
    public void encodeToFile(String outEncodeFile) {
        FileInputStream fisRawAudio = null;
        FileOutputStream fosAacAudio = null;
        MediaCodec encoder = null;
        try {
            fisRawAudio = new FileInputStream(rawAudioFile);
            fosAacAudio = new FileOutputStream(outEncodeFile);

            // Nothing inspects the raw file, so its PCM must already be 44.1 kHz stereo 16-bit;
            // any other layout is misread.
            MediaFormat format = MediaFormat.createAudioFormat(MIME_AAC, SAMPLE_RATE, CHANNEL_COUNT);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            encoder = MediaCodec.createEncoderByType(MIME_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            ByteBuffer[] inputBuffers = encoder.getInputBuffers();
            ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long rawBytesRead = 0;
            boolean inputDone = false;
            boolean outputDone = false;

            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inIndex];
                        inputBuffer.clear();
                        // The chunk is sized to the input buffer's free space, so one read cannot
                        // overflow it, though read may return fewer bytes.
                        byte[] chunk = new byte[inputBuffer.remaining()];
                        int readCount = fisRawAudio.read(chunk);
                        // Presentation time of the chunk's first sample
                        long presentationTimeUs = rawBytesRead * 1000000L / (SAMPLE_RATE * CHANNEL_COUNT * 2);
                        // At end of file, an empty buffer carries END_OF_STREAM, timed just past
                        // the last sample, and input stops.
                        if (readCount == -1) {
                            encoder.queueInputBuffer(inIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            inputBuffer.put(chunk, 0, readCount);
                            encoder.queueInputBuffer(inIndex, 0, readCount, presentationTimeUs, 0);
                            rawBytesRead += readCount;
                        }
                    }
                }

                int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = encoder.getOutputBuffers();
                } else if (outIndex >= 0) {
                    // The codec config buffer (the AudioSpecificConfig) is not a frame: ADTS
                    // carries that in each header instead.
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        ByteBuffer outputBuffer = outputBuffers[outIndex];
                        // The header comes first and the frame follows, so the length written into
                        // the header includes the header's own 7 bytes.
                        byte[] frame = new byte[ADTS_HEADER_SIZE + info.size];
                        addADTStoPacket(frame, frame.length);
                        outputBuffer.position(info.offset);
                        outputBuffer.get(frame, ADTS_HEADER_SIZE, info.size);
                        fosAacAudio.write(frame);
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                    // End of stream is checked even for a skipped config or empty buffer, so the
                    // loop still ends.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fisRawAudio != null)
                    fisRawAudio.close();
                if (fosAacAudio != null)
                    fosAacAudio.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The encoder is null when opening either file or creating the codec failed.
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        }
    }

    /**
     * ADTS header, no CRC: AAC-LC, 44.1 kHz, stereo, frame length packetLen (header included).
     */
    private static void addADTStoPacket(byte[] packet, int packetLen) {
        // Example: a 371-byte frame gives packetLen 378. AACObjectLC is 2, so byte 2 is (1<<6) +
        // (4<<2) + 0 = 0x50. Byte 3 is (2<<6) + 0 = 0x80, byte 4 is 378>>3 = 0x2F, and byte 5 is
        // (2<<5) + 0x1F = 0x5F.
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        // The 12-bit sync word, then MPEG-4, layer 0 and protection-absent set, which is why the
        // header has no CRC and stays at 7 bytes.
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (FREQ_INDEX_44100 << 2) + (CHANNEL_COUNT >> 2));
        // The 13-bit frame length is split: its top 2 bits go here, the middle 8 in byte 4 and the
        // low 3 in byte 5, so packetLen must stay below 8192.
        packet[3] = (byte) (((CHANNEL_COUNT & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        // The low 5 bits here and the top 6 of byte 6 make buffer fullness 0x7FF (variable bit
        // rate); byte 6's last 2 bits say one raw data block.
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
