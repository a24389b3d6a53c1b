package com.welvabex.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Template;
import com.welvabex.elementviews.mixmedia.MixWeb;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A web page of a web element asks for NFC through its Android interface (monitorNFC, writeNFC);
 * the player's foreground dispatch hands it the tags, which arrive as onNewIntent as from the NFC
 * service (the tag's service is a stand-in that records what is written).
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {

    private final List<NdefMessage> mWritten = new ArrayList<>();

    @After
    public void reset() {
        ShadowNfcAdapter.setNfcHardwareExists(false);
    }

    private ActivityController<DisplayActivity> start() throws Exception {
        AppConfig.APP_Context = null;
        ShadowSettings.setCanDrawOverlays(true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<DisplayActivity> controller = Robolectric.buildActivity(DisplayActivity.class).setup();
        Template t = new Template(new JSONObject("{\"user_template_id\":1,\"width\":1280,\"height\":720,"
                + "\"user_template_name\":\"t\",\"modified_time\":\"1\",\"elements\":[{\"element_id\":5,"
                + "\"sources\":[{\"type\":\"web\",\"param_source\":[{\"url\":\"http://127.0.0.1/page.html\",\"duration\":-1}]}]}]}"));
        controller.get().createLayerCampaign(t, new ArrayList<Template>(), true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static MixWeb page() {
        List<MixWeb> webs = MixWeb.getAllWebElement(); // a static list: an earlier test's page may be in it
        return webs.get(webs.size() - 1);
    }

    /** A tag with NDEF whose tag service records the messages written to it. */
    private Tag tag() throws Exception {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("ndefWrite"))
                        mWritten.add((NdefMessage) args[1]);
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? true : r == int.class ? 0 : r == long.class ? 0L : null;
                });
        Bundle extras = new Bundle();
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 128);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Constructor<Tag> c = Tag.class.getConstructor(byte[].class, int[].class, Bundle[].class, int.class, long.class,
                INfcTag.class);
        Tag tag = c.newInstance(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 1, 0L, service);
        // Robolectric's connect() (ShadowBasicTagTechnology) only marks the technology connected; the real one
        // also records it on the tag, which writeNdefMessage checks.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    /** The intent the NFC service sends through the player's foreground dispatch. */
    private static Intent discovered(DisplayActivity activity, Tag tag, NdefMessage message) {
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        assertSame("foreground dispatch", activity, adapter.getEnabledActivity());
        Intent intent = new Intent(shadowOf(adapter.getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        if (message != null)
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        return intent;
    }

    private static WebView webView(MixWeb web) {
        return (WebView) web.getChildAt(0);
    }

    @Test
    public void tagTextGoesToThePage() throws Exception {
        ActivityController<DisplayActivity> controller = start();
        MixWeb web = page();
        web.new JavaScriptInterface(web).monitorNFC("onNfc");
        shadowOf(Looper.getMainLooper()).idle();

        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "card 42"));
        controller.newIntent(discovered(controller.get(), tag(), message));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:onNfc('card 42')", shadowOf(webView(web)).getLastLoadedUrl());
    }

    @Test
    public void writeNfcWritesTheNextTag() throws Exception {
        ActivityController<DisplayActivity> controller = start();
        MixWeb web = page();
        MixWeb.JavaScriptInterface android = web.new JavaScriptInterface(web);
        android.monitorNFC("onNfc");
        android.writeNFC("hello tag");
        shadowOf(Looper.getMainLooper()).idle();

        controller.newIntent(discovered(controller.get(), tag(), null));
        for (int i = 0; i < 50 && mWritten.isEmpty(); i++)
            Thread.sleep(20);

        assertEquals(1, mWritten.size());
        NdefRecord record = mWritten.get(0).getRecords()[0];
        assertEquals(NdefRecord.TNF_WELL_KNOWN, record.getTnf());
        assertEquals("hello tag", new String(record.getPayload(), 3, record.getPayload().length - 3, "UTF-8"));
    }
}
