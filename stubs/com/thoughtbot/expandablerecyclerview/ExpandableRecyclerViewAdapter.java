/*
 * Stand-in for ExpandableRecyclerViewAdapter (com.thoughtbot.expandablerecyclerview), whose served
 * build is on the old support RecyclerView: an androidx RecyclerView adapter over a flat list made
 * of every group row followed, when the group is expanded, by its child rows. Flat positions are
 * adapter positions; a child row's position stands for its group in isGroupExpanded/toggleGroup.
 * Groups start collapsed; which are expanded survives onSaveInstanceState/onRestoreInstanceState.
 */
package com.thoughtbot.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {
    public static final int CHILD_VIEW_TYPE = 1;
    public static final int GROUP_VIEW_TYPE = 2;
    private static final String EXPAND_STATE_KEY = "expandable_recyclerview_adapter_expand_state_map";

    protected List<? extends ExpandableGroup> groups;
    private boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public List<? extends ExpandableGroup> getGroups() {
        return groups;
    }

    private boolean isExpanded(int groupIndex) {
        // Keeps up if the group list grew after construction; new groups start collapsed.
        return groupIndex < expanded.length && expanded[groupIndex];
    }

    private int visibleCount(int groupIndex) {
        return 1 + (isExpanded(groupIndex) ? groups.get(groupIndex).getItemCount() : 0);
    }

    /** {group index, child index or -1 for the group row} for a flat position. */
    private int[] unflatten(int flatPos) {
        int start = 0;
        for (int g = 0; g < groups.size(); g++) {
            int count = visibleCount(g);
            if (flatPos < start + count && flatPos >= start) {
                return new int[] {g, flatPos - start - 1};
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("No row at flat position " + flatPos + " of " + start);
    }

    private int flatPositionOf(int groupIndex) {
        int start = 0;
        for (int g = 0; g < groupIndex; g++) {
            start += visibleCount(g);
        }
        return start;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count += visibleCount(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? GROUP_VIEW_TYPE : CHILD_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP_VIEW_TYPE) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] pos = unflatten(position);
        ExpandableGroup group = groups.get(pos[0]);
        if (pos[1] < 0) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (isExpanded(pos[0])) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, pos[1]);
        }
    }

    /** Toggles the group tapped at flatPos; returns whether it is now expanded. */
    @Override
    public boolean onGroupClick(int flatPos) {
        return toggleGroup(flatPos);
    }

    /** Whether the group of the row at flatPos (a group row or one of its children) is expanded. */
    public boolean isGroupExpanded(int flatPos) {
        return isExpanded(unflatten(flatPos)[0]);
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        int index = groups.indexOf(group);
        return index >= 0 && isExpanded(index);
    }

    /** Expands or collapses the group of the row at flatPos; returns whether it is now expanded. */
    public boolean toggleGroup(int flatPos) {
        return toggleGroupAt(unflatten(flatPos)[0]);
    }

    public boolean toggleGroup(ExpandableGroup group) {
        int index = groups.indexOf(group);
        return index >= 0 && toggleGroupAt(index);
    }

    private boolean toggleGroupAt(int groupIndex) {
        if (groupIndex >= expanded.length) {
            boolean[] grown = new boolean[groups.size()];
            System.arraycopy(expanded, 0, grown, 0, expanded.length);
            expanded = grown;
        }
        int groupPos = flatPositionOf(groupIndex);
        int childCount = groups.get(groupIndex).getItemCount();
        boolean nowExpanded = !expanded[groupIndex];
        expanded[groupIndex] = nowExpanded;
        notifyItemChanged(groupPos);
        if (childCount > 0) {
            if (nowExpanded) {
                notifyItemRangeInserted(groupPos + 1, childCount);
            } else {
                notifyItemRangeRemoved(groupPos + 1, childCount);
            }
        }
        return nowExpanded;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        boolean[] state = new boolean[groups.size()];
        for (int g = 0; g < state.length; g++) {
            state[g] = isExpanded(g);
        }
        savedInstanceState.putBooleanArray(EXPAND_STATE_KEY, state);
    }

    /** Restores the expanded groups saved for a group list of the same size; otherwise does nothing. */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean[] state = savedInstanceState == null ? null : savedInstanceState.getBooleanArray(EXPAND_STATE_KEY);
        if (state == null || state.length != groups.size()) {
            return;
        }
        expanded = state.clone();
        notifyDataSetChanged();
    }
}
