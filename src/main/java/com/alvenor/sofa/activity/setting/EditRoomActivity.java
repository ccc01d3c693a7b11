/*
 * Lets the user edit a stored room: rename it, add sofas found by a Bluetooth scan, delete sofas
 * from a canvas layout and test-drive the selected one with hold-to-move buttons. onCreate reads
 * the room name and scene id, loads that room's stored sofas from SQLite and places them on the
 * canvas once it has inflated, while scanned sofas are added beside them. Selecting an item
 * connects to its sofa, and the shared isConnect flag blocks other selections and the up/down
 * buttons until the connect attempt reports back. Saving validates through CheckDelegate, pushes
 * the list to the sofas over Bluetooth, then rewrites the room and sofa rows and jumps to the
 * control screen.
 */
package com.alvenor.sofa.activity.setting;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.inuker.bluetooth.library.BluetoothContext;
import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.base.MessageEvent;
import com.alvenor.sofa.activity.home.delegate.CheckDelegate;
import com.alvenor.sofa.ble.BleBaseActivity;
import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.DownControlRelegate;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.SofaConfig;
import com.alvenor.sofa.ble.SofaResIdUtil;
import com.alvenor.sofa.ble.StopControlRelegate;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.ble.UpControlRelegate;
import com.alvenor.sofa.ble.UpDownStopControlRelegate;
import com.alvenor.sofa.util.IntentUtils;
import com.alvenor.sofa.util.ToastUtil;
import com.alvenor.sofa.util.Tools;
import com.alvenor.sofa.util.dialog.InfoDialog;
import com.alvenor.sofa.util.dialog.Popupwindow;
import com.alvenor.sofa.util.widget.CanvasView;
import com.alvenor.sofa.util.widget.CommTitleLayout;
import com.alvenor.sofa.util.widget.EditTextFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Touch handling for the up and down buttons lives in onTouch, which is why the activity is its
 * own OnTouchListener.
 */
public class EditRoomActivity extends BleBaseActivity implements View.OnTouchListener {
    @BindView(R.id.cl_title)
    CommTitleLayout cl_title;
    @BindView(R.id.iv_save)
    ImageView iv_save;
    //up
    @BindView(R.id.iv_up)
    ImageView iv_up;
    @BindView(R.id.iv_real_up)
    ImageView iv_real_up;
    //down
    @BindView(R.id.iv_down)
    ImageView iv_down;
    @BindView(R.id.iv_real_down)
    ImageView iv_real_down;


    @BindView(R.id.sv_createscene)
    NestedScrollView sv_createscene;
    @BindView(R.id.et_room_name)
    EditText et_room_name;
    @BindView(R.id.cv_setsofa)
    CanvasView cv_setsofa;

    /**
     * Sofa currently selected on the canvas; it is set together with oldCurrentItem and both are
     * cleared together when that item is deleted.
     */
    private Sofa currentSofa;
    /**
     * Canvas item showing currentSofa, kept so its image can be swapped back to an unselected one
     * when another item is picked.
     */
    private CanvasView.Item oldCurrentItem;

    private String mRoomName;
    private int sceneId;
    /**
     * Sofas stored for this room and scene; scanSofaData replaces this list, and deleting a stored
     * item removes it here.
     */
    private List<Sofa> localSofas = new ArrayList<>();
    /**
     * Sofas added from scans on this screen; used with localSofas to keep a rescan from adding a
     * sofa twice.
     */
    private List<Sofa> newSofas = new ArrayList<>();
    /**
     * New sofas the canvas had no room for; the save step drops any new sofa whose address matches
     * one of these.
     */
    private List<Sofa> deleteSofas = new ArrayList<>();
    /**
     * Stored plus new sofas, in that order, built on save and passed to both the check and the
     * save.
     */
    private List<Sofa> realSofas;

    private InfoDialog infoDialog;


