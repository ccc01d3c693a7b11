/*
 * Loads a PDF bundled in assets, "en.pdf" when the "pdf" extra is 0 and "cn.pdf" for any other
 * value, scaled to fit the view's width. A loading dialog is shown before loading starts and is
 * dismissed from the onDrawAll callback.
 */
package com.alvenor.sofa.activity.setting;

import android.graphics.Canvas;
import android.os.Bundle;

import butterknife.BindView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.BaseActivity;

/**
 * * <pre>
 *     Activity pdf的显示
 * </pre>
 */

public class PDFActivity extends BaseActivity {

    @BindView(R.id.pdfView)
    PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        // getExtras() must not be null. A missing "pdf" key reads as 0 and loads en.pdf.
        int pdf= getIntent().getExtras().getInt("pdf");
        showDialog(getString(R.string.now_loading));
        if(pdf==0){
            pdfView.fromAsset("en.pdf")
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .onDrawAll(new OnDrawListener() {
                        // dismissDialog runs when pages are drawn rather than when loading
                        // finishes, so the dialog stays up until the first page is drawn.
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                            dismissDialog();
                        }
                    })
                    .load();
        }else{
            pdfView.fromAsset("cn.pdf")
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .onDrawAll(new OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                            dismissDialog();
                        }
                    })
                    .load();
        }

    }
}
