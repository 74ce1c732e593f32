package com.VeltaVia.sonaplayer;

import android.view.View;

/** Taps and long presses on a RecyclerView row (RecyclerItemTouchListener). */
public interface ItemClickListener {
    /** view: the deepest view under the finger; position: the row's adapter position. */
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
