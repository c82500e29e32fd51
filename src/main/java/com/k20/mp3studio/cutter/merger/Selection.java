/*
 * Serves as the app's home menu: onCreate inflates the layout, looks up the buttons and row
 * layouts in init, gives the buttons a shared font, registers this activity as the click listener
 * on each row layout, and starts loading the native ad. A tap on a row goes through onClick to the
 * matching screen. The cutter and saved-files rows first check the system write-settings
 * permission on Android 6.0 and later. The options menu offers a library rescan and the settings
 * screen, and pressing back requests an interstitial that is shown as soon as it loads.
 */
package com.k20.mp3studio.cutter.merger;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class Selection extends AppCompatActivity implements View.OnClickListener
{
    /*Data Member*/
    private NativeExpressAdView adView;
    private Toolbar toolbar;
    private IntentFilter mIntentFilter;
    /**
     * These buttons are only styled by setFont; click listeners go on the row LinearLayouts below,
     * whose ids are what onClick switches on.
     */
    private Button CutterButton,Playerbutton,MergeMp3Button,AboutUsButton,SavedFileButton,TagEditor,MixerButtton;
    private LinearLayout MixerLayout,MergeMp3LinearLayout,AboutUsLinearLayout,CutterLinearLayout,SavedFileLayout,TagEditorLayout,PlayerLinearLayout;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar !=null)
        {
            // The title is cleared before the toolbar becomes the action bar, so the bar shows no
            // app name.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }
        // init must run before setFont and setonclick, which use the views it looks up;
        // LoadNativeAds assigns adView, which onPause and onResume depend on.
        init();
        setFont();
        setonclick();
        LoadNativeAds();
    }
    private void loadAds()
    {
        // A new InterstitialAd is built on every call, so each back press starts its own separate
        // ad request.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitialid));
        mInterstitialAd.loadAd(MyApplication.getAdRequest());
        // The listener shows the ad the moment it finishes loading rather than waiting for a later
        // trigger.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                showInterstitial();
            }
        });
    }
    private void showInterstitial()
    {
        // Guards against showing an ad that has not loaded; when reached from onAdLoaded the check
        // normally passes.
        if (mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }
    }
    private void init()
    {
        mIntentFilter=new IntentFilter();
        CutterButton=(Button)findViewById(R.id.cutterButton);
        Playerbutton=(Button)findViewById(R.id.playerButton);
        MergeMp3Button=(Button)findViewById(R.id.mergeSongbutton);
        AboutUsButton=(Button)findViewById(R.id.aboutButton);
        SavedFileButton=(Button)findViewById(R.id.SavedFilesButton);
        TagEditor=(Button)findViewById(R.id.TagEditorbutton);
        MixerButtton=(Button)findViewById(R.id.Mp3MixButton);
        MixerLayout=(LinearLayout) findViewById(R.id.songMixerLayout);
        MergeMp3LinearLayout=(LinearLayout) findViewById(R.id.MergeSongLayout);
        AboutUsLinearLayout=(LinearLayout) findViewById(R.id.aboutLayout);
        CutterLinearLayout=(LinearLayout) findViewById(R.id.songcutterLayout);
        PlayerLinearLayout=(LinearLayout) findViewById(R.id.songPlayerLayout);
        SavedFileLayout=(LinearLayout) findViewById(R.id.SavedFilesLayout);
        TagEditorLayout=(LinearLayout) findViewById(R.id.TagEditorLayout);
    }
    @Override
    public void onBackPressed()
    {
        // The default back handling runs first, so the interstitial is requested while this
        // activity is already finishing and appears whenever the load completes.
        super.onBackPressed();
        loadAds();
    }
    //Set Custom Font
    private void setFont()
    {
        // All seven buttons get the same font asset through Constant.setFont.
        Constant.setFont(Playerbutton,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(CutterButton,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(MergeMp3Button,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(AboutUsButton,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(SavedFileButton,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(TagEditor,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(MixerButtton,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
    }
    private void setonclick()
    {
        // Every row shares this activity as its listener, so onClick tells them apart only by view
        // id.
        MergeMp3LinearLayout.setOnClickListener(this);
        AboutUsLinearLayout.setOnClickListener(this);
        CutterLinearLayout.setOnClickListener(this);
        PlayerLinearLayout.setOnClickListener(this);
        SavedFileLayout.setOnClickListener(this);
        TagEditorLayout.setOnClickListener(this);
        MixerLayout.setOnClickListener(this);
    }

    @Override
    protected void onPause()
    {
       super.onPause();
       // The native ad is paused and resumed with the activity; adView is set during onCreate, so
       // it is available here.
       adView.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        adView.resume();
    }

    private void LoadNativeAds()
    {
        adView = (NativeExpressAdView)findViewById(R.id.adViewNative);
        // The request comes from MyApplication.getAdRequest, the same source the interstitial
        // uses.
        adView.loadAd(MyApplication.getAdRequest());
    }
    //Create Options Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.selection_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    //Check Options Item Selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.Refresh:
                // Refresh triggers a full rescan through Library.scanAll; returning true marks the
                // item as handled.
                Library.scanAll(Selection.this);
                return true;
            case R.id.Setting:
                startActivity(new Intent(Selection.this, Setting.class));
                return true;
            default:
                // Any other item, such as system ones, is left to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }
    //Set Onclick Listener
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.songPlayerLayout:
                startActivity(new Intent(this,MusicPlayer.class));
                break;
            case R.id.songcutterLayout:
                // On Android 6.0 and later, writing system settings needs a grant the user gives
                // in system settings, checked with canWrite; older versions open the cutter
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (Settings.System.canWrite(this))
                    {
                        startActivity(new Intent(this, Mp3Cutter.class));

                    }
                    else
                    {
                        // Opens the system write-settings page for this app's own package, built
                        // as a "package:" URI. The cutter is not started in this branch.
                        Intent intent = new Intent (Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The result comes back under request code 101.
                        startActivityForResult(intent, 101);
                    }
                }
                else
                {
                    startActivity(new Intent(this, Mp3Cutter.class));
                }
                break;
            case R.id.MergeSongLayout:
                startActivity(new Intent (this,MergeMp3.class));
                break;
            case R.id.TagEditorLayout:
                startActivity(new Intent (this,TagEditorScreen.class));
                break;
            case R.id.songMixerLayout:
                startActivity(new Intent(this,AudioMixer.class));
                break;
            case R.id.SavedFilesLayout:
                // Same permission gate as the cutter row, here in front of the saved-files screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (Settings.System.canWrite(this))
                    {
                        startActivity(new Intent(this, SavedFile.class));

                    }
                    else
                    {
                        Intent intent = new Intent (Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 101);
                    }
                }
                else
                {
                    startActivity(new Intent(this, SavedFile.class));
                }
                break;
            case R.id.aboutLayout:
                // Hands the store link to whatever app handles ACTION_VIEW for it.
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                startActivity(intent);
                break;
            default:
                // Clicks from views with other ids are ignored.
                break;
        }
    }
}
