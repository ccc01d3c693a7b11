/*
 * Runs the remote-control screen for one room's sofas over Bluetooth LE. It loads the room's Sofa
 * rows from SQLite, shows them on a RoomOneDialog canvas, and lets the user pick a unit and, for
 * two-part units, a side kept in currentIndex. Pressing and releasing the head, foot and waist
 * buttons builds an Up, Down or Stop control relegate that is sent through BleManager with the
 * shared connectCallBack, while the P1/P2, home/reset and lock buttons send memory, reset and lock
 * commands. refreshlock registers a one-shot data callback and connects if needed; its reply sets
 * the lock and status fields that refresh redraws, and changeGray/resetColor dim or restore the
 * buttons. The flags iscontrol, isConnect, isReGet, isGoto, isHome and isSave are shared by touch
 * handlers and callbacks to keep one command in flight and to choose what connectCallBack.success
 * starts.
 */
package com.alvenor.sofa.activity.control;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.inuker.bluetooth.library.BluetoothContext;
import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.base.MessageEvent;
import com.alvenor.sofa.ble.AddItemToCanvasRelegate;
import com.alvenor.sofa.ble.BleBaseActivity;
import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.DownControlRelegate;
import com.alvenor.sofa.ble.MemoryGoToRelegate;
import com.alvenor.sofa.ble.MemoryResetRelegate;
import com.alvenor.sofa.ble.MemorySaveRelegate;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.SofaResIdUtil;
import com.alvenor.sofa.ble.SofaConfig;
import com.alvenor.sofa.ble.StopControlRelegate;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.ble.UpControlRelegate;
import com.alvenor.sofa.ble.UpDownStopControlRelegate;
import com.alvenor.sofa.ble.task.DeviceOnlineThread;
import com.alvenor.sofa.entry.event.LockEvent;
import com.alvenor.sofa.fragemnt.RoomListDialogFragment;
import com.alvenor.sofa.util.DensityUtil;
import com.alvenor.sofa.util.IntentUtils;
import com.alvenor.sofa.util.ToastUtil;
import com.alvenor.sofa.util.Tools;
import com.alvenor.sofa.util.ViewHelpUtil;
import com.alvenor.sofa.util.dialog.RoomOneDialog;
import com.alvenor.sofa.util.widget.CanvasView;
import com.alvenor.sofa.util.widget.CommTitleLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SofaControlActivity extends BleBaseActivity implements View.OnTouchListener {
    /**
     * Canvas item the user last picked; its data is the Sofa held in currentSofa, and onItemClick
     * compares it by reference to tell a new pick from a repeat tap on the same item.
     */
    private CanvasView.Item currentItem;
    @BindView(R.id.cl_title)
    CommTitleLayout cl_title;
    @BindView(R.id.sv_sofa_control)
    ScrollView sv_sofa_control;
    @BindView(R.id.iv_sofa_item)
    ImageView iv_sofa_item;
    @BindView(R.id.iv_sofa_item1)
    ImageView iv_sofa_item1;

    @BindView(R.id.iv_head_up)
    ImageView iv_head_up;
    @BindView(R.id.iv_head_down)
    ImageView iv_head_down;
    @BindView(R.id.iv_foot_up)
    ImageView iv_foot_up;
    @BindView(R.id.iv_foot_down)
    ImageView iv_foot_down;
    @BindView(R.id.iv_waist_up)
    ImageView iv_waist_up;
    @BindView(R.id.iv_waist_down)
    ImageView iv_waist_down;

    @BindView(R.id.iv_p1)
    ImageView iv_p1;
    @BindView(R.id.iv_p2)
    ImageView iv_p2;
    @BindView(R.id.iv_lock_status)
    ImageView iv_lock_status;
    @BindView(R.id.iv_light)
    ImageView iv_light;
    @BindView(R.id.iv_homeorreset)
    ImageView iv_homeorreset;

    @BindView(R.id.ll_head)
    LinearLayout ll_head;
    @BindView(R.id.ll_waist)
    LinearLayout ll_waist;
    @BindView(R.id.ll_foot)
    LinearLayout ll_foot;

    /**
     * Sofas of this room and scene, read by initData and handed to addItemToCanvasRelegate when
     * the room dialog is built.
     */
    private List<Sofa> mSofas;
    private int currentIndex = 0;//當前數據的指定
    private Sofa currentSofa;
    private String roomName;
    private int sceneId;
    /**
     * Caches the drawable now shown on iv_lock_status so refresh calls setImageResource only when
     * the lock state actually changes; onEvent writes it too, to keep the cache in step.
     */
    private int lockResId = R.mipmap.bt_shuokai_n;

    /**
     * True from ACTION_DOWN on a control button until its release; while set, onViewClicked
     * ignores clicks and the home button only accepts events when it is oldView.
     */
    private boolean iscontrol;
    private DeviceOnlineThread deviceThread;//管理设备的在线状态
    private boolean isShowNoOpenBluetooth;//防止蓝牙没打开频繁提示
    /**
     * Last control relegate built; connectCallBack.success calls start() on whatever this holds
     * when no memory flag is set, so it must be assigned before control(...) is called with that
     * callback.
     */
    private UpDownStopControlRelegate controlRelegate;
    /**
     * Set true before jumping to another room from the room list so onPause skips the stop
     * command; onNewIntent and the isConnectOther branch of onResume set it back to false.
     */
    public boolean isPauseStop;//是否从列表过来的


    /**
     * Set by load() while a newly picked sofa waits for its status reply; the touch handlers and
     * the light button return early while it is true, and the register callback, connect success
     * and resetColor clear it.
     */
    private boolean isConnect = false;//用于滑动列表重新获取上次离开的设备的数据
    /**
     * Alpha used by changeGray to dim buttons; resetColor uses max_alpha (255) to restore full
     * opacity.
     */
    private int alpha = 120;
    /**
     * Set by changeGray and cleared by resetColor; memory() shows the no-memory-position toast and
     * retries the connection only while this is false.
     */
    private boolean isGrey = false;
    /**
     * Set after a lock/unlock connection succeeds on an unlocked side; while true, control
     * touches, the light button and sofa-image taps are ignored and onPause sends no stop. A new
     * pick, a side switch, initData and a lock connection on a locked side clear it.
     */
    private boolean isReGet = false;
    /**
     * Long点击长按事件
     */
    private MemoryResetRelegate memoryHomeRelegate = new MemoryResetRelegate();
    /**
     * 没有h时，单击复位事件
     */
    private MemoryResetRelegate memoryResetRelegate = new MemoryResetRelegate();

    /**
     * Started from connectCallBack.success after TouchEventCountThread detects a 3-second hold on
     * P1 or P2; its success also shows the memory-saved toast.
     */
    private MemorySaveRelegate memorySaveRelegate = new MemorySaveRelegate();

    /**
     * Sent on a short P1/P2 release when the stored position for the current side and P slot is
     * not -1.
     */
    private MemoryGoToRelegate memoryGoToRelegate = new MemoryGoToRelegate();
    /**
     * Runnable posted on mHandler to detect a P1/P2 long press; its index field also tells
     * saveLocation which P slot incoming data belongs to.
     */
    private TouchEventCountThread mInTouchEventCount = new TouchEventCountThread();
    private Handler mHandler = new Handler();

    /**
     * Fills the dialog canvas from mSofas; init creates it before initData, and showNowRoomDialog
     * uses it.
     */
    private AddItemToCanvasRelegate addItemToCanvasRelegate;
    /**
     * Built lazily by showNowRoomDialog; initData dismisses and nulls it so the next show rebuilds
     * it from the newly loaded mSofas, and refresh rewrites the canvas item image only while it
     * exists.
     */
    private RoomOneDialog roomOneDialog;


    /**
     * Handles taps on sofa items in the room dialog: a different item becomes the current sofa and
     * side, while a repeat tap on a multi-part item may switch sides.
     */
    private CanvasView.OnItemClickLinstner onItemClickLinstner = new CanvasView.OnItemClickLinstner() {
        @Override
        public void onItemClick(CanvasView.Item item, int weight) {
            try {
                // The old item's image reset below uses currentSofa, so it has to run before
                // currentSofa is reassigned to the new item's data.
                if (currentItem != item) {
                    isReGet = false;
                    //先把旧的图片还原（处理左右旋转的换成原来的图）
                    if (currentItem != null && currentSofa != null) {
                        currentItem.setResId(SofaResIdUtil.getResIdReverseNoErr(currentSofa, 3));
                    }

                    currentItem = item;
                    clearBle();
                    currentSofa = (Sofa) currentItem.getData();
                    // With home support the button shows the home icon and a long press sends the
                    // home command; otherwise it shows the reset icon and a single tap sends
                    // reset.
                    if (currentSofa.isHave_home()) {
                        iv_homeorreset.setImageResource(R.mipmap.bt_h_n);
                    } else {
                        iv_homeorreset.setImageResource(R.mipmap.bt_r_n);
                    }

                    //如果是床
                    if (currentSofa.getType() == 2) {
                        iv_head_up.setImageResource(R.mipmap.bt_toubushang_n_bed);
                        iv_head_down.setImageResource(R.mipmap.bt_toubuxia_n_bed);
                        iv_foot_up.setImageResource(R.mipmap.bt_jiaoshang_n_bed);
                        iv_foot_down.setImageResource(R.mipmap.bt_jiaoxia_n_bed);
                        iv_waist_up.setImageResource(R.mipmap.bt_yaobushang_n_bed);
                        iv_waist_down.setImageResource(R.mipmap.bt_yaobuxia_n_bed);

                        iv_light.setImageResource(R.mipmap.bt_bed_light);
                        iv_light.getDrawable().setAlpha(alpha);
                        iv_p1.setVisibility(View.INVISIBLE);
                        iv_p2.setVisibility(View.INVISIBLE);

                        ((LinearLayout)iv_p1.getParent()).setVisibility(View.GONE);
                        ((LinearLayout)iv_p2.getParent()).setVisibility(View.GONE);
                        // For type 2 the tapped weight is used as the side directly, with no
                        // mapping to 0 or 1.
                        currentIndex = weight;
                    } else {
                        iv_head_up.setImageResource(R.mipmap.bt_toubushang_n);
                        iv_head_down.setImageResource(R.mipmap.bt_toubuxia_n);
                        iv_foot_up.setImageResource(R.mipmap.bt_jiaoshang_n);
                        iv_foot_down.setImageResource(R.mipmap.bt_jiaoxia_n);
                        iv_waist_up.setImageResource(R.mipmap.bt_yaobushang_n);
                        iv_waist_down.setImageResource(R.mipmap.bt_yaobuxia_n);
                        iv_p1.setVisibility(View.VISIBLE);
                        iv_p2.setVisibility(View.VISIBLE);

                        ((LinearLayout)iv_p1.getParent()).setVisibility(View.VISIBLE);
                        ((LinearLayout)iv_p2.getParent()).setVisibility(View.VISIBLE);

                        //类型4只使用第一个索引
                        if(currentSofa.getType() == 4){
                            currentIndex = 0;
                        }else if (item.getWeight() > 1) {//需要防止点头靠脚靠时候没有改变索引
                            currentIndex = weight == 1 ? 0 : 1;
                        } else {
                            currentIndex = weight;
                        }

                    }

                    //解决小的沙发切换过来没有使用错误码的问题
                    currentSofa.setLock1(false);
                    currentSofa.setLock2(false);
                    currentSofa.setLock3(false);
                    currentSofa.setLock4(false);

                    // Points the online-status thread at the new sofa so its callbacks update the
                    // right status codes.
                    deviceThread.setSofa(currentSofa);

                    // Order matters: load sets isConnect and dims the buttons, refresh redraws for
                    // the new sofa, and refreshlock requests a status reply whose callback clears
                    // isConnect and restores or keeps the dimming.
                    load();
                    refresh();
                    refreshlock();
                }else{//处理没有刷新的页面需要点击一下重新刷新
                    // Repeat tap on the current item: acts only on multi-part, non-type-4 items
                    // when the tapped half differs from currentIndex; e.g. currentIndex 0 and
                    // weight 2 switches to side 1, then dims if that side is locked or the device
                    // is not connected, otherwise restores colour.
                    if (item.getWeight() > 1
                            && (weight == 1 && currentIndex != 0 || weight != 1 && currentIndex != 1)
                            && currentSofa.getType() != 4) {
                        currentIndex = weight == 1 ? 0 : 1;
                        currentItem.setResId(SofaResIdUtil.getResIdReverseNoErr(currentSofa, weight));
                        isReGet = false;
                        if (currentIndex == 0 && currentSofa.isLock1()) {//检查前面是否连接错误秒
                            changeGray(true);
                        } else if (currentIndex == 1 && currentSofa.isLock2()) {//检查后面是否连接错误秒
                            changeGray(true);
                        } else {
                            if (BleManager.getInstance().getmClient().getConnectStatus(currentSofa.getAddress()) == BluetoothProfile.STATE_CONNECTED) {
                                resetColor();
                            } else {
                                changeGray(true);
                            }
                        }
                        refresh();
                        refreshlock();
                    }
                }
                // Closes the dialog after any pick; an exception anywhere in this handler is
                // logged with its message and skips this dismiss.
                roomOneDialog.disMiss();
            } catch (Exception e) {
                Log.e("roomOneDialog", e.getMessage());
            }
        }

        @Override
        public void onPicClick(List<CanvasView.Item> items, CanvasView.Item item) {

        }

        @Override
        public void addItemFail(Sofa sofa) {

        }
    };

    /**
     * isGoto and isHome tell connectCallBack.success which memory relegate to start; each is
     * cleared once used so the next success falls through to the next case.
     */
    private boolean isGoto = false;
    private boolean isHome = false;
    /**
     * Shared callback for most commands: success starts the pending action, fail is handled only
     * for the current sofa's address, and data is passed to saveLocation and mySuccess.
     */
    private BleManager.ConnectCallBack connectCallBack = new BleManager.ConnectCallBack() {
        @Override
        public void success() {
            // Priority on connection success: memory go-to, then home, then save (with a success
            // toast), and only then the plain control relegate.
            if (isGoto) {
                memoryGoToRelegate.start();
                isGoto = false;
                return;
            }
            if (isHome) {//长按
                memoryHomeRelegate.start();
                isHome = false;
                return;
            }
            if (isSave) {
                memorySaveRelegate.start();
                isSave = false;
                Tools.showToast(SofaControlActivity.this, getString(R.string.memory_setting_success));
            } else {
                if (controlRelegate != null) {
                    controlRelegate.start();
                }
            }

        }

        @Override
        public void fail(String address, int code, String message) {
            if (currentSofa.getAddress().equals(address)) {
                myFail(code, message);
            }
        }

        @Override
        public void dataCallBack(String address, byte cmd, byte[] data) {
            // Every data reply is offered to saveLocation with the P slot of the last P press;
            // saveLocation stores nothing unless byte 1 is 33, and mySuccess then clears lock
            // errors when needed.
            saveLocation(data, mInTouchEventCount.index);
            mySuccess();
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // Event flag 0x02 closes this screen.
        if (0x02 == event.getFlag()) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sofa_control);
        ButterKnife.bind(this);


        // Online changes: online sets status code 0 for side 0, and side 1 too when the sofa has
        // more than one child, then reconnects via refreshlock if disconnected or restores colour;
        // offline sets status code 5 on those sides, clears lock1 and lock2 and dims. refresh runs
        // in both cases.
        deviceThread = new DeviceOnlineThread();
        deviceThread.setOnlineCallBack(new DeviceOnlineThread.OnlineCallBack() {
            @Override
            public void onlineChangedCallBack(boolean isOnline) {
                if (currentSofa == null) return;
                if (isOnline) {
                    if (currentSofa.getChildCount() == 1) {
                        currentSofa.setStatusCode(0, 0);
                    } else {
                        currentSofa.setStatusCode(0, 0);
                        currentSofa.setStatusCode(0, 1);
                    }
                    if (BleManager.getInstance().getmClient().getConnectStatus(currentSofa.getAddress()) == BluetoothProfile.STATE_DISCONNECTED) {
                        refreshlock();
                    } else {
                        resetColor();
                    }
                } else {
                    //刷新设备的在线还是离线状态
                    if (currentSofa.getChildCount() == 1) {
                        currentSofa.setStatusCode(5, 0);
                    } else {
                        currentSofa.setStatusCode(5, 0);
                        currentSofa.setStatusCode(5, 1);
                    }
                    //变灰设置
                    currentSofa.setLock1(false);
                    currentSofa.setLock2(false);
                    changeGray(true);
                }
                refresh();
            }
        });

        // The gesture detector turns home-button touches into a single tap, which sends reset when
        // the sofa has no home, or a long press, which sends home when it does.
        mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
        // Home/reset button: the guards return false without consuming when no sofa is picked,
        // isReGet is set, the side is locked, another button is held, a status reply is pending,
        // the device is disconnected or the connect count is at its maximum.
        iv_homeorreset.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (currentSofa == null) {
                    return false;
                }
                if (isReGet) {//解决多个连接，收长按结束还要进行接下去的连接或者换了连接页面也可以通过此来停止执行下去
                    return false;
                }
                //判断如果锁住了就不需要去操作
                if (currentSofa.isLock(currentIndex)) {
                    refreshlock();
                    return false;
                }
                if (iscontrol) {
                    if (oldView != view) {
                        return false;
                    }
                }
                if (isConnect) {
                    return false;
                }
                if (BleManager.getInstance().getmClient().getConnectStatus(currentSofa.getAddress()) == BluetoothProfile.STATE_DISCONNECTED) {//如果是处于未连接状态
                    return false;
                }

                if (currentSofa.getConnectCount() >= SofaConfig.connect_maxcount) {
                    return false;
                }
                // On release with home support a stop is sent for the current side, so a home move
                // lasts only while the button is held; without home only the colour is restored,
                // and only when unlocked, status 0 and Bluetooth is on.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    iscontrol = false;
                    //先停止（设备复位没有手松开就停止的需要）
                    if (currentSofa.isHave_home()) {
                        isHome = false;
                        controlRelegate = new StopControlRelegate();
                        controlRelegate.setIndex(currentIndex);
                        controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                        resetColor();
                    } else {
                        //home的先判断是否锁上,和错误码来解决问题（锁上或者手机蓝牙关掉或者错误码不为0执行长按的时候连续执行点击home命令）
                        //重新设置位flase后，执行长按的setOnTouchListener事件重新判断重试的在这儿改变状态
                        if (!currentSofa.isLock(currentIndex) && currentSofa.getStatusCode1() == 0 && BleManager.getInstance().getmClient().isBluetoothOpened()) {
                            resetColor();
                        }
                    }
                    sv_sofa_control.requestDisallowInterceptTouchEvent(false);
                    Log.i(getClass().getName(), "ACTION_UP-----");
                }
                // Events that pass the guards go to the detector so tap and long press can fire;
                // returning true keeps the rest of the gesture coming to this view.
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // init binds the touch listeners and loads the room data before the dialog is scheduled
        // and EventBus is registered; the online thread starts last, once currentSofa handling is
        // in place.
        init();

        showNowRoomDialog();

        EventBus.getDefault().register(this);

        deviceThread.start();
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations and ends the online thread so no callback reaches a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        BleManager.getInstance().setBluetoothStateCallBack(null);
        deviceThread.destroyThread();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When App.isConnectOther is set the room data and dialog are reloaded; otherwise a
        // Bluetooth-state callback is installed that clears all four locks and redraws when
        // Bluetooth turns off, and refreshlock reconnects.
        if (App.isConnectOther) {
            App.isConnectOther = false;
            isPauseStop = false;
            deviceThread.startThread();
            initData();
            showNowRoomDialog();
        } else {
            deviceThread.startThread();

            BleManager.getInstance().setBluetoothStateCallBack(new BleManager.BluetoothStateCallBack() {
                @Override
                public void stateChanged(boolean value) {
                    if (!value) {
                        if (currentSofa != null) {
                            //变灰设置

                            currentSofa.setLock1(false);
                            currentSofa.setLock2(false);
                            currentSofa.setLock3(false);
                            currentSofa.setLock4(false);
                            refresh();

                        }
                    }
                }
            });
            refreshlock();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first because initData reads the room name, scene id and save flag
        // from getIntent().getExtras().
        setIntent(intent);
        super.onNewIntent(intent);
        initData();
        showNowRoomDialog();
        isPauseStop = false;
    }

    @Override
    protected void onPause() {

        // On pause: stamp the room's handle time, end any held press, stop the online thread, send
        // a stop unless leaving via the room list or after a lock command, then clear
        // BluetoothContext and detach the register callback.
        save();
        if (iscontrol) {//主要解决当按住不放时候进行跳转页面的
            iscontrol = false;
            resetColor();
        }
        //正在执行动作，进行退出的派发
        deviceThread.stopThread();
        //停止命令
        if (!isPauseStop) {
            if (!isReGet) {
                stop();
            }
        }

        //切换后记得清空上次的数据
        BluetoothContext.clear();
        BleManager.getInstance().setRegisterCallBack(null);

        super.onPause();
    }

    /**
     * Sends a stop for the current side unless it is locked; any exception, such as one raised
     * with no sofa picked, is caught and printed.
     */
    private void stop() {
        try {
            if (!currentSofa.isLock(currentIndex)) {
                controlRelegate = new StopControlRelegate();
                controlRelegate.setIndex(currentIndex);
                controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current time into the room's handle_time; when no room row matches roomName
     * nothing is written.
     */
    private void save() {
        SQLiteDatabase sqLiteDatabase = App.getInstance().getDataBaseHelper().getWritableDatabase();
        Room room = T_Room.find(sqLiteDatabase, roomName);
        if (room != null) {
            room.handle_time = System.currentTimeMillis();
            T_Room.update(sqLiteDatabase, room);
            sqLiteDatabase.close();
        }
    }

    /**
     * All axis, P and two-part sofa image buttons share this activity's onTouch; the home button
     * has its own listener set in onCreate.
     */
    private void init() {
        iv_head_up.setOnTouchListener(this);
        iv_head_down.setOnTouchListener(this);
        iv_foot_up.setOnTouchListener(this);
        iv_foot_down.setOnTouchListener(this);
        iv_waist_up.setOnTouchListener(this);
        iv_waist_down.setOnTouchListener(this);
        iv_p1.setOnTouchListener(this);
        iv_p2.setOnTouchListener(this);
        iv_sofa_item1.setOnTouchListener(this);

        addItemToCanvasRelegate = new AddItemToCanvasRelegate();
        initData();
    }

    /**
     * Resets per-room state, reads the room from the intent extras, reloads its sofas from SQLite
     * and drops the old dialog so the next show rebuilds it.
     */
    private void initData() {
        currentSofa = null;
        isConnect = false;
        isReGet = false;
        if (roomOneDialog != null) {
            roomOneDialog.disMiss();
            roomOneDialog = null;
        }
        currentItem = null;

        currentIndex = 0;
        Bundle bundle = getIntent().getExtras();
        //加入了切换操作
        if (roomName != null && !bundle.getString("roomName").equals(roomName)) {
            if (bundle.getInt("save", 1) == 1) {
                save();
            }
        }
        roomName = bundle.getString("roomName");
        cl_title.setTitle(roomName);
        cl_title.setOnRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.redirectSetting(SofaControlActivity.this, roomName, sceneId);
            }
        });
        sceneId = bundle.getInt("sceneId");
        SQLiteDatabase sqLiteDatabase = App.getInstance().getDataBaseHelper().getWritableDatabase();
        mSofas = T_Sofa.getListByRoomName(sqLiteDatabase, roomName, sceneId);
        sqLiteDatabase.close();

        // With at least one sofa, both sofa images are hidden until one is picked from the dialog.
        if (mSofas.size() > 0) {
            iv_sofa_item.setVisibility(View.GONE);
            iv_sofa_item1.setVisibility(View.GONE);
            if (currentSofa != null) {
                for (Sofa t : mSofas) {
                    if (t.getAddress().equals(currentSofa.getAddress())) {
                        t.setLock1(currentSofa.isLock1());
                        t.setLock2(currentSofa.isLock2());
                        t.setLock3(currentSofa.isLock3());
                        t.setLock4(currentSofa.isLock4());
                        break;
                    }
                }
            }
            refresh();
        }
    }

    /**
     * Redraws the sofa picture, lock icon and section visibility from currentSofa and
     * currentIndex; does nothing when no sofa is picked.
     */
    private void refresh() {
        if (currentSofa == null) return;

        // Keeps the canvas item's picture matching the current side and its angle.
        if (roomOneDialog != null && currentItem != null) {
            //录入图片==角度（解决旋转问题）
            currentItem.setResId(SofaResIdUtil.getResIdReverseNoErr(currentSofa, currentIndex));
        }

        // Layout by child count: 1 shows iv_sofa_item at 40dp, 2 shows iv_sofa_item1 with the
        // image of the current side, 4 shows iv_sofa_item with 70dp and 10dp parameters; other
        // counts leave the images as they are. At the maximum connect count both status codes are
        // reset to 0 first.
        if (currentSofa.getChildCount() == 1) {//如果一个的话
            if (currentSofa.getConnectCount() >= SofaConfig.connect_maxcount) {
                currentSofa.setStatusCode1(0);
                currentSofa.setStatusCode2(0);
            }
            iv_sofa_item.setImageResource(SofaResIdUtil.getResId(currentSofa, currentIndex));
            ViewHelpUtil.setViewLayoutParams(iv_sofa_item, 0, DensityUtil.dip2px(this, 40));
            iv_sofa_item.setVisibility(View.VISIBLE);
            iv_sofa_item1.setVisibility(View.GONE);
        } else if (currentSofa.getChildCount() == 2) {
            if (currentIndex == 0) {
                if (currentSofa.getConnectCount() >= SofaConfig.connect_maxcount) {
                    currentSofa.setStatusCode1(0);
                    currentSofa.setStatusCode2(0);
                }
                iv_sofa_item1.setImageResource(SofaResIdUtil.getResId(currentSofa, 0));
            } else if (currentIndex == 1) {
                if (currentSofa.getConnectCount() >= SofaConfig.connect_maxcount) {
                    currentSofa.setStatusCode1(0);
                    currentSofa.setStatusCode2(0);
                }
                iv_sofa_item1.setImageResource(SofaResIdUtil.getResId(currentSofa, 1));
            }

            iv_sofa_item.setVisibility(View.GONE);
            iv_sofa_item1.setVisibility(View.VISIBLE);
        } else if (currentSofa.getChildCount() == 4) {
            if (currentSofa.getConnectCount() >= SofaConfig.connect_maxcount) {
                currentSofa.setStatusCode1(0);
                currentSofa.setStatusCode2(0);
            }
            iv_sofa_item.setImageResource(SofaResIdUtil.getResId(currentSofa, currentIndex));
            ViewHelpUtil.setViewLayoutParamsControl(iv_sofa_item, 0, DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 10));

            iv_sofa_item.setVisibility(View.VISIBLE);
            iv_sofa_item1.setVisibility(View.GONE);
        }

        // The lock icon follows lock1 for side 0 and lock2 for side 1; any other index is shown
        // unlocked.
        if (currentIndex == 0 && currentSofa.isLock1() || currentIndex == 1 && currentSofa.isLock2()) {
            if (lockResId != R.mipmap.bt_suoguan_n) {
                iv_lock_status.setImageResource(R.mipmap.bt_suoguan_n);
                lockResId = R.mipmap.bt_suoguan_n;
            }
        } else {
            if (lockResId != R.mipmap.bt_shuokai_n) {
                iv_lock_status.setImageResource(R.mipmap.bt_shuokai_n);
                lockResId = R.mipmap.bt_shuokai_n;
            }
        }
        //foot
        if (currentSofa.isHave_foot()) {
            ll_foot.setVisibility(View.VISIBLE);
        } else {
            ll_foot.setVisibility(View.INVISIBLE);
        }

        if (currentSofa.isHave_head()) {
            ll_head.setVisibility(View.VISIBLE);
        } else {
            ll_head.setVisibility(View.INVISIBLE);
        }
        if (currentSofa.isHave_waist()) {
            ll_waist.setVisibility(View.VISIBLE);
        } else {
            ll_waist.setVisibility(View.INVISIBLE);
        }
        if (currentSofa.isHave_barrel_lamp() || currentSofa.isHave_light_belt() || currentSofa.isHave_read_lamp() || currentSofa.isHave_chirismus()) {
            iv_light.setVisibility(View.VISIBLE);
        } else {
            iv_light.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the room dialog after 800 ms, building it on first use with moving disabled and delete
     * hidden, and filling it from mSofas; skipped if the screen is finishing by then.
     */
    private void showNowRoomDialog() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {//切换页面时候的中断
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (roomOneDialog == null) {
                            roomOneDialog = new RoomOneDialog.Builder(SofaControlActivity.this)
                                    .title(roomName)
                                    .showDelete(false)
                                    .build();
                            roomOneDialog.getCanvasView().setMoveEnable(false);
                            addItemToCanvasRelegate.addItems(roomOneDialog.getCanvasView(), mSofas, sceneId, false, false, onItemClickLinstner);
                        }
                        roomOneDialog.show();
                    }
                });
            }
        }, 800);
    }

    /**
     * 刷新加锁解锁状态
     */
    private void refreshlock() {
        // Registers a one-shot data callback that reads lock and status from the next reply for
        // the current sofa and then unregisters itself, clearing queued writes; if not connected
        // it also starts a connection unless one is in progress.
        BluetoothContext.clear();

        if (currentSofa == null) return;

        //已连接时只注册数据回调，否则注册回调后再尝试连接
        if (BleManager.getInstance().getmClient().getConnectStatus(currentSofa.getAddress()) == BluetoothProfile.STATE_CONNECTED) {
            BleManager.getInstance().setRegisterCallBack(new BleManager.DataCallBack() {
                @Override
                public void dataCallBack(String address, byte cmd, byte[] data) {
                    // Replies from other addresses are ignored and the callback stays registered
                    // for the right one.
                    if (!currentSofa.getAddress().equals(address)) {
                        return;
                    }

                    currentSofa.setStatusCode1(0);
                    currentSofa.setStatusCode2(0);

                    BleManager.getInstance().parseRegisterData(currentSofa, data);

                    // After parsing, lock3 and lock4 follow lock1 and lock2 being unlocked, so the
                    // icon and button dimming match the side's state before refresh redraws it.
                    if (!currentSofa.isLock1()) currentSofa.setLock3(false);//前面解锁的时候后面也应该是解锁状态
                    if (!currentSofa.isLock2()) currentSofa.setLock4(false);//前面解锁的时候后面也应该是解锁状态

                    if (currentSofa.isLock(currentIndex)) {//检查前面是否连接错误秒
                        changeGray(true);
                    } else {
                        resetColor();
                    }
                    isConnect = false;

                    refresh();
                    //错误时候清除上次记住的数据
                    BleManager.getInstance().getWriteEnities().clear();
                    BleManager.getInstance().setRegisterCallBack(null);
                }
            });
            return;
        }

        // Same one-shot callback as the connected branch; it must be registered before tryConnect
        // so the reply to the status request below is caught.
        BleManager.getInstance().setRegisterCallBack(new BleManager.DataCallBack() {
            @Override
            public void dataCallBack(String address, byte cmd, byte[] data) {
                if (!currentSofa.getAddress().equals(address)) {
                    return;
                }

                currentSofa.setStatusCode1(0);
                currentSofa.setStatusCode2(0);

                BleManager.getInstance().parseRegisterData(currentSofa, data);

                if (!currentSofa.isLock1()) currentSofa.setLock3(false);//前面解锁的时候后面也应该是解锁状态
                if (!currentSofa.isLock2()) currentSofa.setLock4(false);//前面解锁的时候后面也应该是解锁状态

                if (currentSofa.isLock(currentIndex)) {//检查前面是否连接错误秒
                    changeGray(true);
                } else {
                    resetColor();
                }
                isConnect = false;

                refresh();
                //错误时候清除上次记住的数据
                BleManager.getInstance().getWriteEnities().clear();
                BleManager.getInstance().setRegisterCallBack(null);
            }
        });

        // Skipped while a connection is already in progress, so repeated taps do not start a
        // second attempt.
        if (BleManager.getInstance().getmClient().getConnectStatus(currentSofa.getAddress()) != BluetoothProfile.STATE_CONNECTING) {
            //弹出正在连接
            ToastUtil.showShortToast(R.string.sofa_connecting);
            BleManager.getInstance().tryConnect(currentSofa.getAddress(), new BleManager.ConnectCallBack() {
                @Override
                public void success() {
                    //弹出 连接成功
                    ToastUtil.showShortToast(R.string.sofa_connection_succeeded);
                    BluetoothContext.clear();
                    Log.e(currentSofa.getAddress(), "");
                    isConnect = false;
                    //连接成功 则请求一次数据
                    //此时是连接状态
                    BleManager.getInstance().performWrite(currentSofa.getAddress(), (byte) 1, null);
                }

                @Override
                public void fail(String address, int code, String message) {
                    //弹出 连接失败
                    ToastUtil.showShortToast(R.string.sofa_connection_failed);

                    Log.e(address, message);
                    // Connection failure for the current sofa: restore colour, let myFail set lock
                    // or status and dim again, then retry refreshlock after 7000 ms.
                    if (currentSofa.getAddress().equals(address)) {
                        resetColor();
                        SofaControlActivity.this.myFail(code, message);
                        //7秒后重新操作
                        BluetoothContext.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshlock();
                            }
                        }, 7000);
                    }
                }

                @Override
                public void dataCallBack(String address, byte cmd, byte[] data) {
                    //不能在这儿更新，data不一定是当前设备返回的
                    isShowNoOpenBluetooth = false;
                }
            });
        }
    }

    @OnClick({R.id.iv_sofa_item, R.id.iv_lock_status, R.id.iv_light, R.id.rl_nowroom, R.id.rl_room_list})
    public void onViewClicked(View view) {
        // Clicks are ignored while a control button is held.
        if (iscontrol) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_light:
                // The light screen opens, in its bed variant for type 2, only when the side is
                // unlocked, its status code is 0, Bluetooth is on and the connect count is below
                // the maximum; otherwise a reconnect is attempted instead.
                if (currentSofa == null || isConnect) {
                    return;
                }
                if (isReGet) {//解决多个连接，收长按结束还要进行接下去的连接或者换了连接页面也可以通过此来停止执行下去
                    return;
                }
                if (!currentSofa.isLock(currentIndex) && currentSofa.getStatusCode(currentIndex) == 0 && BleManager.getInstance().getmClient().isBluetoothOpened() && currentSofa.getConnectCount() < SofaConfig.connect_maxcount) {
                    if (currentSofa.getType() == 2) {
                        IntentUtils.redirectBedLight(SofaControlActivity.this, currentSofa, currentIndex);
                    } else {
                        IntentUtils.redirectLight(SofaControlActivity.this, currentSofa, currentIndex);
                    }
                } else {
                    refreshlock();
                    return;
                }
                break;
            case R.id.iv_lock_status:
                // Sets oldView to the lock button so the home button's iscontrol check treats it
                // as the active view.
                oldView = iv_lock_status;
                lockOrUnlock();
                break;
            case R.id.iv_sofa_item:
                // Tapping the sofa picture retries the status request, except after a lock command
                // or while a connection is in progress.
                if (isReGet) {
                    return;
                }
                //判读是否连接不是正在连接，如果正在连接就不用执行
                if (BleManager.getInstance().getmClient().getConnectStatus(currentSofa.getAddress()) != BluetoothProfile.STATE_CONNECTING) {
                    refreshlock();
                }
                break;
            case R.id.rl_room_list:
                RoomListDialogFragment roomListDialogFragment = new RoomListDialogFragment(this);
                roomListDialogFragment.setRoomData(T_Room.getAllNoOrder(roomListDialogFragment.getSqliteDatabase()));
                roomListDialogFragment.setItemOnclickListener(new RoomListDialogFragment.ItemOnclickListener() {
                    @Override
                    public void onItemClick(String roomName, SQLiteDatabase sqliteDatabase) {

                        // A scene id of -1 means no sofa in that room, so nothing happens;
                        // otherwise isPauseStop is set so this screen's onPause sends no stop
                        // before the new room opens.
                        int sceneId = T_Sofa.getSceneIdByRoomName(sqliteDatabase, roomName);
                        if (sceneId != -1) {
                            clearBle();
                            isPauseStop = true;
                            IntentUtils.redirectSofaControl(SofaControlActivity.this, roomName, sceneId);
                        }
                    }
                });
                roomListDialogFragment.show(getFragmentManager(), "dialogFrgment");
                break;
            case R.id.rl_nowroom:
                showNowRoomDialog();
                break;
        }
    }

    /**
     * 当前账号别别人得sofa在线
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockEvent lockEvent) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lockEvent.getObj() == null) {
                    if (currentSofa != null) {
                        //都执行一下便可以解决加锁解锁问题
                        currentSofa.setLock1(false);
                        currentSofa.setLock2(false);
                        currentSofa.setLock3(false);
                        currentSofa.setLock4(false);

                        if (currentSofa.getType() == 2 || (currentSofa.getType() == 1 && currentSofa.getChildCount() == 1)) {
                            iv_sofa_item.setImageResource(SofaResIdUtil.getResId(currentSofa, currentIndex));
                        } else {
                            iv_sofa_item1.setImageResource(SofaResIdUtil.getResId(currentSofa, currentIndex));
                        }

                        iv_lock_status.setImageResource(R.mipmap.bt_shuokai_n);
                        lockResId = R.mipmap.bt_shuokai_n;

                        //断开连接
                        BleManager.getInstance().getmClient().disconnect(currentSofa.getAddress());
                        resetColor();
                    }
                } else {
                    if (currentSofa != null && !((String) lockEvent.getObj()).equals(currentSofa.getAddress())) {
                        //断开连接
                        BleManager.getInstance().getmClient().disconnect(currentSofa.getAddress());
                    }
                }
            }
        });

    }


    /**
     * Connects and writes the control command with an empty payload; the reply toggles the current
     * side's lock. isReGet is set when the side was unlocked, which blocks other commands until a
     * new pick or side switch.
     */
    private void lockOrUnlock() {
        if (currentSofa == null) {
            return;
        }
        BleManager.getInstance().connect(currentSofa.getAddress(), new BleManager.ConnectCallBack() {
            @Override
            public void success() {
                if (!currentSofa.isLock(currentIndex)) {

                    isReGet = true;//加解锁连接,不再重连
                    BleManager.getInstance().performWrite(currentSofa.getAddress(), SofaConfig.commandId_control, new byte[]{});
                } else {
                    isReGet = false;
                    BleManager.getInstance().performWrite(currentSofa.getAddress(), SofaConfig.commandId_control, new byte[]{});
                }

            }

            @Override
            public void fail(String address, int code, String message) {
                // device_lock: if the side was already locked but isLock2 for it is false, the
                // user is told they cannot unlock; the side is then marked locked with status 0.
                // connectFail unlocks the side and stores the code as both status codes. Other
                // codes only toast. Buttons are dimmed in every case.
                if (code == SofaConfig.device_lock) {
                    if (currentSofa.isLock(currentIndex)) {
                        if (!currentSofa.isLock2(currentIndex)) {//判断是否自己加的锁
                            Tools.showToast(SofaControlActivity.this, getString(R.string.no_right_to_unlock));
                        }
                    }

                    currentSofa.setStatusCode1(0);
                    currentSofa.setStatusCode2(0);

                    //代表屏锁上了
                    currentSofa.setLock(true, currentIndex);
                    refresh();
                } else if (code == BleManager.connectFail) {//如果没有注册
                    currentSofa.setLock(false, currentIndex);

                    //将锁的时候的错误码赋值
                    currentSofa.setStatusCode1(code);
                    currentSofa.setStatusCode2(code);
                    refresh();
                } else {
                    Tools.showToast(SofaControlActivity.this, message);
                }

                changeGray(true);
            }

            @Override
            public void dataCallBack(String address, byte cmd, byte[] data) {
                // Success reply flips the current side's lock and copies it to the matching back
                // flag, e.g. side 1 with lock2 false becomes lock2 true and lock4 true; then both
                // status codes are zeroed and buttons dim or restore.
                if (currentIndex == 0) {
                    currentSofa.setLock1(!currentSofa.isLock1());//翻转
                    currentSofa.setLock3(currentSofa.isLock1());//分开前面是前面的状态，后面实际是后面的状态
                } else {
                    currentSofa.setLock2(!currentSofa.isLock2());
                    currentSofa.setLock4(currentSofa.isLock2());//分开前面是前面的状态，后面实际是后面的状态
                }

                currentSofa.setStatusCode1(0);
                currentSofa.setStatusCode2(0);


                refresh();
                if (currentSofa.isLock(currentIndex)) {
                    changeGray(true);
                } else {
                    resetColor();
                }

            }
        });

    }

    /**
     * Created once by load(); resetColor removes it from BluetoothContext.
     */
    private Runnable colorRunable;

    /**
     * Marks a status reply as pending and dims the buttons without touching the lock icon; the
     * reply callback or resetColor clears isConnect again.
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
        changeGray(false);
    }

    /**
     * 变灰
     *
     * @param setLockAlpha 是否呼叫了锁的图片设置
     */
    private void changeGray(boolean setLockAlpha) {
        iv_head_up.getDrawable().setAlpha(alpha);
        iv_head_down.getDrawable().setAlpha(alpha);
        iv_foot_up.getDrawable().setAlpha(alpha);
        iv_foot_down.getDrawable().setAlpha(alpha);
        iv_waist_up.getDrawable().setAlpha(alpha);
        iv_waist_down.getDrawable().setAlpha(alpha);

        if (setLockAlpha) {
            try {
                if (currentIndex == 0 && currentSofa.isLock1() || currentIndex == 1 && currentSofa.isLock2()) {
                    iv_lock_status.getDrawable().setAlpha(max_alpha);
                } else {
                    iv_lock_status.getDrawable().setAlpha(alpha);
                }
            } catch (Exception e) {
                Log.d("ABCABCABC", e.getMessage());
                iv_lock_status.getDrawable().setAlpha(alpha);
            }
        }
        if (currentSofa != null && currentSofa.getType() == 2) {
            iv_light.setImageResource(R.mipmap.bt_bed_light);
        } else {
            iv_light.setImageResource(R.mipmap.bt_dengguanhui_n);
        }

        iv_light.getDrawable().setAlpha(alpha);
        iv_p1.getDrawable().setAlpha(alpha);
        iv_homeorreset.getDrawable().setAlpha(alpha);
        iv_p2.getDrawable().setAlpha(alpha);
        isGrey = true;

    }

    /**
     * Full opacity used by resetColor and by changeGray for a locked lock icon.
     */
    private int max_alpha = 255;

    /**
     * Returns early at the maximum connect count so the buttons stay dim; otherwise cancels
     * colorRunable, clears isConnect and isGrey, restores full alpha and shows the lit light image
     * unless the sofa is type 2.
     */
    private void resetColor() {
        if (currentSofa.getConnectCount() >= SofaConfig.connect_maxcount) return;
        //移除动作
        BluetoothContext.remove(colorRunable);
        isConnect = false;
        isGrey = false;
        iv_head_up.getDrawable().setAlpha(max_alpha);
        iv_head_down.getDrawable().setAlpha(max_alpha);
        iv_foot_up.getDrawable().setAlpha(max_alpha);
        iv_foot_down.getDrawable().setAlpha(max_alpha);
        iv_waist_up.getDrawable().setAlpha(max_alpha);
        iv_waist_down.getDrawable().setAlpha(max_alpha);
        iv_lock_status.getDrawable().setAlpha(max_alpha);
        if (currentSofa != null && currentSofa.getType() == 2) {
            iv_light.setImageResource(R.mipmap.bt_bed_light);
        } else {
            iv_light.setImageResource(R.mipmap.bt_dengliang_h);
        }

        iv_light.getDrawable().setAlpha(max_alpha);
        iv_p1.getDrawable().setAlpha(max_alpha);
        iv_homeorreset.getDrawable().setAlpha(max_alpha);
        iv_p2.getDrawable().setAlpha(max_alpha);
    }


    /**
     * Turns a failure code into state: device_lock marks the side locked with status 0 and dims
     * without the lock icon; connectFail unlocks the side and both back flags and stores the code
     * as status; Bluetooth-off toasts only once until isShowNoOpenBluetooth is reset; any other
     * code toasts its message.
     */
    private void myFail(int code, String message) {

        if (code == SofaConfig.device_lock) {//如果锁上了
            currentSofa.setStatusCode1(0);
            currentSofa.setStatusCode2(0);

            //代表屏锁上了
            currentSofa.setLock(true, currentIndex);
            refresh();
            changeGray(false);
        } else {
            if (code == BleManager.connectFail) {//没有注册
                currentSofa.setLock(false, currentIndex);
                //前面每次执行一个按钮操作都会检查所以解锁操作要把2个解锁
                currentSofa.setLock3(false);
                currentSofa.setLock4(false);

                //将锁的时候的错误码赋值
                currentSofa.setStatusCode1(code);
                currentSofa.setStatusCode2(code);
                refresh();
                changeGray(true);
            } else {
                if (BleManager.BluetoothNotOpen == code) {
                    if (!isShowNoOpenBluetooth) {
                        isShowNoOpenBluetooth = true;
                        Tools.showToast(SofaControlActivity.this, message);
                    }
                } else {
                    Tools.showToast(SofaControlActivity.this, message);
                }
                changeGray(true);
            }
        }

    }

    /**
     * Resets the Bluetooth-off toast flag; when T_Sofa.isRight is false for the sofa, the current
     * side's lock and both status codes are cleared and the view redrawn.
     */
    private void mySuccess() {
        isShowNoOpenBluetooth = false;
        if (currentSofa == null) return;
        //将正常的状态显示出来
        if (!T_Sofa.isRight(currentSofa)) {//判断是否是我的可控设备
            currentSofa.setLock(false, currentIndex);//将所有加锁的错误解决

            currentSofa.setStatusCode1(0);
            currentSofa.setStatusCode2(0);
            refresh();
        }
    }


    /**
     * Shared touch handler: iv_sofa_item1 selects a side and retries the connection, while the
     * axis and P buttons send a start on press and a stop on release for the current side.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (currentSofa == null) {
            return false;
        }
        if (isConnect) {
            return false;
        }

        if (view.getId() == R.id.iv_sofa_item1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && iscontrol) {
                return false;
            }
            //点击时候先清空一次命令
            if (event.getAction() == MotionEvent.ACTION_DOWN && currentSofa.getStatusCode1() != 0) {
                BleManager.getInstance().getWriteEnities().clear();
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN && BleManager.getInstance().getWriteEnities().size() == 0) {
                if (iv_sofa_item1.getVisibility() != View.VISIBLE) {
                    return false;
                }
                int index;
                // The tapped half selects the side: for a 300 px wide image, x 120 gives side 0
                // and x 200 gives side 1; type 4 is always kept on side 0.
                if (event.getX() < iv_sofa_item1.getWidth() / 2) {
                    index = 0;
                } else {
                    index = 1;
                }
                if (currentIndex != index) {
                    isReGet = false;
                    if(currentSofa.getType() == 4){
                        currentIndex = 0;
                    }else{
                        currentIndex = index;
                    }

                    // After a side switch the buttons are dimmed if that side is locked or the
                    // device is not connected, and restored otherwise.
                    if (currentIndex == 0 && currentSofa.isLock1()) {//检查前面是否连接错误秒
                        changeGray(true);
                    } else if (currentIndex == 1 && currentSofa.isLock2()) {//检查后面是否连接错误秒
                        changeGray(true);
                    } else {
                        if (BleManager.getInstance().getmClient().getConnectStatus(currentSofa.getAddress()) == BluetoothProfile.STATE_CONNECTED) {
                            resetColor();
                        } else {
                            changeGray(true);
                        }
                    }
                    refresh();
                } else {
                    if (isReGet) {//解决多个连接，收长按结束还要进行接下去的连接或者换了连接页面也可以通过此来停止执行下去
                        return false;
                    }
                    if (currentSofa.isLock(currentIndex)) {
                        return false;
                    }
                }
                // Connected: consume the event and do nothing more; otherwise request status
                // unless a connection is under way. Any exception here is swallowed.
                try {
                    //判断是否连接不是正在连接，如果正在连接就不用执行
                    if (BleManager.getInstance().getmClient().getConnectStatus(currentSofa.getAddress()) == BluetoothProfile.STATE_CONNECTED) {
                        return true;
                    }
                    if (BleManager.getInstance().getmClient().getConnectStatus(currentSofa.getAddress()) != BluetoothProfile.STATE_CONNECTING) {
                        refreshlock();
                    }
                } catch (Exception e) {
                }
            }
            return true;
        }

        // From here on only the axis and P buttons are handled; isReGet and a locked side stop
        // them before any command is built.
        if (isReGet) {//解决多个连接，收长按结束还要进行接下去的连接或者换了连接页面也可以通过此来停止执行下去
            return false;
        }


        if (currentSofa.isLock(currentIndex)) {
            return false;
        }

        // On release iscontrol is cleared first; a release on a view other than oldView (the
        // finger slid here from another button) is consumed without sending anything.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            iscontrol = false;
            //停止动作（主要是p按下在滑动到其他按钮上面时候没有去解决对应的按钮停并恢复状态的）
            if (oldView != null && oldView != view) {
                return true;
            }
            //判断如果锁住了就不需要去操作
            if (!currentSofa.isLock(currentIndex) && currentSofa.getStatusCode1() == 0 && BleManager.getInstance().getmClient().isBluetoothOpened()) {
                resetColor();
            }
        }

        // Because the release branch just cleared iscontrol, this check stops MOVE events during a
        // press and presses on other buttons, so only DOWN and the release go on to build
        // commands.
        if (iscontrol) {//解决问题: 当点头按钮不放左右缓慢从靠脚滑到靠腰的时候mysuccess后在执行control(up,down等)后还会执行connect从而执行多遍最后只有数据执行
            return false;
        }
        if (currentSofa.getConnectCount() >= SofaConfig.connect_maxcount) {
            return false;
        }

        // A second press on the same button while writes are still queued is refused; otherwise
        // the press takes control, dims the buttons and stops the scroll view from stealing the
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//down的时候去星铁你这个按钮不让后面去主动控制，解决body多个连接和整个bady和触摸滑动问题
            if (oldView != null) {
                if (oldView == view) {
                    if (BleManager.getInstance().getWriteEnities().size() > 0) {
                        return false;
                    }
                }
            }
            iscontrol = true;
            changeGray(true);
            sv_sofa_control.requestDisallowInterceptTouchEvent(true);
        }
        // oldView is updated on every event that reaches here, so the release check above compares
        // against the button pressed last.
        oldView = view;
        // When isLock2 is true for the current side the event is consumed with no command sent.
        if (currentSofa.isLock2(currentIndex)) {//如果灰了
            return true;
        }
        // Each axis button acts only when its section is visible: press builds an Up or Down
        // relegate limited to that part and side, release or cancel builds a Stop for the same
        // part, and connectCallBack.success starts it.
        switch (view.getId()) {
            case R.id.iv_head_up:
                if (ll_head.getVisibility() != View.VISIBLE) {
                    break;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //启动动作
                    controlRelegate = new UpControlRelegate();
                    controlRelegate.setOnlyControlHead(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    //停止动作
                    controlRelegate = new StopControlRelegate();
                    controlRelegate.setOnlyControlHead(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                }
                break;
            case R.id.iv_head_down:
                if (ll_head.getVisibility() != View.VISIBLE) {
                    break;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //启动动作
                    controlRelegate = new DownControlRelegate();
                    controlRelegate.setOnlyControlHead(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    controlRelegate = new StopControlRelegate();
                    controlRelegate.setOnlyControlHead(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);

                }
                break;
            case R.id.iv_foot_up:
                if (ll_foot.getVisibility() != View.VISIBLE) {
                    break;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    controlRelegate = new UpControlRelegate();
                    controlRelegate.setOnlyControlFoot(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    //停止动作
                    controlRelegate = new StopControlRelegate();
                    controlRelegate.setOnlyControlFoot(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                }
                break;
            case R.id.iv_foot_down:
                if (ll_foot.getVisibility() != View.VISIBLE) {
                    break;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //启动动作
                    controlRelegate = new DownControlRelegate();
                    controlRelegate.setOnlyControlFoot(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    //停止动作
                    controlRelegate = new StopControlRelegate();
                    controlRelegate.setOnlyControlFoot(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                }
                break;
            case R.id.iv_waist_up:
                if (ll_waist.getVisibility() != View.VISIBLE) {
                    break;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //启动动作
                    controlRelegate = new UpControlRelegate();
                    controlRelegate.setOnlyControlWaist(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    //停止动作
                    controlRelegate = new StopControlRelegate();
                    controlRelegate.setOnlyControlWaist(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                }
                break;
            case R.id.iv_waist_down:
                if (ll_waist.getVisibility() != View.VISIBLE) {
                    break;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //启动动作
                    controlRelegate = new DownControlRelegate();
                    controlRelegate.setOnlyControlWaist(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    //停止动作
                    controlRelegate = new StopControlRelegate();
                    controlRelegate.setOnlyControlWaist(currentIndex);
                    controlRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
                }
                break;
            // P1 and P2 pass slot 0 or 1 to memory(), which handles short and long presses.
            case R.id.iv_p1:
                memory(event, 0);
                break;
            case R.id.iv_p2:
                memory(event, 1);
                break;
        }

        // Releasing any button lets the scroll view intercept touches again.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            sv_sofa_control.requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

    /**
     * Long告诉你长按事件
     *
     * @param index 0  或者 1 表示需要的是P1还是P2的数据
     */
    private void memory(MotionEvent event, int index) {
        // Memory commands need an established connection; otherwise the event is dropped.
        if (BluetoothProfile.STATE_CONNECTED != BleManager.getInstance().getmClient().getConnectStatus(currentSofa.getAddress()))
            return;
        // Press records the P slot and, when no earlier release is counted, posts the long-press
        // runnable for 3000 ms; a count of 1 or more is reset to 0 first so the runnable can be
        // posted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mInTouchEventCount.index = index;
            if (mInTouchEventCount.touchCount >= 1) {
                mInTouchEventCount.touchCount = 0;
            }
            if (mInTouchEventCount.touchCount == 0) {
                //开始子线程记录长按事件
                mHandler.postDelayed(mInTouchEventCount, 3000);
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Release counts a touch and cancels the pending runnable; if it already fired as a
            // long press, the state is reset and no go-to is sent.
            mInTouchEventCount.touchCount++;
            mHandler.removeCallbacks(mInTouchEventCount);
            if (mInTouchEventCount.isLongClick) {//如果是长按入口的
                mInTouchEventCount.isLongClick = false;
                mInTouchEventCount.touchCount = 0;
                return;
            }
            //先判断是否有值
            if (currentIndex == 0) {
                if (index == 0) {
                    if (currentSofa.getLocatioin_foot1() == -1) {
                        if (!isGrey) {
                            Tools.showToast(SofaControlActivity.this, getString(R.string.no_memory_position));
                            refreshlock();
                        }
                        return;
                    }
                } else {
                    if (currentSofa.getLocatioin_foot21() == -1) {
                        if (!isGrey) {
                            Tools.showToast(SofaControlActivity.this, getString(R.string.no_memory_position));
                            refreshlock();
                        }
                        return;
                    }
                }
            } else {
                if (index == 0) {
                    if (currentSofa.getLocatioin_foot2() == -1) {
                        if (!isGrey) {
                            Tools.showToast(SofaControlActivity.this, getString(R.string.no_memory_position));
                            refreshlock();
                        }
                        return;
                    }
                } else {
                    if (currentSofa.getLocatioin_foot22() == -1) {
                        if (!isGrey) {
                            Tools.showToast(SofaControlActivity.this, getString(R.string.no_memory_position));
                            refreshlock();
                        }
                        return;
                    }
                }
            }

            // isGoto must be set before control so connectCallBack.success starts the go-to
            // relegate.
            memoryGoToRelegate.setIndex(currentIndex);
            memoryGoToRelegate.setPnumber(index);
            isGoto = true;
            memoryGoToRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
        } else {
            // Any other action, such as a move, also sets isGoto, so the next connection success
            // starts the go-to relegate.
            Log.i("PPPP", "memory-----1111");
            isGoto = true;
        }


    }

    //刷新 长按数据进行数据保存
    private void saveLocation(byte[] data, int index) {
        //表示长按后设备发出的值
        if (data[1] == 33) {
            if (index == 0) {
                if (data[2] == 1) {//前面
                    if (data[3] == 1) {
                        currentSofa.setLocatioin_foot1(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    } else if (data[3] == 2) {
                        currentSofa.setLocatioin_head1(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    } else if (data[3] == 3) {
                        currentSofa.setLocatioin_waist1(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    }
                } else if (data[2] == 2) {//后面
                    if (data[3] == 1) {
                        currentSofa.setLocatioin_foot2(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    } else if (data[3] == 2) {
                        currentSofa.setLocatioin_head2(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    } else if (data[3] == 3) {
                        currentSofa.setLocatioin_waist2(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    }
                }
            } else {
                if (data[2] == 1) {//1
                    if (data[3] == 1) {
                        currentSofa.setLocatioin_foot21(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    } else if (data[3] == 2) {
                        currentSofa.setLocatioin_head21(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    } else if (data[3] == 3) {
                        currentSofa.setLocatioin_waist21(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    }
                } else if (data[2] == 2) {//2
                    if (data[3] == 1) {
                        currentSofa.setLocatioin_foot22(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    } else if (data[3] == 2) {
                        currentSofa.setLocatioin_head22(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    } else if (data[3] == 3) {
                        currentSofa.setLocatioin_waist22(MemorySaveRelegate.bytesToInt(data[4], data[5]));
                    }
                }
            }
            // The updated sofa is written back to SQLite after any matching branch, and also when
            // no branch matched.
            SQLiteDatabase sqLiteDatabase = App.getInstance().getDataBaseHelper().getWritableDatabase();
            T_Sofa.update(sqLiteDatabase, currentSofa);
            sqLiteDatabase.close();
        }

    }


    /**
     * Press handling for the home button, matching onTouch: a repeated press while writes are
     * queued is ignored, otherwise control is taken and buttons dimmed; oldView is updated on
     * every event.
     */
    private void resetTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (oldView != null) {
                if (oldView == view) {
                    if (BleManager.getInstance().getWriteEnities().size() > 0) {
                        return;
                    }
                }
            }
            changeGray(true);
            iscontrol = true;
            sv_sofa_control.requestDisallowInterceptTouchEvent(true);
        }
        oldView = view;
    }

    /**
     * Last button given a control touch; compared in onTouch and the home listener to reject
     * repeat presses and releases from another view.
     */
    private View oldView;

    /**
     * Gesture callbacks for the home/reset button; both run resetTouch first so iscontrol and
     * dimming match the other buttons.
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            resetTouch(iv_homeorreset, event);
            //没有home时单击执行复位

            if (!currentSofa.isHave_home()) {
                isHome = false;
                memoryResetRelegate.setIndex(currentIndex);
                memoryResetRelegate.control(SofaControlActivity.this, currentSofa, new BleManager.ConnectCallBack() {
                    @Override
                    public void success() {
                        memoryResetRelegate.start();
                    }

                    @Override
                    public void fail(String address, int code, String message) {
                        if (currentSofa.getAddress().equals(address)) {
                            SofaControlActivity.this.myFail(code, message);
                        }
                    }

                    @Override
                    public void dataCallBack(String address, byte cmd, byte[] data) {
                        SofaControlActivity.this.mySuccess();
                    }
                });
            }
            Log.i(this.getClass().getName(), "onSingleTapConfirmed-----down");
            return true;
        }


        @Override
        public void onLongPress(MotionEvent event) {

            resetTouch(iv_homeorreset, event);
            // isHome makes connectCallBack.success start the home relegate; the release in the
            // touch listener then sends a stop.
            if (currentSofa.isHave_home()) {//如果是否含有home
                memoryHomeRelegate.setIndex(currentIndex);
                isHome = true;
                memoryHomeRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
            }

            Log.i(this.getClass().getName(), "onLongPress-----down");

        }

    }

    /**
     * Created in onCreate and fed only by the home button's touch listener.
     */
    private GestureDetector mGestureDetector;

    /**
     * Set when a long-press save is sent so a second save cannot start, and cleared by
     * connectCallBack.success once the save relegate is started.
     */
    private boolean isSave = false;

    /**
     * Runnable posted on mHandler for the P1/P2 long press; firing with no release counted means
     * the button was held 3 seconds.
     */
    class TouchEventCountThread implements Runnable {
        /**
         * Number of releases since the last press; any value other than 0 when run() fires means
         * the press ended before 3 seconds.
         */
        public int touchCount = 0;
        /**
         * Tells memory() that the release ends a long press, so no go-to is sent.
         */
        public boolean isLongClick = false;
        public int index;//0  或者 1 表示需要的是P1还是P2的数据

        @Override
        public void run() {
            // Held for the full delay with no save in progress: send a save for the current side
            // and mark the long click; otherwise just reset the release count.
            if (touchCount == 0 && !isSave) {
                isLongClick = true;
                memorySaveRelegate.setIndex(currentIndex);
                isSave = true;
                memorySaveRelegate.control(SofaControlActivity.this, currentSofa, connectCallBack);
            } else {
                touchCount = 0;
            }
        }
    }

}
