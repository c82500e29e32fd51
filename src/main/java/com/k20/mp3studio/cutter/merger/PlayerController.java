/*
 * Plays songs in order from one static queue, with a single MediaPlayer at a time. setQueue stores
 * the songs and the start index, and begin starts playback there. Each finished song starts the
 * next one until the queue runs out. Preparation is asynchronous: when a song is ready it starts,
 * and every registered listener is told.
 */
package com.k20.mp3studio.cutter.merger;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a queue of songs with one MediaPlayer, going on to the next song when one ends.
 */
public final class PlayerController {

    public interface UpdateListener {
        /**
         * Called when a song starts.
         */
        void onUpdate();
    }

    /**
     * Shared by all callers. getQueue returns this same list, not a copy.
     */
    private static final ArrayList<Song> queue = new ArrayList<>();
    private static final ArrayList<UpdateListener> listeners = new ArrayList<>();
    /**
     * Index of the current song in the queue, set by setQueue and by play.
     */
    private static int position;
    private static MediaPlayer player;

    private PlayerController() {
    }

    /**
     * The songs are copied, so a later rescan of the library does not change the queue.
     */
    public static void setQueue(List<Song> songs, int index) {
        queue.clear();
        queue.addAll(songs);
        // The index is not checked here. play stops quietly on an index out of range.
        position = index;
    }

    public static List<Song> getQueue() {
        return queue;
    }

    public static void begin() {
        play(position);
    }

    private static void play(int index) {
        // The old player is released before any new one is made, so at most one exists at a time.
        if (player != null) {
            player.release();
            player = null;
        }
        // Past the end, e.g. index 5 in a 5-song queue after the last song completes, playback
        // stops and no player is left.
        if (index < 0 || index >= queue.size()) {
            return;
        }
        position = index;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // A copy is iterated, so a listener may register or unregister inside onUpdate
                // without disturbing the loop.
                for (UpdateListener listener : new ArrayList<>(listeners)) {
                    listener.onUpdate();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // position still holds the index of the song that just ended, so this steps one
                // place along the queue.
                play(position + 1);
            }
        });
        try {
            player.setDataSource(queue.get(index).getLocation());
            player.prepareAsync();
        } catch (Exception e) {
            // A song that cannot be opened is only logged. No completion follows, so the queue
            // stops there and later songs are not tried.
            Log.e(MyApplication.TAG, "Cannot play " + queue.get(index).getLocation(), e);
        }
    }

    public static void registerUpdateListener(UpdateListener listener) {
        // Duplicates are ignored, so a listener registered twice is still told once per song.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterUpdateListener(UpdateListener listener) {
        listeners.remove(listener);
    }
}
