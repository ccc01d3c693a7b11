/*
 * Wraps a CustomDialog built from R.layout.waitupload that shows a progress bar and a message.
 * init() builds the dialog, sets the message, shows the progress bar and makes the dialog
 * non-cancelable. The timed constructors show the dialog at once and start a thread that sleeps
 * for the delay, then messages the handler. The handler dismisses the dialog and, when type equals
 * FINISH, finishes the context as an Activity. The one- and two-argument constructors leave
 * showing and closing to show() and disMiss().
 */
package com.alvenor.sofa.util.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvenor.sofa.R;

/**
 * 
 * 弹窗
 */
public class Popupwindow {
	private Context mContext;
	private TextView tv_writeupload;
	private ProgressBar progressBar2;
	private CustomDialog loadingdialog;
	private String type;
	/**
	 * This is the type value that makes the timed close also finish the activity.
	 */
	public static final String FINISH = "FINISH";

	public Popupwindow(Context context) {
		// Passing an empty content leaves the layout's default text in place. The dialog is built
		// but not shown.
		init(context, "");
	}

	public Popupwindow(Context context, String str) {
		init(context, str);
	}

	/**
	 * 不显示进度条,delay后关闭dialog,type为FINISH时同时finish该activity
	 * 
	 * @param context
	 * @param content
	 * @param delay
	 * @param type
	 */
	public Popupwindow(Context context, String content, int delay, String type) {
		init(context, content);
		this.type = type;
		progressBar2.setVisibility(View.GONE);
		show();
		// The close timer starts only after show(), so the delay counts from when the dialog
		// appears.
		runThread(delay);
	}

	/**
	 * 不显示进度条,delay后关闭dialog,type为FINISH时同时finish该activity
	 * 
	 * @param context
	 * @param view
	 * @param content
	 * @param delay
	 * @param type
	 */
	@Deprecated
	public Popupwindow(Context context, View view, String content, int delay, String type) {
		init(context, content);
		this.type = type;
		progressBar2.setVisibility(View.GONE);
		show();
		runThread(delay);
	}

	/**
	 * mdelay后关闭dialog
	 * 
	 * @param context
	 * @param content
	 * @param delay
	 */
	public Popupwindow(Context context, String content, int delay) {
		init(context, content);
		progressBar2.setVisibility(View.GONE);
		loadingdialog.getWindow().setGravity(Gravity.CENTER);
		show();
		runThread(delay);
	}

	/**
	 * mdelay后关闭dialog
	 * 
	 * @param context
	 * @param content
	 * @param delay
	 * @param showprocess
	 */
	public Popupwindow(Context context, String content, int delay,
			boolean showprocess) {
		init(context, content);
		// When showprocess is true, the progress bar keeps the VISIBLE state that init() set.
		if (!showprocess)
			progressBar2.setVisibility(View.GONE);
		loadingdialog.getWindow().setGravity(Gravity.CENTER);
		show();
		runThread(delay);
	}

	@Deprecated
	public Popupwindow(Context context, View view, String content) {
		init(context, content);
		initPopup(content);
	}

	private void init(Context context, String content) {
		this.mContext = context;
		this.loadingdialog = new CustomDialog.Builder(mContext,
				R.layout.waitupload).create();
		// These lookups work through the dialog because create() made the inflated layout its
		// content view.
		this.tv_writeupload = ((TextView) this.loadingdialog
				.findViewById(R.id.tv_writeupload));
		if (!TextUtils.isEmpty(content))
			this.tv_writeupload.setText(content);
		this.progressBar2 = ((ProgressBar) this.loadingdialog
				.findViewById(R.id.progressBar2));
		this.progressBar2.setVisibility(View.VISIBLE);
		// Neither the back key nor an outside touch closes it. Only disMiss() or the timed handler
		// does.
		this.loadingdialog.setCancelable(false);
		this.loadingdialog.setCanceledOnTouchOutside(false);
		this.loadingdialog.getWindow().setGravity(Gravity.CENTER);

	}

	private void runThread(final int ms) {
		new Thread() {
			public void run() {
				try {
					// If the sleep is interrupted, the trace is printed and the message is still
					// sent, so the dialog closes early.
					sleep(ms);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The message is handled on the thread whose looper the handler was bound to, not
				// on this worker thread.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Deprecated
	public void initPopup(String str) {
		show();
	}

	/**
	 * 展示popupwindow
	 */
	public void show() {
		// The guard skips a second show. Any exception from show() is swallowed, leaving the
		// dialog hidden without notice.
		if (loadingdialog != null && !loadingdialog.isShowing()) {
			try {
				loadingdialog.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 隐藏进度条
	 */
	public void hiddenProgress() {
		progressBar2.setVisibility(View.GONE);
	}

	/**
	 * 改变文字
	 * 
	 * @param str
	 */
	public void setContent(String str) {
		if (tv_writeupload != null)
			tv_writeupload.setText(str);
	}

	/**
	 * 关闭dialog
	 */
	public void disMiss() {
		if (loadingdialog != null && loadingdialog.isShowing()) {
			loadingdialog.dismiss();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object. The
	 * field initializer runs before any constructor body, so the handler exists before runThread
	 * starts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			disMiss();
			// If mContext is not an Activity, the cast throws, and the catch logs instead of
			// crashing.
			if (type != null && type.equals(FINISH)) {
				try {
					((Activity) mContext).finish();
				} catch (Exception e) {
					Log.e("popupwindowErr", "该activity已被消亡");
				}

			}
		};
	};

	/**
	 * 获取当前dialog是否显示
	 * 
	 * @return
	 */
	public boolean isShowing() {
		if (loadingdialog != null)
			return loadingdialog.isShowing();
		return false;
	}
}
