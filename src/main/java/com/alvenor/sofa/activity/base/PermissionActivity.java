package com.alvenor.sofa.activity.base;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.alvenor.sofa.R;

/**
 * Base of the BLE screens: asks for a runtime permission, first explaining why when the system
 * says so. The answer comes back in the subclass's onRequestPermissionsResult.
 */
public class PermissionActivity extends BaseActivity {

    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // This is true only after the user has denied once without choosing not to be asked again.
        // The reason is shown first in that case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // Cancel closes the dialog without a request, so the subclass gets no
            // onRequestPermissionsResult for this requestCode.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            // This is a first request, or the user asked not to be asked again. In that second
            // case the system answers "denied" without showing anything.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
