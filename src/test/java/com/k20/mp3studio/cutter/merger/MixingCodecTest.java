/*
 * Tests the three codec helpers directly on files in a temporary folder. MultiAudioMixer sums PCM
 * files and reports through a listener, AudioDecoder writes an extractor track as raw bytes, and
 * AudioEncoder wraps raw bytes in ADTS frames. pcm() is also used by MixerFlowTest to build
 * expected sample bytes.
 */
package com.k20.mp3studio.cutter.merger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.media.MediaFormat;

import com.k20.mp3studio.cutter.merger.utils.AudioDecoder;
import com.k20.mp3studio.cutter.merger.utils.AudioEncoder;
import com.k20.mp3studio.cutter.merger.utils.MultiAudioMixer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MixingCodecTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes each 16-bit sample as two bytes, low byte first, so 0x0102 becomes 02 01. The short
     * view takes the order set just before it.
     */
    static byte[] pcm(short[] samples) {
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.asShortBuffer().put(samples);
        return b.array();
    }

    private File file(String name, byte[] data) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Produces varied, repeatable bytes that wrap modulo 256, so a dropped or reordered byte shows
     * up.
     */
    private static byte[] noise(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + 7);
        return b;
    }

    @Test
    public void mixerSumsSamplesClampsAndPadsTheShorterWithSilence() throws Exception {
        // The long file spans more than one read chunk; the short one ends early.
        short[] a = new short[5000], b = new short[10], want = new short[5000];
        // a is a ramp from -2500 to 2499, with its first two samples set so that their sums
        // overflow 16 bits.
        for (int i = 0; i < a.length; i++) a[i] = (short) (i - 2500);
        a[0] = 30000; a[1] = -30000;
        for (int i = 0; i < b.length; i++) b[i] = 7;
        b[0] = 10000; b[1] = -10000;
        // Sums past the 16-bit range are clamped. 30000 + 10000 = 40000 becomes 32767, and -40000
        // becomes -32768. Index 2 gives -2498 + 7 = -2491, and past index 9 only a is left.
        for (int i = 0; i < a.length; i++) want[i] = (short) (a[i] + (i < b.length ? b[i] : 0));
        want[0] = Short.MAX_VALUE; want[1] = Short.MIN_VALUE;

        final ByteArrayOutputStream mixed = new ByteArrayOutputStream();
        final StringBuilder events = new StringBuilder();
        MultiAudioMixer mixer = MultiAudioMixer.createAudioMixer();
        mixer.setOnAudioMixListener(new MultiAudioMixer.OnAudioMixListener() {
            @Override
            public void onMixing(byte[] data) throws IOException {
                mixed.write(data);
            }

            @Override
            public void onMixError(int errorCode) {
                events.append("error ");
            }

            @Override
            public void onMixComplete() {
                events.append("complete ");
            }
        });
        // The shorter file comes first, yet the output runs to the longer one's 5000 samples
        // (10000 bytes).
        mixer.mixAudios(new File[]{file("a.raw", pcm(b)), file("b.raw", pcm(a))});
        assertArrayEquals(pcm(want), mixed.toByteArray());
        assertEquals("complete ", events.toString());

        // A file that cannot be read ends the mix with an error, not a completion.
        events.setLength(0);
        // A missing input gives a single error callback and no completion.
        mixer.mixAudios(new File[]{file("c.raw", pcm(a)), new File(tmp.getRoot(), "missing.raw")});
        assertEquals("error ", events.toString());
    }

    @Test
    public void decoderWritesEveryDecodedSampleOfTheAudioTrack() throws Exception {
        byte[] samples = noise(1300);
        String song = tmp.getRoot() + "/song.mp3";
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), samples);
        File out = new File(tmp.getRoot(), "song.raw");
        // createDefualtDecoder is the helper's name as it stands.
        AudioDecoder.createDefualtDecoder(song).decodeToFile(out.getPath());
        assertArrayEquals(samples, Files.readAllBytes(out.toPath()));

        try {
            // No track is registered for this path, so the decoder must throw IOException.
            AudioDecoder.createDefualtDecoder(tmp.getRoot() + "/none.mp3").decodeToFile(out.getPath());
            fail("a file without an audio track must not decode");
        } catch (IOException expected) {
        }
    }

    @Test
    public void encoderWritesEachFrameBehindAnAdtsHeader() throws Exception {
        byte[] samples = noise(1300);
        File out = new File(tmp.getRoot(), "mix.aac");
        AudioEncoder.createAacEncoder(file("mix.raw", samples).getPath()).encodeToFile(out.getPath());

        ByteBuffer adts = ByteBuffer.wrap(Files.readAllBytes(out.toPath()));
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // Each frame starts with a 7-byte header that has no CRC.
        while (adts.hasRemaining()) {
            byte[] header = new byte[7];
            adts.get(header);
            // sync word, MPEG-4, no CRC; AAC-LC, 44.1 kHz, two channels
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50}, new byte[]{header[0], header[1], header[2]});
            assertEquals(0x80, header[3] & 0xC0);
            // The 13-bit frame length counts the header. It takes the low 2 bits of byte 3, all of
            // byte 4 and the top 3 bits of byte 5. For example, 0x00, 0x40, 0xE0 give 512 + 7 =
            // 519, which leaves 512 payload bytes.
            int frameLength = ((header[3] & 3) << 11) | ((header[4] & 0xff) << 3) | ((header[5] & 0xff) >> 5);
            byte[] frame = new byte[frameLength - 7];
            adts.get(frame);
            payload.write(frame);
        }
        // Joined together, the frame payloads must equal the raw input exactly.
        assertArrayEquals(samples, payload.toByteArray());
    }
}
