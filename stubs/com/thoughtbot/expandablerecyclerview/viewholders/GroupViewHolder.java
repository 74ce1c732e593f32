/*
 * Stand-in for GroupViewHolder (com.thoughtbot.expandablerecyclerview), whose served build is on
 * the old support RecyclerView: the holder of a group row. A tap on the row goes to the
 * OnGroupClickListener that ExpandableRecyclerViewAdapter sets, which toggles the group; the
 * adapter then calls expand() or collapse(), hooks a subclass may override (e.g. to turn an arrow).
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /** Told of a tap on a group row, with the row's flat adapter position. */
    public interface OnGroupClickListener {
        /** Returns whether the group is expanded after the click. */
        boolean onGroupClick(int flatPos);
    }

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onGroupClick(position);
        }
    }

    public void expand() {
    }

    public void collapse() {
    }
}
