package com.VeltaVia.sonaplayer.PreferenceActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.techno.fx.video.media.player.ad.R;

/**
 * The settings (MainActivity's options menu, request code 4). They are kept in the preferences
 * file "com.VeltaVia.sonaplayer" under the keys MainActivity and SonaHeartService read, with their
 * defaults. Back stores what changed and returns, as MainActivity's case 4 reads them, a flag for
 * each change (vFlag and audioReject when a rescan was asked for) and the switches' values.
 */
public class PreferenceActivity extends AppCompatActivity {

    // {view, preference, default, flag extra when changed, value extra (the power saver's value is read from the preferences)}
    private static final Object[][] SWITCHES = {
            {R.id.custom_album, "customAlbum", false, "albumFlag", "customAlbum"},
            {R.id.cross_fade, "mCrossFade", false, "crossFlag", "mCrossFade"},
            {R.id.fade_in_out, "FadeInFadeOut", true, "fadingFlag", "FadeInFadeOut"},
            {R.id.auto_resume, "autoResume", true, "autoResumeFlag", "autoResume"},
            {R.id.power_saver, "powerFlag", true, "powerFlag", null},
            {R.id.player_wake_lock, "playerWakeLock", false, "playerWakeFlag", "playerWakeLock"},
            {R.id.keep_screen_on, "keepScreenOn", true, "screenOnFlag", "screenStatus"},
            {R.id.alter_eq, "alterEqMode", false, "AlterEqFlag", "alterEqMode"},
    };
    // {view, preference in ms, default, flag extra when changed}
    private static final Object[][] TIMES = {
            {R.id.crossfade_time, "CrossfadeTime", 5000, "crossTimeFlag"},
            {R.id.manual_fade_time, "ManualFadeTime", 1000, "manualCrossFlag"},
            {R.id.fade_time, "FadeTime", 500, "fadeTimeFlag"},
    };
    // {view, preference, default}: indices of ActivityHelper's transitions
    private static final Object[][] ANIMATIONS = {
            {R.id.enter_anim, "enterAnim", 6},
            {R.id.exit_anim, "exitAnim", 0},
    };
    private static final String[] TRANSITION_NAMES = {"Fade", "Slide", "From left", "From right", "Bottom up", "Slide up", "Pop", "Zoom"};

    private SharedPreferences prefs;
    private final Intent result = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
        for (Object[] setting : SWITCHES)
            ((CompoundButton) findViewById((int) setting[0])).setChecked(prefs.getBoolean((String) setting[1], (boolean) setting[2]));
        for (Object[] setting : TIMES)
            ((EditText) findViewById((int) setting[0])).setText(String.valueOf(prefs.getInt((String) setting[1], (int) setting[2])));
        for (Object[] setting : ANIMATIONS) {
            Spinner spinner = findViewById((int) setting[0]);
            spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, TRANSITION_NAMES));
            spinner.setSelection(prefs.getInt((String) setting[1], (int) setting[2]));
        }
        ((EditText) findViewById(R.id.album_folder)).setText(prefs.getString("customAlbumPath", ""));
        findViewById(R.id.rescan_videos).setOnClickListener(v -> {
            result.putExtra("vFlag", true);
            v.setEnabled(false);
        });
        findViewById(R.id.rescan_audio).setOnClickListener(v -> {
            result.putExtra("audioReject", true);
            v.setEnabled(false);
        });
    }

    @Override
    public void onBackPressed() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Object[] setting : SWITCHES) {
            boolean on = ((CompoundButton) findViewById((int) setting[0])).isChecked();
            if (on != prefs.getBoolean((String) setting[1], (boolean) setting[2])) {
                editor.putBoolean((String) setting[1], on);
                result.putExtra((String) setting[3], true);
            }
            if (setting[4] != null)
                result.putExtra((String) setting[4], on);
        }
        for (Object[] setting : TIMES) {
            int old = prefs.getInt((String) setting[1], (int) setting[2]), ms;
            try {
                ms = Integer.parseInt(((EditText) findViewById((int) setting[0])).getText().toString());
            } catch (NumberFormatException e) {
                ms = old;
            }
            if (ms != old) {
                editor.putInt((String) setting[1], ms);
                result.putExtra((String) setting[3], true);
            }
        }
        for (Object[] setting : ANIMATIONS) {
            int index = ((Spinner) findViewById((int) setting[0])).getSelectedItemPosition();
            if (index != prefs.getInt((String) setting[1], (int) setting[2])) {
                editor.putInt((String) setting[1], index);
                result.putExtra("WindowAnim", true);
            }
        }
        // A new folder while custom art stays on is scanned anew.
        String folder = ((EditText) findViewById(R.id.album_folder)).getText().toString().trim();
        if (!folder.equals(prefs.getString("customAlbumPath", ""))) {
            editor.putString("customAlbumPath", folder);
            if (result.getBooleanExtra("customAlbum", false))
                result.putExtra("albumFlag", true);
        }
        // Stored before MainActivity reads them (power saver, window animations) and sends the
        // service the commands that read them (the fade times).
        editor.commit();
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }
}
