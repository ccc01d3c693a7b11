package com.alvenor.sofa.util.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alvenor.sofa.R;

/**
 * InfoDialog with a close (X) button as a third way out; the X closes the dialog unless a
 * listener is set with setDeleteOnclickListener.
 */
public class InfoDeleteDialog extends InfoDialog {
	private ImageView iv_delete;

	public InfoDeleteDialog(Context context) {
		super(context, R.layout.dialog_info_delete);
		iv_delete = (ImageView) loadingdialog.findViewById(R.id.iv_info_delete);
		iv_delete.setOnClickListener(getDefaultClickListener());
	}

	public void setDeleteOnclickListener(View.OnClickListener listener) {
		if (listener != null)
			iv_delete.setOnClickListener(listener);
	}

	public static class Builder extends InfoDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder hideTitle(boolean isHideTitle) {
			super.hideTitle(isHideTitle);
			return this;
		}

		@Override
		public Builder content(String content) {
			super.content(content);
			return this;
		}

		@Override
		public Builder sureText(String sureText) {
			super.sureText(sureText);
			return this;
		}

		@Override
		public Builder cancelText(String cancelText) {
			super.cancelText(cancelText);
			return this;
		}

		@Override
		public Builder sureClickListener(View.OnClickListener listener) {
			super.sureClickListener(listener);
			return this;
		}

		@Override
		public Builder cancelClickListener(View.OnClickListener listener) {
			super.cancelClickListener(listener);
			return this;
		}

		@Override
		public InfoDeleteDialog build() {
			InfoDeleteDialog dialog = new InfoDeleteDialog(mContext);
			apply(dialog);
			return dialog;
		}
	}
}
