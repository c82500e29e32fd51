/*
 * Shows a startup screen, makes sure the app's runtime permissions are granted, and then moves on
 * to the Selection screen. On API 23 and above it checks six permissions and either proceeds or
 * requests them; on older versions, permissions are granted at install and it proceeds at once.
 * onRequestPermissionsResult either proceeds or closes the activity. NextScreen waits 2.5 seconds
 * before starting Selection and finishing itself.
 */
package com.k20.mp3studio.cutter.merger;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class StartupScreen extends AppCompatActivity {


    private static final int PERMISSION = 101;
    private TextView PresentTextView, LoadingTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_screen);

        // permitAll lifts every StrictMode check for this thread, so disk or network work done on
        // the main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();

        StrictMode.setThreadPolicy(policy);

        PresentTextView = (TextView) findViewById(R.id.presentTextView);
        LoadingTextView = (TextView) findViewById(R.id.LoadingTextView);

        Constant.setFont(PresentTextView, "Raleway-Regular.ttf");
        Constant.setFont(LoadingTextView, "Raleway-SemiBold.ttf");

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Proceeds only if all six are already granted; any missing one triggers the request
            // below.
            if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

                NextScreen();

            } else {

                // The request lists seven permissions, including WRITE_SETTINGS, which the check
                // above does not test; the answer comes back in onRequestPermissionsResult with
                // code PERMISSION.
                ActivityCompat.requestPermissions(StartupScreen.this,
                        new String[]{

                                permission.WRITE_EXTERNAL_STORAGE,
                                permission.READ_EXTERNAL_STORAGE,
                                permission.READ_CONTACTS,
                                permission.WRITE_SETTINGS,
                                permission.RECORD_AUDIO,
                                permission.WRITE_CONTACTS,
                                permission.CALL_PHONE,

                        }, PERMISSION);
            }

        } else {
            NextScreen();
        }
    }

    private void NextScreen() {
        Handler handler = new Handler();
        // A Handler created on the main thread runs this Runnable there after 2500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StartupScreen.this.startActivity(new Intent(StartupScreen.this,
                        Selection.class));
                // finish removes the startup screen, so Back from Selection does not return to it.
                StartupScreen.this.finish();
            }
        }, 2500);

    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only the first result, for WRITE_EXTERNAL_STORAGE, is checked above; the
                    // others may still be denied when this runs.
                    try {
                        NextScreen();
                    } catch (SecurityException e){
                        System.out.println("SecurityException:\n"+e.toString());
                    }
                } else {
                    System.out.println("permission denied");
                    // A denial of that first permission closes the activity instead of moving on.
                    finish();
                }
            }
        }
    }
}
