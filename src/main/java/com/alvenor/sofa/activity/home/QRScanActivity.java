/*
 * Scans a QR code with the camera or from a picked image, checks that the text is a Base64 room
 * payload, settles conflicts with rooms and sofas already stored, then runs a Bluetooth search
 * before saving. Both scan sources end in save, which starts the chain checkSofaRepeat,
 * checkRoomNameRepeat, checkLoaclRoomNumber, startSacn and realSave; any step may pause on a
 * dialog whose cancel path restarts spotting. base64Str, sofas and roomName are filled along the
 * chain and read by realSave. isScanStop marks that spotting was halted, and isScaneFail decides
 * whether realSave opens the sofa control screen.
 */
package com.alvenor.sofa.activity.home;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.search.SearchResult;
import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.base.BaseActivity;
import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.ble.task.DeviceThread;
import com.alvenor.sofa.entry.event.LockEvent;
import com.alvenor.sofa.fragemnt.DeleteRoomListDialogFragment;
import com.alvenor.sofa.util.IntentUtils;
import com.alvenor.sofa.util.Tools;
import com.alvenor.sofa.util.dialog.InfoDeleteDialog;
import com.alvenor.sofa.util.dialog.InfoDialog;
import com.socks.library.KLog;

import java.util.LinkedList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;

