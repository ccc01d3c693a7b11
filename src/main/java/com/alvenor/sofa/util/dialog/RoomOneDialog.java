/*
 * Wraps a CustomDialog built from R.layout.dialog_room_one and adds a QR image. Tapping the QR
 * image looks up the stored string for the current room in the app database and hands it to
 * IntentUtils to create a QR code. The room used is whatever setTitle last stored. The window is
 * centered at full width and cannot be cancelled by back or an outside touch. Builder also carries
 * touch and delete flags that it forwards to the CanvasView.
 */
package com.alvenor.sofa.util.dialog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.util.IntentUtils;
import com.alvenor.sofa.util.widget.CanvasView;

public class RoomOneDialog {
	private CanvasView cv_oneroom;
	private TextView tv_title;
	private Context mContext;
	private CustomDialog loadingdialog;
	/**
	 * The room name is set only by setTitle and stays null until then, so the QR click depends on
	 * a title having been set.
	 */
	private String roomName;
	private ImageView iv_qr;

	public RoomOneDialog(Context context) {
		init(context);
	}

	private void init(Context mcontext) {
		this.mContext = mcontext;
		loadingdialog = new CustomDialog.Builder(mContext,
				R.layout.dialog_room_one).create();
		tv_title = ((TextView) this.loadingdialog.findViewById(R.id.tv_title));
		cv_oneroom = (CanvasView) this.loadingdialog
				.findViewById(R.id.cv_oneroom);
		iv_qr = (ImageView) loadingdialog.findViewById(R.id.iv_qr);
		iv_qr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A writable database is opened on each tap and closed after the redirect call
				// returns.
				SQLiteDatabase db = App.getInstance().getDataBaseHelper()
						.getWritableDatabase();
				// The scene id for the room is read first and passed into the room lookup, both
				// keyed by roomName.
				String roomString = T_Room.getBase64ByRoomName(db, roomName,
						T_Sofa.getSceneIdByRoomName(db, roomName));
				IntentUtils.redirectCreateQrCode(mContext, roomString, roomName);
				db.close();
			}
		});

		Window window = loadingdialog.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.gravity = Gravity.CENTER;
		// The window is widened to fill the parent; the dialog layout's own width applies inside
		// it.
		attributes.width = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(attributes);
		// With both cancel paths off, the dialog closes only through disMiss() or a listener from
		// getDefaultClickListener().
		loadingdialog.setCancelable(false);
		loadingdialog.setCanceledOnTouchOutside(false);

	}

	public CanvasView getCanvasView() {
		return cv_oneroom;
	}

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
		// Besides the shown text, this records the room name that the QR click handler queries.
		this.roomName = tittle;
		this.tv_title.setText(tittle);
	}

	public static class Builder {
		private Context mContext;
		private String title = "";
		private boolean isHideTitle;
		private boolean touchEnable;
		private boolean showDelete;

		public Builder(Context context) {
			this.mContext = context;
			// Touch and delete both default to true, matching the Chinese comments on their
			// setters.
			this.touchEnable = true;
			this.showDelete = true;
		}

		/**
		 * 支持删除选中的沙发,默认为true-可删除
		 * 
		 * @param showDelete
		 * @return
		 */
		public Builder showDelete(boolean showDelete) {
			this.showDelete = showDelete;
			return this;
		}

		/**
		 * 支持触摸,默认为true-可触摸
		 * 
		 * @param touchEnable
		 * @return
		 */
		public Builder touchEnable(boolean touchEnable) {
			this.touchEnable = touchEnable;
			return this;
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

		public RoomOneDialog build() {
			RoomOneDialog dialog = new RoomOneDialog(mContext);
			if (isHideTitle)
				dialog.hideTitle();
			// If no title is given, setTitle is never called and roomName stays null.
			if (title != null && !TextUtils.isEmpty(title)) {
				dialog.setTitle(title);
			}
			// The CanvasView is changed only when a flag is false; true leaves the view's own
			// default in place.
			if (!touchEnable)
				dialog.getCanvasView().setTouchEnable(touchEnable);
			if (!showDelete)
				dialog.getCanvasView().setmShowDeletePic(showDelete);
			return dialog;

		}
	}
}
