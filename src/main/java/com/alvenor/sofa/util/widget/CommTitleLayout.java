/*
 * Inflates a fixed title layout into itself and wires its three child views: a back image, a title
 * text and a right image. The title can come from the android:text attribute at construction or
 * from setTitle later. The back image starts with a listener that unwraps the view's context to
 * its Activity and finishes it, and setBackClick replaces that listener. The right image is shown
 * or hidden according to whether setOnRightClick was given a listener.
 */
package com.alvenor.sofa.util.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvenor.sofa.R;

/**
 * Title bar: a back button (finishes the host Activity unless setBackClick says otherwise), a
 * centred title (android:text in XML, or setTitle) and a right button, which shows once a listener
 * is set.
 */
public class CommTitleLayout extends RelativeLayout {
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_right;

    public CommTitleLayout(Context context) {
        this(context, null);
    }

    public CommTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view adds the layout's children here, so the findViewById calls below,
        // which depend on it, find them.
        LayoutInflater.from(context).inflate(R.layout.layout_comm_title, this, true);
        iv_back = (ImageView) findViewById(R.id.comm_title_back);
        tv_title = (TextView) findViewById(R.id.comm_title_text);
        iv_right = (ImageView) findViewById(R.id.comm_title_right);

        if (attrs != null) {
            // Only android:text is requested, so index 0 below is that attribute; the array is
            // recycled as soon as the value is read.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence title = a.getText(0);
            a.recycle();
            if (title != null) {
                tv_title.setText(title);
            }
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context may be a wrapper around the Activity, so it is unwrapped at
                // click time instead of being cast.
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setOnRightClick(View.OnClickListener listener) {
        iv_right.setOnClickListener(listener);
        // With a null listener the button becomes GONE, so it also takes no space in the bar.
        iv_right.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    public void setBackClick(View.OnClickListener listener) {
        // Replaces the finishing listener completely, so a custom listener that should also leave
        // the screen must finish it itself.
        iv_back.setOnClickListener(listener);
    }

    private static Activity findActivity(Context context) {
        // Stops at the first context that is not a wrapper, returning null; the back click then
        // does nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
