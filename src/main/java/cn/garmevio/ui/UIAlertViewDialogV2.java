/*
 * Builds a bottom-anchored alert dialog through Builder. create() makes the dialog with
 * ActionSheetDialogStyle and uses contentView if one is set; otherwise it builds a vertical column
 * of title, message and two buttons. It then sizes the window to full width and content height.
 * The title and message rows, with their dividers, are hidden when their text is empty, and the
 * buttons fall back to default labels. A button tap only calls its listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE and doesn't dismiss, so closing is up to the listener.
 */
package cn.garmevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

public class UIAlertViewDialogV2 extends Dialog {

	public UIAlertViewDialogV2(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds the views made by buildAlertView; only root is placed into the dialog, while the other
	 * fields keep references to the parts inside it.
	 */
	public static class AlertView {
		private LinearLayout root;
		private TextView titleView;
		private View titleDivider;
		private TextView messageView;
		private View messageDivider;
		private Button positiveButton;
		private View buttonDivider;
		private Button negativeButton;
	}

	public static class Builder {

		private Context context;
		private String title;
		private String message;

		private String positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private String negativeText;
		private DialogInterface.OnClickListener negativeListener;

		private View contentView;

		/**
		 * Applied as the window gravity in create(); the bottom part anchors the sheet to the
		 * lower screen edge.
		 */
		private int gravity = Gravity.BOTTOM | Gravity.LEFT;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public UIAlertViewDialogV2 create() {
			final UIAlertViewDialogV2 dialog = new UIAlertViewDialogV2(context,
					R.style.ActionSheetDialogStyle);

			// Each create() builds its own view, whose buttons hand their listeners this dialog;
			// a view already set into an earlier dialog has a parent and can't be set again.
			View contentView = this.contentView;
			if (contentView == null) {
				AlertView alertView = buildAlertView(context, dialog);
				contentView = alertView.root;
			}

			// Both setLayout and the attributes ask for full width and content height, so the
			// sheet spans the screen and is as tall as its rows.
			Window window = dialog.getWindow();
			window.setGravity(gravity);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setAttributes(lp);
			// The params make the root fill the window width instead of falling back to the
			// layout's default size.
			dialog.setContentView(contentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			return dialog;
		}

		/**
		 * Rows are added top to bottom in display order: title, divider, message container,
		 * divider, positive button, thick divider, negative button. Both click handlers pass on
		 * the dialog given here.
		 */
		private AlertView buildAlertView(Context context, final Dialog dialog) {
			AlertView alertView = new AlertView();

			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			alertView.root = linearLayout;

			LinearLayout.LayoutParams titleTVParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView titleTV = new TextView(context);
			titleTV.setGravity(Gravity.CENTER);
			titleTV.setBackgroundColor(Color.WHITE);
			titleTV.setMinHeight(Utils.dpToPx(40f));
			titleTV.setTextColor(0xFF333333);
			titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			titleTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			linearLayout.addView(titleTV, titleTVParams);
			alertView.titleView = titleTV;

			LinearLayout.LayoutParams titleDivideerParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			View titleDivider = new View(context);
			titleDivider.setBackgroundColor(0xFFE9EAE9);
			linearLayout.addView(titleDivider, titleDivideerParams);
			alertView.titleDivider = titleDivider;

			// TextUtils.isEmpty treats null and "" alike, so an unset title hides both the title
			// and its divider.
			if (!TextUtils.isEmpty(title)) {
				titleTV.setText(title);
				titleTV.setVisibility(View.VISIBLE);
				titleDivider.setVisibility(View.VISIBLE);
			} else {
				titleTV.setVisibility(View.GONE);
				titleDivider.setVisibility(View.GONE);
			}

			LinearLayout.LayoutParams msgLprams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A white container that centers the message text; it stays in the column even when
			// the message itself is hidden.
			LinearLayout mMessageContainer = new LinearLayout(context);
			mMessageContainer.setGravity(Gravity.CENTER);
			mMessageContainer.setBackgroundColor(Color.WHITE);
			linearLayout.addView(mMessageContainer, msgLprams);

			LinearLayout.LayoutParams msgTVParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView msgTV = new TextView(context);
			msgTV.setGravity(Gravity.CENTER);
			msgTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			msgTV.setTextColor(0xFF333333);
			msgTV.setMinHeight(Utils.dpToPx(40f));
			msgTV.setPadding(Utils.dpToPx(20f), Utils.dpToPx(10f), Utils.dpToPx(20f),
					Utils.dpToPx(10f));
			mMessageContainer.addView(msgTV, msgTVParams);
			alertView.messageView = msgTV;

			LinearLayout.LayoutParams messageDividerParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			View messageDivider = new View(context);
			messageDivider.setBackgroundColor(0xFFE9EAE9);
			linearLayout.addView(messageDivider, messageDividerParams);
			alertView.messageDivider = messageDivider;

			// An empty or null message hides the text and its divider, so the buttons sit right
			// under the title.
			if (!TextUtils.isEmpty(message)) {
				msgTV.setText(message);
				msgTV.setVisibility(View.VISIBLE);
				messageDivider.setVisibility(View.VISIBLE);
			} else {
				msgTV.setVisibility(View.GONE);
				messageDivider.setVisibility(View.GONE);
			}

			LinearLayout.LayoutParams okLpram = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(53f));
			Button okButton = new Button(context);
			okButton.setGravity(Gravity.CENTER);

			GradientDrawable okNormalBg = new GradientDrawable();
			okNormalBg.setColor(Color.WHITE);
			GradientDrawable okPressedBg = new GradientDrawable();
			okPressedBg.setColor(0xFFEAEAEA);
			// The white normal and light-grey pressed drawables are passed to Utils.newSelector to
			// form the button background.
			okButton.setBackgroundDrawable(Utils.newSelector(context,
					okNormalBg, okPressedBg));
			okButton.setTextColor(0xFF333333);
			okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener, a tap does nothing at all; the dialog stays open.
					if (positiveListener != null) {
						positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
			linearLayout.addView(okButton, okLpram);
			if (!TextUtils.isEmpty(positiveText)) {
				okButton.setText(positiveText);
			} else {
				okButton.setText("确定");
			}
			alertView.positiveButton = okButton;

			LinearLayout.LayoutParams buttonDividerParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 6);
			View buttonDivider = new View(context);
			buttonDivider.setBackgroundColor(0xFFE9EAE9);
			linearLayout.addView(buttonDivider, buttonDividerParams);
			alertView.buttonDivider = buttonDivider;


			LinearLayout.LayoutParams calcelLpram = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(53f));
			Button calcelButton = new Button(context);
			okButton.setGravity(Gravity.CENTER);

			GradientDrawable cancelNormalBg = new GradientDrawable();
			cancelNormalBg.setColor(Color.WHITE);
			GradientDrawable cancelPressedBg = new GradientDrawable();
			cancelPressedBg.setColor(0xFFEAEAEA);
			calcelButton.setBackgroundDrawable(Utils.newSelector(context,
					cancelNormalBg, cancelPressedBg));
			calcelButton.setTextColor(0xFF666666);
			calcelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			calcelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Like the positive button, this reports the click but leaves dismissal to the
					// listener.
					if (negativeListener != null) {
						negativeListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
			linearLayout.addView(calcelButton, calcelLpram);
			if (!TextUtils.isEmpty(negativeText)) {
				calcelButton.setText(negativeText);
			} else {
				// Used when no negative text was given or it is empty.
				calcelButton.setText("取消");
			}
			alertView.negativeButton = calcelButton;

			return alertView;
		}
	}
}
