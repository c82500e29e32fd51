/*
 * Lets the user pick a song from the library and rewrite its title, artist and album in the media
 * store. onCreate scans the library and builds a fast-scroll list over its songs with a
 * first-letter index. It sets this activity as the click handler, so a tap opens an edit dialog.
 * Saving updates the media store row by song id and rescans the library. While the screen is
 * resumed it listens for library refreshes and rebuilds the letter index and list on each one.
 */
package com.k20.mp3studio.cutter.merger;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.k20.mp3studio.cutter.merger.views.FastScrollRecyclerView;
import com.k20.mp3studio.cutter.merger.views.FastScrollRecyclerViewItemDecoration;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The song list; a tapped song opens its title, artist and album for editing, and saving writes
 * them to the song's MediaStore row. An empty title is refused.
 */
public class TagEditorScreen extends AppCompatActivity implements Library.LibraryRefreshListener, SongClickInteface {

    private Toolbar toolbar;
    private FastScrollRecyclerView list;
    private HeterogeneousAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instance);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Tag Editor");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The library is scanned before Library.getSongs() is read for the letter index and the
        // song section.
        Library.scanAll(this);
        adapter = new HeterogeneousAdapter(calculateIndexesForName());
        SongListSection songSection = new SongListSection(Library.getSongs());
        songSection.setInterface(this);
        adapter.addSection(songSection);

        list = (FastScrollRecyclerView) findViewById(R.id.list);
        list.addItemDecoration(new FastScrollRecyclerViewItemDecoration(this));
        list.addItemDecoration(new DividerDecoration(this));
        list.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
    }

    /**
     * Each upper-cased first letter maps to the index of the first song starting with it, in list
     * order: "apple", "Avocado", "beet" give {A=0, B=2}.
     */
    private HashMap<String, Integer> calculateIndexesForName() {
        // LinkedHashMap keeps the letters in order of first appearance, which follows the list
        // order.
        HashMap<String, Integer> mapIndex = new LinkedHashMap<>();
        for (int i = 0; i < Library.getSongs().size(); i++) {
            // Only the first character counts, upper-cased, so "apple" and "Apple" share the key
            // "A".
            String index = Library.getSongs().get(i).getSongName().substring(0, 1).toUpperCase();
            // Later songs with a letter already seen are skipped, so each letter keeps the index
            // of its first song.
            if (!mapIndex.containsKey(index)) {
                mapIndex.put(index, i);
            }
        }
        return mapIndex;
    }

    @Override
    public void onSongListitemClicked(final Song song, int index) {
        // A new dialog is built for each tap. song is final so the save handler can read its id.
        final Dialog tagDialog = new Dialog(this, R.style.NewDialog);
        tagDialog.setContentView(R.layout.tag_edit_dialog);
        TextView title = (TextView) tagDialog.findViewById(R.id.TagDialogTitle);
        final EditText songName = (EditText) tagDialog.findViewById(R.id.TitleEditText);
        final EditText artist = (EditText) tagDialog.findViewById(R.id.ArtistEditText);
        final EditText album = (EditText) tagDialog.findViewById(R.id.AlbumEditText);
        final TextView titleError = (TextView) tagDialog.findViewById(R.id.TitleError);
        Button save = (Button) tagDialog.findViewById(R.id.save);
        Button cancel = (Button) tagDialog.findViewById(R.id.cancel);
        Constant.setFont(title, "Raleway-SemiBold.ttf");
        Constant.setFont(songName, "Raleway-Regular.ttf");
        Constant.setFont(artist, "Raleway-Regular.ttf");
        Constant.setFont(album, "Raleway-Regular.ttf");
        Constant.setFont(save, "Raleway-SemiBold.ttf");
        Constant.setFont(cancel, "Raleway-SemiBold.ttf");

        // The fields start with the song's current tags.
        songName.setText(song.getSongName());
        artist.setText(song.getArtistName());
        album.setText(song.getAlbumName());

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the save dialogs of MergeMp3 and Mp3Cutter: an empty name is refused.
                String newTitle = songName.getText().toString().trim();
                // Checked after trim, so a title made only of spaces is refused as well.
                if (newTitle.length() == 0) {
                    titleError.setText("* Title Required");
                    songName.requestFocus();
                    return;
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.TITLE, newTitle);
                // Artist and album may be left empty.
                values.put(MediaStore.Audio.Media.ARTIST, artist.getText().toString().trim());
                values.put(MediaStore.Audio.Media.ALBUM, album.getText().toString().trim());
                // Only the row whose _ID equals this song's id is changed.
                getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                        MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(song.getSongId())});
                // Rescans so Library and its refresh listeners see the new tags, including this
                // screen while it is resumed.
                Library.scanAll(TagEditorScreen.this);
                Toast.makeText(TagEditorScreen.this, "Tags saved", Toast.LENGTH_SHORT).show();
                tagDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagDialog.dismiss();
            }
        });
        tagDialog.show();
    }

    @Override
    public void onLibraryRefreshed() {
        // An edited title can change the song's letter and place in the list.
        adapter.getMapIndex().clear();
        // The map is refilled in place, so the adapter keeps the same map object it was built
        // with.
        adapter.getMapIndex().putAll(calculateIndexesForName());
        adapter.notifyDataSetChanged();
    }

    /**
     * The listener is registered while resumed only; the refresh picks up changes made while
     * paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        Library.addRefreshListener(this);
        onLibraryRefreshed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the add in onResume, so refreshes do not reach a paused screen.
        Library.removeRefreshListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
