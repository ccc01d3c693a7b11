/*
 * Reads two string extras, shows the room name and renders the base64 text as a square QR bitmap
 * in the image view. With no text, or when the encoder returns no bitmap, the image view stays as
 * the layout left it.
 */
package com.alvenor.sofa.activity.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.BaseActivity;
import com.alvenor.sofa.util.widget.CommTitleLayout;

/**
 * Shows one room's QR code (extras "base64": the room as T_Room.getBase64ByRoomName encodes it,
 * and "roomName") so another phone can import the room by scanning it.
 */
public class QRCodeActivity extends BaseActivity {

    /** Side of the QR image, in dp. */
    private static final int QR_SIZE_DP = 240;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's setContentView also binds the ButterKnife views, so it has to run before
        // the findViewById calls below.
        setContentView(R.layout.activity_qrcode);
        String base64 = getIntent().getStringExtra("base64");
        String roomName = getIntent().getStringExtra("roomName");

        CommTitleLayout clTitle = (CommTitleLayout) findViewById(R.id.cl_title);
        clTitle.setTitle(getString(R.string.qrcode_title));
        clTitle.setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_room_name)).setText(roomName);
        ImageView ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
        if (!TextUtils.isEmpty(base64)) {
            // Converts dp to pixels: at density 3.0, 240 dp gives a 720-pixel side, and the cast
            // drops any fraction.
            int size = (int) (QR_SIZE_DP * getResources().getDisplayMetrics().density);
            // The encoding runs synchronously inside onCreate, so its cost falls on the main
            // thread before the screen first draws.
            Bitmap qr = QRCodeEncoder.syncEncodeQRCode(base64, size);
            if (qr != null) {
                ivQrcode.setImageBitmap(qr);
            }
        }
    }
}
