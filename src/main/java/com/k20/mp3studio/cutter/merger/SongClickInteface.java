/*
 * Callback contract for reporting which Song row was clicked and at what index.
 */
package com.k20.mp3studio.cutter.merger;

public interface SongClickInteface {
    void onSongListitemClicked(Song song, int index);
}
