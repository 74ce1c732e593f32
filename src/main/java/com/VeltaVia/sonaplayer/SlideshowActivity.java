package com.VeltaVia.sonaplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.techno.fx.video.media.player.ad.R;

import java.util.List;

/**
 * The custom album art full screen (MainActivity's long press on the art, request code 3): a page
 * a picture of MainActivity.albumArtPaths (the folder the service scanned), starting at the
 * "artIndex" extra. Back returns the index shown as "artIndex" (nothing when there is no picture).
 */
public class SlideshowActivity extends AppCompatActivity {

    private final List<String> paths = MainActivity.albumArtPaths;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.slideshow);
        pager = findViewById(R.id.slideshow_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(SlideshowActivity.this);
                GlideImageLoader.with(SlideshowActivity.this).load(paths.get(position)).fitCenter().into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("artIndex", 0), false);
    }

    @Override
    public void onBackPressed() {
        if (!paths.isEmpty())
            setResult(RESULT_OK, new Intent().putExtra("artIndex", pager.getCurrentItem()));
        super.onBackPressed();
    }
}
