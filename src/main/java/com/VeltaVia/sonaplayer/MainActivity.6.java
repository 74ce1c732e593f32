package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.techno.fx.video.media.player.ad.R;
import java.util.Objects;

@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Visualizer.OnDataCaptureListener,
                   ActionListener, PlaybackListener, ChildrenListener {

	private static boolean autoPlayFlag = false;
	public static boolean autoPlay = true;

	private static Animation bounceOutAnimation;

	private MediaControllerCompat mediaController = null;

	private ServiceResultReceiver resultReceiver;

	private TextSwitcher textSwitcher;
	private Croller circularSlider;
	private CustomTextInputEditText searchInput;
	private RelativeLayout currentStatusLayout;
	private TextInputLayout trackNumberLayout;

	private static Virtualizer virtualizer = null;

	private void setupTrackSearch(){
		ImageButton closeSearchButton = findViewById(R.id.close_track_btn);
		closeSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Haptics.Sleeper.sleep(20L);
				hideSearch();
			}
		});

		searchInput.setKeyImeChangeListener(new CustomTextInputEditText.KeyImeChangeListener() {
			@Override
			public void onKeyImeChange(int keyCode, KeyEvent event) {
				// Any IME key change closes the search, but only while autoPlayFlag is set.
				if (autoPlayFlag) {
					hideSearch();
				}
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Users type a 1-based track number; "0" maps to id -1 and sends nothing,
					// though the search still closes below.
					if (!TextUtils.isEmpty(searchInput.getText()) && (Integer.parseInt(Objects.requireNonNull(searchInput.getText()).toString()) - 1 != -1)) {
						// Results are posted to this thread's looper; requireNonNull throws if the
						// listener runs on a thread without one.
						resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
						final Bundle bundle = new Bundle();
						// The service receives a 0-based id, so typing "5" sends trackId 4.
						bundle.putInt("trackId", Integer.parseInt(searchInput.getText().toString()) - 1);
						mediaController.sendCommand("playTrackId", bundle, resultReceiver);
					}
					hideSearch();
					// Consuming Done keeps the default IME action from also running; other actions
					// return false and pass through.
					return true;
				}
				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (!TextUtils.isEmpty(charSequence)) {
					resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
					final Bundle bundle = new Bundle();
					bundle.putInt("trackId", Integer.parseInt(charSequence.toString()) - 1);
					// Each non-empty edit sends "playTrackInfo" for the typed number, while only
					// Done sends "playTrackId" to start playback.
					mediaController.sendCommand("playTrackInfo", bundle, resultReceiver);
				}else{
					if (TextUtils.isEmpty(charSequence)){
						trackNumberLayout.setHint("Play Track no.");
					}else {
						if (Integer.parseInt(charSequence.toString()) - 1 == -1) {
							trackNumberLayout.setHint("Track not available!");
							currentStatusLayout.startAnimation(bounceOutAnimation);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) { }
		});
	}

	// Static, so any caller can release the shared instance; resetting to null makes repeated
	// calls do nothing.
	public static void releaseVirtualizer(){
		if (virtualizer != null){
			virtualizer.release();
			virtualizer = null;
		}
	}
}
