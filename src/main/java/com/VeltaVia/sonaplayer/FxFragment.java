package com.VeltaVia.sonaplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.techno.fx.video.media.player.ad.R;

/** One page of the vertical equalizer and reverb preset pagers: the preset's name. */
public class FxFragment extends Fragment {

    /** index: the preset's number, which is also its page's position. */
    public static FxFragment newInstance(String name, int index) {
        FxFragment fragment = new FxFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fx_page, container, false);
        TextView name = view.findViewById(R.id.preset_name);
        name.setText(requireArguments().getString("name"));
        return view;
    }
}
