/*
 * Turns the first audio track of an encoded file into raw PCM on disk. MediaExtractor samples go
 * into a MediaCodec decoder, and every decoded buffer is copied to the output stream. decodeToFile
 * owns the extractor, codec and stream for one call and releases them in its finally block. The
 * output has no header, so its sample rate and channel count are those of the source track.
 */
package com.k20.mp3studio.cutter.merger.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a file to raw 16-bit PCM with the platform's decoder.
 */
public class AudioDecoder {

    /**
     * Each dequeue waits at most 10 ms; a timeout just sends the loop round again.
     */
    private static final long TIMEOUT_US = 10000;

    private final String mEncodeFile;

    private AudioDecoder(String encodeFile) {
        mEncodeFile = encodeFile;
    }

    public static AudioDecoder createDefualtDecoder(String encodeFile) {
        return new AudioDecoder(encodeFile);
    }

    /**
     * Writes the decoded PCM of the first audio track to outFile; throws IOException when the
     * file cannot be read or has no audio track.
     */
    public void decodeToFile(String outFile) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        FileOutputStream fosDecoder = new FileOutputStream(outFile);
        try {
            extractor.setDataSource(mEncodeFile);
            MediaFormat format = null;
            // Only the first track whose MIME type starts with audio/ is selected, and any later
            // audio tracks are ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("No audio track in " + mEncodeFile);
            }

            // The decoder is chosen by the track's MIME type and configured with the track's own
            // format, which carries its rate, channels and codec data.
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;

            // Each pass offers at most one sample and takes at most one decoded buffer, until an
            // output buffer is flagged end of stream.
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inIndex];
                        inputBuffer.clear();
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        // A negative size means the track is exhausted: an empty END_OF_STREAM
                        // buffer tells the codec to drain, and no more input is offered.
                        if (sampleSize < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }

                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // Other negative codes, such as a timeout or a format change, are ignored, and the
                // loop retries.
                if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (outIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outIndex];
                    // Exactly info.size bytes are copied from info.offset, and the end-of-stream
                    // buffer is written too, even when it is empty.
                    byte[] pcm = new byte[info.size];
                    outputBuffer.position(info.offset);
                    outputBuffer.get(pcm);
                    fosDecoder.write(pcm);
                    codec.releaseOutputBuffer(outIndex, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } finally {
            fosDecoder.close();
            extractor.release();
            if (codec != null) {
                codec.stop();
                codec.release();
            }
        }
    }
}
