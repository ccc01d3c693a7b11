/*
 * Wraps a CustomDialog built from R.layout.dialog_room_one and exposes its CanvasView and title
 * TextView. Builder stores a title and a hide flag; build() constructs the dialog and then applies
 * them. An outside touch does not close the dialog. It is shown and closed through show() and
 * disMiss().
 */
package com.alvenor.sofa.util.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alvenor.sofa.R;
import com.alvenor.sofa.util.widget.CanvasView;

public class RoomListDialog {
	private CanvasView cv_oneroom;
	private TextView tv_title;
	private Context mContext;
	private CustomDialog loadingdialog;

	public RoomListDialog(Context context) {
		init(context);
	}

	/**
	 * The views are found through the dialog, which create() has already given the inflated layout
	 * as content.
	 */
	private void init(Context mcontext) {
		this.mContext = mcontext;
		loadingdialog = new CustomDialog.Builder(mContext,
				R.layout.dialog_room_one).create();
		tv_title = ((TextView) this.loadingdialog.findViewById(R.id.tv_title));
		cv_oneroom = (CanvasView) this.loadingdialog
				.findViewById(R.id.cv_oneroom);
		Window window = loadingdialog.getWindow();
		window.setGravity(Gravity.CENTER);
		loadingdialog.setCanceledOnTouchOutside(false);

	}

	public CanvasView getCanvasView() {
		return cv_oneroom;
	}

	/**
	 * Each call returns a new listener that dismisses this dialog, for the caller to attach to any
	 * view.
	 */
	public View.OnClickListener getDefaultClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disMiss();
			}
		};
	}

	public void disMiss() {
		if ((this.loadingdialog != null) && (this.loadingdialog.isShowing()))
			this.loadingdialog.dismiss();
	}

	public void show() {
		if ((this.loadingdialog != null) && (!this.loadingdialog.isShowing()))
			this.loadingdialog.show();
	}

	public void hideTitle() {
		this.tv_title.setVisibility(View.GONE);
	}

	public void setTitle(String tittle) {
		this.tv_title.setText(tittle);
	}

	public static class Builder {
		private Context mContext;
		/**
		 * The title defaults to "", so build() calls setTitle only after title() is given a
		 * non-empty string.
		 */
		private String title = "";
		private boolean isHideTitle;

		public Builder(Context context) {
			this.mContext = context;
		}

		/**
		 * 设置详细标题,默认为空
		 * 
		 * @param title
		 *            标题
		 * @return
		 */
		public Builder title(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 隐藏标题 默认false
		 * 
		 * @return
		 */
		public Builder hideTitle(boolean isHideTitle) {
			this.isHideTitle = isHideTitle;
			return this;
		}

		public RoomListDialog build() {
			RoomListDialog dialog = new RoomListDialog(mContext);
			// Hiding and setting the title are independent, so a hidden title still receives its
			// text.
			if (isHideTitle)
				dialog.hideTitle();
			// For example, title(null) or title("") both skip setTitle and keep the layout's own
			// text.
			if (title != null && !TextUtils.isEmpty(title)) {
				dialog.setTitle(title);
			}

			return dialog;

		}
	}
}
