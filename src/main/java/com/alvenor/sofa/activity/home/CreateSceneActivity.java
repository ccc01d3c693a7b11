/*
 * Lets the user place sofas on a canvas for a room, test each one over Bluetooth and save the
 * room. Tapping an item selects it and tries a connection; load() greys the up/down buttons and
 * blocks input until the result or a timeout calls resetColor(). Holding iv_up or iv_down sends an
 * up or down command and releasing sends stop, each reported to a myConnectCallBack that updates
 * the sofa's lock and status flags and its canvas image. Saving drops sofas that failed to draw
 * and runs CheckDelegate; realSave() then stores positions, starts the BLE save, and on success
 * writes SQLite and redirects.
 */
package com.alvenor.sofa.activity.home;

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
import com.alvenor.sofa.activity.base.BaseActivity;
import com.alvenor.sofa.activity.base.MessageEvent;
import com.alvenor.sofa.activity.home.delegate.CheckDelegate;
import com.alvenor.sofa.ble.AddItemToCanvasRelegate;
import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.DownControlRelegate;
import com.alvenor.sofa.ble.IAddItemToCanvasRelegate;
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
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the touch listener for iv_up and iv_down, registered at the end of onCreate.
 */
public class CreateSceneActivity extends BaseActivity implements View.OnTouchListener {
    @BindView(R.id.iv_up)
    ImageView iv_up;
    @BindView(R.id.iv_real_up)
    ImageView iv_real_up;
    @BindView(R.id.iv_save)
    ImageView iv_save;
    @BindView(R.id.iv_down)
    ImageView iv_down;
    @BindView(R.id.iv_real_down)
    ImageView iv_real_down;
    @BindView(R.id.cv_setsofa)
    CanvasView cv_setsofa;
    @BindView(R.id.et_room_name)
    EditText et_room_name;
    @BindView(R.id.sv_createscene)
    NestedScrollView sv_createscene;
    private boolean isUp;
    private String mRoomName;
    private InfoDialog infoDialog;//删除的对话框
    private View oldView;//旧的view(用于判定当前是否点击过一次按钮)
    /**
     * Null until an item is tapped, and null again after the selected sofa is deleted; onTouch
     * refuses commands while it is null.
     */
    private Sofa currentSofa;//沙发
    private List<Sofa> sofas;
    private List<Sofa> deleteSofas = new ArrayList<>();//添加到画布失败的沙发,保存前从列表中移除
    /**
     * Each control relegate has its own callback instance, so the lock flags an up press arms are
     * tracked apart from those of down and stop.
     */
    private UpDownStopControlRelegate upControlRelegate = new UpControlRelegate();
    private myConnectCallBack upConnectCallBack = new myConnectCallBack(upControlRelegate);
    private UpDownStopControlRelegate downControlRelegate = new DownControlRelegate();
    private myConnectCallBack downConnectCallBack = new myConnectCallBack(downControlRelegate);
    private UpDownStopControlRelegate stopControlRelegate = new StopControlRelegate();
    private myConnectCallBack stopConnectCallBack = new myConnectCallBack(stopControlRelegate);
    private boolean isSaving = false;//是否正在保存
    private IAddItemToCanvasRelegate iAddItemToCanvasRelegate;
    private Runnable colorRunable;
    /**
     * True from load() until resetColor(); while it is set, item taps and touches on the up/down
     * buttons are ignored.
     */
    private boolean isConnect = false;
    /**
     * Canvas item of currentSofa; its image is swapped whenever the selection or the sofa's test
     * result changes.
     */
    private CanvasView.Item oldCurrentItem;
    private CheckDelegate checkDelegate = new CheckDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_scene);
        // A null roomName extra means a new room; otherwise the name is prefilled and, at save
        // time, compared with the edited name to choose position slot 2 over slot 1.
        mRoomName = (String) getIntent().getExtras().getSerializable("roomName");
        EditTextFilter filter = new EditTextFilter();
        if (mRoomName != null) {
            sofas = new ArrayList<>();
            // If the copy throws, the exception is only printed and the list stays empty, so
            // nothing is drawn and the save button does nothing.
            try {
                sofas.addAll(Tools.deepCopy(BleManager.getInstance().getSofas()));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            et_room_name.setText(mRoomName);
            et_room_name.setFilters(new InputFilter[]{filter.filter});
        } else {
            sofas = new ArrayList<>();
            try {
                sofas.addAll(Tools.deepCopy(BleManager.getInstance().getSofas()));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            et_room_name.setFilters(new InputFilter[]{filter.filter});
        }

        // The callbacks passed to addItems collect sofas the canvas could not place, handle
        // selection taps, and handle taps on an item's picture, which delete it.
        iAddItemToCanvasRelegate = new AddItemToCanvasRelegate();
        //将沙发添加到画布上来
        iAddItemToCanvasRelegate.addItems(cv_setsofa, sofas, 3, true, false, new CanvasView.OnItemClickLinstner() {
            @Override
            public void addItemFail(Sofa sofa) {
                // Collected here and removed from sofas by address when saving, so they are never
                // saved.
                deleteSofas.add(sofa);
            }

            @Override
            public void onItemClick(CanvasView.Item item, int position) {
                // Taps during a pending connection are ignored, so only one sofa is tested at a
                // time.
                if (isConnect) {
                    return;
                }
                // Re-tapping the selected item does nothing, which avoids starting a second
                // connection.
                if (oldCurrentItem == item) {
                    return;
                }
                // The previous item gets its unselected image back: variant 3 if isRight() is
                // false, otherwise the right-but-unselected image.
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
                // load() runs before tryConnect, so the buttons are greyed and the timeout
                // runnable is queued before any callback can reset them.
                load();//连接等待
                stopControlRelegate.setOnlyControlFoot(2);
                BleManager.getInstance().tryConnect(currentSofa.getAddress(), new BleManager.ConnectCallBack() {
                    @Override
                    public void success() {
                        // Touch on the canvas is re-enabled on both outcomes.
                        cv_setsofa.setTouchEnable(true);
                        // A sofa that connects has its earlier error codes cleared and its image
                        // redrawn with them at 0; a sofa without codes keeps the selected image
                        // set at the tap.
                        if (currentSofa != null && (currentSofa.getStatusCode1() != 0 || currentSofa.getStatusCode2() != 0)) {
                            currentSofa.setStatusCode1(0);
                            currentSofa.setStatusCode2(0);
                            oldCurrentItem.setResId(SofaResIdUtil.getResIdReverse(currentSofa, 4));
                        }
                        resetColor();
                    }

                    @Override
                    public void fail(String address, int errorCode, String errorMsg) {
                        cv_setsofa.setTouchEnable(true);
                        // A late failure from a sofa that is no longer selected, or was deleted,
                        // must not mark the new selection as faulty.
                        if (currentSofa == null || !currentSofa.getAddress().equals(address)) {
                            return;
                        }
                        // The failure code is stored in both status codes and the sofa is marked
                        // not right, so its selected image shows the failed state.
                        currentSofa.setRight(false);
                        currentSofa.setStatusCode1(errorCode);
                        currentSofa.setStatusCode2(errorCode);
                        oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
                        resetColor();
                    }

                    @Override
                    public void dataCallBack(String address, byte type, byte[] data) {

                    }
                });
            }

            //删除沙发
            @Override
            public void onPicClick(List<CanvasView.Item> items, final CanvasView.Item item) {
                String content = getString(R.string.delete_sofa);
                // Type 2 gets the bed wording in the confirmation.
                if (((Sofa) item.getData()).getType() == 2) {
                    content = getString(R.string.delete_bed);
                }
                infoDialog = new InfoDialog.Builder(CreateSceneActivity.this).hideTitle(true).content(content)
                        .cancelText(getString(R.string.cancel)).sureText(getString(R.string.sure)).sureClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deleting the selected item clears the selection, so later
                                // callbacks and onTouch see no sofa.
                                if (item == oldCurrentItem) {
                                    oldCurrentItem = null;
                                    currentSofa = null;
                                }
                                // Removes the sofa from the list to be saved and the item from the
                                // canvas list, then redraws.
                                sofas.remove(item.getData());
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
        });
        iv_up.setOnTouchListener(this);
        iv_down.setOnTouchListener(this);
        //连接超时后恢复原来的颜色
        colorRunable = new Runnable() {
            @Override
            public void run() {
                resetColor();
            }
        };
    }

    /**
     * Enters the connecting state: sets isConnect, shows the grey up/down images (bed variants for
     * type 2), and queues colorRunable so resetColor() runs after SofaConfig.over_time if no
     * result arrives.
     */
    private void load() {
        BluetoothContext.clear();
        isConnect = true;
        if (currentSofa != null && currentSofa.getType() == 2) {
            iv_real_up.setImageResource(R.mipmap.bt_tiaoshixia_h_gray_bed);
            iv_real_down.setImageResource(R.mipmap.bt_tiaoshixiax_h_gray_bed);
        } else {
            iv_real_up.setImageResource(R.mipmap.bt_tiaoshixia_h_gray);
            iv_real_down.setImageResource(R.mipmap.bt_tiaoshixiax_h_gray);
        }
        BluetoothContext.postDelayed(colorRunable, SofaConfig.over_time);
    }

    /**
     * Leaves the connecting state: cancels the queued timeout so it cannot fire after a result,
     * clears isConnect and restores the normal button images for the selected sofa's type.
     */
    private void resetColor() {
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
        int id = view.getId();
        if (id == R.id.iv_save) {
            //移除添加到画布失败的沙发
            Iterator<Sofa> iterator = sofas.iterator();
            // Each remaining sofa is compared by address with every failed one; matches are
            // dropped through the iterator, so the list can change while it is walked.
            while (iterator.hasNext()) {
                Sofa sofa = iterator.next();
                for (int i = 0; i < deleteSofas.size(); i++) {
                    Sofa deleteSofa = deleteSofas.get(i);
                    if (deleteSofa.getAddress().equals(sofa.getAddress())) {
                        iterator.remove();
                    }
                }
            }
            // Cleared so the same failures are not matched again on a later save.
            deleteSofas.clear();
            // With no sofas left, the save button does nothing.
            if (sofas.size() > 0) {
                checkDelegate.setCanvasView(cv_setsofa);
                checkDelegate.setContext(this);
                checkDelegate.setRoomName(et_room_name.getText().toString());
                checkDelegate.setSofas(sofas);
                // realSave() runs only when CheckDelegate reports success.
                checkDelegate.setCheckCallBack(new CheckDelegate.checkCallBack() {
                    @Override
                    public void success() {
                        realSave();
                    }
                });
                checkDelegate.save();
            }
        }
    }

    /**
     * Shows the saving dialog, queues a 6000 ms fallback, writes each canvas item's direction and
     * position into the sofa at the same index, then starts the BLE save. Example: editing room A
     * with the name unchanged writes direction2/location2 and saves with mode 2; renaming it to B,
     * or creating a new room, uses direction1/location1 and mode 1.
     */
    private void realSave() {
        showDialog(getString(R.string.saving));
        // isSaving keeps onPause from sending a stop command while the save runs.
        isSaving = true;
        BluetoothContext.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the success or fail path has called dismissDialog, this check keeps the room
                // from being written again. Detaching the save callback keeps a late success from
                // writing it a second time.
                if (popupwindow.isShowing()) {
                    final String roomName = et_room_name.getText().toString();
                    BleManager.getInstance().saveCallBackNull();
                    isSaving = false;
                    // Same database write, redirect and finish as the success callback below.
                    SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
                    T_Room.add(db, new Room(roomName));
                    if (mRoomName != null && mRoomName.equals(roomName)) {
                        T_Sofa.addAll(db, sofas, roomName, 2);
                        T_Room.checkClear();
                        IntentUtils.redirectSofaControl(CreateSceneActivity.this, mRoomName, 2, false);
                    } else {
                        T_Sofa.addAll(db, sofas, roomName, 1);
                        T_Room.checkClear();
                        IntentUtils.redirectSofaControl(CreateSceneActivity.this, roomName, 1, false);
                    }
                    dismissDialog();
                    cv_setsofa.setTouchEnable(true);
                    db.close();
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.FLAG_ROOM_SAVED));
                    finish();
                }
            }
        }, 6000);
        final String roomName = et_room_name.getText().toString();
        // Items and sofas are paired by index, so this relies on both lists holding the same sofas
        // in the same order.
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
        // Both callbacks clear isSaving, dismiss the dialog and re-enable the canvas; only success
        // writes SQLite, posts FLAG_ROOM_SAVED and finishes, while fail shows the message and
        // leaves the activity open.
        BleManager.getInstance().startSave(sofas, roomName, new BleManager.CommCallBack() {
            @Override
            public void success() {
                isSaving = false;
                SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
                // The room row is added first, then all sofas under that name, with mode 2 for an
                // unchanged edited room and 1 otherwise.
                T_Room.add(db, new Room(roomName));
                if (mRoomName != null && mRoomName.equals(roomName)) {
                    T_Sofa.addAll(db, sofas, roomName, 2);
                    T_Room.checkClear();
                    IntentUtils.redirectSofaControl(CreateSceneActivity.this, mRoomName, 2, false);
                } else {
                    T_Sofa.addAll(db, sofas, roomName, 1);
                    T_Room.checkClear();
                    IntentUtils.redirectSofaControl(CreateSceneActivity.this, roomName, 1, false);
                }
                dismissDialog();
                cv_setsofa.setTouchEnable(true);
                db.close();
                // Lets any EventBus subscriber react to the saved room before this activity
                // finishes.
                EventBus.getDefault().post(new MessageEvent(MessageEvent.FLAG_ROOM_SAVED));
                finish();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                isSaving = false;
                dismissDialog();
                Tools.showToast(CreateSceneActivity.this, errorMsg);
                cv_setsofa.setTouchEnable(true);
            }
        });
    }

    @Override
    protected void onStop() {
        // Leaving the screen drops all BLE connections held by BleManager.
        BleManager.getInstance().disconnectAll();
        BluetoothContext.clear();
        super.onStop();
    }

    @Override
    protected void onPause() {
        try {
            // A stop command is sent whenever the screen pauses, unless a save is running; any
            // exception is only logged, so pausing continues.
            if (!isSaving) {
                //控制停止阵
                stopControlRelegate.setOnlyControlFoot(2);
                stopControlRelegate.control(CreateSceneActivity.this, currentSofa, stopConnectCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // With no sofa selected the touch is refused and a hint is shown.
        if (currentSofa == null) {
            Tools.showToast(this, getString(R.string.please_select_sofa));
            return false;
        }
        // While connecting, touches are not consumed.
        if (isConnect) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A second press on the same button while BleManager still has queued writes is
            // swallowed, so commands do not pile up; otherwise the scroll view is told not to
            // steal the gesture while the button is held.
            if (oldView != null && oldView == v && BleManager.getInstance().getWriteEnities().size() > 0) {
                return true;
            } else {
                sv_createscene.requestDisallowInterceptTouchEvent(true);
            }
        }
        oldView = v;
        //让canvasview不可以点击
        cv_setsofa.setTouchEnable(false);
        int id = v.getId();
        if (id == R.id.iv_up) {

            // Press starts the up command and release sends stop, so the sofa moves only while the
            // button is held.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                upControlRelegate.setOnlyControlFoot(2);
                upControlRelegate.control(this, currentSofa, upConnectCallBack);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isUp = true;
                stopControlRelegate.setOnlyControlFoot(2);
                stopControlRelegate.control(CreateSceneActivity.this, currentSofa, stopConnectCallBack);
            }

        } else if (id == R.id.iv_down) {

            // Same press and release pattern for the down command.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downControlRelegate.setOnlyControlFoot(2);
                downControlRelegate.control(this, currentSofa, downConnectCallBack);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isUp = true;
                stopControlRelegate.setOnlyControlFoot(2);
                stopControlRelegate.control(CreateSceneActivity.this, currentSofa, stopConnectCallBack);
            }

        }
        //手指放开了才会可以自动滑动
        if (event.getAction() == MotionEvent.ACTION_UP) {
            sv_createscene.requestDisallowInterceptTouchEvent(false);
        }
        // Consuming the event keeps the rest of the gesture, including ACTION_UP, coming to this
        // listener.
        return true;
    }

    /**
     * Handles results for one control relegate: success arms both lock flags and starts the
     * relegate, replies clear the flag for the reporting side, and a device_lock failure marks on
     * the sofa whichever flags no reply cleared.
     */
    class myConnectCallBack implements BleManager.ConnectCallBack {
        private boolean lock1;
        private boolean lock2;
        private UpDownStopControlRelegate controlRelegate;


        public myConnectCallBack(UpDownStopControlRelegate controlRelegate) {
            this.controlRelegate = controlRelegate;
        }

        @Override
        public void success() {
            lock1 = true;
            lock2 = true;
            controlRelegate.start();
        }

        @Override
        public void fail(String address, int errorCode, String errorMsg) {
            // Results for a sofa other than the selected one are ignored.
            if (!currentSofa.getAddress().equals(address)) {
                return;
            }
            currentSofa.setRight(false);
            // Example: after success both flags are true; if a reply for side 1 arrives (byte 2
            // equals 1), lock1 turns false, and a later device_lock failure calls only
            // setLock2(true).
            if (errorCode == SofaConfig.device_lock) {
                if (lock1) {
                    currentSofa.setLock1(true);
                }
                if (lock2) {
                    currentSofa.setLock2(true);
                }
                oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
            } else if (errorCode == BleManager.connectFail) {
                currentSofa.setStatusCode1(errorCode);
                currentSofa.setStatusCode2(errorCode);
                oldCurrentItem.setResId(SofaResIdUtil.getResIdReverse(currentSofa, 4));
            } else {
                Tools.showToast(CreateSceneActivity.this, errorMsg);
            }
            cv_setsofa.setTouchEnable(true);
            isUp = false;
        }

        @Override
        public void dataCallBack(String address, byte type, byte[] datas) {
            // This check comes before the address filter, so a reply whose byte 1 equals 0x13
            // clears isUp even when it comes from another sofa.
            if (datas[1] == 0x13) {
                isUp = false;
            }
            if (!currentSofa.getAddress().equals(address)) {
                return;
            }
            // Byte 2 picks the side: 1 clears lock1, any other value clears lock2.
            if (datas[2] == 1) {
                lock1 = false;
                currentSofa.setLock1(false);
            } else {
                lock2 = false;
                currentSofa.setLock2(false);
            }
            // && binds tighter than ||, so lock2 counts only for sofas with more than one child.
            // Example: lock1 false and lock2 true gives right for one child and not right for two.
            if (currentSofa.isLock1() || currentSofa.getChildCount() > 1 && currentSofa.isLock2()) {
                currentSofa.setRight(false);
                oldCurrentItem.setResId(SofaResIdUtil.getResIdReverseForTest(currentSofa, 4));
            } else {
                currentSofa.setRight(true);
                oldCurrentItem.setResId(SofaResIdUtil.getTestRightResId(currentSofa));
            }
            // Any reply from the selected sofa also clears both status codes and re-enables the
            // canvas.
            currentSofa.setRightTemp(true);
            currentSofa.setStatusCode1(0);
            currentSofa.setStatusCode2(0);
            cv_setsofa.setTouchEnable(true);
        }
    }

}