    /**
     * Sends a stop command to the selected sofa when the screen loses focus, so a held movement
     * does not keep running; this is skipped during a save so it does not interfere with the save
     * traffic. Any exception is printed and ignored so super.onPause still runs.
     */
    @Override
    protected void onPause() {
        try {
            if (!isSaving) {
                stopControlRelegate.setOnlyControlFoot(2);
                stopControlRelegate.control(this, currentSofa, stopConnectCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initData touches the bound views, and
        // localSofas must be loaded before setCanvasData's callback walks it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene);
        initData();
        scanSofaData();
        setCanvasData();
    }

    /**
     * Reads the room name and scene id passed by the caller; without extras both stay at their
     * defaults. Also wires the name filter, the button touch handling and the title bar actions.
     */
    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mRoomName = extras.getString("roomName", "");
            sceneId = extras.getInt("sceneId");
        }

        EditTextFilter filter=new EditTextFilter();
        et_room_name.setText(mRoomName);
        et_room_name.setFilters(new InputFilter[]{filter.filter});
        iv_up.setOnTouchListener(this);
        iv_down.setOnTouchListener(this);

        // The title bar's right action starts a scan for more sofas.
        cl_title.setOnRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        // Leaving by the title's back action sets App.isConnectOther before finishing; if that
        // throws, finishWithAnim is still called so the screen closes.
        cl_title.setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    App.isConnectOther = true;
                    finishWithAnim();
                } catch (Exception e) {
                    finishWithAnim();
                }
            }
        });
    }

    /**
     * Scans for sofas while a searching popup is shown; the popup is created once and reused, and
     * a call while it is showing returns at once, so a second scan cannot start on top of the
     * first.
     */
    public void startScan() {
        if (popupwindow == null) {
            popupwindow = new Popupwindow(this, getString(R.string.searching));
        }
        if (popupwindow.isShowing()) {
            return;
        }
        popupwindow.show();

        BleManager.getInstance().startScan(this, new BleManager.ScanCallBack() {
            @Override
            public void fail(int errorNo) {
                // Every failure hides the popup, but only the not-found error shows a message.
                popupwindow.disMiss();
                if (errorNo == BleManager.NotFindDevice) {
                    showInfoDialog(getString(R.string.newsofa_not_find));
                }
            }

            @Override
            public void success() {
                // Success still reports nothing found when the scan list is empty, when no scanned
                // device has type 1, 2 or 4, or when every device is already on this screen.
                if (BleManager.getInstance().getSofas().size() == 0) {
                    popupwindow.disMiss();
                    showInfoDialog(getString(R.string.newsofa_not_find));
                    return;
                }

                boolean isRealSofa = false;
                for (Sofa s : BleManager.getInstance().getSofas()) {
                    if (s.getType() == 1 || s.getType() == 4
                            || s.getType() == 2) {
                        isRealSofa = true;
                        break;
                    }
                }
                if (!isRealSofa) {
                    popupwindow.disMiss();
                    showInfoDialog(getString(R.string.newsofa_not_find));
                    return;
                }

                // Sofas the scan found that are neither stored for this room nor already added
                // earlier on this screen; CollectionUtils.subtract relies on Sofa equality, so a
                // rescan never adds the same sofa twice.
                Collection addSofas = CollectionUtils.subtract(CollectionUtils.subtract(BleManager.getInstance().getSofas(), localSofas), newSofas);
                List<Sofa> addSofasList = new ArrayList<>();
                // newSofas is extended before the empty check; with nothing new the addAll adds
                // nothing, so the order does no harm.
                addSofasList.addAll(addSofas);
                newSofas.addAll(addSofas);
                if (addSofasList.size() == 0) {
                    popupwindow.disMiss();
                    showInfoDialog(getString(R.string.newsofa_not_find));
                    return;
                }
                popupwindow.disMiss();
                addNewSofas(addSofasList);
            }
        });
    }

    /**
     * Places each newly found sofa on the canvas with click, delete and no-space handlers. The
     * sofa's rightTemp flag is cleared first, and the item is added through addItemReverse at
     * position 0 with its child count.
     */
    private void addNewSofas(List<Sofa> addSofasList) {
        for (int i = 0; i < addSofasList.size(); i++) {
            addSofasList.get(i).setRightTemp(false);
            cv_setsofa.addItemReverse(SofaResIdUtil.getNewSofaResId(addSofasList.get(i)), addSofasList.get(i), addSofasList.get(i).getChildCount(), 0, true, new CanvasView.OnItemClickLinstner() {
                @Override
                public void onItemClick(final CanvasView.Item item, int which) {
                    // Ignores taps while a connect attempt is pending (load set isConnect), so
                    // only one sofa is connected at a time.
                    if (isConnect) {
                        return;
                    }

                    if (oldCurrentItem == item) {
                        return;
                    }
                    // Restores the previous item's unselected image, choosing the variant from
                    // that sofa's isRight flag, before switching the selection.
                    if (oldCurrentItem != null) {
                        if (!currentSofa.isRight()) {
                            oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 3));
                        } else {
                            oldCurrentItem.setResId(SofaResIdUtil.getTestRightUnselectResId(currentSofa));
                        }
                    }
                    currentSofa = (Sofa) item.getData();
                    // The new item gets its selected image, again chosen by isRight, before the
                    // connection attempt starts.
                    if (!currentSofa.isRight()) {
                        item.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
                    } else {
                        item.setResId(SofaResIdUtil.getTestRightResId(currentSofa));
                    }
                    oldCurrentItem = item;
                    // load greys the move buttons and sets isConnect until tryConnect calls back
                    // with fail or success.
                    load();
                    BleManager.getInstance().tryConnect(currentSofa.getAddress(), new BleManager.ConnectCallBack() {
                        @Override
                        public void fail(String address, int errorCode, String msg) {
                            // isConnect is cleared first so taps work again even when the reply is
                            // ignored below.
                            isConnect = false;
                            // Replies for a sofa that is no longer selected, or was deleted, are
                            // ignored.
                            if (currentSofa == null || !currentSofa.getAddress().equals(address)) {
                                return;
                            }
                            cv_setsofa.setTouchEnable(true);
                            // A failed connect marks the sofa not right and stores the error code
                            // in both status codes, so the item is redrawn with the error-state
                            // selected image.
                            currentSofa.setRight(false);
                            currentSofa.setStatusCode1(errorCode);
                            currentSofa.setStatusCode2(errorCode);
                            oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
                        }

                        @Override
                        public void dataCallBack(String address, byte type, byte[] data) {
                        }

                        @Override
                        public void success() {
                            // resetColor clears isConnect and restores the button images; stale
                            // error codes from an earlier failure are reset to 0 and the item
                            // redrawn.
                            resetColor();
                            cv_setsofa.setTouchEnable(true);
                            if (currentSofa != null && (currentSofa.getStatusCode1() != 0 || currentSofa.getStatusCode2() != 0)) {
                                currentSofa.setStatusCode1(0);
                                currentSofa.setStatusCode2(0);
                                oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
                            }
                        }
                    });

                }

                @Override
                public void onPicClick(final List<CanvasView.Item> items, final CanvasView.Item item) {
                    String deleteSofaText = getString(R.string.delete_sofa);
                    String content = ((Sofa) item.getData()).getType() == 2 ? getString(R.string.delete_bed) : deleteSofaText;
                    infoDialog = new InfoDialog.Builder(EditRoomActivity.this).hideTitle(true).content(content).cancelText(getString(R.string.cancel)).sureText(getString(R.string.sure)).sureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting the selected item also clears the selection, so later
                            // callbacks and onTouch see no current sofa.
                            if (item == oldCurrentItem) {
                                oldCurrentItem = null;
                                currentSofa = null;
                            }
                            // Removes the sofa from newSofas and the item from the canvas list,
                            // then redraws; the sofa will not be included on save.
                            newSofas.remove(item.getData());
                            item.resetRectFs();
                            items.remove(item);

                            if (infoDialog != null) {
                                infoDialog.disMiss();
                            }
                            cv_setsofa.postInvalidate();
                        }
                    }).build();
                    infoDialog.show();
                }

                @Override
                public void addItemFail(Sofa s) {
                    ToastUtil.showShortToast(R.string.new_sofa_no_space);
                    deleteSofas.add(s);
                }
            });
        }
    }

    /**
     * Loads the stored sofas for this room name and scene id; the database is opened just for this
     * read and closed right after.
     */
    private void scanSofaData() {
        SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
        localSofas = T_Sofa.getListByRoomName(db, mRoomName, sceneId);
        db.close();
    }

    /**
     * Item positions come from the canvas, so stored sofas are placed only when the canvas reports
     * it has finished inflating.
     */
    private void setCanvasData() {

        cv_setsofa.setFinishInflateCallBack(new CanvasView.FinishInflateCallBack() {
            @Override
            public void finishInflate() {
                for (int i = 0; i < localSofas.size(); i++) {
                    int x = 0;
                    int y = 0;
                    int direction = 0;
                    // Scene 1 uses the first stored location and direction; any other scene id
                    // uses the second set.
                    if (sceneId == 1) {
                        x = localSofas.get(i).getLoaction1X();
                        y = localSofas.get(i).getLoaction1Y();
                        direction = localSofas.get(i).getDirection1();
                    } else {
                        x = localSofas.get(i).getLoaction2X();
                        y = localSofas.get(i).getLoaction2Y();
                        direction = localSofas.get(i).getDirection2();
                    }

                    // Stored sofas start marked right (and rightTemp) and are drawn with the
                    // unselected right image.
                    localSofas.get(i).setRight(true);
                    localSofas.get(i).setRightTemp(true);
                    cv_setsofa.addItem(SofaResIdUtil.getTestRightUnselectResId(localSofas.get(i)),
                            localSofas.get(i),
                            localSofas.get(i).getChildCount(),
                            x, y,
                            direction,
                            true, new CanvasView.OnItemClickLinstner() {
                                @Override
                                public void onItemClick(final CanvasView.Item item, int which) {
                                    // Same selection flow as for newly scanned sofas: ignore taps
                                    // while connecting or on the already selected item, swap
                                    // images, then connect.
                                    if (isConnect) {
                                        return;
                                    }

                                    if (oldCurrentItem == item) {
                                        return;
                                    }
                                    if (oldCurrentItem != null) {
                                        if (!currentSofa.isRight()) {
                                            oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 3));
                                        } else {
                                            oldCurrentItem.setResId(SofaResIdUtil.getTestRightUnselectResId(currentSofa));
                                        }
                                    }
                                    currentSofa = (Sofa) item.getData();
                                    if (!currentSofa.isRight()) {
                                        item.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
                                    } else {
                                        item.setResId(SofaResIdUtil.getTestRightResId(currentSofa));
                                    }
                                    oldCurrentItem = item;
                                    load();
                                    BleManager.getInstance().tryConnect(currentSofa.getAddress(), new BleManager.ConnectCallBack() {
                                        @Override
                                        public void fail(String address, int errorCode, String msg) {
                                            // Here touch is re-enabled before the address check,
                                            // so it comes back even when the reply belongs to a
                                            // sofa that is no longer selected.
                                            isConnect = false;
                                            cv_setsofa.setTouchEnable(true);
                                            if (currentSofa == null || !currentSofa.getAddress().equals(address)) {
                                                return;
                                            }
                                            currentSofa.setRight(false);
                                            currentSofa.setStatusCode1(errorCode);
                                            currentSofa.setStatusCode2(errorCode);
                                            oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
                                        }

                                        @Override
                                        public void dataCallBack(String address, byte type, byte[] data) {

                                        }

                                        @Override
                                        public void success() {
                                            resetColor();
                                            cv_setsofa.setTouchEnable(true);
                                            if (currentSofa != null && (currentSofa.getStatusCode1() != 0 || currentSofa.getStatusCode2() != 0)) {
                                                currentSofa.setStatusCode1(0);
                                                currentSofa.setStatusCode2(0);
                                                oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
                                            }
                                        }
                                    });

                                }

                                // Deleting a stored sofa removes it from localSofas, so it is left
                                // out of realSofas on save and its stored row is dropped by the
                                // rewrite.
                                @Override
                                public void onPicClick(final List<CanvasView.Item> items, final CanvasView.Item item) {
                                    String deleteSofaText = getString(R.string.delete_sofa);
                                    String content = ((Sofa) item.getData()).getType() == 2 ? getString(R.string.delete_bed) : deleteSofaText;
                                    infoDialog = new InfoDialog.Builder(EditRoomActivity.this).hideTitle(true).content(content).cancelText(getString(R.string.cancel)).sureText(getString(R.string.sure)).sureClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (item == oldCurrentItem) {
                                                oldCurrentItem = null;
                                                currentSofa = null;
                                            }
                                            localSofas.remove(item.getData());
                                            item.resetRectFs();
                                            items.remove(item);

                                            if (infoDialog != null) {
                                                infoDialog.disMiss();
                                            }
                                            cv_setsofa.postInvalidate();
                                        }
                                    }).build();
                                    infoDialog.show();
                                }

                                // Stored sofas are placed at saved coordinates, so a placement
                                // failure is not tracked for them.
                                @Override
                                public void addItemFail(Sofa s) {

                                }
                            });
                }

            }
        });
    }


    /**
     * Marks a connection as pending and shows grey move buttons, using the bed images for type 2;
     * resetColor undoes both.
     */
    private void load() {
        isConnect = true;
        if (currentSofa != null && currentSofa.getType() == 2) {
            iv_real_up.setImageResource(R.mipmap.bt_tiaoshixia_h_gray_bed);
            iv_real_down.setImageResource(R.mipmap.bt_tiaoshixiax_h_gray_bed);
        } else {
            iv_real_up.setImageResource(R.mipmap.bt_tiaoshixia_h_gray);
            iv_real_down.setImageResource(R.mipmap.bt_tiaoshixiax_h_gray);
        }
    }

    /**
     * Ends the pending state and restores the normal move button images for the selected sofa's
     * type.
     */
    private void resetColor() {
        isConnect = false;
        if (currentSofa != null && currentSofa.getType() == 2) {
            iv_real_up.setImageResource(R.mipmap.bt_tiaoshishang_bed);
            iv_real_down.setImageResource(R.mipmap.bt_tiaoshixia_bed);
        } else {
            iv_real_up.setImageResource(R.mipmap.bt_tiaoshishang_);
            iv_real_down.setImageResource(R.mipmap.bt_tiaoshixia_);
        }
    }


    /**
     * Save button: prunes unplaced sofas, combines the lists and hands them to CheckDelegate;
     * realSave runs only from the check's success callback.
     */
    @OnClick({R.id.iv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_save:
                // Drops new sofas that match a failed placement by address. For example new = [A,
                // B] and deleteSofas = [B] leaves [A]. The iterator's remove keeps the loop valid
                // while it edits the list.
                Iterator<Sofa> newIt = newSofas.iterator();
                while (newIt.hasNext()) {
                    Sofa s = newIt.next();
                    for (int i = 0; i < deleteSofas.size(); i++) {
                        if (deleteSofas.get(i).getAddress().equals(s.getAddress())) {
                            newIt.remove();
                        }
                    }
                }
                deleteSofas.clear();

                // Stored sofas come first, then new ones; realSave copies canvas positions by
                // index, so this order has to match the canvas item order.
                realSofas = new LinkedList<>();
                realSofas.addAll(localSofas);
                realSofas.addAll(newSofas);

                // With no sofas left, nothing happens: no check, no save, no message.
                if (realSofas.size() > 0) {
                    checkDelegate.setCanvasView(cv_setsofa);
                    checkDelegate.setContext(this);
                    // When the name is unchanged, the room name and room count checks are turned
                    // off, since the room already exists under that name.
                    if (mRoomName.equals(et_room_name.getText().toString())) {
                        checkDelegate.isRoomCheck = false;
                        checkDelegate.isRoomMaxCheck = false;
                    }
                    checkDelegate.setRoomName(et_room_name.getText().toString());

                    checkDelegate.setRoomCheck(!mRoomName.equals(et_room_name.getText().toString()));


                    checkDelegate.setSofas(realSofas);
                    checkDelegate.setCheckCallBack(new CheckDelegate.checkCallBack() {
                        @Override
                        public void success() {
                            realSave(realSofas);
                        }
                    });
                    checkDelegate.save();
                }
                break;
        }
    }

    /**
     * Saves the sofas over Bluetooth, then replaces the room and its sofa rows in the database.
     * isSaving stops onPause from sending a stop command in between, and a 6000 ms timer acts as a
     * fallback commit.
     */
    private void realSave(final List<Sofa> sofas) {
        isSaving = true;
        showDialog(getString(R.string.saving));
        // The fallback runs only if popupwindow is still showing after 6000 ms; it then commits
        // the same way as the success path.
        BluetoothContext.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupwindow.isShowing()) {
                    // Detached so a late success from the sofas cannot commit a second time.
                    BleManager.getInstance().saveCallBackNull();
                    // The old name's room and sofa rows are deleted first, then the room is added
                    // under the name now in the field. Sofas under that name are cleared before
                    // insert, so a rename onto an existing name does not duplicate rows.
                    SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
                    T_Room.delete(db, new Room(mRoomName));
                    T_Sofa.delete(db, mRoomName);
                    db.close();

                    String newRoomName = et_room_name.getText().toString();
                    isSaving = false;
                    db = App.getInstance().getDataBaseHelper().getWritableDatabase();
                    T_Room.add(db, new Room(newRoomName));
                    T_Sofa.delete(db, newRoomName);
                    // Sofas are always written as scene 1 here, which matches the location1 and
                    // direction1 fields filled in below.
                    T_Sofa.addAll(db, sofas, newRoomName, 1);
                    T_Room.checkClear();
                    cv_setsofa.setTouchEnable(true);

                    db.close();
                    popupwindow.disMiss();
                    dismissDialog();
                    IntentUtils.redirectSofaControl(EditRoomActivity.this, newRoomName, 1, false);
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.FLAG_ROOM_SAVED));
                    finish();
                }


            }
        }, 6000);

        // The name is read once here, so both the Bluetooth save and the database write in success
        // use the same value.
        final String roomName = et_room_name.getText().toString();
        // Copies each canvas item's direction and position into the sofa at the same index, as
        // location 1. This assumes item i holds sofas.get(i); extra sofas beyond the item count
        // keep their old positions.
        for (int i = 0; i < cv_setsofa.items.size(); i++) {
            CanvasView.Item item = cv_setsofa.items.get(i);
            sofas.get(i).setDirection1(item.getDirection());
            sofas.get(i).setLoaction1X(item.getX());
            sofas.get(i).setLoaction1Y(item.getY());
        }
        BleManager.getInstance().startSave(sofas, roomName, new BleManager.CommCallBack() {
            @Override
            public void success() {
                // Same database rewrite as the timer path: remove the old name's rows, then add
                // the room and its sofas under the new name.
                SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
                T_Room.delete(db, new Room(mRoomName));
                T_Sofa.delete(db, mRoomName);
                db.close();

                // Detaches the save callback so the manager does not report again for this save.
                BleManager.getInstance().saveCallBackNull();

                isSaving = false;
                db = App.getInstance().getDataBaseHelper().getWritableDatabase();
                T_Room.add(db, new Room(roomName));
                T_Sofa.delete(db, roomName);
                T_Sofa.addAll(db, sofas, roomName, 1);
                T_Room.checkClear();

                dismissDialog();
                popupwindow.disMiss();
                cv_setsofa.setTouchEnable(true);

                db.close();
                // After saving, opens the control screen for the room, posts FLAG_ROOM_SAVED so
                // other screens can refresh, and closes this one.
                IntentUtils.redirectSofaControl(EditRoomActivity.this, roomName, 1, false);
                EventBus.getDefault().post(new MessageEvent(MessageEvent.FLAG_ROOM_SAVED));
                finish();
            }

            @Override
            public void fail(int errorNo, String msg) {
                isSaving = false;
                dismissDialog();
                Tools.showToast(EditRoomActivity.this, msg);
                cv_setsofa.setTouchEnable(true);
            }
        });
    }

    private boolean isUp;
    private View oldView;

    /**
     * Created in the constructor rather than at its declaration; it runs the name and limit checks
     * before realSave.
     */
    private CheckDelegate checkDelegate;//设置保存逻辑信息

    /**
     * Each movement has its own control object paired with a callback that holds it, so success
     * can start that movement.
     */
    private UpDownStopControlRelegate upControlRelegate = new UpControlRelegate();
    private myConnectCallBack upConnectCallBack = new myConnectCallBack(upControlRelegate);


    private UpDownStopControlRelegate downControlRelegate = new DownControlRelegate();
    private myConnectCallBack downConnectCallBack = new myConnectCallBack(downControlRelegate);


    private UpDownStopControlRelegate stopControlRelegate = new StopControlRelegate();

    private myConnectCallBack stopConnectCallBack = new myConnectCallBack(stopControlRelegate);
    private boolean isSaving = false;
    private boolean isConnect = false;

    public EditRoomActivity() {
        checkDelegate = new CheckDelegate();
    }


    /**
     * Hold-to-move for the up and down buttons: press sends the move, release sends stop. With no
     * sofa selected a toast is shown and false is returned, so the event is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (currentSofa == null) {
            Tools.showToast(EditRoomActivity.this, getString(R.string.please_select_sofa));
            return false;
        }

        // While a connection is pending the touch is consumed and ignored.
        if (isConnect) {
            return true;
        }
        // Pressing the same button again while Bluetooth writes are still queued is ignored, so
        // commands do not pile up.
        if (oldView != null && oldView == v) {
            if (BleManager.getInstance().getWriteEnities().size() > 0) {
                return true;
            }
        }

        // Stops the scroll view from taking the gesture on press, so a held button keeps getting
        // its touch events; this is undone on release below.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            sv_createscene.requestDisallowInterceptTouchEvent(true);
        }

        oldView = v;
        // Canvas touch stays off while the sofa moves; the connect callbacks turn it back on.
        cv_setsofa.setTouchEnable(false);
        switch (v.getId()) {
            case R.id.iv_up:
                if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN)) {
                    // The same argument 2 is passed to setOnlyControlFoot before every control
                    // call on this screen.
                    upControlRelegate.setOnlyControlFoot(2);
                    upControlRelegate.control(this, currentSofa, upConnectCallBack);
                }
                // Release of either button sends the stop command with the shared stop callback.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isUp = true;
                    stopControlRelegate.setOnlyControlFoot(2);
                    stopControlRelegate.control(this, currentSofa, stopConnectCallBack);
                }
                break;
            case R.id.iv_down:
                if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN)) {
                    downControlRelegate.setOnlyControlFoot(2);
                    downControlRelegate.control(this, currentSofa, downConnectCallBack);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isUp = true;
                    stopControlRelegate.setOnlyControlFoot(2);
                    stopControlRelegate.control(this, currentSofa, stopConnectCallBack);
                }
                break;
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            sv_createscene.requestDisallowInterceptTouchEvent(false);
        }

        return true;
    }

    /**
     * Disconnects every sofa and clears BluetoothContext when the screen stops.
     */
    @Override
    protected void onStop() {
        BleManager.getInstance().disconnectAll();
        BluetoothContext.clear();
        super.onStop();

    }

    /**
     * Back key does the same as the title's back action and consumes the key; any other key goes
     * to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                App.isConnectOther = true;
                finishWithAnim();
            } catch (Exception e) {
                finishWithAnim();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Connect callback shared by one control object; on success it starts that object's command,
     * and on replies it updates the selected sofa's state and image.
     */
    class myConnectCallBack implements BleManager.ConnectCallBack {

        private UpDownStopControlRelegate controlRelegate;

        public myConnectCallBack(UpDownStopControlRelegate controlRelegate) {
            this.controlRelegate = controlRelegate;
        }

        /**
         * Replies for other addresses are ignored. A lock error sets both lock flags, a connect
         * failure stores the code in both status codes, and each redraws the item with the error
         * image. Any other error only shows the message.
         */
        @Override
        public void fail(String address, int errorCode, String msg) {
            if (!currentSofa.getAddress().equals(address)) {
                return;
            }
            currentSofa.setRight(false);
            if (errorCode == SofaConfig.device_lock) {
                currentSofa.setLock1(true);
                currentSofa.setLock2(true);
                oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
            } else if (errorCode == BleManager.connectFail) {
                currentSofa.setStatusCode1(errorCode);
                currentSofa.setStatusCode2(errorCode);
                oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
            } else {
                Tools.showToast(EditRoomActivity.this, msg);
            }

            cv_setsofa.setTouchEnable(true);
            isUp = false;
        }

        @Override
        public void dataCallBack(String address, byte type, byte[] data) {
            // This check reads the second byte before the address check, so it clears isUp for a
            // reply from any sofa; data must hold at least two bytes.
            if (data[1] == 0x13) {
                isUp = false;
            }

            if (!currentSofa.getAddress().equals(address)) {
                return;
            }
            // A reply for a locked sofa only clears the lock flags. Otherwise the sofa is marked
            // right, its error codes reset to 0, the selected right image shown and canvas touch
            // restored.
            if (currentSofa.isLock1() || currentSofa.isLock2()) {
                currentSofa.setLock1(false);
                currentSofa.setLock2(false);
            } else {
                currentSofa.setRight(true);
                currentSofa.setRightTemp(true);
                oldCurrentItem.setResId(SofaResIdUtil.getTestRightResId(currentSofa));
                currentSofa.setStatusCode1(0);
                currentSofa.setStatusCode2(0);
                cv_setsofa.setTouchEnable(true);
            }
            return;
        }

        /**
         * Connected: restore the button images and clear isConnect, then send this callback's
         * command through its control object.
         */
        @Override
        public void success() {
            resetColor();
            controlRelegate.start();
        }
    }
}
