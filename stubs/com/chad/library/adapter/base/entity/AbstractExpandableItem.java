// Stand-in for BaseRecyclerViewAdapterHelper 2.x's
// com.chad.library.adapter.base.entity.AbstractExpandableItem (JitPack only). Written from the
// callers (Level0Item and the settings screen).
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

/** Holds the expanded flag and the children; subclasses say their level. */
public abstract class AbstractExpandableItem<T> implements IExpandable<T> {

    private boolean mExpanded = false;
    private List<T> mSubItems;

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public List<T> getSubItems() {
        return mSubItems;
    }

    public boolean hasSubItem() {
        return mSubItems != null && !mSubItems.isEmpty();
    }

    public void addSubItem(T subItem) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(subItem);
    }
}
