package com.alvenor.sofa.util.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvenor.sofa.R;

/**
 * Message dialog with a title, a text and sure/cancel buttons, built with {@link Builder}.
 * The sure listener is called without closing the dialog (the listeners call disMiss); cancel
 * closes it unless a cancel listener is given, which then has the same duty.
 */
public class InfoDialog {
	protected Context mContext;
	protected CustomDialog loadingdialog;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_sure;
	private TextView tv_cancel;
	private View v_button_line;

	public InfoDialog(Context context) {
		this(context, R.layout.dialog_info);
	}

	protected InfoDialog(Context context, int layoutRes) {
		this.mContext = context;
		loadingdialog = new CustomDialog.Builder(mContext, layoutRes).create();
		tv_title = (TextView) loadingdialog.findViewById(R.id.tv_info_title);
		tv_content = (TextView) loadingdialog.findViewById(R.id.tv_info_content);
		tv_sure = (TextView) loadingdialog.findViewById(R.id.tv_info_sure);
		tv_cancel = (TextView) loadingdialog.findViewById(R.id.tv_info_cancel);
		v_button_line = loadingdialog.findViewById(R.id.v_info_button_line);
		// Each caller decides where the flow goes on, so back and outside touches do not close it.
		loadingdialog.setCancelable(false);
		loadingdialog.setCanceledOnTouchOutside(false);
		tv_sure.setOnClickListener(getDefaultClickListener());
		tv_cancel.setOnClickListener(getDefaultClickListener());
	}

	public View.OnClickListener getDefaultClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disMiss();
			}
		};
	}

	public void hideTitle() {
		tv_title.setVisibility(View.GONE);
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}

	public void setSureText(String text) {
		tv_sure.setText(text);
	}

	public void setCancelText(String text) {
		tv_cancel.setText(text);
	}

	/**
	 * Only the sure button stays.
	 */
	public void onlySure() {
		tv_cancel.setVisibility(View.GONE);
		v_button_line.setVisibility(View.GONE);
	}

	public void setSureClickListener(View.OnClickListener listener) {
		if (listener != null)
			tv_sure.setOnClickListener(listener);
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		if (listener != null)
			tv_cancel.setOnClickListener(listener);
	}

	public void disMiss() {
		if ((this.loadingdialog != null) && (this.loadingdialog.isShowing()))
			this.loadingdialog.dismiss();
	}

	public void show() {
		if ((this.loadingdialog != null) && (!this.loadingdialog.isShowing()))
			this.loadingdialog.show();
	}

	public static class Builder {
		protected Context mContext;
		private boolean isHideTitle;
		private boolean onlySure;
		private String content;
		private String sureText;
		private String cancelText;
		private View.OnClickListener sureClickListener;
		private View.OnClickListener cancelClickListener;

		public Builder(Context context) {
			this.mContext = context;
		}

		/**
		 * 隐藏标题 默认false
		 */
		public Builder hideTitle(boolean isHideTitle) {
			this.isHideTitle = isHideTitle;
			return this;
		}

		/**
		 * 只显示确定按钮 默认false
		 */
		public Builder onlySure(boolean onlySure) {
			this.onlySure = onlySure;
			return this;
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		public Builder sureText(String sureText) {
			this.sureText = sureText;
			return this;
		}

		public Builder cancelText(String cancelText) {
			this.cancelText = cancelText;
			return this;
		}

		/**
		 * Called on sure; the dialog stays open until the listener calls disMiss.
		 */
		public Builder sureClickListener(View.OnClickListener listener) {
			this.sureClickListener = listener;
			return this;
		}

		/**
		 * Called on cancel instead of closing; without one, cancel just closes the dialog.
		 */
		public Builder cancelClickListener(View.OnClickListener listener) {
			this.cancelClickListener = listener;
			return this;
		}

		protected void apply(InfoDialog dialog) {
			if (isHideTitle)
				dialog.hideTitle();
			if (onlySure)
				dialog.onlySure();
			if (content != null)
				dialog.setContent(content);
			if (sureText != null)
				dialog.setSureText(sureText);
			if (cancelText != null)
				dialog.setCancelText(cancelText);
			dialog.setSureClickListener(sureClickListener);
			dialog.setCancelClickListener(cancelClickListener);
		}

		public InfoDialog build() {
			InfoDialog dialog = new InfoDialog(mContext);
			apply(dialog);
			return dialog;
		}
	}
}
