/*
 * A dialog lists the stored rooms in a RecyclerView; tapping a row picks and highlights it, and
 * the sure button is enabled only once a room is picked. The pick lives in selectedRoom, which the
 * adapter's click listener sets and each holder reads on bind, so the highlight follows the pick.
 * Sure and cancel each dismiss the dialog and call their listener once.
 */
package com.alvenor.sofa.fragemnt;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.alvenor.sofa.R;
import com.alvenor.sofa.ble.Room;

import java.util.List;

/**
 * Shown when the room limit is reached: the user picks one stored room, and "sure" hands its
 * position in {@link #getRoomist()} to the SureClickListener; "cancel", back or a tap outside
 * calls the CancelClickListener. The database is available from construction, so the caller can
 * read the rooms with it before show().
 */
public class DeleteRoomListDialogFragment extends RoomDialogFragment {

    public interface SureClickListener {
        void sure(int position);
    }

    public interface CancelClickListener {
        void cancel();
    }

    private SureClickListener sureClickListener;
    private CancelClickListener cancelClickListener;
    /**
     * Null until a row is tapped, so sure cannot run with no pick; rows compare against it by
     * reference when bound.
     */
    private Room selectedRoom;
    /** Translucent accent behind the picked row. */
    private static final int PICKED_COLOR = 0x40FF9800;
    private Button btnSure;

    public DeleteRoomListDialogFragment() {
    }

    public DeleteRoomListDialogFragment(Activity activity) {
    }

    /** The rooms in the order shown; the position given to sure() indexes this list. */
    public List<Room> getRoomist() {
        return rooms;
    }

    public void setSureClickListener(SureClickListener sureClickListener) {
        this.sureClickListener = sureClickListener;
    }

    public void setCancelClickListener(CancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_room_list, container, false);
        RecyclerView recyRoom = (RecyclerView) view.findViewById(R.id.recy_room);
        recyRoom.setLayoutManager(new LinearLayoutManager(getActivity()));
        final PickAdapter adapter = new PickAdapter();
        recyRoom.setAdapter(adapter);
        // With no rooms the list stays empty and sure stays disabled.
        if (rooms != null) {
            adapter.addAll(rooms);
        }
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // selectedRoom changes before the rebinds, so the old row draws plain and the
                // tapped one highlighted. getPosition gives -1 for a room no longer in the
                // adapter, which skips that repaint.
                Room old = selectedRoom;
                selectedRoom = adapter.getItem(position);
                if (old != null && adapter.getPosition(old) >= 0) {
                    adapter.notifyItemChanged(adapter.getPosition(old));
                }
                adapter.notifyItemChanged(position);
                // btnSure is assigned below, but taps can only come once the view is shown, after
                // onCreateView has returned.
                btnSure.setEnabled(true);
            }
        });

        btnSure = (Button) view.findViewById(R.id.btn_sure);
        btnSure.setEnabled(false);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (sureClickListener != null) {
                    // indexOf goes by Room.equals against the list the adapter was filled from;
                    // picking the third row gives 2.
                    sureClickListener.sure(rooms.indexOf(selectedRoom));
                }
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called here rather than through onCancel, because dismissing does not cancel the
                // dialog. Back or a tap outside goes through onCancel instead, so each path calls
                // the listener once.
                answerCancel();
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        answerCancel();
    }

    private void answerCancel() {
        if (cancelClickListener != null) {
            cancelClickListener.cancel();
        }
    }

    /** Room rows in comm_recy_item; the picked row is highlighted. */
    private class PickAdapter extends RecyclerArrayAdapter<Room> {

        PickAdapter() {
            super(getActivity());
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new PickHolder(parent, R.layout.comm_recy_item);
        }
    }

    private class PickHolder extends BaseViewHolder<Room> {
        private final TextView textView;
        /** The row's own background, put back when the row is not the picked one. */
        private final Drawable plainBackground;

        PickHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            textView = $(R.id.text_item);
            // Taken once when the holder is made, before any bind sets the picked colour, so a
            // recycled row can get its own background back.
            plainBackground = itemView.getBackground();
        }

        @Override
        public void setData(Room data) {
            super.setData(data);
            textView.setText(data.name);
            boolean picked = data == selectedRoom;
            itemView.setSelected(picked);
            // A new ColorDrawable on each bind, so no drawable is shared between rows.
            itemView.setBackground(picked ? new ColorDrawable(PICKED_COLOR) : plainBackground);
        }
    }
}
