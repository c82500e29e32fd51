package com.k20.mp3studio.cutter.merger;

import android.support.v7.app.AppCompatActivity;

// SKELETON: to be written
public class AlbumActivity extends AppCompatActivity {
}
