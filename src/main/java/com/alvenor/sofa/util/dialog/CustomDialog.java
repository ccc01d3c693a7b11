/*
 * A builder that inflates a given layout into a themed CustomDialog, attaches click listeners to
 * views chosen by id, and can fill one text view. Callers set button ids, listeners and content on
 * Builder, then call create(), which returns the dialog without showing it. Each listener receives
 * the dialog itself and DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, not the clicked view.
 */
package com.alvenor.sofa.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvenor.sofa.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		private Context context;
		private OnClickListener positiveButtonClickListener, negativeButtonClickListener;
		private String content;
		/**
		 * The ids default to 0. create() treats 0 as unset for the positive button and the
		 * content, and then skips them.
		 */
		private int positiveButtonId, negativeButtonId, contentId, layoutRes;

		public Builder(Context context, int layoutRes) {
			this.context = context;
			this.layoutRes = layoutRes;
		}

		// yes按钮监听
		public Builder setPositiveButton(int positiveButtonId, OnClickListener listener) {
			this.positiveButtonId = positiveButtonId;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Stores only the listener; the positive button id keeps whatever the int overload last
		 * set, and with no id the listener is not attached.
		 */
		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		// no按钮监听
		public Builder setNegativeButton(int negativeButtonId, OnClickListener listener) {
			this.negativeButtonId = negativeButtonId;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置文字
		 * 
		 * @param content
		 * @param contentId
		 */
		public void setContent(String content, int contentId) {
			this.content = content;
			this.contentId = contentId;
		}

		/**
		 * Inflates the layout, adds it to a dialog using R.style.Dialog, wires the positive and
		 * negative views, fills the content text and returns the dialog unshown.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// The layout is inflated with a null parent, so its size comes from the LayoutParams
			// passed to addContentView below.
			View layout = inflater.inflate(layoutRes, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 设置positiveButton 的监听事件
			if (positiveButtonClickListener != null && positiveButtonId != 0) {
				((View) layout.findViewById(positiveButtonId))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The anonymous listener captures the final local dialog, so the
								// caller's listener gets this dialog as its DialogInterface.
								positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						});
			}
			// 设置negativeButton 的监听事件
			if (negativeButtonClickListener != null) {
				((View) layout.findViewById(negativeButtonId))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
						});
			}
			// The text is set only when both content and id are present. For example, content ""
			// leaves the layout's own text in place.
			if (!TextUtils.isEmpty(content) && contentId != 0) {
				((TextView) layout.findViewById(contentId)).setText(content);
			}
			// The views looked up above stay reachable through the dialog, which is how callers
			// can later call findViewById on the dialog.
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
