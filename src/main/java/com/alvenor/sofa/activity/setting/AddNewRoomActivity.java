/*
 * Offers two ways to add sofas. The camera row checks the camera permission before opening the QR
 * scanner. The Bluetooth row shows a searching popup, asks BleManager to scan and, on success,
 * calls startRegister, which groups BleManager's sofa list into roomMap and then opens either the
 * add-room or the room-list screen. Back sets App.isConnectOther before finishing, onStop
 * disconnects every device and clears BluetoothContext, and onDestroy stops a search that is still
 * running.
 */
package com.alvenor.sofa.activity.setting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.inuker.bluetooth.library.BluetoothContext;
import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.ble.BleBaseActivity;
import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.SofaConfig;
import com.alvenor.sofa.util.IntentUtils;
import com.alvenor.sofa.util.dialog.Popupwindow;
import com.alvenor.sofa.util.widget.CommTitleLayout;

import java.util.ArrayList;

/**
 * * <pre>
 *     Activity 创建新的房间
 *     通过相机扫描和Bluetooth连接两种方式进行搜索注册
 * </pre>
 *
 */

public class AddNewRoomActivity extends BleBaseActivity {

    /**
     * Title bar whose back action is wired in onCreate.
     */
    @BindView(R.id.cl_title)
    CommTitleLayout cl_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cl_title is dereferenced right after this, so the layout must be set and the field bound
        // by that point.
        setContentView(R.layout.activity_add_new_room);
        //init view
        cl_title.setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both paths finish the screen; the catch still closes it if setting the flag or
                // the first finishWithAnim throws.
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
     * Receives clicks from the camera and Bluetooth rows and branches on the clicked view's id.
     */
    @OnClick({R.id.ll_scan_by_camera, R.id.ll_scan_by_bluetooth})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_scan_by_camera:
                // From JELLY_BEAN up, a missing camera permission is requested under code 102,
                // which onRequestPermissionsResult matches to open the scanner once it is granted;
                // otherwise the scanner opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) { // 未授权
                    requestPermission(Manifest.permission.CAMERA,
                            getString(R.string.mis_permission_camera), 102);
                } else {//已经授权
                    IntentUtils.redirectQRScan(this);
                }
                break;
            case R.id.ll_scan_by_bluetooth:
                // The searching popup is created on the first tap and reused after that.
                if (popupwindow == null)
                    popupwindow = new Popupwindow(this, getString(R.string.searching));
                // While the popup is showing, a repeated tap returns here without starting a
                // second scan.
                if (popupwindow.isShowing()) {
                    return;
                }
                popupwindow.show();
                BleManager.getInstance().startScan(this, new BleManager.ScanCallBack() {
                    @Override
                    public void fail(int errorCode) {
                        dismissDialog();
                        // Only NotFindDevice shows a message; any other scan error code only calls
                        // dismissDialog.
                        if (errorCode == BleManager.NotFindDevice) {
                            showInfoDialog(getString(R.string.sofa_not_find));
                        }
                    }

                    // A successful scan leaves the popup open and hands over to startRegister,
                    // whose callbacks call dismissDialog.
                    @Override
                    public void success() {
                        //通过蓝牙搜索到设备 开始进行注册流程
                        startRegister();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Asks BleManager to register the scanned devices. On success it reads getSofas() and fills
     * roomMap to choose the next screen; on failure it shows an error text.
     */
    private void startRegister() {
        BleManager.getInstance().startRegister(new BleManager.CommCallBack() {
            @Override
            public void success() {
                dismissDialog();
                /**
                 *   按房间把沙发分组，
                 *   如果所有沙发都没有分配房间，则跳转到设置房间的页面，
                 *   否则跳转到 房间列表页面
                 * */

                if (BleManager.getInstance().getSofas().size() == 0) {
                    // An empty sofa list after registration shows the not-found message and opens
                    // no other screen.
                    AddNewRoomActivity.this.showInfoDialog(getString(R.string.sofa_not_find));
                } else {
                    // Sofas are grouped in the shared roomMap by room name, and those with an
                    // empty name go under the "empty" key. The scan emptied the map before it began
                    // (clearDevice), so it holds only this search's sofas.
                    for (int i = 0; i < BleManager.getInstance().getSofas().size(); i++) {
                        Sofa sofa = BleManager.getInstance().getSofas().get(i);
                        if (!TextUtils.isEmpty(sofa.getRoomName())) {
                            // A room's list is created for its first sofa, so each room name maps
                            // to every sofa carrying that name.
                            if (BleManager.getInstance().roomMap.get(sofa.getRoomName()) == null) {
                                BleManager.getInstance().roomMap.put(sofa.getRoomName(), new ArrayList<Sofa>());
                            }
                            BleManager.getInstance().roomMap.get(sofa.getRoomName()).add(sofa);
                        } else {//empty
                            if (BleManager.getInstance().roomMap.get("empty") == null) {
                                BleManager.getInstance().roomMap.put("empty", new ArrayList<Sofa>());
                            }
                            BleManager.getInstance().roomMap.get("empty").add(sofa);
                        }
                    }
                    // The null check handles the case where every sofa has a room name. Example:
                    // three sofas with empty names give an "empty" list of size 3, equal to
                    // getSofas().size(), so the add-room screen opens; if one sofa had a name, the
                    // sizes would be 2 and 3 and the room list would open.
                    if (BleManager.getInstance().roomMap.get("empty") != null
                            && BleManager.getInstance().roomMap.get("empty").size()
                            == BleManager.getInstance().getSofas().size()) {//set room
                        IntentUtils.redirectAddRoom(AddNewRoomActivity.this);
                    } else {
                        IntentUtils.redirectRoomList(AddNewRoomActivity.this);
                    }
                }
            }

            @Override
            public void fail(int errorCode, String msg) {
                dismissDialog();
                // Only the low byte of errorCode is compared with SofaConfig.connect_err, so
                // 0x0105 is compared as 0x05. On a match the not-find text replaces msg; otherwise
                // msg is shown as it is.
                int realyError = errorCode & 0xFF;
                String errorStr = msg;
                if (realyError == SofaConfig.connect_err) {
                    errorStr = getString(R.string.sofa_not_find);
                }
                showInfoDialog(errorStr);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case 102:
                // Empty grantResults or a denial opens nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   // 用户同意使用camera
                    IntentUtils.redirectQRScan(AddNewRoomActivity.this);
                }
                break;
            default:
                // Request codes other than 102 are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a search left running, for example when the user leaves during a scan.
        if (BleManager.getInstance().isScanning())
            BleManager.getInstance().getmClient().stopSearch();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Every time the screen stops, all BLE connections are dropped and BluetoothContext is
        // cleared before the superclass onStop runs.
        BleManager.getInstance().disconnectAll();
        BluetoothContext.clear();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back repeats the title bar's back action and returns true to consume the key, so the
            // superclass never receives it.
            case KeyEvent.KEYCODE_BACK:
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
}
