package com.alvenor.sofa;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrJobsTest {
    @Test
    public void scratch() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        Bitmap b0 = BitmapFactory.decodeFile("/tmp/qr/living.png", o);
        System.out.println("bounds " + o.outWidth + "x" + o.outHeight + " " + b0);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        Bitmap b = BitmapFactory.decodeFile("/tmp/qr/living.png", o);
        System.out.println("decoded " + b);
        System.out.println("plain " + BitmapFactory.decodeFile("/tmp/qr/living.png"));
        System.out.println("text " + cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode("/tmp/qr/living.png"));
    }
}
