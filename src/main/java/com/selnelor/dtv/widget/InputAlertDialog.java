/*
 * Shows one alert message with a single OK button and ignores the back key. onCreate finds the
 * button and text view, onWindowFocusChanged then fills the text view with the message from the
 * constructor that takes one, and a button click dismisses and cancels the dialog.
 */
package com.selnelor.dtv.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnelor.R;

public class InputAlertDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Button positiveBtn;

	private TextView alertTxt;

	private String alertInfo;

	public InputAlertDialog(Context context) {
		super(context);
	}

	public InputAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Only this constructor sets alertInfo; with the other two, the text view is given null text.
	 */
	public InputAlertDialog(Context context, int theme, String alertInfo) {
		super(context, theme);
		this.alertInfo = alertInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_alert_dialog);
		positiveBtn = (Button) findViewById(R.id.btn_ok);
		positiveBtn.setOnClickListener(this);
		alertTxt = (TextView) findViewById(R.id.alert_txt);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			alertTxt.setText(alertInfo);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Returning true for the back key's down event keeps it from Dialog's own handling, which
	 * would otherwise cancel the dialog.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// cancel also notifies a cancel listener, such as one given to the second constructor.
		dismiss();
		cancel();
	}

}
