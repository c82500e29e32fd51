/*
 * Supplies a HeterogeneousAdapter section of Song rows where a click starts playback. Rows are
 * built and bound as in SongListSection: createViewHolder passes the section's data list to each
 * holder, update fills in the text and loads album art with Glide, and onClick uses the index
 * saved in update. A click hands the whole list and that index to PlayerController, then calls
 * begin there.
 */
package com.k20.mp3studio.cutter.merger;

import android.content.ContentUris;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class SongSection extends HeterogeneousAdapter.ListSection<Song> {

    public static final int ID = 9149;
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    private SongClickInteface songClickInteface;

    public SongSection(@NonNull final List<Song> data) {
        super(ID, data);

    }

    @Override
    public EnhancedViewHolder<Song> createViewHolder(final HeterogeneousAdapter adapter, final ViewGroup parent) {
        // Each holder shares the section's list, so the queue built on a click is that list as it
        // stands at that moment.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_list_item, parent, false), getData());
    }

    public static class ViewHolder extends EnhancedViewHolder<Song> implements View.OnClickListener {

        protected Song reference;

        protected int index;
        private View itemView;
        private TextView songName, artist, durattion, formate;
        private List<Song> songList;
        private ImageView SonginstanceArt;

        public ViewHolder(final View itemView, List<Song> songList) {
            super(itemView);
            this.itemView = itemView;
            this.songList = songList;
            songName = (TextView) itemView.findViewById(R.id.songName);
            artist = (TextView) itemView.findViewById(R.id.songartist);
            durattion = (TextView) itemView.findViewById(R.id.songduration);
            formate = (TextView) itemView.findViewById(R.id.songtypeformate);
            SonginstanceArt = (ImageView) itemView.findViewById(R.id.songImage);

            Constant.setFont(songName, "Raleway-SemiBold.ttf");
            Constant.setFont(artist, "Raleway-Regular.ttf");
            Constant.setFont(durattion, "Raleway-Regular.ttf");
            Constant.setFont(formate, "Raleway-Regular.ttf");

            itemView.setOnClickListener(this);
        }

        @Override
        public void update(final Song s, final int sectionPosition) {
            reference = s;
            // This is the position within this section, and it becomes the index passed to the
            // queue on a click.
            index = sectionPosition;
            songName.setText(s.getSongName());
            artist.setText(s.getArtistName());
            durattion.setText(getDuration(s.getSongDuration()));
            // Includes the dot, so "b.flac" shows ".flac"; a location without a dot makes
            // substring throw.
            formate.setText(s.getLocation().substring(s.getLocation().lastIndexOf("."), s.getLocation().length()));

            Glide.with(itemView.getContext())
                    .load(getUri(s.getSongId(), s.getAlbumId()))
                    .placeholder(R.drawable.ic_default_image)
                    .animate(android.R.anim.fade_in)
                    .crossFade()
                    .into(SonginstanceArt);

        }


        public Uri getUri(Long songid, Long albumid) {

            Uri uri;
            if (albumid < 0) {
                uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
            } else {
                uri = ContentUris.withAppendedId(sArtworkUri, albumid);
            }
            return uri;
        }

        /**
         * For example, 125,000 ms gives 2 min 5 s and returns "02:05"; hours are shown only when
         * nonzero.
         */
        public String getDuration(Long duration) {
            int duration_seconds = (int) (duration / 1000) % 60;
            int duration_minutes = (int) ((duration / (1000 * 60)) % 60);
            int duration_hours = (int) ((duration / (1000 * 60 * 60)) % 24);
            if (duration_hours == 0) {
                return String.format("%02d:%02d", duration_minutes, duration_seconds);
            } else if (duration_hours != 0) {
                return String.format("%02d:%02d:%02d", duration_hours, duration_minutes, duration_seconds);
            }
            return "";
        }

        @Override
        public void onClick(View v) {
            if (songList != null) {
                // The queue with the clicked index is set first, and only then is begin called.
                PlayerController.setQueue(songList, index);
                PlayerController.begin();
            }
        }
    }
}
