package com.welvabex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Numeric PIN entry: a masked display above a 0-9 keypad with clear and OK. OK hands the digits to
 * the OnCompletedListener. The views are built in code.
 */
public class PinDialog extends Dialog {
	private final StringBuilder mPin = new StringBuilder();
	private final ArrayList<Button> mButtons = new ArrayList<>();
	private TextView mPinText;
	private OnCompletedListener mOnCompletedListener = null;

	public interface OnCompletedListener {
		void submit(String pin);
	}

	public PinDialog(Context context) {
		super(context, android.R.style.Theme_Material_Dialog); // a theme with a title: the login dialog's has none
		setContentView(buildLayout(context));
	}

	public void setOnCompletedListener(OnCompletedListener listener) {
		mOnCompletedListener = listener;
	}

	/**
	 * Enables or disables the keypad, e.g. while a submitted PIN is being checked.
	 */
	public void setEnabled(boolean enabled) {
		for (Button button : mButtons)
			button.setEnabled(enabled);
	}

	public void setClearText() {
		mPin.setLength(0);
		updatePinText();
	}

	private void updatePinText() {
		StringBuilder masked = new StringBuilder();
		for (int i = 0; i < mPin.length(); i++)
			masked.append('\u2022');
		mPinText.setText(masked);
	}

	private View buildLayout(Context context) {
		int pad = dp(context, 12);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		mPinText = new TextView(context);
		mPinText.setGravity(Gravity.CENTER);
		mPinText.setTextSize(28);
		mPinText.setMinHeight(dp(context, 48));
		root.addView(mPinText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		String[][] keys = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"C", "0", "OK"}};
		for (String[] row : keys) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (final String key : row) {
				Button button = new Button(context);
				button.setText(key.equals("OK") ? context.getString(android.R.string.ok) : key);
				button.setTextSize(22);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onKey(key);
					}
				});
				mButtons.add(button);
				line.addView(button, new LinearLayout.LayoutParams(dp(context, 80), dp(context, 64)));
			}
			root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return root;
	}

	private void onKey(String key) {
		if (key.equals("C")) {
			setClearText();
		} else if (key.equals("OK")) {
			if (mOnCompletedListener != null)
				mOnCompletedListener.submit(mPin.toString());
		} else {
			mPin.append(key);
			updatePinText();
		}
	}

	private static int dp(Context context, int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
