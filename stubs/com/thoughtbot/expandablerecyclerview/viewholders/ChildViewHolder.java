/*
 * Stand-in for ChildViewHolder (com.thoughtbot.expandablerecyclerview), whose served build is on
 * the old support RecyclerView: the holder of a child row in ExpandableRecyclerViewAdapter.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
