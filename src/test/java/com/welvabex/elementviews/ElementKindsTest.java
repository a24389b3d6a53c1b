package com.welvabex.elementviews;

import static com.welvabex.checkin.StandIn.find;
import static com.welvabex.checkin.StandIn.loop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Base64;
import org.robolectric.shadows.util.DataSource;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.welvabex.R;
import com.welvabex.activities.BaseActivity;
import com.welvabex.checkin.StandIn;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImageGif;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImageGlide;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImageStd;
import com.welvabex.elementviews.mixmedia.MixAudio;
import com.welvabex.elementviews.mixmedia.MixBlank;
import com.welvabex.elementviews.mixmedia.MixCampaign;
import com.welvabex.elementviews.mixmedia.MixMediaActions;
import com.welvabex.elementviews.mixmedia.MixText;
import com.welvabex.elementviews.mixmedia.MixWeb;
import com.welvabex.elementviews.mixmedia.Players.MixAudioExo;
import com.welvabex.elementviews.mixmedia.Players.MixVideoAndroid;
import com.welvabex.elementviews.mixmedia.Players.MixVideoExo;
import com.welvabex.utils.FileDetector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Each element kind shows what its source names: the campaign is served by the server stand-in,
 * the player logs in and DisplayActivity shows it (README "Element kinds").
 */