public class QRScanActivity extends BaseActivity implements QRCodeView.Delegate {
    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.view_qr_scan)
    ZXingView viewQrScan;
    @BindView(R.id.text_back)
    TextView textBack;
    @BindView(R.id.text_title)
    TextView textTitle;
    @BindView(R.id.text_photo)
    TextView textPhoto;
    @BindView(R.id.toolbar_comm)
    Toolbar toolbar;
    private InfoDialog infoDialog;
    private InfoDeleteDialog infoDeleteDialog;
    /**
     * Delay in milliseconds passed to startSpotDelay each time spotting restarts.
     */
    private int stopTime = 2000;
    /**
     * Set by save when it halts spotting; each cancel path checks and clears it so spotting
     * restarts once, and onResume clears it too.
     */
    private boolean isScanStop = false;
    /**
     * Created on the first startSacn call from DeviceThread.getInstance and destroyed in
     * onDestroy.
     */
    private DeviceThread deviceThread;
    /**
     * Raw scanned text accepted by save; parsed later for the sofas and the room name.
     */
    private String base64Str;
    /**
     * Parsed from base64Str in checkSofaRepeat, trimmed by the "no" path there, then stored by
     * realSave.
     */
    private List<Sofa> sofas;
    private String roomName;
    private DeleteRoomListDialogFragment deleteRoomListDialogFragment;
    private boolean isNew = false;
    /**
     * Reset to true for each accepted scan and set false only when the search sees a beacon that
     * passes isAlvenorBLE; realSave redirects only when it is false.
     */
    private boolean isScaneFail = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);
        // Must run before initUI, which uses the bound views.
        ButterKnife.bind(this);
        initUI();
    }

    private void initUI() {
        setTitle("");
        textTitle.setText(getString(R.string.scan));
        setSupportActionBar(toolbar);
        // Routes decoded camera results to onScanQRCodeSuccess and camera errors to
        // onScanQRCodeOpenCameraError.
        viewQrScan.setDelegate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground clears the pause flag and restarts spotting after
        // stopTime, 2000 ms.
        isScanStop = false;
        viewQrScan.showScanRect();
        viewQrScan.startSpotDelay(stopTime);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //震动
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        KLog.i("ABCABCABC", "扫描结果---" + result);
        // Camera results take the same save path as decoded gallery images.
        save(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        KLog.e("打开相机错误");

    }

    @Override
    protected void onStop() {
        viewQrScan.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        viewQrScan.onDestroy();
        // deviceThread exists only if startSacn has run.
        if (deviceThread != null) {
            deviceThread.destroyThread();
        }
        super.onDestroy();

    }

    @OnClick({R.id.text_back, R.id.text_photo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.text_back:
                onBackPressed();
                break;
            case R.id.text_photo:
                pickImage();
                break;
        }
    }

    //调取系统相册扫描照片二维码
    private void pickImage() {
        // Below API 16 the read-storage permission is not enforced, so the picker opens directly;
        // otherwise request code 101 lets onRequestPermissionsResult retry this method once it is
        // granted.
        if (Build.VERSION.SDK_INT < 16 || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(true);
            selector.count(1);
            selector.single();
            // Single-image picker started with request code 1; its result arrives in
            // onActivityResult.
            selector.start(this, 1);
        } else {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is treated as the picker's, and only the first path in "select_result" is
        // decoded.
        if (resultCode == Activity.RESULT_OK) {
            decode(data.getStringArrayListExtra("select_result").get(0), getString(R.string.picture_not_parsed));
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system asks for a rationale, the request is made only if the user taps OK;
        // cancel does nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(QRScanActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        if (requestCode == 101) {
            // A denial or an empty result array leaves the picker closed with no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void decode(final String path, final String notParsedText) {
        // Decoding runs off the main thread; onPostExecute runs on the UI thread, so save can
        // touch views and dialogs. A null or empty result falls into the toast branch of save.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return QRCodeDecoder.syncDecodeQRCode(path);
            }

            @Override
            protected void onPostExecute(String result) {
                save(result);
            }
        }.execute();
    }

    //判断扫出来的沙发数据是否可用
    private void save(String result) {
        // Spotting is halted first so no second result arrives while dialogs are open; the flag
        // tells the cancel paths to restart it.
        isScanStop = true;
        viewQrScan.stopSpot();
        // The emptiness check runs first, so empty or null text never reaches the parser.
        if (!TextUtils.isEmpty(result) && T_Room.pretreatmentParseBase64Str(result)) {
            isScaneFail = true;
            base64Str = result;
            SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
            long latestTime = T_Room.getLongerTime(db);
            db.close();
            // getLongerTime returning -1 sets isNew.
            if (latestTime == -1) {
                isNew = true;
            }
            checkSofaRepeat();
        } else {
            // The rejected branch restarts spotting but leaves isScanStop true until onResume
            // clears it.
            Tools.showToast(this, getString(R.string.picture_not_parsed));
            viewQrScan.startSpotDelay(stopTime);
        }
    }

    //判断数据库里面房间数量是否到达上限
    private void checkLoaclRoomNumber() {
        SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
        final List<Room> rooms = T_Room.getAll(db);
        db.close();
        // With 5 rooms stored the dialog appears; with 4 the scan goes ahead and adds the fifth.
        if (rooms.size() > 4) {//数量大于4，房间数量最多为5
            infoDialog = new InfoDialog.Builder(this)
                    .hideTitle(true)
                    .content(getString(R.string.roomname_max))
                    .cancelText(getString(R.string.cancel))
                    .sureText(getString(R.string.sure))
                    .sureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            infoDialog.disMiss();
                            // Confirming opens the room list so the user can free a slot.
                            showRoomList();
                        }
                    })
                    .cancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isScanStop) {
                                isScanStop = false;
                                viewQrScan.startSpotDelay(stopTime);
                            }
                            infoDialog.disMiss();
                        }
                    })
                    .build();
            infoDialog.show();
        } else {
            startSacn();
        }
    }

    //展示房间列表让用户删除
    private void showRoomList() {
        deleteRoomListDialogFragment = new DeleteRoomListDialogFragment(this);
        // The list is read through the dialog fragment's own database handle.
        deleteRoomListDialogFragment.setRoomData(T_Room.getAllNoOrder(deleteRoomListDialogFragment.getSqliteDatabase()));
        deleteRoomListDialogFragment.setSureClickListener(new DeleteRoomListDialogFragment.SureClickListener() {
            @Override
            public void sure(int position) {
                SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
                // position indexes the fragment's list; the room and its sofas, matched by room
                // name, are deleted, then the search starts without counting rooms again.
                Room room = deleteRoomListDialogFragment.getRoomist().get(position);
                T_Room.delete(db, room);
                T_Sofa.delete(db, room.name);
                db.close();
                startSacn();
            }
        });
        deleteRoomListDialogFragment.setCancelClickListener(new DeleteRoomListDialogFragment.CancelClickListener() {
            @Override
            public void cancel() {
                if (isScanStop) {
                    isScanStop = false;
                    viewQrScan.startSpotDelay(stopTime);
                }
            }
        });
        deleteRoomListDialogFragment.show(getFragmentManager(), "deleteRoomListDialogFragment");
    }

    //检测房间名是否已经存在在数据库中
    private void checkRoomNameRepeat() {
        // Needed by realSave, which stores the room and its sofas under this name.
        roomName = T_Room.parseBase64StrToName(base64Str);
        SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
        final Room room = T_Room.find(db, roomName);
        db.close();
        if (room != null) {//如果非空则存在
            infoDialog = new InfoDialog.Builder(this)
                    .hideTitle(true)
                    .content(getString(R.string.roomname_scan_repeat))
                    .cancelText(getString(R.string.cancel))
                    .sureText(getString(R.string.sure))
                    .sureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            infoDialog.disMiss();
                            SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
                            // Confirming replaces the stored room: it and its sofas are deleted
                            // and the search starts directly, skipping the room-count check
                            // because one room is removed for the one added.
                            T_Room.delete(db, room);
                            T_Sofa.delete(db, room.name);
                            db.close();
                            startSacn();
                        }
                    })
                    .cancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isScanStop) {
                                isScanStop = false;
                                viewQrScan.startSpotDelay(stopTime);
                            }
                            infoDialog.disMiss();
                        }
                    })
                    .build();
            infoDialog.show();
        } else {
            checkLoaclRoomNumber();
        }
    }

    //判断数据库中是否存在沙发与扫描的数据中相互一致
    private void checkSofaRepeat() {
        SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
        // The loop stops at the first sofa already stored, so at most one dialog is shown, and it
        // covers all the duplicates.
        sofas = T_Room.parseBase64StrToSofas(base64Str);
        for (int i = 0; i < sofas.size(); i++) {
            if (T_Sofa.haveSofaBool(db, sofas.get(i))) {
                infoDeleteDialog = new InfoDeleteDialog.Builder(this)
                        .hideTitle(true)
                        .content(getString(R.string.sofa_scan_repeat))
                        .cancelText(getString(R.string.no))
                        .sureText(getString(R.string.yes))
                        .sureClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                infoDeleteDialog.disMiss();
                                // "Yes" keeps every parsed sofa, duplicates included, and moves on
                                // to the room-name check.
                                checkRoomNameRepeat();
                            }
                        })
                        .cancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
                                List<Sofa> sameSofaList = new LinkedList();
                                // "No" drops each sofa that haveSofa finds stored; for example, 3
                                // parsed with 1 stored leaves 2 to continue, while 3 stored leaves
                                // none, so the scan ends with a toast and spotting restarts.
                                for (int i = 0; i < sofas.size(); i++) {
                                    if (T_Sofa.haveSofa(db, sofas.get(i)) != null) {
                                        sameSofaList.add(sofas.get(i));
                                    }
                                }
                                sofas.removeAll(sameSofaList);
                                if (sofas.size() == 0) {
                                    Tools.showToast(QRScanActivity.this, getString(R.string.sofa_scan_all_delete));
                                    if (isScanStop) {
                                        isScanStop = false;
                                        viewQrScan.startSpotDelay(stopTime);
                                    }
                                } else {
                                    checkRoomNameRepeat();
                                }
                                db.close();
                                infoDeleteDialog.disMiss();
                            }
                        })
                        .build();
                // The delete button closes the dialog and resumes spotting without saving
                // anything.
                infoDeleteDialog.setDeleteOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        infoDeleteDialog.disMiss();
                        if (isScanStop) {
                            isScanStop = false;
                            viewQrScan.startSpotDelay(stopTime);
                        }
                    }
                });
                infoDeleteDialog.show();
                // Closed before returning because the listeners open their own handles when
                // tapped.
                db.close();
                return;
            }
        }
        db.close();
        checkRoomNameRepeat();
    }

    //开始扫描蓝牙寻找沙发是否存在
    private void startSacn() {
        // The progress dialog is dismissed in scanStopCallBack.
        showDialog(getString(R.string.scanning));
        // The first call builds the thread and both callbacks and posts a LockEvent; later calls
        // only destroy the running thread before starting it again with the same callbacks.
        if (deviceThread == null) {
            EventBus.getDefault().post(new LockEvent(0, null));
            deviceThread = DeviceThread.getInstance();
            deviceThread.setSofa(new Sofa());
            deviceThread.setDeviceCallBack(new DeviceThread.DeviceCallBack() {
                @Override
                public void deviceCallBack(SearchResult result) {

                    // Each search result is parsed as a beacon; the first that passes isAlvenorBLE
                    // stops the thread and marks the sofa as found.
                    Beacon beacon = new Beacon(result.scanRecord);
                    if (BleManager.getInstance().isAlvenorBLE(beacon)) {
                        deviceThread.destroyThread();
                        isScaneFail = false;
                    }
                }
            });
            deviceThread.setScanStopCallBack(new DeviceThread.ScanStopCallBack() {
                @Override
                public void scanStopCallBack(int type) {
                    // Runs whether or not a sofa was found; realSave is called either way, with a
                    // toast first when none was seen.
                    dismissDialog();
                    if (isScaneFail) {
                        Tools.showToast(QRScanActivity.this, getString(R.string.sofa_not_find));
                    }
                    realSave();
                }
            });
        } else {
            deviceThread.destroyThread();
        }
        // Existing BLE connections are dropped before the search starts.
        BleManager.getInstance().disconnectAll();
        deviceThread.start();
    }

    //数据库保存数据
    private void realSave() {
        SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
        // Room and sofas are stored under roomName from checkRoomNameRepeat.
        T_Room.add(db, new Room(roomName));
        T_Sofa.addAll(db, sofas, roomName, 1);
        T_Room.checkClear();
        // The control screen opens only when a matching beacon was seen; the activity finishes
        // either way.
        if (!isScaneFail) {
            IntentUtils.redirectSofaControl(this, roomName, 1, false);
        }
        db.close();
        this.finish();
    }
}
