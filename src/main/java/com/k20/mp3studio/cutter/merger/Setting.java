/*
 * Shows a settings screen with one switch, backed by the boolean prefEnableWhatsAppPlaying in the
 * preferences returned by Prefs.getPrefs. The switch starts from the stored value, which defaults
 * to on. Every toggle stores the new value synchronously and then runs a full Library.scanAll
 * rescan. The toolbar's home arrow closes the screen.
 */
package com.k20.mp3studio.cutter.merger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

public class Setting extends AppCompatActivity
{
    /*Data Member*/
    private Toolbar toolbar;
    private TextView Title,Description;
    private SharedPreferences sharedPreferences;
    private SwitchCompat switchCompat;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar !=null)
        {
            toolbar.setTitle("Setting");
            setSupportActionBar(toolbar);
            if(getSupportActionBar() !=null)
            {
                // Enabling home-as-up makes the toolbar arrow send android.R.id.home, which
                // onOptionsItemSelected handles.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        sharedPreferences = Prefs.getPrefs(Setting.this);
        Title = (TextView) findViewById(R.id.WhatsappAudioTitle);
        Description = (TextView) findViewById(R.id.WhatsappAudioDesc);
        switchCompat = (SwitchCompat) findViewById(R.id.WhatappAudioSwitchCompat);
        // One editor is created here and reused for every toggle of the switch.
        editor = sharedPreferences.edit();
        Constant.setFont(Title, "Raleway-SemiBold.ttf");
        Constant.setFont(Description,"Raleway-Thin.ttf");
        // The default of true means the option is on until the user turns it off.
        switchCompat.setChecked(sharedPreferences.getBoolean("prefEnableWhatsAppPlaying", true));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                editor.putBoolean("prefEnableWhatsAppPlaying", isChecked);
                // commit writes synchronously, so the new value is stored before the rescan call
                // on the next line.
                editor.commit();
                // A rescan runs on every change, including switching back to the earlier value.
                Library.scanAll(Setting.this);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean return_value = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The home arrow simply finishes this activity rather than navigating to a
                // declared parent.
                finish();
                break;
            default:
                // Other items go to the superclass, and its result is returned.
                return_value = super.onOptionsItemSelected(item);
                break;
        }
        return return_value;
    }
}
