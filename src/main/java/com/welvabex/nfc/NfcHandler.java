package com.welvabex.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * NFC reader and writer of the player activity. While the activity is in front, tags are sent to
 * it by foreground dispatch and arrive as onNewIntent, which passes them to resolveIntent. The NDEF
 * text of a tag goes to OnReceiveNFC. After writeTag, the next tag is written instead of read. On
 * a device without NFC nothing happens.
 */
public class NfcHandler {
	private static final String TAG = "NfcHandler";

	private final Activity mActivity;
	private final OnReceiveNFC mOnReceive;
	private final NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private String mWriteData = null;

	public interface OnReceiveNFC {
		void processMessage(String tagNdef);
	}

	public NfcHandler(Activity activity, OnReceiveNFC onReceive) {
		mActivity = activity;
		mOnReceive = onReceive;
		mAdapter = NfcAdapter.getDefaultAdapter(activity);
		if (mAdapter == null)
			return;
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The NFC service adds the tag extras, so the intent must stay mutable.
		int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
		mPendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
		resume();
	}

	public void resume() {
		if (mAdapter == null)
			return;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mAdapter.enableForegroundDispatch(mActivity, mPendingIntent, null, null);
				} catch (IllegalStateException e) {
					// only allowed while the activity is resumed
				}
			}
		});
	}

	public void pause() {
		if (mAdapter == null)
			return;
		try {
			mAdapter.disableForegroundDispatch(mActivity);
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * The next tag gets an NDEF text record with the data.
	 */
	public void writeTag(String data) {
		mWriteData = data;
	}

	public void resolveIntent(Intent intent) {
		if (mAdapter == null || intent == null)
			return;
		String action = intent.getAction();
		if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				&& !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))
			return;
		if (mWriteData != null) {
			final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			final String data = mWriteData;
			mWriteData = null;
			if (tag != null) {
				// Tag I/O blocks, so it runs off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						write(tag, data);
					}
				}).start();
			}
			return;
		}
		Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (messages == null)
			return;
		for (Parcelable message : messages) {
			for (NdefRecord record : ((NdefMessage) message).getRecords()) {
				String text = readText(record);
				if (text != null && mOnReceive != null)
					mOnReceive.processMessage(text);
			}
		}
	}

	/**
	 * A well-known text record gives its text (status byte: bit 7 UTF-16, bits 0-5 the length of
	 * the language code). Any other record gives its payload as UTF-8.
	 */
	private static String readText(NdefRecord record) {
		byte[] payload = record.getPayload();
		if (payload == null || payload.length == 0)
			return null;
		if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
			Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
			int langLength = payload[0] & 0x3F;
			if (1 + langLength > payload.length)
				return null;
			return new String(payload, 1 + langLength, payload.length - 1 - langLength, charset);
		}
		return new String(payload, Charset.forName("UTF-8"));
	}

	private static NdefRecord textRecord(String text) {
		byte[] lang = "en".getBytes(Charset.forName("US-ASCII"));
		byte[] textBytes = text.getBytes(Charset.forName("UTF-8"));
		byte[] payload = new byte[1 + lang.length + textBytes.length];
		payload[0] = (byte) lang.length;
		System.arraycopy(lang, 0, payload, 1, lang.length);
		System.arraycopy(textBytes, 0, payload, 1 + lang.length, textBytes.length);
		return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
	}

	private static void write(Tag tag, String data) {
		NdefMessage message = new NdefMessage(new NdefRecord[]{textRecord(data)});
		try {
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();
				try {
					ndef.writeNdefMessage(message);
				} finally {
					ndef.close();
				}
				return;
			}
			NdefFormatable formatable = NdefFormatable.get(tag);
			if (formatable != null) {
				formatable.connect();
				try {
					formatable.format(message);
				} finally {
					formatable.close();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "writeTag: " + e.getMessage());
		}
	}
}
