/*
 * Lets the user lay out a room's Bluetooth sofas or beds on a canvas, test-move each one and save
 * the layout. On create it reads a room name and scene id from the intent and loads the stored
 * sofas for them from SQLite. Sofas known to BleManager whose address is not stored are kept as
 * new ones, and both sets are drawn once the CanvasView finishes inflating. Tapping an item
 * selects it as currentSofa and tries a connection, and the up and down buttons then send commands
 * through control delegates whose callbacks update that sofa and its icon. Saving runs
 * CheckDelegate, copies canvas positions into the sofas, sends them with BleManager.startSave and,
 * on success or a timed fallback, stores room and sofas before opening the control screen.
 */
package com.alvenor.sofa.activity.setting;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.InputFilter;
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
import com.alvenor.sofa.util.Tools;
import com.alvenor.sofa.util.dialog.InfoDialog;
import com.alvenor.sofa.util.widget.CanvasView;
import com.alvenor.sofa.util.widget.EditTextFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is its own touch listener for the up and down buttons, so a press and a release can
 * send different commands.
 */
public class AddSofaActivity extends BleBaseActivity implements View.OnTouchListener {
    @BindView(R.id.iv_up)
    ImageView iv_up;
    @BindView(R.id.iv_real_up)
    ImageView iv_real_up;
    @BindView(R.id.iv_down)
    ImageView iv_down;
    @BindView(R.id.iv_real_down)
    ImageView iv_real_down;
    @BindView(R.id.et_room_name)
    EditText et_room_name;
    @BindView(R.id.iv_save)
    ImageView iv_save;
    @BindView(R.id.cv_setsofa)
    CanvasView cv_setsofa;
    @BindView(R.id.sv_createscene)
    NestedScrollView sv_createscene;
    /**
     * mRoomName is null if the intent has no extras, and an empty string if the extras lack the
     * key.
     */
    private String mRoomName;
    /**
     * sceneId is 0 when absent. A value of 1 selects the first stored location and direction, and
     * any other value selects the second.
     */
    private int sceneId;
    /**
     * isUp is set true on each button release and cleared by a failed command or by a reply whose
     * second byte is 0x13.
     */
    private boolean isUp;
    /**
     * colorRunable is created once in load, posted as the connect timeout and removed again by
     * resetColor.
     */
    private Runnable colorRunable;
    private InfoDialog infoDialog;
    /**
     * oldView is the last button touched. It lets a repeated press on the same button be dropped
     * while BleManager still holds pending writes.
     */
    private View oldView;

    /**
     * localSofas holds the sofas read from the database for this room and scene. Deleting an item
     * removes it from here, so it is left out of the save.
     */
    private List<Sofa> localSofas = new ArrayList<>();
    /**
     * newSofas holds the sofas from BleManager whose address matches no stored sofa, and it is
     * empty if copying failed.
     */
    private List<Sofa> newSofas = new ArrayList<>();
    /**
     * realSofas is rebuilt on each save press as the local sofas followed by the new ones.
     */
    private List<Sofa> realSofas;
    /**
     * Each control delegate is paired with a callback that wraps it, so a successful connect
     * starts that delegate's command.
     */
    private UpDownStopControlRelegate upControlRelegate = new UpControlRelegate();
    private myConnectCallBack upConnectCallBack = new myConnectCallBack(upControlRelegate);
    private UpDownStopControlRelegate downControlRelegate = new DownControlRelegate();
    private myConnectCallBack downConnectCallBack = new myConnectCallBack(downControlRelegate);
    private UpDownStopControlRelegate stopControlRelegate = new StopControlRelegate();
    private myConnectCallBack stopConnectCallBack = new myConnectCallBack(stopControlRelegate);
    /**
     * oldCurrentItem is the selected canvas item. Its icon is swapped when the selection changes
     * and is redrawn by the connect and command callbacks.
     */
    private CanvasView.Item oldCurrentItem;
    /**
     * currentSofa is the data of oldCurrentItem. It is null before the first selection and again
     * after the selected item is deleted.
     */
    private Sofa currentSofa;
    /**
     * isSaving is true from realSave until the save succeeds, fails or the fallback runs. While it
     * is set, onPause sends no stop command.
     */
    private boolean isSaving = false;
    private CheckDelegate checkDelegate = new CheckDelegate();

