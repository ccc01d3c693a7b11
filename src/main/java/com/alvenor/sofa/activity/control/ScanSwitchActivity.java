/*
 * Lists the stored rooms and lets the user switch each room's scan mode on or off, while reading
 * that state from nearby devices' advertisements. initView loads the rooms, shares that one list
 * with the adapter and starts the DeviceThread scan. The scan callback turns each advertisement
 * into a scan time and updates the matching room in place, and a repeating one-second task redraws
 * the list from those fields. A tap toggles a room, pauses scanning and hands the change to
 * ScanTimeDelegate, which answers through complite or fail. Rooms are written back to the database
 * in onDestroy.
 */
package com.alvenor.sofa.activity.control;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;

import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.search.SearchResult;
import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.adapter.ScanSwitchListAdapter;
import com.alvenor.sofa.ble.BleBaseActivity;
import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.ScanTimeDelegate;
import com.alvenor.sofa.ble.SofaConfig;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.ble.task.DeviceThread;
import com.alvenor.sofa.entry.event.LockEvent;
import com.alvenor.sofa.util.Tools;
import com.alvenor.sofa.util.dialog.Popupwindow;
import com.alvenor.sofa.util.widget.CommTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScanSwitchActivity extends BleBaseActivity implements ScanSwitchListAdapter.onClickListener,ScanTimeDelegate.setCallBackListener {


    @BindView(R.id.cl_title)
    CommTitleLayout cl_title;
    @BindView(R.id.rv_scanmode)
    RecyclerView rv_scanmode;


    private List<Room> rooms = new ArrayList<>();
    private ScanSwitchListAdapter scanSwitchListAdapter;

    private Runnable refreshRunnable;
    private Handler handler=new Handler();
    private DeviceThread deviceThread;
    private ScanTimeDelegate scanTimeDelegate;

    /**
     * The three fields below are filled by click and read back by complite or fail; click returns
     * early while the delegate reports isSetting, which keeps them from being overwritten
     * mid-change.
     */
    private boolean enable;//记录本次设置的值
    private long oldTime;//记录本次设置的原值
    private int position;//记录本次设置的位置
    private Runnable dismissRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_switch);
        cl_title.setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    App.isConnectOther=true;
                    finishWithAnim();
                }catch (Exception e){
                    finishWithAnim();
                }
            }
        });
        initView();
    }

    private void initView() {
        SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
        scanTimeDelegate = new ScanTimeDelegate();
        scanTimeDelegate.setSetCallBackListener(this);
        //布局设置
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_scanmode.setLayoutManager(layoutManager);
        rv_scanmode.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        //查询房间数据
        rooms = T_Room.getAllNoOrder(db);
        db.close();
        //扫描
        deviceThread=DeviceThread.getInstance();
        deviceThread.setSofa(new Sofa());
        deviceThread.setDeviceCallBack(new DeviceThread.DeviceCallBack() {
            @Override
            public void deviceCallBack(SearchResult result) {
                try {
                    // Skipping results while a change is being written keeps an older
                    // advertisement from overriding the state the user just toggled.
                    if (scanTimeDelegate.isSetting) {//如果正在设置，直接返回
                        return;
                    }
                    Beacon beacon = new Beacon(result.scanRecord);
                    // The payload is taken from the fourth advertisement item; a record with fewer
                    // items throws, and the outer catch drops the result.
                    byte[] bytes = beacon.mItems.get(3).bytes;
                    int scanTime = 0;
                    // Bytes 23 and 24 form a big-endian count, each read in its own try so a short
                    // payload leaves the missing part at 0; for example 0x01 and 0x2C give 256 +
                    // 44 = 300.
                    try {
                        //highbit
                        scanTime+=(bytes[23]&0xff)*256;
                    } catch (Exception e) {

                    }
                    try {
                        //loobit
                        scanTime+=(bytes[24]&0xff);
                    } catch (Exception e) {

                    }

                    if (scanTime > SofaConfig.onTime) {//超出范围的，都是无效数据
                        return;
                    }
                    Log.i("Scan", beacon.toString());
                    //设备匹配房间数据
                    SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
                    // The device's address selects its stored sofa, whose room name picks the
                    // room; if getByAddress returns null, the name call throws and the result is
                    // dropped.
                    Sofa sofa = T_Sofa.getByAddress(db,result.getAddress());
                    db.close();
                    // Only the first room whose name matches is updated, since every branch below
                    // returns.
                    for (Room room:rooms) {
                        if (sofa.getRoomName().equals(room.name)) {
                            //换算开启时间
                            int dval=SofaConfig.onTime-scanTime*1000;
                            // The start time is now minus (onTime − count × 1000) ms; a count of
                            // 300 moves it back by onTime − 300000.
                            long ontime=System.currentTimeMillis()-dval;
                            // A room not yet enabled takes the advertised state directly, enabled
                            // only for a count above 0.
                            if (!room.scanEnable) {//初始启动
                                room.scanEnable=scanTime>0;
                                room.scan_ontime=ontime;
                                return;
                            }
                            long dtime=ontime-room.scan_ontime;
                            // Once enabled, a start time more than 30000 ms later than the stored
                            // one re-enables the room and adopts the new start.
                            if (dtime>30000) {//30秒不刷新自动开启
                                room.scanEnable=true;
                                room.scan_ontime=ontime;
                                return;
                            }

                            // isFrist lets a zero count switch a room off once only; later zero
                            // counts leave it as it is.
                            if (scanTime==0 && room.isFrist==false) {
                                //扫描时间为0的设备，首次收到时设为关闭
                                room.isFrist=true;
                                room.scanEnable=false;
                                room.scan_ontime=ontime;
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        deviceThread.setScanStopCallBack(new DeviceThread.ScanStopCallBack() {
            @Override
            public void scanStopCallBack(int size) {
                // A reported size above 5 ends searching early: the pending 10 s dismissal is
                // cancelled, the thread destroyed and the dialog closed.
                if (size>5) {
                    handler.removeCallbacks(dismissRunnable);
                    deviceThread.destroyThread();
                    dismissDialog();
                }
            }
        });
        // The adapter gets the same list the scan callback mutates, so it must be built after
        // rooms is loaded.
        scanSwitchListAdapter = new ScanSwitchListAdapter(this,rooms);
        scanSwitchListAdapter.setOnClickListener(this);
        rv_scanmode.setAdapter(scanSwitchListAdapter);
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                scanSwitchListAdapter.notifyDataSetChanged();
                // Reposting itself every 1000 ms keeps the list in step with changes from the scan
                // callback until onDestroy removes it.
                handler.postDelayed(this,1000);
            }
        };
        handler.postDelayed(refreshRunnable,1000);
        //开启扫描
        deviceThread.start();
        showDialog(getString(R.string.searching));
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        };
        // Unless the stop callback cancels it, the searching dialog closes after 10000 ms while
        // scanning carries on.
        handler.postDelayed(dismissRunnable,10000);
    }

    @Override
    protected void onPause() {
        //停止扫描
        deviceThread.destroyThread();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁扫描
        deviceThread.destroyThread();
        //销毁异步任务
        handler.removeCallbacks(refreshRunnable);
        //更新房间数据
        SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
        // Writes the in-memory room list back, so what taps and the scan callback set is what gets
        // stored.
        T_Room.updateRooms(db, rooms);
        db.close();
    }

    /**
     * Toggles the room at once and asks the delegate to apply it; scanning is paused with
     * stopThread first and resumed by complite or fail. If Bluetooth is off, the screen closes
     * instead.
     */
    @Override
    public void click(int position) {
        if (scanTimeDelegate.isSetting) {//正在设置状态，直接返回
            return;
        }
        if (!BleManager.getInstance().getmClient().isBluetoothOpened()) {
            finish();
            Tools.showToast(this,getString(R.string.exception_bluetooth_closed));
            return;
        }
        this.position=position;
        //切换扫描状态，并记录原值以便失败时恢复
        Room room = rooms.get(position);
        room.scanEnable=!room.scanEnable;
        enable=room.scanEnable;
        oldTime=room.scan_ontime;
        showDialog(getString(R.string.processing));
        deviceThread.stopThread();
        scanTimeDelegate.setScanTime(room,enable);
        EventBus.getDefault().post(new LockEvent(0,null));
    }

    /**
     * On success the state is set, not toggled again: an enabled room gets the current time as
     * start, a disabled one gets 0.
     */
    @Override
    public void complite() {
        //本地设置
        if (enable) {
            rooms.get(position).scan_ontime=System.currentTimeMillis();
            rooms.get(position).scanEnable=true;
        }else {
            rooms.get(position).scan_ontime=0l;
            rooms.get(position).scanEnable=false;
        }
        deviceThread.startThread();
        dismissDialog();
        new Popupwindow(this,getString(R.string.set_success),1000);
    }

    /**
     * On failure the toggle is undone: scanEnable returns to the value it had before the tap and
     * the start time to oldTime.
     */
    @Override
    public void fail() {
        deviceThread.startThread();
        dismissDialog();
        new Popupwindow(this,getString(R.string.set_fail),1000);
        Room room = rooms.get(position);
        if (enable) {
            room.scanEnable=false;
        }else {
            room.scanEnable=true;
        }
        room.scan_ontime=oldTime;
    }

    /**
     * Connections are dropped and the library context cleared whenever the screen stops, not only
     * when it finishes.
     */
    @Override
    protected void onStop() {
        BleManager.getInstance().disconnectAll();
        BluetoothContext.clear();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Shares the title back click's path: set App.isConnectOther, then finish with the
        // animation; returning true consumes the key.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            try {
                App.isConnectOther=true;
                finishWithAnim();
            }catch (Exception e){
                finishWithAnim();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
