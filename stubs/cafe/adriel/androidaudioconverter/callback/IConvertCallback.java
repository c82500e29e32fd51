/*
 * Replacement for the audio converter library's callback (cafe.adriel.androidaudioconverter).
 * AndroidAudioConverter calls it on the main thread.
 */
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

public interface IConvertCallback {

    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
