/*
 * Shows albums as one section of a HeterogeneousAdapter. The section inflates a row per album, and
 * each row's holder fills in the album and artist names and loads the artwork with Glide. Tapping
 * a row opens AlbumActivity with the album that row was last bound to.
 */
package com.k20.mp3studio.cutter.merger;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class AlbumSection extends HeterogeneousAdapter.ListSection<Album> {

    /**
     * Section identifier passed to ListSection together with the album list.
     */
    public static final int ID = 7804;

    public AlbumSection(@NonNull List<Album> data) {
        super(ID, data);
    }

    @Override
    public EnhancedViewHolder<Album> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent) {
        return new AlbumSection.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_item, parent, false));
    }

    public static class ViewHolder extends EnhancedViewHolder<Album>
            implements View.OnClickListener {

        private View itemView;
        private Context context;
        /**
         * Set by each update call, and onClick sends this value, so a recycled row opens the album
         * it shows at click time rather than one it showed earlier.
         */
        private Album reference;

        private TextView albumName;
        private TextView artistName;
        private ImageView artwork;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            this.context = itemView.getContext();

            this.albumName = (TextView) itemView.findViewById(R.id.albumImageName);
            this.artistName = (TextView) itemView.findViewById(R.id.albumImageartist);
            this.artwork = (ImageView) itemView.findViewById(R.id.albumImage);


            Constant.setFont(albumName, Constant.RALEWAY_SEMIBOLD);
            Constant.setFont(artistName, Constant.RALEWAY_REGULER);

            itemView.setOnClickListener(this);
        }

        @Override
        public void update(Album item, int sectionPosition) {
            reference = item;

            albumName.setText(item.getAlbumName());
            artistName.setText(item.getArtistName());
            Glide.with(itemView.getContext()).load("file://" + item.getArtUri())
                    .placeholder(R.drawable.ic_default_image)
                    .animate(android.R.anim.fade_in)
                    .crossFade()
                    .into(artwork);
        }

        @Override
        public void onClick(View v) {
            Navigate.to(context, AlbumActivity.class, "album", reference);
        }
    }
}
