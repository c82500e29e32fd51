/*
 * Lets the user walk the folder tree from a starting path and pick one file. onCreate reads the
 * options from the intent, builds an adapter over the files list and hands the start folder to
 * showFolder. Each folder tap calls showFolder again, which refills files, records parentFolder
 * and refreshes the adapter. getView compares rows with parentFolder to draw the ".." row, so
 * showFolder sets it before notifyDataSetChanged. A file tap ends the activity with the chosen
 * path.
 */
package com.k20.mp3studio.cutter.merger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Browses folders from the "file_path" extra. It lists folders and the files whose extension is in
 * "accepted_file_extensions", hidden ones only when "show_hidden_files" is true. The first row
 * ("..") opens the parent folder. A tapped file goes back as "file_path" with RESULT_OK.
 */
public class Mp3Picker extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView fileListView;
    private ArrayAdapter<File> adapter;
    /**
     * Backing list of the adapter, so it is never replaced: showFolder clears and refills this
     * same list.
     */
    private final ArrayList<File> files = new ArrayList<>();
    private ArrayList<String> acceptedExtensions;
    private boolean showHiddenFiles;
    /**
     * Parent of the folder shown, or null at the filesystem root, where no ".." row is added.
     */
    private File parentFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_picker);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Hidden entries are left out unless the caller passes true.
        showHiddenFiles = getIntent().getBooleanExtra("show_hidden_files", false);
        acceptedExtensions = getIntent().getStringArrayListExtra("accepted_file_extensions");

        fileListView = (ListView) findViewById(R.id.fileListView);
        adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                // The parent is matched by equals, not by position, so whichever row holds it is
                // labelled "..".
                if (file.equals(parentFolder)) {
                    v.setText("..");
                } else {
                    // A trailing slash marks folders, e.g. "Music/" against "song.mp3".
                    v.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
                Constant.setFont(v, "Raleway-Regular.ttf");
                return v;
            }
        };
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ".." row is a directory too, so going up takes the same showFolder path as
                // going down.
                File file = files.get(position);
                if (file.isDirectory()) {
                    showFolder(file);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("file_path", file.getAbsolutePath()));
                    finish();
                }
            }
        });
        // The start folder comes from the same "file_path" key that carries the chosen file back.
        showFolder(new File(getIntent().getStringExtra("file_path")));
    }

    /**
     * Folders come first, then files, each by name with case ignored.
     */
    private void showFolder(File folder) {
        files.clear();
        // listFiles gives null for an unreadable path or a non-folder, and the list then stays
        // empty apart from a possible parent row.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File file : children) {
                if ((showHiddenFiles || !file.isHidden()) && (file.isDirectory() || isAccepted(file))) {
                    files.add(file);
                }
            }
        }
        // Example: [b.mp3, Zed/, a.mp3, alpha/] sorts to [alpha/, Zed/, a.mp3, b.mp3], folders
        // before files and case ignored within each group.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        parentFolder = folder.getParentFile();
        if (parentFolder != null) {
            // Inserted after sorting, so the parent row sits at position 0 instead of among the
            // folders.
            files.add(0, parentFolder);
        }
        toolbar.setTitle(folder.getAbsolutePath());
        adapter.notifyDataSetChanged();
    }

    private boolean isAccepted(File file) {
        // Name and extension are both lower-cased, so "Track.MP3" matches an accepted ".mp3". The
        // loop returns true on the first suffix that matches.
        String name = file.getName().toLowerCase();
        for (String extension : acceptedExtensions) {
            if (name.endsWith(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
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
