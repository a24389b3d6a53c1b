/*
 * Shows an auto-scan setup form where the user picks a location and a QAM mode from drop-down
 * popups and types a symbol rate. Confirming with valid input swaps the form layout for the
 * searching layout. An idle timer built on mHandler finishes the activity: delay() reposts
 * ACTIVITY_FINISH after Constant.DISPEAR_TIME on every key event, text edit and focus gain. Focus
 * loss and each confirm attempt cancel that timer. The activity also finishes itself in onStop, so
 * it does not stay alive in the background.
 */
package com.selnelor.dtv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelor.R;
import com.selnelor.dtv.adapter.QamSpinnerAdapter;
import com.selnelor.dtv.widget.InputAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *  auto scan activity.
 */
public class AutoScanActivity extends Activity implements View.OnClickListener {
    /**
     * Symbol rate text read from symbolRateEdit on confirm; it is checked only for being empty and
     * for containing a decimal point.
     */
    private String mSymbolRateValue;
    /**
     * Form and progress layouts; onClick hides the first and shows the second once the symbol rate
     * passes validation.
     */
    private RelativeLayout autoSearchWholeLay, searchingWholeLay;
    private LinearLayout locationSpinnerLay, QAMSpinnerLay,
            spinnerDropDownLay;
    private TextView locationTxt, QAMTxt;
    private Button autoOkBtn, autoCancelBtn, searchingCancelBtn;
    private EditText symbolRateEdit;
    /**
     * Location labels, copied into mLocationList in this order; entry 0 is shown as the default
     * selection.
     */
    private String[] mLocStrings = new String[] { "AUS", "其他", "广州省网",
            "广州市网", "湖南省网" };
    /**
     * QAM labels; as with the locations, entry 0 (QAM16) is the initial text of QAMTxt.
     */
    private String[] mQAMStrings = new String[] { "QAM16", "QAM32", "QAM64",
            "QAM128", "QAM256" };
    private ArrayList<String> mQAMList;
    private ArrayList<String> mLocationList;
    /**
     * Popup for whichever drop-down is open. showWindow builds a new one on each call, and the
     * field is set to null after an item is picked.
     */
    private PopupWindow mPopupWindow;
    private QamSpinnerAdapter mLocationSpinnerAdapter;
    private QamSpinnerAdapter mQamSpinnerAdapter;
    private ListView spinnerListView;
    /**
     * What code of the message that makes mHandler finish the activity. User input and gaining
     * focus post it again Constant.DISPEAR_TIME ahead; losing focus removes it.
     */
    private static final int ACTIVITY_FINISH = 0;
    protected static final String TAG = "AutoScanActivity";

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Gaining focus restarts the finish countdown; losing it clears the pending finish message,
        // so none is left queued for a window in the background.
        if (hasFocus) {
            delay();
        } else {
            mHandler.removeMessages(ACTIVITY_FINISH);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auto_scan);
        initView();
    }

    private void initView() {
        autoSearchWholeLay = (RelativeLayout) findViewById(R.id.auto_whole_lay);
        searchingWholeLay = (RelativeLayout) findViewById(R.id.searchingwhole_layout);
        symbolRateEdit = (EditText) findViewById(R.id.auto_symbolRate_edit);
        locationSpinnerLay = (LinearLayout) findViewById(R.id.auto_location_spinner_lay);
        QAMSpinnerLay = (LinearLayout) findViewById(R.id.auto_qam_spinner_lay);
        locationTxt = (TextView) findViewById(R.id.auto_location_txt);
        QAMTxt = (TextView) findViewById(R.id.auto_qam_txt);

        // Each adapter is built over the same list that showWindow later indexes by click
        // position, which keeps the shown rows and the chosen text in step.
        mLocationList = new ArrayList<String>();
        mQAMList = new ArrayList<String>();
        for (int i = 0; i < mLocStrings.length; i++) {
            mLocationList.add(mLocStrings[i]);
        }
        for (int i = 0; i < mQAMStrings.length; i++) {
            mQAMList.add(mQAMStrings[i]);
        }

        mLocationSpinnerAdapter = new QamSpinnerAdapter(AutoScanActivity.this,
                mLocationList);
        mQamSpinnerAdapter = new QamSpinnerAdapter(AutoScanActivity.this,
                  mQAMList);

        // Preselects the first entry of each list; both lists are filled from non-empty arrays
        // above, so get(0) exists.
        locationTxt.setText(mLocationList.get(0));
        QAMTxt.setText(mQAMList.get(0));

        locationSpinnerLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWindow(locationSpinnerLay, locationTxt,
                        mLocationSpinnerAdapter, mLocationList);
            }
        });
        QAMSpinnerLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWindow(QAMSpinnerLay, QAMTxt, mQamSpinnerAdapter, mQAMList);
            }
        });

        // Any edit to the symbol rate counts as user activity and restarts the finish countdown.
        symbolRateEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                delay();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        autoOkBtn = (Button) findViewById(R.id.auot_btn_ok);
        autoOkBtn.setOnClickListener(this);
        autoCancelBtn = (Button) findViewById(R.id.auto_btn_cancle);
        autoCancelBtn.setOnClickListener(this);
        searchingCancelBtn = (Button) findViewById(R.id.searching_cancel_btn);
        searchingCancelBtn.setOnClickListener(this);
    }

    /**
     * Builds and opens a drop-down under parent listing the adapter's rows. Picking row n writes
     * list.get(n) into burstTxt and closes the popup. A fresh layout and popup are created on
     * every call, replacing the previous mPopupWindow reference.
     */
    public void showWindow(View parent, final TextView burstTxt,
            BaseAdapter adapter, final List<String> list) {
        spinnerDropDownLay = (LinearLayout) LayoutInflater.from(
                AutoScanActivity.this).inflate(R.layout.mypinner_dropdown, null);
        spinnerListView = (ListView) spinnerDropDownLay
                .findViewById(R.id.spinner_listView);
        spinnerListView.setAdapter(adapter);

        // The view passed here is replaced by setContentView below; parent only gives the anchor
        // and the width, so the list is as wide as the field it drops from.
        mPopupWindow = new PopupWindow(parent);
        mPopupWindow.setWidth(parent.getWidth());
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);

        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.spinner_list_bg));
        mPopupWindow.setOutsideTouchable(true);
        // Being focusable lets the popup's list receive key events; a touch outside dismisses it.
        mPopupWindow.setFocusable(true);

        mPopupWindow.setContentView(spinnerDropDownLay);
        mPopupWindow.showAsDropDown(parent, 0, 0);

        spinnerListView.setSelector(R.drawable.drop_item_bg);
        spinnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // position comes from the adapter built over list, so it indexes list directly;
                // clicking the third QAM row, for example, sets QAMTxt to QAM64.
                burstTxt.setText(list.get(position));
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by their label, not their id. Any clicked button whose text
        // equals the cancel string finishes the activity, and every other button is treated as
        // confirm. The cast holds because only Buttons register this listener.
        if (((Button) v).getText().toString()
                .equals(this.getResources().getString(R.string.cancel))) {
            this.finish();
        } else {
            mSymbolRateValue = symbolRateEdit.getText().toString();
            // Only two inputs are rejected: empty text and text containing a dot. So 6.875 shows
            // an alert, while 6875 moves on to the searching view. Each path cancels the pending
            // finish message, and the next key event restarts it through dispatchKeyEvent.
            if (mSymbolRateValue == null || mSymbolRateValue.equals("")) {
                InputAlertDialog dialog = new InputAlertDialog(AutoScanActivity.this,
                        R.style.AppTheme, this.getResources().getString(
                                R.string.input_symbol_rate));
                dialog.show();
                mHandler.removeMessages(ACTIVITY_FINISH);
            } else if (mSymbolRateValue.contains(".")) {
                InputAlertDialog dialog = new InputAlertDialog(AutoScanActivity.this,
                        R.style.AppTheme, this.getResources().getString(
                                R.string.input_right_symbol_rate));
                dialog.show();
                mHandler.removeMessages(ACTIVITY_FINISH);
            } else {
                // Swaps to the progress layout and moves focus to its cancel button, so that
                // remote keys land there.
                autoSearchWholeLay.setVisibility(View.INVISIBLE);
                searchingWholeLay.setVisibility(View.VISIBLE);
                findViewById(R.id.searching_cancel_btn).requestFocus();
                mHandler.removeMessages(ACTIVITY_FINISH);
            }
        }
    }

    /**
     * Created while the activity object is built on the main thread, so its messages, and the
     * finish() call they trigger, run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ACTIVITY_FINISH) {
                Log.d("ACTIVITY_FINISH","0");
                AutoScanActivity.this.finish();
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("dispatchKeyEvent","dispatchKeyEvent"+event.getAction());
        // Every key event counts as activity and restarts the finish countdown before dispatch.
        delay();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Removing before sending keeps at most one finish message queued. Keys at 0 s and 1 s leave a
     * single finish due DISPEAR_TIME after the second key.
     */
    public void delay() {
        mHandler.removeMessages(ACTIVITY_FINISH);
        mHandler.sendEmptyMessageDelayed(ACTIVITY_FINISH, com.selnelor.dtv.util.Constant.DISPEAR_TIME);
    }

    @Override
    protected void onStop() {
        Log.d(TAG,"onStop");
        // Finishing on every stop means the screen is built from scratch the next time instead of
        // being resumed.
        this.finish();
        super.onStop();
    }
}
