/*
 * Runs the device registration dialog: a username and password form, a PIN login button and a
 * diagnostic button, all working through the shared AppConfig.APP_Context. Both login buttons
 * build a query string from the eth0 MAC, the encoded username and secret, and a param code, then
 * pass it to doLogin. doLogin first asks for a server list, follows any server named in the reply
 * by calling itself again, and on a valid login saves the settings and removes the dialog.
 * showDiagnostic pauses check-in and logging and registers five numbered checks that pass results
 * to each other through fields: check 2 sets the sample URL and storage path, check 3 downloads
 * the sample into mScheduleDataStr, and check 4 loads templates from it. The stop and dismiss
 * listeners restore the server, logging, check-in and the normal display.
 */
package com.welvabex.checkin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvabex.R;
import com.welvabex.activities.BaseActivity.MSG_ACTION;
import com.welvabex.common.AppConfig;
import com.welvabex.common.Common;
import com.welvabex.dialogs.DiagnosticDialog;
import com.welvabex.dialogs.PinDialog;
import com.welvabex.elementviews.RotateLayout;
import com.welvabex.elementviews.Template;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.DeviceInfo;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.FileInfo;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;
import com.welvabex.utils.SendToServer;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialog {
	/**
	 * Static, so every instance shares it; the password submit sends it as param, while the PIN
	 * login sends 5 and diagnostic check 2 sends 6.
	 */
	private static String						mParam				= "2";
	private final Dialog						mDialog;

	private final RotateLayout					mLoginScreen	;
	private final Button						mSubmitBtn		;
	private final Button						mPinBtn			;
	private final Button						mDiagnosticBtn	;
	private final TextView usernameT;
	private final TextView passwordT;
	private final TextView devicenameT;
	private final TextView loginwelcome;
	private final View mloginProgress;
	private final View mloginForm;
	private PinDialog							mPinDialog;
	private DiagnosticDialog					mDiagnosticDialog;
	/**
	 * Time of the last DPAD_DOWN that moved focus from the username field. The password field
	 * reads it so that the same press does not move focus a second time.
	 */
	private long								mTimeOutKey			= 0;
	/**
	 * Filled by diagnostic check 2 from the server's "schedule_url"; checks 3 and 4 return false
	 * while it is empty.
	 */
	private String								mSampleCampaignUrl	= "";
	/**
	 * Set by check 2 from "storage_path"; check 3 applies it to the device info before it writes
	 * anything.
	 */
	private String								mTestStoragePath	= "";
	/**
	 * Null until check 3's download succeeds; check 4 parses it as a JSON array and fails while it
	 * is null.
	 */
	private String								mScheduleDataStr	= null;
	/**
	 * The checkin server in use when the diagnostic starts. It is restored on stop because check 1
	 * replaces the server with setCheckinServer.
	 */
	private String								mSaveServerUrl		= "";

	/**
	 * Constructor.
	 */
	public RegisterDialog() {
		// APP_Context must already be set before this constructor runs, because every view and
		// handler call here goes through it.
		mDialog = new Dialog(AppConfig.APP_Context, R.style.myDialogR);
		mDialog.setContentView(R.layout.dialog_register);
		AppConfig.APP_Context.updateError(0, true);

		// Update Keyboard status
		Common.setHiddenKeyboard(false);

		// get reference to screen layout
		mLoginScreen = (RotateLayout) mDialog.findViewById(R.id.loginscreen);
		// Rotation comes from the stored device info and defaults to 0.
		mLoginScreen.updateRotation(AppConfig.APP_Context.mInitializecheck
				.getDeviceInfo("rotation", 0));

		// Support for rotating
		if (AppConfig.APP_Context.mInitializecheck.getDeviceInfo("rotation", 0) != 0
				&& AppConfig.APP_Context.mInitializecheck.getDeviceInfo(
						"rotation", 0) != 180) {
			mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
		} else {
			mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		mDialog.setTitle(null);

		// TextView to get user name
		usernameT = (TextView) mDialog.findViewById(R.id.loginUsername);
		// Only debug builds prefill the username from the stored device info.
		if (AppConfig.DEBUG) {
			usernameT.setText(AppConfig.APP_Context.mInitializecheck
					.getDeviceInfo("username", ""));
		}

		// TextView get password
		passwordT = (TextView) mDialog.findViewById(R.id.loginPassword);
		mSubmitBtn = (Button) mDialog.findViewById(R.id.submit);

		mPinBtn = (Button) mDialog.findViewById(R.id.btnPin);
		mPinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any earlier PIN dialog is dismissed first, so the field holds the only open one
				// and doLogin's failure path resets that one.
				if (mPinDialog != null)
					mPinDialog.dismiss();

				mPinDialog = new PinDialog(mDialog.getContext());
				mPinDialog.setTitle(R.string.pin_title);
				mPinDialog.show();
				mPinDialog.setOnCompletedListener(new PinDialog.OnCompletedListener() {
					@Override
					public void submit(String res) {
						// The PIN dialog stays disabled until a failed login in doLogin clears it
						// and enables it again.
						mPinDialog.setEnabled(false);
						AppConfig.APP_Context
								.triggerHandler(AppConfig.CHECKIN_INTERVAL,
										MSG_ACTION.CHECKIN);
						// An empty server makes doLogin fetch the server list first. For example,
						// username "a b" with PIN "12" gives
						// ?mac=...&username=a%20b&uknow=12&param=5, with no devicename.
						String serverUrl = "";
						String queryString = "?mac="
								+ DeviceInfo.getMacAddress(
										AppConfig.APP_Context, "eth0")
								+ "&username="
								+ Uri.encode(usernameT.getText().toString())
								+ "&uknow="
								+ Uri.encode(res) + "&param=5";
						doLogin(serverUrl, queryString);
					}
				});
			}
		});
		mDiagnosticBtn = (Button) mDialog.findViewById(R.id.btnDiagnostic);
		mDiagnosticBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDiagnostic();
			}
		});

		// Button to get cancel button
		final Button cancelButton = (Button) mDialog
				.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel does the same as the Back key in the dialog's key listener.
				AppConfig.APP_Context.mInitializecheck.removeDialog(true);
			}
		});

		usernameT.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// While the soft keyboard is shown, keys go to the field unchanged.
				if (Common.isKeyboardShown())
					return false;

				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					// Recording the time lets the password listener ignore this same press,
					// because onKey also fires for the key-up event once focus has moved.
					mTimeOutKey = System.currentTimeMillis();
					passwordT.requestFocus();
					return true;
				}
				return false;
			}
		});
		passwordT.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (Common.isKeyboardShown())
					return false;

				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

					// DPAD_DOWN within 300 ms of the move from the username field is consumed
					// without moving focus. For example, a press at t=1000 is ignored at t=1200
					// and handled at t=1301.
					if (mTimeOutKey + 300 > System.currentTimeMillis())
						return true;

					// An empty password sends focus to the PIN button instead of submit, because
					// the PIN login needs no password.
					if (passwordT.getText().length() > 0) {
						mSubmitBtn.requestFocus();
					} else {
						mPinBtn.requestFocus();
					}
					return true;
				}
				return false;
			}
		});

		devicenameT = (TextView) mDialog.findViewById(R.id.loginDevicename);
		loginwelcome = (TextView) mDialog.findViewById(R.id.loginWelcome);
		mloginProgress = mDialog.findViewById(R.id.loginProgress);
		mloginForm = mDialog.findViewById(R.id.loginForm);

		// HIDE DEVICENAME FIELD
		devicenameT.setVisibility(View.GONE);

		mSubmitBtn.setEnabled(true);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The form stays hidden behind the progress view until doLogin's failure path
				// shows it again, or until a successful login removes the dialog.
				mloginProgress.setVisibility(View.VISIBLE);
				mloginForm.setVisibility(View.INVISIBLE);

				AppConfig.APP_Context.triggerHandler(
						AppConfig.CHECKIN_INTERVAL, MSG_ACTION.CHECKIN);

				// The button is turned back on as soon as doLogin returns, not when the response
				// arrives.
				mSubmitBtn.setEnabled(false);
				String serverUrl = "";
				// Unlike the PIN query, this one also carries the URI-encoded device model as
				// devicename and the shared mParam as param.
				String queryString = "?mac="
						+ DeviceInfo.getMacAddress(AppConfig.APP_Context,
								"eth0")
						+ "&username="
						+ Uri.encode(usernameT.getText().toString())
						+ "&uknow="
						+ Uri.encode(passwordT.getText().toString())
						+ "&devicename="
						+ Uri.encode(CommonUtil.getDeviceModel())
						+ "&param=" + mParam;
				doLogin(serverUrl, queryString);
				((Button)mDialog.findViewById(R.id.submit)).setEnabled(true);
			}
		});

		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back removes the dialog and consumes the key; any other key returns false so the
				// dialog handles it as usual.
				boolean result = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					AppConfig.APP_Context.mInitializecheck.removeDialog(true);
					break;

				default:
					result = false;
					break;
				}
				return result;
			}
		});

	}

	/**
	 * A new DiagnosticDialog is built on every call, and the old one is dismissed first. Check-in
	 * is pushed an hour ahead and logging is turned off until the stop listener runs; the checks
	 * then run in index order.
	 */
	public void showDiagnostic() {
		if (mDiagnosticDialog != null)
			mDiagnosticDialog.dismiss();

		mDiagnosticDialog = new DiagnosticDialog(AppConfig.APP_Context);
		mDiagnosticDialog.setTitle(R.string.diagnostic_title);
		mDiagnosticDialog.stopOnFailed(true);
		mDiagnosticDialog.setCanceledOnTouchOutside(true);
		mDiagnosticDialog.setOnShowLog(new DiagnosticDialog.OnShowLog() {
			@Override
			public void click() {
			}
		});
		mDiagnosticDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// -1 is the cache number check 3 stores before the sample download. Seeing it at
				// dismiss means test content may still be loaded, so the schedule loop that check 5
				// started stops, templates are torn down and the server cache check is queued.
				if (AppConfig.APP_Context.getCacheNo() == -1) {
					AppConfig.APP_Context
							.triggerStopHandler(MSG_ACTION.DISPLAY_DATA);
					AppConfig.APP_Context
							.triggerStopHandler(MSG_ACTION.DRAWTEMPLATES);
					AppConfig.APP_Context.triggerHandler(
							MSG_ACTION.SPLASH_SCREEN, true);
					AppConfig.APP_Context.destroyalltemplates();
					AppConfig.APP_Context
							.triggerHandler(MSG_ACTION.CHECK_SERVER_CACHE);
				}

				// If the login dialog itself is not on screen, closing the diagnostic also calls
				// removeDialog(true), just as Cancel does.
				if (!mDialog.isShowing()) {
					AppConfig.APP_Context.mInitializecheck.removeDialog(true);
				}
			}
		});

		mDiagnosticDialog.setOnStopChecking(new DiagnosticDialog.OnStopChecking() {
			@Override
			public void run() {
				// This undoes the diagnostic setup: logging comes back on, the server saved before
				// check 1 is restored, and the normal check-in interval is scheduled again.
				LogDevice.setEnable(true);
				AppConfig.APP_Context.mInitializecheck
						.setCheckinServer(mSaveServerUrl);

				AppConfig.APP_Context.triggerHandler(
						MSG_ACTION.SAVE_SCREENSHOT, true);
				AppConfig.APP_Context.triggerHandler(
						AppConfig.CHECKIN_INTERVAL, MSG_ACTION.CHECKIN);
			}
		});

		// Saved before check 1 can call setCheckinServer with the server it looks up.
		mSaveServerUrl = AppConfig.URL_SERVER;

		// Disable checkin POST
		AppConfig.APP_Context.triggerHandler(3600 * 1000, MSG_ACTION.CHECKIN);
		LogDevice.setEnable(false);

		// Check titles come from the check_list string array; the actions below are registered for
		// indexes 0 to 4.
		String[] Nchecks = AppConfig.APP_Context.getResources()
				.getStringArray(R.array.check_list);
		mDiagnosticDialog.createList(Nchecks);
		mDiagnosticDialog.setCheckAction(0,
				new DiagnosticDialog.PerformCheck() {
					@Override
					public boolean run() {
						boolean result = false;
						// An exception, or no active network, leaves result false. The IP and MAC
						// line is shown only when a network is present.
						try {
							ConnectivityManager connMgr = (ConnectivityManager) AppConfig.APP_Context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo networkInfo = connMgr
									.getActiveNetworkInfo();
							result = (networkInfo != null);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (result == true) {
							mDiagnosticDialog
									.setActiveMsg("LAN IP: <b>"
											+ CommonUtil.getLanIp()
											+ "</b>\nMAC: <b>"
											+ DeviceInfo.getMacAddress(
													AppConfig.APP_Context,
													"eth0") + "</b>");
						}
						return result;
					}
				});

		mDiagnosticDialog.setCheckAction(1,
				new DiagnosticDialog.PerformCheck() {
					@Override
					public boolean run() {
						mDiagnosticDialog
								.setActiveMsg(AppConfig.APP_Context
										.getString(R.string.request_url));
						String getServerUrl = "";
						// getServer runs before mConnectingServer is read, and doInBackground is
						// then called straight on this check's thread with the server list URL for
						// the entered username.
						AppConfig.APP_Context.mInitializecheck.getServer("",
								false, false);
						if (AppConfig.APP_Context.mInitializecheck.mConnectingServer != null) {
							getServerUrl = AppConfig.APP_Context.mInitializecheck.mConnectingServer
									.doInBackground(AppConfig.APP_Context.mInitializecheck
											.getServerList(AppConfig.URL_GET_SERVER
													+ "?username="
													+ Uri.encode(usernameT
															.getText()
															.toString())));
						}
						// A null reply, or one whose parsed server JSON is empty, fails the check;
						// otherwise that server becomes the checkin server that check 2 queries.
						if (getServerUrl != null) {
							getServerUrl = Initializecheck
									.getServerJson(getServerUrl);
							if (!getServerUrl.isEmpty()) {
								AppConfig.APP_Context.mInitializecheck
										.setCheckinServer(getServerUrl);
								mDiagnosticDialog.setActiveMsg(
										AppConfig.URL_SERVER, false);
							} else {
								return false;
							}
						} else
							return false;

						return true;
					}
				});

		mDiagnosticDialog.setCheckAction(2,
				new DiagnosticDialog.PerformCheck() {
					@Override
					public boolean run() {
						// This uses AppConfig.URL_SERVER, which check 1 has just moved to the
						// server it looked up.
						String queryString = AppConfig.URL_SERVER
								+ AppConfig.URL_CHECK_DEVICE
								+ "?mac_address="
								+ DeviceInfo.getMacAddress(
										AppConfig.APP_Context, "eth0")
								+ "&username="
								+ Uri.encode(usernameT.getText().toString())
								+ "&param=6";

						String response = null;
						try {
							SendToServer mLoginCheck = new SendToServer(
									CommonUtil.getParams(AppConfig.APP_Context,
											AppConfig.APP_Context.mInitializecheck
													.getDeviceInfo()));
							response = mLoginCheck.doInBackground(queryString);
							if (response == null) {
								mDiagnosticDialog
										.setActiveMsg(AppConfig.APP_Context
												.getString(R.string.no_resonse_from_server));
								return false;
							}

							// The reply must be a JSON array. Only the first object whose type is
							// "pin" counts: its message is shown, its URLs are stored for checks 3
							// and 4, and its boolean "status" (default false) is the result. An
							// array with no such object returns false.
							JSONArray jsonArray = new JSONArray(response);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								String type = JSONHandler.getJsonParam(jsonObj, "type", "");
								if (type.equals("pin")) {
									mDiagnosticDialog.setActiveMsg(
											JSONHandler.getJsonParam(jsonObj, "message", ""));
									mSampleCampaignUrl = JSONHandler.getJsonParam(jsonObj,
											"schedule_url", "");
									mTestStoragePath = JSONHandler.getJsonParam(jsonObj,
											"storage_path", "");
									return JSONHandler.getJsonParam(jsonObj, "status",
											false);
								}
							}
						} catch (JSONException ee) {
							// A reply that is not JSON, such as a plain-text error body, is shown
							// as it is; with no reply at all a generic error string is shown.
							if (response != null)
								mDiagnosticDialog.setActiveMsg(response);
							else
								mDiagnosticDialog
										.setActiveMsg(AppConfig.APP_Context
												.getString(R.string.error_request_device));
						} catch (Exception e) {
							e.printStackTrace();
						}

						return false;
					}
				});
		
		mDiagnosticDialog.setCheckAction(3,
				new DiagnosticDialog.PerformCheck() {
					@Override
					public boolean run() {
						if (mSampleCampaignUrl.isEmpty())
							return false;

						// Stops the cache check and the data display and clears the templates, so
						// the live content cannot use the folders emptied below.
						AppConfig.APP_Context.triggerHandler(
								MSG_ACTION.SPLASH_SCREEN, true);
						AppConfig.APP_Context
								.triggerStopHandler(MSG_ACTION.CHECK_SERVER_CACHE);
						AppConfig.APP_Context
								.triggerStopHandler(MSG_ACTION.DISPLAY_DATA);
						AppConfig.APP_Context.destroyalltemplates();

						if (!mTestStoragePath.isEmpty())
							AppConfig.APP_Context.mInitializecheck
									.setDeviceInfo("storage_path",
											mTestStoragePath);

						if (FileDetector.isWritable(mTestStoragePath)) {
							AppConfig.APP_Context.mInitializecheck
									.setDeviceInfo("storage_path",
											mTestStoragePath);
						}
						FileDetector.emptySavedDir();

						// Reports whether the data directory can be written to, and if so how much
						// usable space it has, for example "... - writable (1.2 GB available)"
						// through bytesToHuman.
						if (FileDetector.isWritable(FileDetector.getDataDir())) {
							mDiagnosticDialog
									.setActiveMsg(FileDetector.getDataDir()
											+ " - <font color='#00963C'><b>"
											+ AppConfig.APP_Context
													.getString(R.string.writable)
											+ "</b></font> ("
											+ CommonUtil.bytesToHuman(new File(
													FileDetector.getDataDir())
													.getUsableSpace())
											+ " "
											+ AppConfig.APP_Context
													.getResources()
													.getString(
															R.string.available)
											+ ")");
						} else {
							mDiagnosticDialog
									.setActiveMsg(FileDetector.getDataDir()
											+ " - <font color='#FF0000'><b>"
											+ AppConfig.APP_Context
													.getString(R.string.not_writable)
											+ "</b></font>");
						}

						mDiagnosticDialog.setActiveMsg("\n"
								+ AppConfig.APP_Context
										.getString(R.string.downloadingSample));
						// Saved before the download starts, so even a failed download leaves -1
						// for the dismiss listener to act on.
						AppConfig.APP_Context.saveCacheNo(-1);
						CommonUtil.deleteFiles(FileDetector.getDirElement());
						// Deletes any temporary file left from an earlier run. It is named after
						// the last path segment of the sample URL, so ".../sample.zip" gives
						// "sample.zip" in the temp folder of the current storage_path.
						new FileInfo(
								FileDetector
										.getDirTmp(
												AppConfig.APP_Context,
												AppConfig.APP_Context.mInitializecheck
														.getDeviceInfo(
																"storage_path",
																"")),
								new File(mSampleCampaignUrl).getName())
								.delete();

						mDiagnosticDialog.saveActiveMsg();
						// The download request is one entry, [{"url": sample URL, "cache": 0}].
						JSONArray sRes = new JSONArray();
						JSONObject res = new JSONObject();
						try {
							res.put("url", mSampleCampaignUrl);
							res.put("cache", 0);
							sRes.put(res);
						} catch (JSONException ee) {
						}

						// A non-null result is the schedule JSON text; it decides both the message
						// and this check's result, and check 4 reads it.
						mScheduleDataStr = AppConfig.APP_Context
								.startFileDownload(sRes, mDiagnosticDialog);
						if (mScheduleDataStr != null) {
							mDiagnosticDialog
									.setActiveMsg("- <font color='#00963C'><b>"
											+ AppConfig.APP_Context
													.getString(R.string.successful)
											+ "</b></font>");
						} else {
							mDiagnosticDialog
									.setActiveMsg("- <font color='#FF0000'><b>"
											+ AppConfig.APP_Context
													.getString(R.string.failed)
											+ "</b></font>");
						}

						// The cache check stopped above is queued again after 60 seconds, whether
						// the download worked or not.
						AppConfig.APP_Context.triggerHandler(60 * 1000,
								MSG_ACTION.CHECK_SERVER_CACHE);
						return mScheduleDataStr != null ? true : false;
					}
				});

		mDiagnosticDialog.setCheckAction(4,
				new DiagnosticDialog.PerformCheck() {
					@Override
					public boolean run() {
						if (mSampleCampaignUrl.isEmpty()
								|| mScheduleDataStr == null)
							return false;

						JSONArray mScheduleData = null;
						try {
							// Text that does not parse as a JSON array fails the check and loads
							// no templates.
							mScheduleData = new JSONArray(mScheduleDataStr);
						} catch (JSONException e) {
							e.printStackTrace();
							return false;
						}

						// Existing templates are destroyed before the sample's templates load, so
						// only the sample's templates are active.
						AppConfig.APP_Context.destroyalltemplates();
						List<Template> activeTemplates = AppConfig.APP_Context
								.loadTemplates(mScheduleData);
						Template selectedTemplate = null;
						for (Template activeTemplate : activeTemplates) {
							// The first template of the sample with mRequireSchedule other than 0 is
							// used to show the schedule.
							if (activeTemplate.mRequireSchedule != 0) {
								selectedTemplate = activeTemplate;
								break;
							}
						}

						// If selected template for schedule
						if (selectedTemplate != null) {
							mDiagnosticDialog.setActiveMsg(selectedTemplate.name);
							// The sample becomes the data of the schedule loop that check 3 stopped;
							// the dismiss listener stops it again.
							AppConfig.APP_Context.mJSONTemplates = AppConfig.APP_Context
									.getTemplateJSON(mScheduleData);
							AppConfig.APP_Context.mSchedules = AppConfig.APP_Context
									.loadSchedules(mScheduleData);
							AppConfig.APP_Context
									.triggerHandler(MSG_ACTION.DISPLAY_DATA);
							AppConfig.APP_Context
									.triggerHandler(MSG_ACTION.DRAWTEMPLATES);
							AppConfig.APP_Context.triggerHandler(
									MSG_ACTION.SPLASH_SCREEN, false);
						}
						try {
							// Waits 2 seconds on the check's thread after the display is
							// triggered, whether or not a template was chosen; an interruption is
							// ignored.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
						}
						return selectedTemplate != null ? true : false;
					}
				});
		mDiagnosticDialog.show();
	}

	/**
	 * Do Login request to server.
	 */
	protected void doLogin(String server, final String path) {
		// Sends a login to the server list service when server is empty, and otherwise to server +
		// URL_CHECK_DEVICE; path is the query string from either login button. If the reply names
		// a server, the method calls itself with that server and the same path, so a first call
		// with "" normally ends in a second call with a real server. A reply accepted by
		// checkLoginDeviceInfo saves the settings and removes the dialog; any other reply restores
		// the form and reports the error. Exceptions thrown while the request is set up are
		// printed and swallowed.
		try {
			AppConfig.APP_Context.updateDeviceInfo();
			AppConfig.APP_Context.refreshSplashScreen();

			// Check-in is rescheduled before each request, including each redirected one.
			AppConfig.APP_Context.triggerHandler(AppConfig.CHECKIN_INTERVAL,
					MSG_ACTION.CHECKIN);
			SendToServer res = new SendToServer(
					new SendToServer.OnPostResponse() {
						@Override
						public void trigger(String response,
								SendToServer.ResponseInfo responseinfo) {
							// Post server
							String postserver = Initializecheck
									.getServerJson(response);

							// A non-empty server in the reply counts as a redirect, and this
							// response gets no further handling.
							if (postserver.equals("") == false) {
								doLogin(postserver, path);
								return;
							}
							AppConfig.APP_Context.triggerHandler(
									MSG_ACTION.ONLINE_STATUS, 1);

							// On success, downloads are stopped and the log file and history are
							// cleared before the new settings are saved. The server saved is the
							// one this doLogin call posted to.
							if (Initializecheck.checkLoginDeviceInfo(response)) {
								AppConfig.APP_Context.stopFileDownloadThread();
								LogDevice.clearLogFile();
								LogDevice.clearHistroy();
								AppConfig.APP_Context.mInitializecheck
										.setCheckinServer(server);
								AppConfig.APP_Context.mInitializecheck
										.saveDeviceSetting(response, false);
								AppConfig.APP_Context.mInitializecheck
										.removeDialog(true);
							} else {

								// display invalid username password combo.
								mloginForm.setVisibility(View.VISIBLE);
								mloginProgress.setVisibility(View.GONE);

								// A null response (no reply) logs code 113 with a fixed toast; any
								// other rejected reply logs code 112 and shows its trimmed text as
								// the toast.
								if( response == null ) {
									LogDevice.code(
											113,
											new String[] {
													usernameT.getText()
															.toString(),
															server});
									Toast.makeText(
											AppConfig.APP_Context,
											AppConfig.APP_Context
													.getString(R.string.failedtosignin),
											Toast.LENGTH_LONG).show();
								}else{
									LogDevice.code(
											112,
											new String[] {
													usernameT.getText()
															.toString(),
													server });
									Toast.makeText(AppConfig.APP_Context,
											response.trim(),
											Toast.LENGTH_LONG).show();
								}
								AppConfig.APP_Context.refreshSplashScreen();

								// If the PIN dialog is still open, focus stays there with a
								// cleared field, and the password field and welcome text are left
								// unchanged.
								if( mPinDialog != null) {
									mPinDialog.setClearText();
									mPinDialog.setEnabled(true);
									if( mPinDialog.isShowing())
										return;
								}

								passwordT.requestFocus();
								loginwelcome
										.setText(AppConfig.APP_Context
												.getString(R.string.invaliduserpasscombo));

							}
						}
					},
					CommonUtil.getParams(AppConfig.APP_Context,
							AppConfig.APP_Context.mInitializecheck
									.getDeviceInfo()));

			// Both branches log the same text in debug builds; only the request URL differs.
			if (server.equals("")) {
				if (AppConfig.DEBUG) {
					Log.i("RegisterDialog", "SERVER : " + server
							+ AppConfig.URL_CHECK_DEVICE);
				}
				res.execute(AppConfig.APP_Context.mInitializecheck
						.getServerList(AppConfig.URL_GET_SERVER + path));
			} else {
				if (AppConfig.DEBUG) {
					Log.i("RegisterDialog", "SERVER : " + server
							+ AppConfig.URL_CHECK_DEVICE);
				}
				res.execute(server + AppConfig.URL_CHECK_DEVICE + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows only whether the registration dialog is on screen; the PIN and diagnostic dialogs do
	 * not count.
	 */
	public boolean isShowing() {
		return mDialog.isShowing();
	}

	/**
	 * A dialog already on screen is left alone, so its form state is not reset. Otherwise the form
	 * is shown and the progress view hidden. The dialog itself appears only when
	 * isRegisterRequire() is true, but any PIN dialog is closed and autorestart cleared in both
	 * cases; exceptions are swallowed.
	 */
	public void show() {
		try {
			if (isShowing()) {
				return;
			}

			mloginProgress.setVisibility(View.GONE);
			mloginForm.setVisibility(View.VISIBLE);

			if (AppConfig.APP_Context.mInitializecheck.isRegisterRequire()) {
				mDialog.show();
			}

			if( mPinDialog != null)
				mPinDialog.dismiss();
			
			AppConfig.APP_Context.autorestart = false;
		} catch (Exception e) {
		}
	}

	/**
	 * @see android.app.Dialog#dismiss()
	 */
	public void dismiss() {
		// The PIN and diagnostic dialogs are closed before this one; the diagnostic's dismiss
		// listener may still run its cache and removeDialog handling.
		try {
			if( mPinDialog != null)
				mPinDialog.dismiss();
			if (mDiagnosticDialog != null) {
				mDiagnosticDialog.dismiss();
			}

			if (isShowing())
				mDialog.dismiss();
		} catch (Exception e) {
		}
	}

}
