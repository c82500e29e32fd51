/*
 * Replacement for the audio converter library's AudioFormat (cafe.adriel.androidaudioconverter),
 * which no registry here serves. The name, lower-cased, is the output file's extension.
 */
package cafe.adriel.androidaudioconverter.model;

public enum AudioFormat {
    MP3;

    public String getFormat() {
        return name().toLowerCase();
    }
}
