/*
 * Builds a flat list of setting rows and shows it through its own RecyclerView adapter, which
 * reads that list directly as its data. A tap finds its row by adapter position. A parent that has
 * children inserts them just below itself or removes them; any other row starts its target screen.
 * The rows list, the parent's expanded flag and the adapter notifications must change together, or
 * on-screen positions and indexes into rows drift apart. EventBus registration in onCreate is
 * paired with unregistering in onDestroy.
 */
package com.alvenor.sofa.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.alvenor.sofa.R;
import com.alvenor.sofa.util.IntentUtils;
import com.alvenor.sofa.activity.base.BaseActivity;
import com.alvenor.sofa.activity.base.MessageEvent;
import com.alvenor.sofa.activity.control.ScanSwitchActivity;
import com.alvenor.sofa.adapter.entry.Level0Item;
import com.alvenor.sofa.adapter.entry.Level1Item;
import com.alvenor.sofa.util.widget.CommTitleLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the room opened on the control screen (extras "roomName" and "sceneId"). Each row is
 * a Level0Item that opens its toClass with both extras; the manual row expands into two
 * Level1Items whose id is the "pdf" extra (0 English, 1 Chinese). Closes itself when a room has
 * been saved elsewhere (MessageEvent flag 4).
 */
public class SettingActivity extends BaseActivity {

    private String roomName;
    private int sceneId;
    /** The rows on screen: every Level0Item, followed by its children while it is expanded. */
    private final List<MultiItemEntity> rows = new ArrayList<>();
    private RecyclerView.Adapter<RowHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        roomName = getIntent().getStringExtra("roomName");
        // Defaults to 1 when the caller passes none; here it is only forwarded to the screens that
        // open.
        sceneId = getIntent().getIntExtra("sceneId", 1);

        CommTitleLayout clTitle = (CommTitleLayout) findViewById(R.id.cl_title);
        clTitle.setTitle(getString(R.string.setting_title));
        clTitle.setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Rows are added in display order. The manual row comes last, so expanding it only appends
        // below it and never shifts the other rows' positions.
        rows.add(new Level0Item(0, getString(R.string.setting_add_room), AddNewRoomActivity.class));
        rows.add(new Level0Item(1, getString(R.string.setting_add_sofa), AddSofaActivity.class));
        rows.add(new Level0Item(2, getString(R.string.setting_edit_room), EditRoomActivity.class));
        rows.add(new Level0Item(3, getString(R.string.setting_delete_room), DeleteRoomActivity.class));
        rows.add(new Level0Item(4, getString(R.string.setting_scan_switch), ScanSwitchActivity.class));
        rows.add(new Level0Item(5, getString(R.string.setting_help), HelpViewActivity.class));
        rows.add(new Level0Item(6, getString(R.string.setting_agreement), AgreementActivity.class));
        // A parent with children only toggles on tap (see onRowClick), so its own PDFActivity
        // target is not opened directly; each child opens it with its id as the pdf extra.
        Level0Item manual = new Level0Item(7, getString(R.string.setting_manual), PDFActivity.class);
        manual.addSubItem(new Level1Item(0, getString(R.string.setting_manual_en), PDFActivity.class));
        manual.addSubItem(new Level1Item(1, getString(R.string.setting_manual_cn), PDFActivity.class));
        rows.add(manual);

        RecyclerView rvSetting = (RecyclerView) findViewById(R.id.rv_setting);
        rvSetting.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RowAdapter();
        rvSetting.setAdapter(adapter);

        // Must be undone in onDestroy, or EventBus keeps a reference to this finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getFlag() == MessageEvent.FLAG_ROOM_SAVED) {
            finish();
        }
    }

    private void onRowClick(int position) {
        // position comes from getAdapterPosition, so it indexes rows as they stand after any
        // earlier expand or collapse.
        MultiItemEntity row = rows.get(position);
        if (row instanceof Level0Item) {
            Level0Item item = (Level0Item) row;
            if (item.hasSubItem()) {
                toggle(item, position);
            } else {
                // -1 tells open to add no pdf extra.
                open(item.toClass, -1);
            }
        } else if (row instanceof Level1Item) {
            Level1Item item = (Level1Item) row;
            open(item.toClass, item.id);
        }
    }

    private void toggle(Level0Item item, int position) {
        List<Level1Item> children = item.getSubItems();
        if (item.isExpanded()) {
            // Collapsing assumes the children sit right after the parent, where expanding put
            // them. With the manual row at position 7 and two children, entries 8 and 9 are
            // removed.
            rows.subList(position + 1, position + 1 + children.size()).clear();
            item.setExpanded(false);
            adapter.notifyItemRangeRemoved(position + 1, children.size());
        } else {
            // Children are inserted right after the parent, in their stored order.
            rows.addAll(position + 1, children);
            item.setExpanded(true);
            adapter.notifyItemRangeInserted(position + 1, children.size());
        }
        // Rebinding the parent row switches its marker between + and −.
        adapter.notifyItemChanged(position);
    }

    /** Opens a target with the room's extras; pdf is the manual's language, or -1 for none. */
    private void open(Class<?> target, int pdf) {
        // The help row takes its own path: redirectBoot is called instead of starting
        // HelpViewActivity, and the room extras are not passed.
        if (target == HelpViewActivity.class) {
            IntentUtils.redirectBoot(this);
            return;
        }
        Intent intent = new Intent(this, target);
        intent.putExtra("roomName", roomName);
        intent.putExtra("sceneId", sceneId);
        // Only manual children pass 0 or 1 here; every other row passes -1 and gets no pdf extra.
        if (pdf >= 0) {
            intent.putExtra("pdf", pdf);
        }
        startActivity(intent);
    }

    /**
     * Static, so holders keep no reference to the activity; both text views are looked up once per
     * holder.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvArrow;

        RowHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvArrow = (TextView) itemView.findViewById(R.id.tv_arrow);
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public int getItemViewType(int position) {
            // The type each row reports selects its holder; onCreateViewHolder gives type 1 the
            // indented layout.
            return rows.get(position).getItemType();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_setting, parent, false);
            // Indenting when the holder is created is enough because RecyclerView reuses holders
            // only among rows of the same view type. For example, a left padding of 16 becomes 48.
            if (viewType == 1) {
                // Children are indented under their parent row.
                view.setPadding(view.getPaddingLeft() * 3, view.getPaddingTop(),
                        view.getPaddingRight(), view.getPaddingBottom());
            }
            final RowHolder holder = new RowHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured when the holder is
                    // made, because holders are rebound to other rows and toggling shifts
                    // positions. NO_POSITION occurs while the holder is being removed or a layout
                    // is pending.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onRowClick(position);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            MultiItemEntity row = rows.get(position);
            if (row instanceof Level0Item) {
                Level0Item item = (Level0Item) row;
                holder.tvTitle.setText(item.title);
                // Parents with children show − when expanded and + when collapsed; rows that open
                // a screen show ›.
                holder.tvArrow.setText(item.hasSubItem() ? (item.isExpanded() ? "\u2212" : "+") : "\u203A");
            } else {
                // Any row that is not a Level0Item is treated as a Level1Item, the only other kind
                // onCreate and toggle put into rows.
                holder.tvTitle.setText(((Level1Item) row).title);
                holder.tvArrow.setText("\u203A");
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
