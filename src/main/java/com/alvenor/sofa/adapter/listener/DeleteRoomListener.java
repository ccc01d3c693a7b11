/*
 * Callback that hands an int position to deleteRoomItem.
 */
package com.alvenor.sofa.adapter.listener;

public interface DeleteRoomListener {
    void deleteRoomItem(int position);
}