@RunWith(RobolectricTestRunner.class)
public class ElementKindsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandIn mStandIn;

    @Before
    public void startServer() throws Exception {
        mStandIn = new StandIn(tmp.newFolder("data"));
    }

    @After
    public void stopServer() {
        mStandIn.server.stop();
    }

    /** A source of the type; a url names a file in the stand-in's media folder. */
    private JSONObject source(String type, String file, JSONObject param) throws Exception {
        JSONObject source = new JSONObject().put("type", type)
                .put("param_source", new JSONArray().put(param == null ? new JSONObject().put("duration", -1) : param));
        if (file != null)
            source.put("url", mStandIn.url + "/media/" + file).put("save_name", file).put("is_remote", 0)
                    .put("size", new File(mStandIn.files(), "media/" + file).length());
        return source;
    }

    private static JSONObject element(int id, int x, int y, int w, int h, JSONObject... sources) throws Exception {
        return new JSONObject().put("element_id", id).put("type", "mix")
                .put("x", x).put("y", y).put("w", w).put("h", h).put("sources", new JSONArray(sources));
    }

    /** Serves one template of the elements with the device settings, logs in and waits until the splash is gone. */
    private Activity show(JSONObject settings, JSONObject... elements) throws Exception {
        mStandIn.serve(true, settings, StandIn.template(1, elements));
        Activity activity = mStandIn.login();
        assertTrue("campaign shown", loop(60, () -> activity.findViewById(R.id.splashscreen).getVisibility() != View.VISIBLE
                && all(layer(activity), View.class, new ArrayList<>()).stream().filter(v -> v instanceof MixMediaActions).count() >= elements.length));
        return activity;
    }

    private static ViewGroup layer(Activity activity) {
        return activity.findViewById(R.id.templatelayout);
    }

    private File media(String name, byte[] bytes) throws Exception {
        File file = new File(mStandIn.files(), "media/" + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private File png(String name, int color) throws Exception {
        File file = new File(mStandIn.files(), "media/" + name);
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A 1x1 GIF. */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    private static Bitmap bitmapOf(ImageView view) {
        return view != null && view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * image_player std decodes the picture itself; a .gif goes to the GIF view, whose library
     * runs up to loading its native decoder (libpl_droidsonroids_gif.so), which this host lacks.
     */
    @Test
    public void imageStdAndGif() throws Exception {
        png("red.png", Color.RED);
        media("anim.gif", GIF);
        mStandIn.serve(true, new JSONObject().put("image_player", "std"), StandIn.template(1,
                element(1, 0, 0, 640, 720, source("image", "red.png", null)),
                element(2, 640, 0, 640, 720, source("image", "anim.gif", null))));
        Activity activity = mStandIn.login();
        try {
            loop(60, () -> false);
            fail("the GIF's native library was loaded");
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("libpl_droidsonroids_gif.so"));
        }
        assertNotNull(find(layer(activity), MixImageGif.class));
        assertTrue(new File(FileDetector.getDirElement("image"), "anim.gif").isFile());
        assertTrue("std bitmap", loop(30, () -> bitmapOf(find(find(layer(activity), MixImageStd.class), ImageView.class)) != null));
        Bitmap bitmap = bitmapOf(find(find(layer(activity), MixImageStd.class), ImageView.class));
        assertEquals(Color.RED, bitmap.getPixel(8, 8));
    }

    /** image_player glide (the default) loads the picture through Glide into its ImageView. */
    @Test
    public void imageGlide() throws Exception {
        png("green.png", Color.GREEN);
        Activity activity = show(new JSONObject(), element(1, 0, 0, 1280, 720, source("image", "green.png", null)));
        assertTrue("glide drawable", loop(30, () -> {
            MixImageGlide glide = find(layer(activity), MixImageGlide.class);
            return glide != null && find(glide, ImageView.class) != null && find(glide, ImageView.class).getDrawable() != null;
        }));
        ImageView view = find(find(layer(activity), MixImageGlide.class), ImageView.class);
        Bitmap bitmap = bitmapOf(view);
        assertNotNull(view.getDrawable().toString(), bitmap);
        assertEquals(Color.GREEN, bitmap.getPixel(8, 8));

        find(layer(activity), MixImageGlide.class).setSourceText(Base64.encodeToString(
                Files.readAllBytes(png("blue.png", Color.BLUE).toPath()), Base64.DEFAULT));
        assertTrue("base64 picture shown", loop(30, () -> bitmapOf(view) != null && bitmapOf(view).getPixel(8, 8) == Color.BLUE));
    }

    /** A WAV file of the given milliseconds of silence (8 kHz, 8 bit, mono). */
    private static byte[] wav(int millis) {
        int n = 8 * millis;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++)
            b.put((byte) 128);
        return b.array();
    }

    /** The host's MediaPlayer (Robolectric's) plays the element folder's video for the given time. */
    private static void mediaInfo(String name, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileDetector.getDirElement() + "/video/" + name),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** A private or protected field of the project's class, as the code sets it. */
    private static Object field(Object of, Class<?> in, String name) throws Exception {
        java.lang.reflect.Field field = in.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /**
     * video_player exo (the default): the downloaded file is handed to ExoPlayer, drawn into a
     * TextureView; ExoPlayer reads it (a WAV here, as no encoder makes a real clip) and plays it
     * (buffering or ready: how far the host's renderers get differs between machines).
     */
    @Test
    public void videoByExoPlayer() throws Exception {
        media("clip.mp4", wav(1000));
        Activity activity = show(new JSONObject(), element(1, 0, 0, 1280, 720, source("video", "clip.mp4", null)));
        MixVideoExo exo = find(layer(activity), MixVideoExo.class);
        assertNotNull(find(exo, TextureView.class));
        SimpleExoPlayer player = (SimpleExoPlayer) field(exo, MixVideoExo.class, "mExoPlayer");
        assertTrue("read", loop(30, () -> player.getDuration() == 1000));
        assertTrue(player.getPlayWhenReady());
        assertTrue("playing", player.getPlaybackState() == Player.STATE_BUFFERING || player.getPlaybackState() == Player.STATE_READY);
    }

    /**
     * Audio (MixAudioExo) that starts with a video with sound (MediaPlayer, 1 s) is paused while
     * the video plays, and again once a check-in's new rotation has built the templates anew.
     * (Its resumption runs from the end of the out animation, which this host does not run:
     * README "What the host does not do here".)
     */
    @Test
    public void audioPausedWhileVideoWithSoundPlays() throws Exception {
        media("song.wav", wav(1000));
        media("clip.mp4", new byte[100]);
        JSONObject settings = new JSONObject().put("video_player", "android").put("video_view", "texture");
        JSONObject template = StandIn.template(1, element(1, 0, 0, 10, 10, source("audio", "song.wav", null)),
                element(2, 0, 0, 1280, 720, source("video", "clip.mp4", null)));
        mStandIn.serve(true, settings, template);
        BaseActivity activity = (BaseActivity) mStandIn.login();
        mediaInfo("clip.mp4", 1000);
        MixAudioExo first = audioPausedWhileVideoPlays(activity, null);

        mStandIn.serve(true, settings.put("rotation", 90), template);
        activity.triggerHandler(BaseActivity.MSG_ACTION.CHECKIN);
        audioPausedWhileVideoPlays(activity, first);
    }

    /** Audio that starts while a muted video plays is not paused: the video has no sound to give way to. */
    @Test
    public void audioPlaysBesideASilentVideo() throws Exception {
        media("song.wav", wav(1000));
        media("clip.mp4", new byte[100]);
        mStandIn.serve(true, new JSONObject().put("video_player", "android").put("video_view", "texture"), StandIn.template(1,
                element(1, 0, 0, 1280, 720, source("video", "clip.mp4", new JSONObject().put("duration", -1).put("mute", true))),
                element(2, 0, 0, 10, 10, source("audio", "song.wav", null))));
        Activity activity = mStandIn.login();
        mediaInfo("clip.mp4", 1000);
        assertTrue("video plays", loop(60, () -> {
            MixVideoAndroid video = find(layer(activity), MixVideoAndroid.class);
            return video != null && video.isPlaying() && find(layer(activity), MixAudioExo.class) != null;
        }));
        MixAudioExo audio = find(layer(activity), MixAudioExo.class);
        assertEquals(false, field(audio, MixAudio.class, "mHasPaused"));
        assertTrue("audio plays", ((SimpleExoPlayer) field(audio, MixAudioExo.class, "mExoPlayer")).getPlayWhenReady());
    }

    /** Waits for a video playing beside an audio element other than before, and returns that audio, paused. */
    private static MixAudioExo audioPausedWhileVideoPlays(Activity activity, MixAudioExo before) throws Exception {
        assertTrue("video plays", loop(60, () -> {
            MixVideoAndroid video = find(layer(activity), MixVideoAndroid.class);
            MixAudioExo audio = find(layer(activity), MixAudioExo.class);
            return video != null && video.isPlaying() && audio != null && audio != before;
        }));
        MixAudioExo audio = find(layer(activity), MixAudioExo.class);
        assertEquals(true, field(audio, MixAudio.class, "mHasPaused"));
        assertFalse("audio paused", ((SimpleExoPlayer) field(audio, MixAudioExo.class, "mExoPlayer")).getPlayWhenReady());
        return audio;
    }

    /**
     * video_player android: MediaPlayer plays the 1 s clip three times with repeat 2, then the
     * element goes on to its next source.
     */
    @Test
    public void videoByMediaPlayerWithRepeat() throws Exception {
        media("clip.mp4", new byte[100]);
        png("next.png", Color.BLUE);
        mStandIn.serve(true, new JSONObject().put("video_player", "android").put("video_view", "texture"), StandIn.template(1,
                element(1, 0, 0, 1280, 720, source("video", "clip.mp4", new JSONObject().put("duration", -1).put("repeat", 2)),
                        source("image", "next.png", new JSONObject().put("duration", -1).put("preload_timer", 0)))));
        Activity activity = mStandIn.login();
        mediaInfo("clip.mp4", 1000);
        assertTrue("playing", loop(60, () -> find(layer(activity), MixVideoAndroid.class) != null
                && find(layer(activity), MixVideoAndroid.class).isPlaying()));
        long start = SystemClock.uptimeMillis();
        ViewAnimator sources = find(layer(activity), ViewAnimator.class);
        assertTrue("next source", loop(30, () -> sources.getDisplayedChild() == 1));
        long played = SystemClock.uptimeMillis() - start;
        assertTrue("played " + played + " ms", played >= 2800 && played < 4000);
    }

    /** Every view of the class in the tree, depth first. */
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    private static String lastUrl(MixWeb web) {
        WebView view = find(web, WebView.class);
        return view == null ? "" : String.valueOf(shadowOf(view).getLastLoadedUrl());
    }

    private static JSONObject text(String text) throws Exception {
        return new JSONObject().put("type", "text").put("param_source", new JSONArray()
                .put(new JSONObject().put("text", text).put("duration", -1)));
    }

    /**
     * A web page loads from its url, another from the text written into the element folder; the
     * page's JavaScript API (window.Android) acts on the player: it switches another element's
     * source and reports it back, keeps a preference, and hides the element.
     */
    @Test
    public void webPageFromUrlOrTextAndItsJavaScriptApi() throws Exception {
        media("page.html", "<p>served</p>".getBytes());
        JSONObject fromUrl = new JSONObject().put("type", "web").put("source_list_id", 41).put("param_source", new JSONArray()
                .put(new JSONObject().put("url", mStandIn.url + "/media/page.html").put("duration", -1)
                        .put("viewport_max_width", 2000).put("enable_double_tap", true)));
        JSONObject fromText = new JSONObject().put("type", "web").put("source_list_id", 42).put("param_source", new JSONArray()
                .put(new JSONObject().put("weblocal", true).put("webbody", "<p>written</p>").put("duration", -1)));
        Activity activity = show(new JSONObject(), element(1, 0, 0, 640, 600, fromUrl), element(2, 640, 0, 640, 600, fromText),
                element(3, 0, 600, 1280, 120, text("first"), text("second")));
        List<MixWeb> webs = all(layer(activity), MixWeb.class, new ArrayList<>());
        assertEquals(mStandIn.url + "/media/page.html", lastUrl(webs.get(0)));
        assertEquals("narrower than the viewport's maximum: unscaled", 1f, find(webs.get(0), WebView.class).getScaleX(), 0);
        assertFalse("double tap enabled", webs.get(0).disableDoubleTap);
        File written = new File(FileDetector.getDirElement() + "/web/42_local.html");
        assertEquals("file://" + written.getAbsolutePath(), lastUrl(webs.get(1)));
        assertTrue(new String(Files.readAllBytes(written.toPath())).endsWith("<p>written</p>"));

        MixWeb.JavaScriptInterface api = (MixWeb.JavaScriptInterface) shadowOf(find(webs.get(1), WebView.class)).getJavascriptInterface("Android");
        ViewAnimator texts = find(layer(activity), ViewAnimator.class);
        api.setActiveSource(3, 1);
        assertTrue("source switched", loop(5, () -> texts.getDisplayedChild() == 1));
        api.requestActiveSource(3, "active");
        assertTrue(loop(5, () -> lastUrl(webs.get(1)).equals("javascript:active(1)")));
        api.setPreference("color", "red");
        api.getPreference("color", "pref");
        assertTrue(loop(5, () -> lastUrl(webs.get(1)).equals("javascript:pref('color','red')")));
        api.setElementTransition(99, "fade"); // no such element: nothing to do
        api.monitorBroadcast("com.example.SHARED", "shared"); // extras: a Bundle array is sent on, other Parcelables are left out
        shadowOf(Looper.getMainLooper()).idle();
        activity.sendBroadcast(new Intent("com.example.SHARED").putExtra("uris", new Parcelable[]{Uri.parse("content://a/1")}));
        assertTrue(loop(5, () -> lastUrl(webs.get(1)).startsWith("javascript:shared({\"uris\":[]},'com.example.SHARED'")));
        api.hideElement(3);
        assertTrue("hidden", loop(5, () -> texts.getVisibility() == View.INVISIBLE));
    }

    private static String shown(MixText text) {
        TextView view = find(text, TextView.class);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Text: static, scrolling (marquee: a horizontal scroller whose text runs an animation), and
     * RSS text fetched through the server (getdevice.php?param=4, the stand-in's "rss" answer).
     */
    @Test
    public void textStaticScrollingAndRss() throws Exception {
        JSONObject json = mStandIn.json().put("rss", new JSONObject().put("news",
                new JSONArray().put(new JSONObject().put("type", "RSS").put("message", "Breaking news"))));
        StandIn.write(new File(mStandIn.data, "server.json"), json.toString());
        JSONObject scrolling = text("Scrolling");
        scrolling.getJSONArray("param_source").getJSONObject(0).put("marquee", true);
        JSONObject rss = new JSONObject().put("type", "text").put("source_list_id", 9).put("param_source", new JSONArray()
                .put(new JSONObject().put("inputMode", "rss").put("link", "news").put("text", "seed").put("duration", -1)));
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the marquee's endless animation
        Activity activity = show(new JSONObject(), element(1, 0, 0, 1280, 240, text("Static")),
                element(2, 0, 240, 1280, 240, scrolling), element(3, 0, 480, 1280, 240, rss));
        List<MixText> texts = all(layer(activity), MixText.class, new ArrayList<>());
        assertTrue(loop(10, () -> shown(texts.get(0)).equals("Static") && shown(texts.get(1)).equals("Scrolling")));
        assertNotNull(find(texts.get(1), HorizontalScrollView.class));
        assertTrue("scrolls", loop(5, () -> find(texts.get(1), TextView.class).getAnimation() != null && find(texts.get(1), TextView.class).getAnimation().getDuration() > 0));
        assertTrue("rss", loop(30, () -> shown(texts.get(2)).equals("Breaking news")));
    }

    /**
     * A nested campaign (MixCampaign) shows another template of the campaign (not scheduled) in
     * the element's area; a blank source (MixBlank) shows an empty, visible slot.
     */
    @Test
    public void nestedCampaignAndBlank() throws Exception {
        mStandIn.serve(true, new JSONObject(), StandIn.template(1,
                element(1, 0, 0, 640, 720, new JSONObject().put("type", "campaign").put("param_source", new JSONArray()
                        .put(new JSONObject().put("campaign_id", 2).put("duration", -1)))),
                element(2, 640, 0, 640, 720, new JSONObject().put("type", "blank"))));
        File schedule = new File(mStandIn.files(), "schedule.json");
        JSONArray json = new JSONArray(new String(Files.readAllBytes(schedule.toPath())));
        json.getJSONObject(0).getJSONArray("templates").put(StandIn.template(2, element(3, 0, 0, 1280, 720, text("Nested"))));
        StandIn.write(schedule, json.toString());
        Activity activity = mStandIn.login();
        assertTrue("nested text", loop(60, () -> {
            MixCampaign campaign = find(layer(activity), MixCampaign.class);
            return campaign != null && find(campaign, MixText.class) != null && shown(find(campaign, MixText.class)).equals("Nested");
        }));
        MixCampaign campaign = find(layer(activity), MixCampaign.class);
        assertEquals(1f, campaign.getAlpha(), 0);
        MixBlank blank = find(layer(activity), MixBlank.class);
        assertEquals(View.VISIBLE, blank.getVisibility());
        assertTrue(find(campaign, MixText.class).getWidth() <= campaign.getWidth());
    }

    /**
     * An element of several sources plays them in turn, each for its duration, coming in with its
     * transition: slide left and page up slide in (TranslateAnimation), fade fades (AlphaAnimation).
     */
    @Test
    public void sourcesPlayInTurnWithTheirTransitions() throws Exception {
        String[] transitions = {"fade", "slide left", "page up"};
        JSONObject[] sources = new JSONObject[3];
        for (int i = 0; i < 3; i++) {
            sources[i] = text("text " + i);
            sources[i].getJSONArray("param_source").getJSONObject(0).put("duration", 1000 * (i + 1)).put("transition", transitions[i]);
        }
        Activity activity = show(new JSONObject(), element(1, 0, 0, 1280, 720, sources));
        long[] at = new long[3];
        Animation[] in = new Animation[3];
        for (int next : new int[]{1, 2, 0}) {
            assertTrue("source " + next, loop(10, () -> find(layer(activity), ViewAnimator.class).getDisplayedChild() == next));
            at[next] = SystemClock.uptimeMillis();
            in[next] = find(layer(activity), ViewAnimator.class).getInAnimation();
        }
        assertTrue(in[1] instanceof TranslateAnimation);
        assertTrue(in[2] instanceof TranslateAnimation);
        // back to the first source: a fade going back fades the outgoing source out
        assertTrue(find(layer(activity), ViewAnimator.class).getOutAnimation() instanceof AlphaAnimation);
        assertEquals(2000, at[2] - at[1], 200);
        assertEquals(3000, at[0] - at[2], 200);
    }

    /**
     * The device's rotation turns the screen (the overlay RotateLayout), an element's alias
     * rotate-90 turns that element in a RotateLayout of its own, and padding_h/padding_v inset
     * the screen. The saved screenshot shows the campaign upright: the red top-right quadrant
     * is at its top right.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void rotationOfScreenAndElementAndPadding() throws Exception {
        JSONObject rotated = element(1, 0, 0, 640, 360, text("Turned")).put("alias", "rotate-90");
        png("red.png", Color.RED);
        Activity activity = show(new JSONObject().put("rotation", 90).put("padding_h", 24).put("padding_v", 12)
                .put("image_player", "std"), rotated, element(2, 640, 0, 640, 360, source("image", "red.png", null)));
        RotateLayout screen = activity.findViewById(R.id.screenoverlay);
        assertTrue("screen turned", loop(10, () -> screen.getRotatedAngle() == 90));
        RotateLayout element = find(layer(activity), RotateLayout.class);
        assertEquals(90, element.getRotatedAngle());
        assertTrue(loop(5, () -> find(element, MixText.class) != null && element.getChildAt(0).getRotation() == 90));
        View root = activity.findViewById(R.id.activity_display).getRootView();
        assertTrue("padding", loop(10, () -> root.getPaddingLeft() == 24 && root.getPaddingTop() == 12));

        ((BaseActivity) activity).triggerHandler(BaseActivity.MSG_ACTION.SAVE_SCREENSHOT);
        File saved = new File(FileDetector.getDirLog(), "logimg0.jpg");
        assertTrue("screenshot", loop(10, saved::isFile));
        Bitmap shot = BitmapFactory.decodeFile(saved.getPath());
        long x = 0, y = 0, red = 0;
        for (int i = 0; i < shot.getWidth(); i += 4)
            for (int j = 0; j < shot.getHeight(); j += 4)
                if (Color.red(shot.getPixel(i, j)) > 200 && Color.green(shot.getPixel(i, j)) < 60) {
                    x += i;
                    y += j;
                    red++;
                }
        assertTrue("portrait", shot.getHeight() > shot.getWidth());
        assertTrue("red at the top right", red > 0 && x / red > shot.getWidth() / 2 && y / red < shot.getHeight() / 2);
    }
}
