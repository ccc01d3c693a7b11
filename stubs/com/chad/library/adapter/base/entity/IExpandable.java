// Stand-in for BaseRecyclerViewAdapterHelper 2.x's
// com.chad.library.adapter.base.entity.IExpandable (JitPack only). Written from the callers.
package com.chad.library.adapter.base.entity;

import java.util.List;

/** An item of an expandable list that holds child items of type T. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Depth of the item in the tree, 0 for the top level. */
    int getLevel();
}
