/*
 * Replacement for the audio converter library (cafe.adriel.androidaudioconverter), which no
 * registry here serves. It does the real work with Debian's ffmpeg: the file is converted into the
 * same folder and name with the format's extension, on a background thread, and the callback is
 * called on the main thread, failure included.
 */
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

public class AndroidAudioConverter {

    private File file;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    /**
     * The context is ignored here, while the library keeps it to run its own bundled ffmpeg.
     */
    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Unlike the library, this stub does not require a load call before converting; each call
     * starts a new thread that runs the system's ffmpeg.
     */
    public void convert() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File converted = ffmpeg(file, format);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(converted);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }, "AndroidAudioConverter").start();
    }

    private static File ffmpeg(File in, AudioFormat format) throws IOException, InterruptedException {
        if (in == null || !in.canRead()) {
            throw new IOException("Cannot read " + in);
        }
        String name = in.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(in.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + format.getFormat());
        Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                "-i", in.getAbsolutePath(), out.getAbsolutePath())
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
        int exit = process.waitFor();
        if (exit != 0 || !out.isFile()) {
            throw new IOException("ffmpeg could not convert " + in + " (exit " + exit + ")");
        }
        return out;
    }
}
