package com.alvenor.sofa.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.connect.BleConnectDispatcher;
import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.PermissionActivity;
import com.alvenor.sofa.util.Tools;

/**
 * Base for screens that talk to BLE; closes itself when the device lacks BLE or an adapter.
 */
public class BleBaseActivity extends PermissionActivity {
    private final static int REQUEST_ENABLE_BT = 200;
    private BluetoothAdapter mBluetoothAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Tools.showToast(this, getString(R.string.ble_not_supported));
            // finish() does not stop onCreate, so the adapter lookup below still runs on devices
            // without BLE.
            finish();
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Tools.showToast(this, getString(R.string.error_bluetooth_not_supported));
            finish();
            return;
        }
    }

    /**
     * 尝试打开蓝牙
     */
    public void tryBluetoothOpen() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused enable request is reported to the scan callback as failure 257 instead of
        // reaching the superclass.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            // The refused scan ends here, so the next one can start.
            BleManager.getInstance().clearDevice();
            try {
                // Wrapped because no scan callback may be registered when the user cancels.
                BleManager.getInstance().getScanCallBack().fail(257);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void disconnect(Sofa sofa) {
        // Null sofa is ignored so callers can pass an unset selection.
        if (sofa == null) return;
        BleConnectDispatcher bleConnectDispatcher =
                BleConnectDispatcher.newInstance(sofa.getAddress());
        bleConnectDispatcher.disconnect();
    }

    /**
     * The register callback is cleared before disconnecting so no late data arrives at a closed
     * screen.
     */
    protected void clearBle() {
        BleManager.getInstance().setRegisterCallBack(null);
        BleManager.getInstance().disconnectAll();
        BluetoothContext.clear();
    }
}
