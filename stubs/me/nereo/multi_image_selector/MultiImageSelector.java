// Stand-in for multi-image-selector's me.nereo.multi_image_selector.MultiImageSelector
// (com.github.lovetuzitong:MultiImageSelector, JitPack only). Written from the app's callers:
// a builder that starts MultiImageSelectorActivity, a plain picker over the platform gallery.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builder for an image pick. The result arrives in {@code onActivityResult} as RESULT_OK with an
 * {@code ArrayList<String>} of file paths under {@link MultiImageSelectorActivity#EXTRA_RESULT}.
 */
public class MultiImageSelector {

    private boolean mShowCamera = true;
    private int mMaxCount = 9;
    private boolean mSingle = false;

    private MultiImageSelector() {
    }

    /** The context is not needed; kept for the callers' signature. */
    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** Recorded and passed on; the platform gallery decides whether it offers the camera. */
    public MultiImageSelector showCamera(boolean show) {
        mShowCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        mMaxCount = count;
        return this;
    }

    /** One image only. */
    public MultiImageSelector single() {
        mSingle = true;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        // This stub's activity never reads this extra; the library's picker shows a camera tile
        // when it is true.
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, mShowCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, mSingle ? 1 : mMaxCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
