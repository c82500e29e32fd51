/*
 * Feeds a list view with song rows built from SongModel objects, one row per list entry. getView
 * inflates a row once, keeps its widgets in a ViewHolder stored as the view's tag, then fills in
 * the name, artist, formatted duration, file extension and artwork. LoadImage decodes artwork
 * bytes off the main thread and uses the ImageView's tag to drop results for rows that were
 * recycled in the meantime. A position-to-boolean map marks the playing row; setPlaying rebuilds
 * that map and asks the list to redraw.
 */
package com.k20.mp3studio.cutter.merger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SongAdapter extends BaseAdapter {
    /**
     * Rebuilt by resetData with one false entry per index, after which it no longer refers to the
     * map handed to the constructor.
     */
    private HashMap<Integer, Boolean> hashMap;

    private ViewHolder viewHolder;
    private Context context;
    private ArrayList<SongModel> songArrayList;

    public SongAdapter(Context context, int resource,
                       ArrayList<SongModel> songArrayList, HashMap<Integer, Boolean> hashMap) {
        this.context = context;
        this.songArrayList = songArrayList;
        this.hashMap = hashMap;
    }


    @Override
    public int getCount() {
        return songArrayList.size();
    }

    @Override
    public Object getItem(int position) {

        return songArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.song_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.Name = (TextView) convertView.findViewById(R.id.songName);
            viewHolder.Artist = (TextView) convertView.findViewById(R.id.songartist);
            viewHolder.SongImage = (ImageView) convertView.findViewById(R.id.songImage);
            viewHolder.Duration = (TextView) convertView.findViewById(R.id.songduration);
            viewHolder.Filetype = (TextView) convertView.findViewById(R.id.songtypeformate);

            viewHolder.ParentRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.parentLayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Tagging the image with its position lets LoadImage tell whether this view still shows
        // the same row when decoding finishes.
        viewHolder.SongImage.setTag(position);
        SongModel songModel = songArrayList.get(position);
        viewHolder.Name.setText(songModel.getSongname());

        viewHolder.Artist.setText(songModel.getArtistname());

        // songduration must hold a decimal millisecond count, because Long.parseLong throws
        // NumberFormatException on anything else.
        viewHolder.Duration.setText(getDuration(Long.parseLong(songModel.getSongduration())));

        // Takes the text after the last dot, so "/music/a.mp3" gives "mp3"; with no dot,
        // lastIndexOf returns -1 and the whole path is shown.
        String extension = songModel.getSongFullpath().substring(songModel.getSongFullpath().lastIndexOf(".") + 1, songModel.getSongFullpath().length());
        viewHolder.Filetype.setText(extension);

        if (songArrayList.get(position).getSongImage() != null) {
            LoadImage(viewHolder.SongImage, songArrayList.get(position));
        } else {
            viewHolder.SongImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_default_image));
            viewHolder.SongImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        Constant.setFont(viewHolder.Name, "Raleway-SemiBold.ttf");
        Constant.setFont(viewHolder.Artist, "Raleway-Regular.ttf");
        Constant.setFont(viewHolder.Duration, "Raleway-Regular.ttf");
        Constant.setFont(viewHolder.Filetype, "Raleway-Regular.ttf");

        return convertView;
    }

    private void LoadImage(final ImageView songinstanceArt, final SongModel s) {
        // Read now, on the main thread, because the tag can change before the background work
        // finishes.
        final Object position = songinstanceArt.getTag();

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                Bitmap bitmap = BitmapFactory.decodeByteArray(s.getSongImage(), 0,
                        s.getSongImage().length);
                return bitmap;

            }

            @Override
            protected void onPostExecute(Bitmap art) {
                super.onPostExecute(art);
                // If the view was rebound to another position while decoding ran, the tag differs
                // and the stale bitmap is discarded; a null bitmap means the bytes could not be
                // decoded.
                if (art != null && position.equals(songinstanceArt.getTag())) {
                    songinstanceArt.setImageBitmap(art);
                    songinstanceArt.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

        }.execute();
    }

    private class ViewHolder {
        TextView Name, Artist, Duration, Filetype;
        Boolean isSet = false;
        RelativeLayout ParentRelativeLayout;
        ImageView SongImage;
    }


    /**
     * Builds a new map with one entry per current list index, every entry false, so no row is
     * marked playing.
     */
    public void resetData() {
        HashMap<Integer, Boolean> hashMap = new HashMap<>();
        for (int i = 0; i < songArrayList.size(); i++) {
            hashMap.put(i, false);
        }
        this.hashMap = hashMap;

    }

    /**
     * Marks exactly one position true; notifyDataSetChanged makes the list call getView again for
     * its visible rows.
     */
    public void setPlaying(int position) {
        resetData();
        hashMap.put(position, true);
        notifyDataSetChanged();
    }

    /**
     * Only swaps the list; rows refresh after the caller calls notifyDataSetChanged.
     */
    public void setsongList(ArrayList<SongModel> songArrayList) {
        this.songArrayList = songArrayList;
    }

    /**
     * Splits milliseconds into fields by integer division: 3,725,000 ms gives 5 s, 2 min and 1 h,
     * so "01:02:05", while 185,000 ms has 0 hours and gives "03:05".
     */
    public String getDuration(Long duration) {
        int duration_seconds = (int) (duration / 1000) % 60;
        int duration_minutes = (int) ((duration / (1000 * 60)) % 60);
        int duration_hours = (int) ((duration / (1000 * 60 * 60)) % 24);
        if (duration_hours == 0) {
            return String.format("%02d:%02d", duration_minutes,
                    duration_seconds);
        } else if (duration_hours != 0) {
            return String.format("%02d:%02d:%02d", duration_hours,
                    duration_minutes, duration_seconds);
        }
        return "";
    }
}
