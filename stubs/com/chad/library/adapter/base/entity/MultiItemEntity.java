// Stand-in for BaseRecyclerViewAdapterHelper 2.x's
// com.chad.library.adapter.base.entity.MultiItemEntity (JitPack only). Written from the callers.
package com.chad.library.adapter.base.entity;

/** An item that tells a multi-type list which row type it is. */
public interface MultiItemEntity {
    int getItemType();
}
