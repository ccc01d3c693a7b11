package com.alvenor.sofa.activity.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alvenor.sofa.R;
import com.alvenor.sofa.util.dialog.InfoDialog;
import com.alvenor.sofa.util.dialog.Popupwindow;

import butterknife.ButterKnife;

/**
 * Base of every screen: binds the ButterKnife views of the subclass as soon as its layout is set,
 * and owns the progress popup and the one-button message dialog.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The progress popup. showDialog shows it (reusing one a subclass made itself) and
     * dismissDialog closes it; subclasses read and assign it too.
     */
    protected Popupwindow popupwindow;
    private InfoDialog infoDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Bound after super.setContentView so the views already exist. Only this int overload
        // binds; a subclass setting a View directly must bind itself.
        ButterKnife.bind(this);
    }

    /**
     * Shows the progress popup with msg. A popup already in the field (for example a "searching"
     * one) is reused with the new text.
     */
    public void showDialog(String msg) {
        // The popup is made once per screen and then reused, so every call updates the same
        // window.
        if (popupwindow == null) {
            popupwindow = new Popupwindow(this, msg);
        } else {
            popupwindow.setContent(msg);
        }
        // Nothing is shown once the screen is finishing. The text is still set, so a later
        // dismissDialog finds the same popup.
        if (!isFinishing()) {
            popupwindow.show();
        }
    }

    /**
     * Closes the progress popup held in the field, whoever opened it.
     */
    public void dismissDialog() {
        if (popupwindow != null) {
            popupwindow.disMiss();
        }
    }

    /**
     * A message dialog with a single sure button that closes it.
     */
    public void showInfoDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        // A dialog still up is closed before the field is replaced, so at most one shows and none
        // is left without a reference.
        if (infoDialog != null) {
            infoDialog.disMiss();
        }
        infoDialog = new InfoDialog.Builder(this).hideTitle(true).onlySure(true).content(msg)
                .sureText(getString(R.string.sure))
                .sureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field at click time. It holds this dialog, because any earlier
                        // one was dismissed before being replaced.
                        if (infoDialog != null) {
                            infoDialog.disMiss();
                        }
                    }
                }).build();
        infoDialog.show();
    }

    /**
     * Closes the screen with a slide back to the one below.
     */
    public void finishWithAnim() {
        finish();
        // Called right after finish so that this close uses the slide instead of the default
        // transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