    @Override
    protected void onPause() {
        // Any exception from the stop command is caught, so super.onPause is still reached.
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_scene);
        // initData must run before initUI, because initUI puts mRoomName into the name field. The
        // lists filled by scanSofaData are read later, in the canvas inflate callback.
        initData();
        initUI();
        scanSofaData();
        setCanvasData();
    }


    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The default of "" applies only when the extras exist but lack the key.
            mRoomName = extras.getString("roomName", "");
            sceneId = extras.getInt("sceneId");
        }
    }

    private void initUI() {
        EditTextFilter filter = new EditTextFilter();
        et_room_name.setText(mRoomName);
        et_room_name.setFilters(new InputFilter[]{filter.filter});

        // Only the up and down buttons get this touch listener. The save button is handled by the
        // @OnClick method.
        iv_up.setOnTouchListener(this);
        iv_down.setOnTouchListener(this);
    }

    /**
     * 扫描沙发数据
     */
    private void scanSofaData() {
        // A writable handle is opened only for this read and is closed right after it.
        SQLiteDatabase writableDatabase = App.getInstance().getDataBaseHelper().getWritableDatabase();
        localSofas = T_Sofa.getListByRoomName(writableDatabase, mRoomName, sceneId);
        writableDatabase.close();

        try {
            // If Tools.deepCopy throws either caught exception, newSofas keeps its initial empty
            // list and only stored sofas are shown.
            List<Sofa> bleSofas = Tools.deepCopy(BleManager.getInstance().getSofas());
            newSofas = filterNewSofa(bleSofas, localSofas);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setCanvasData() {
        // Items are added only when the canvas reports that inflation has finished, so the lists
        // filled in onCreate are read at that point.
        cv_setsofa.setFinishInflateCallBack(new CanvasView.FinishInflateCallBack() {
            @Override
            public void finishInflate() {
                /**
                 * 展示已存在沙发
                 */
                for (int i = 0; i < localSofas.size(); i++) {
                    int x = 0;
                    int y = 0;
                    int direction = 0;
                    // For example, with sceneId 2 the item is placed at getLoaction2X and
                    // getLoaction2Y and turned by getDirection2.
                    if (sceneId == 1) {
                        x = localSofas.get(i).getLoaction1X();
                        y = localSofas.get(i).getLoaction1Y();
                        direction = localSofas.get(i).getDirection1();
                    } else {
                        x = localSofas.get(i).getLoaction2X();
                        y = localSofas.get(i).getLoaction2Y();
                        direction = localSofas.get(i).getDirection2();
                    }
                    // Stored sofas are added at their saved position and direction, with their
                    // icon taken from getResIdReverse using argument 3.
                    cv_setsofa.addItem(SofaResIdUtil.getResIdReverse(localSofas.get(i), 3), localSofas.get(i),
                            localSofas.get(i).getChildCount(), x, y, direction, true, new CanvasView.OnItemClickLinstner() {
                                @Override
                                public void onItemClick(CanvasView.Item item, int pos) {
                                    // Clicks are ignored while a connect is pending and when the
                                    // tapped item is already selected.
                                    if (isConnect)
                                        return;
                                    if (oldCurrentItem == item)
                                        return;
                                    // The previous item goes back to its argument-3 icon, or to
                                    // its right-unselect icon if its sofa tested right. The new
                                    // item then gets its argument-4 icon or its right icon.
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
                                    // load marks the activity busy before the connect is started,
                                    // so further clicks are ignored until success or the timeout.
                                    load();
                                    // On success, touch is enabled again, any nonzero status codes
                                    // are cleared and the icon redrawn, and resetColor ends the
                                    // busy state early.
                                    BleManager.getInstance().tryConnect(currentSofa.getAddress(), new BleManager.ConnectCallBack() {
                                        @Override
                                        public void success() {
                                            cv_setsofa.setTouchEnable(true);
                                            // currentSofa can be null here if the selected item
                                            // was deleted before the callback arrived.
                                            if (currentSofa != null && (currentSofa.getStatusCode1() != 0 || currentSofa.getStatusCode2() != 0)) {
                                                currentSofa.setStatusCode1(0);
                                                currentSofa.setStatusCode2(0);
                                                oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
                                            }
                                            resetColor();
                                        }

                                        @Override
                                        public void fail(String address, int errCode, String msg) {
                                            cv_setsofa.setTouchEnable(true);
                                            // A fail for an address other than the current
                                            // selection, or after it was deleted, is ignored, so a
                                            // late callback cannot mark the wrong sofa. Touch is
                                            // enabled again before this check, unlike in the
                                            // handler for new sofas.
                                            if (currentSofa == null || !currentSofa.getAddress().equals(address))
                                                return;
                                            currentSofa.setRight(false);
                                            currentSofa.setStatusCode1(errCode);
                                            currentSofa.setStatusCode2(errCode);
                                            oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
                                        }

                                        @Override
                                        public void dataCallBack(String address, byte cmd, byte[] values) {

                                        }
                                    });
                                }

                                @Override
                                public void onPicClick(List<CanvasView.Item> items, CanvasView.Item item) {
                                    String content = getString(R.string.delete_sofa);
                                    // Items whose sofa has type 2 get the bed wording in the
                                    // delete prompt.
                                    if (((Sofa) item.getData()).getType() == 2)
                                        content = getString(R.string.delete_bed);
                                    infoDialog = new InfoDialog.Builder(AddSofaActivity.this)
                                            .hideTitle(true)
                                            .content(content)
                                            .cancelText(getString(R.string.cancel))
                                            .sureText(getString(R.string.sure))
                                            .sureClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Deleting the selected item clears the selection,
                                                    // so onTouch and later callbacks see no current
                                                    // sofa.
                                                    if (item == oldCurrentItem) {
                                                        oldCurrentItem = null;
                                                        currentSofa = null;
                                                    }
                                                    // Removing the sofa from localSofas keeps it out of
                                                    // the save. resetRectFs and items.remove then take
                                                    // it off the canvas before the redraw.
                                                    localSofas.remove(item.getData());
                                                    item.resetRectFs();
                                                    items.remove(item);
                                                    if (infoDialog != null) {
                                                        infoDialog.disMiss();
                                                    }
                                                    cv_setsofa.postInvalidate();
                                                }
                                            })
                                            .build();
                                    infoDialog.show();
                                }

                                @Override
                                public void addItemFail(Sofa sofa) {

                                }
                            });
                }

                /**
                 * 展示新的沙发
                 */
                for (int i = 0; i < newSofas.size(); i++) {
                    // New sofas have no stored position, so they go through addItemReverse with
                    // their new-sofa icon and direction 0.
                    cv_setsofa.addItemReverse(SofaResIdUtil.getNewSofaResId(newSofas.get(i)), newSofas.get(i), newSofas.get(i).getChildCount(), 0, true, new CanvasView.OnItemClickLinstner() {
                        @Override
                        public void onItemClick(CanvasView.Item item, int pos) {
                            if (isConnect)
                                return;
                            if (oldCurrentItem == item)
                                return;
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
                                public void success() {
                                    cv_setsofa.setTouchEnable(true);
                                    if (currentSofa != null && (currentSofa.getStatusCode1() != 0 || currentSofa.getStatusCode2() != 0)) {
                                        currentSofa.setStatusCode1(0);
                                        currentSofa.setStatusCode2(0);
                                        oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
                                    }
                                    resetColor();
                                }

                                @Override
                                public void fail(String address, int errCode, String msg) {
                                    if (currentSofa == null || !currentSofa.getAddress().equals(address))
                                        return;
                                    cv_setsofa.setTouchEnable(true);
                                    currentSofa.setRight(false);
                                    currentSofa.setStatusCode1(errCode);
                                    currentSofa.setStatusCode2(errCode);
                                    oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
                                }

                                @Override
                                public void dataCallBack(String address, byte cmd, byte[] values) {

                                }
                            });
                        }

                        @Override
                        public void onPicClick(List<CanvasView.Item> items, CanvasView.Item item) {
                            String content = getString(R.string.delete_sofa);
                            if (((Sofa) item.getData()).getType() == 2)
                                content = getString(R.string.delete_bed);
                            infoDialog = new InfoDialog.Builder(AddSofaActivity.this)
                                    .hideTitle(true)
                                    .content(content)
                                    .cancelText(getString(R.string.cancel))
                                    .sureText(getString(R.string.sure))
                                    .sureClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (item == oldCurrentItem) {
                                                oldCurrentItem = null;
                                                currentSofa = null;
                                            }
                                            // Here the sofa is removed from newSofas instead of
                                            // localSofas.
                                            newSofas.remove(item.getData());
                                            item.resetRectFs();
                                            items.remove(item);
                                            if (infoDialog != null) {
                                                infoDialog.disMiss();
                                            }
                                            cv_setsofa.postInvalidate();
                                        }
                                    })
                                    .build();
                            infoDialog.show();
                        }

                        @Override
                        public void addItemFail(Sofa sofa) {

                        }
                    });
                }
            }
        });
    }

    /**
     * filter出新的沙发
     */
    private List<Sofa> filterNewSofa(List<Sofa> bleSofas, List<Sofa> localSofas) {
        // Keeps each scanned sofa whose address equals no stored address. For example, scanning A,
        // B, C with B stored gives A, C. Repeated scanned addresses are all kept.
        List<Sofa> newSofas = new ArrayList<>();
        for (int i = 0; i < bleSofas.size(); i++) {
            Sofa sofa = bleSofas.get(i);
            boolean canSave = true;
            for (int j = 0; j < localSofas.size(); j++) {
                if (sofa.getAddress().equals(localSofas.get(j).getAddress())) {
                    canSave = false;
                    break;
                }
            }
            if (canSave) {
                newSofas.add(sofa);
            }
        }
        return newSofas;
    }

    /**
     * isConnect is true from load until resetColor, and it blocks item clicks and button touches
     * in between.
     */
    private boolean isConnect = false;

    /**
     * Greys the up and down buttons, using the bed images for type 2, and starts the timeout that
     * ends the busy state.
     */
    private void load() {
        if (colorRunable == null) {
            colorRunable = new Runnable() {
                @Override
                public void run() {
                    resetColor();
                }
            };
        }
        isConnect = true;
        if (currentSofa != null && currentSofa.getType() == 2) {
            iv_real_up.setImageResource(R.mipmap.bt_tiaoshixia_h_gray_bed);
            iv_real_down.setImageResource(R.mipmap.bt_tiaoshixiax_h_gray_bed);
        } else {
            iv_real_up.setImageResource(R.mipmap.bt_tiaoshixia_h_gray);
            iv_real_down.setImageResource(R.mipmap.bt_tiaoshixiax_h_gray);
        }
        // A connect success, or else after 6500 ms, resetColor clears the busy state. Until then,
        // item clicks and touches on the up and down buttons are ignored, so connect requests
        // cannot pile up.
        BluetoothContext.postDelayed(colorRunable, SofaConfig.over_time);
    }

    private void resetColor() {
        // Removing the runnable cancels a pending timeout when a connect succeeds first. Called
        // from the timeout itself, it has nothing left to cancel.
        BluetoothContext.remove(colorRunable);
        isConnect = false;
        if (currentSofa != null && currentSofa.getType() == 2) {
            iv_real_up.setImageResource(R.mipmap.bt_tiaoshishang_bed);
            iv_real_down.setImageResource(R.mipmap.bt_tiaoshixia_bed);
        } else {
            iv_real_up.setImageResource(R.mipmap.bt_tiaoshishang_);
            iv_real_down.setImageResource(R.mipmap.bt_tiaoshixia_);
        }
    }

    @OnClick({R.id.iv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_save:
                // The stored sofas come first and the new ones after, so the list order matches
                // the order in which the canvas items were added.
                realSofas = new LinkedList<>();

                realSofas.addAll(localSofas);
                realSofas.addAll(newSofas);
                // With no sofas at all, pressing save does nothing.
                if (realSofas.size() > 0) {
                    checkDelegate.setCanvasView(cv_setsofa);
                    checkDelegate.setContext(this);
                    checkDelegate.setRoomName(et_room_name.getText().toString());
                    // The room-name check is requested only when the user has edited the name away
                    // from the one passed in.
                    checkDelegate.setRoomCheck(!mRoomName.equals(et_room_name.getText().toString()));
                    checkDelegate.setSofas(realSofas);
                    checkDelegate.setCheckCallBack(new CheckDelegate.checkCallBack() {
                        @Override
                        public void success() {
                            // realSave runs only after CheckDelegate reports success.
                            realSave(realSofas);
                        }
                    });
                    checkDelegate.save();
                }
                break;
        }
    }

    private void realSave(List<Sofa> sofas) {
        showDialog(getString(R.string.saving));
        isSaving = true;
        // This is a 6000 ms fallback that repeats the success path even if startSave never reports
        // back. It detaches the save callback, so a late success does not write the rows twice.
        BluetoothContext.postDelayed(new Runnable() {

            @Override
            public void run() {
                String roomName;
                // The fallback goes on only while popupwindow is still showing. Otherwise it
                // returns without writing anything.
                if (popupwindow.isShowing()) {
                    roomName = et_room_name.getText().toString();
                } else {
                    return;
                }
                BleManager.getInstance().saveCallBackNull();
                isSaving = false;
                SQLiteDatabase writableDatabase = App.getInstance().getDataBaseHelper().getWritableDatabase();
                T_Room.add(writableDatabase, new Room(roomName));
                // An unchanged name saves as scene 2 and a new name as scene 1. For example, a
                // room opened as "Living" and left unchanged saves with 2 and redirects to
                // "Living"; renamed to "Den", it saves with 1 and redirects to "Den".
                if (mRoomName != null && mRoomName.equals(roomName)) {
                    T_Sofa.addAll(writableDatabase, sofas, roomName, 2);
                    T_Room.checkClear();
                    IntentUtils.redirectSofaControl(AddSofaActivity.this, mRoomName, 2, false);
                } else {
                    T_Sofa.addAll(writableDatabase, sofas, roomName, 1);
                    T_Room.checkClear();
                    IntentUtils.redirectSofaControl(AddSofaActivity.this, roomName, 1, false);
                }
                dismissDialog();
                cv_setsofa.setTouchEnable(true);
                // The database is closed only after the redirect and dialog calls, once its last
                // use is done.
                writableDatabase.close();
                EventBus.getDefault().post(new MessageEvent(MessageEvent.FLAG_ROOM_SAVED));
                finish();
            }
        }, 6000);

        String roomName = et_room_name.getText().toString();
        // Canvas item i writes its direction and position into sofa i. With an unchanged name they
        // go to the second location set, and otherwise to the first, matching the scene number
        // used when saving.
        for (int i = 0; i < cv_setsofa.items.size(); i++) {
            CanvasView.Item item = cv_setsofa.items.get(i);
            if (mRoomName != null && mRoomName.equals(roomName)) {
                sofas.get(i).setDirection2(item.getDirection());
                sofas.get(i).setLoaction2X(item.getX());
                sofas.get(i).setLoaction2Y(item.getY());
            } else {
                sofas.get(i).setDirection1(item.getDirection());
                sofas.get(i).setLoaction1X(item.getX());
                sofas.get(i).setLoaction1Y(item.getY());
            }
        }
        // Only after the positions are copied are the sofas sent to BleManager. The success path
        // is the same write, redirect and finish as the fallback, minus its popup check and
        // callback detach.
        BleManager.getInstance().startSave(sofas, roomName, new BleManager.CommCallBack() {
            @Override
            public void success() {
                isSaving = false;
                SQLiteDatabase writableDatabase = App.getInstance().getDataBaseHelper().getWritableDatabase();
                T_Room.add(writableDatabase, new Room(roomName));
                if (mRoomName != null && mRoomName.equals(roomName)) {
                    T_Sofa.addAll(writableDatabase, sofas, roomName, 2);
                    T_Room.checkClear();
                    IntentUtils.redirectSofaControl(AddSofaActivity.this, mRoomName, 2, false);
                } else {
                    T_Sofa.addAll(writableDatabase, sofas, roomName, 1);
                    T_Room.checkClear();
                    IntentUtils.redirectSofaControl(AddSofaActivity.this, roomName, 1, false);
                }
                dismissDialog();
                cv_setsofa.setTouchEnable(true);
                writableDatabase.close();
                EventBus.getDefault().post(new MessageEvent(MessageEvent.FLAG_ROOM_SAVED));
                finish();
            }

            @Override
            public void fail(int error, String msg) {
                // A failed save shows the device message and lets the user edit and try again.
                isSaving = false;
                dismissDialog();
                Tools.showToast(AddSofaActivity.this, msg);
                cv_setsofa.setTouchEnable(true);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false with no selection shows the toast and leaves the event unconsumed. While
        // a connect is pending, the event is consumed and dropped.
        if (currentSofa == null) {
            Tools.showToast(this, getString(R.string.please_select_sofa));
            return false;
        }
        if (isConnect)
            return true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (oldView != null) {
                if (oldView == v) {
                    // A new press on the same button is swallowed while BleManager still has
                    // queued writes, so commands do not stack up.
                    if (BleManager.getInstance().getWriteEnities().size() > 0) {
                        return true;
                    }
                }
            }
            // Stops the scroll view from taking over the gesture while a button is held, and it is
            // released again on ACTION_UP.
            sv_createscene.requestDisallowInterceptTouchEvent(true);
        }
        oldView = v;
        // Canvas touch stays off until a command callback or connect callback turns it back on.
        cv_setsofa.setTouchEnable(false);
        switch (v.getId()) {
            case R.id.iv_up:
                // A press sends the up command and a release sends stop. Other actions, such as
                // moves, send nothing but still update oldView and canvas touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    upControlRelegate.setOnlyControlFoot(2);
                    upControlRelegate.control(this, currentSofa, upConnectCallBack);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isUp = true;
                    stopControlRelegate.setOnlyControlFoot(2);
                    stopControlRelegate.control(this, currentSofa, stopConnectCallBack);
                }
                break;
            case R.id.iv_down:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downControlRelegate.setOnlyControlFoot(2);
                    downControlRelegate.control(this, currentSofa, downConnectCallBack);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isUp = true;
                    stopControlRelegate.setOnlyControlFoot(2);
                    stopControlRelegate.control(this, currentSofa, stopConnectCallBack);
                }
                break;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            sv_createscene.requestDisallowInterceptTouchEvent(false);
        }

        return true;
    }


    /**
     * Connect callback shared by one control delegate. On success it starts that delegate's
     * command, and on failure or a reply it updates currentSofa and its icon.
     */
    class myConnectCallBack implements BleManager.ConnectCallBack {
        private UpDownStopControlRelegate controlRelegate;

        public myConnectCallBack(UpDownStopControlRelegate controlRelegate) {
            this.controlRelegate = controlRelegate;
        }

        @Override
        public void success() {
            controlRelegate.start();
        }

        @Override
        public void fail(String address, int errCode, String msg) {

            // Failures for any address other than the selected sofa are ignored.
            if (!currentSofa.getAddress().equals(address))
                return;

            currentSofa.setRight(false);
            // A lock error sets both lock flags, and a connect failure stores the code as both
            // status codes. Either one redraws the icon, while any other error only shows its
            // message.
            if (errCode == SofaConfig.device_lock) {
                currentSofa.setLock1(true);
                currentSofa.setLock2(true);
                oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
            } else if (errCode == BleManager.connectFail) {
                currentSofa.setStatusCode1(errCode);
                currentSofa.setStatusCode2(errCode);
                oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
            } else {
                Tools.showToast(AddSofaActivity.this, msg);
            }
            cv_setsofa.setTouchEnable(true);
            isUp = false;
        }

        @Override
        public void dataCallBack(String address, byte type, byte[] bytes) {
            // The 0x13 check runs before the address check, so a matching reply from any sofa
            // clears isUp.
            if (bytes[1] == 0x13) {
                isUp = false;
            }

            if (!currentSofa.getAddress().equals(address))
                return;

            // A reply from the selected sofa marks it unlocked and tested right, clears its status
            // codes, shows its right icon and enables canvas touch again.
            currentSofa.setLock1(false);
            currentSofa.setLock2(false);
            currentSofa.setRight(true);
            currentSofa.setRightTemp(true);
            oldCurrentItem.setResId(SofaResIdUtil.getTestRightResId(currentSofa));
            currentSofa.setStatusCode1(0);
            currentSofa.setStatusCode2(0);
            cv_setsofa.setTouchEnable(true);
        }
    }
}
