/*
 * Shared string constants, font asset names and preference keys, plus two view helpers. setFont
 * applies a typeface that FontManager returns for a font name and the view's application context.
 * textchangeListnerOnEdittext empties a label whenever an EditText changes.
 */
package com.k20.mp3studio.cutter.merger;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Constant {
    // Fonts
    public static final String RALEWAY_REGULER = "Raleway-Regular.ttf";
    public static final String RALEWAY_SEMIBOLD = "Raleway-SemiBold.ttf";
    public static final String RALEWAY_THIN = "Raleway-Thin.ttf";
    public static final String HELVETICA = "Helvetica Neue LT Com 35 Thin.ttf";
    public static final String HELVETICA_BOLD = "Helvetica Neue LT Com 77 Bold Condensed V1.ttf";
    public static final String ROBOTO_MEDIUM = "roboto_medium.ttf";
    public static final String ROBOTO_THIN = "robotothin.ttf";

    // Preference
    public static final String ISSHUFFLE="isshuffle";
    public static final String ISPLAYING="isPlayingSong";
    public static final String LASTSONGINDEX="lastsongindex";
    public static final String PREFERENCE_TAG="userPref";
    public static final String LAST_SONGPLAYED="lastSongplayed";
    public static final String HELP_TAG="helpPref";
    public static final String EFFECT = "effectPref";
    public static final String ADD_SHOW = "fulladshow";
    public static final String ADD_SHOW_SAVE = "fulladshowsavedialog";




    /**
     * A view that is not a TextView is left unchanged, and so is null, because instanceof is false
     * for null. EditText and Button both extend TextView, so the first check already covers them
     * and the next two set the same typeface again.
     */
    public static void setFont(View v, String fontName)
    {
        if(v instanceof TextView)
        {
            ((TextView)v).setTypeface(FontManager.get(fontName, v.getContext().getApplicationContext()));
        }
        if(v instanceof EditText)
        {
            ((EditText)v).setTypeface(FontManager.get(fontName, v.getContext().getApplicationContext()));
        }
        if(v instanceof Button)
        {
            ((Button)v).setTypeface(FontManager.get(fontName, v.getContext().getApplicationContext()));
        }
    }
    static public void textchangeListnerOnEdittext(final EditText edittext, final TextView textview)
    {

        // afterTextChanged runs after every change, including deletions and programmatic setText
        // calls, and empties the label each time; the other two callbacks do nothing.
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textview.setText("");
            }
        });
    }
}
