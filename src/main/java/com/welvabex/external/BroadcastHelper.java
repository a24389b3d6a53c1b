/*
 * Relays control messages between a player app and plugin packages as broadcasts and service
 * starts, and turns drawing broadcasts into overlay views. An incoming action is a package name
 * plus a suffix such as ".START"; the check methods match one and store its caller id in static
 * state, which the notifyPlayer methods then stamp on replies. The builders fill a parameter
 * Bundle and send it as a draw broadcast; on the receiving side drawView maps each one to a child
 * of a ViewGroup at a layer index, reusing that child when its stored type matches.
 * BroadcastSurfaceHolder wraps a Surface and Rect taken from an intent so code written against
 * SurfaceHolder can draw into it.
 */
package com.welvabex.external;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BroadcastHelper {
    private static final String TAG = "BroadcastHelper";
    /**
     * Fixed actions the player listens on; every such broadcast carries the sender's package name
     * and the stored caller id.
     */
    public static final String NOTIFY_PLAYER_EXTERNAL = "com.welvabex.EXTERNAL_MSG";
    public static final String NOTIFY_PLAYER_STOP = "com.welvabex.EXTERNAL_STOP";
    public static final String NOTIFY_PLAYER_DRAW = "com.welvabex.EXTERNAL_DRAW";
    public static final String ACTION_PLAYER_STARTED = "com.welvabex.PLAYER_STARTED";
    public static final String ACTION_PLAYER_STOPPED = "com.welvabex.PLAYER_STOPPED";

    /**
     * Suffixes appended to a target package name to form an action, e.g. package "a.b" with
     * ACTION_START gives "a.b.START"; the check methods rebuild the same string from their own
     * package name.
     */
    public static final String ACTION_START = ".START";
    public static final String ACTION_STOP = ".STOP";
    private static final String ACTION_START_SURFACE = ".START_SURFACE";
    private static final String ACTION_STOP_SURFACE = ".STOP_SURFACE";
    private static final String ACTION_CHANGE_SURFACE = ".CHANGE_SURFACE";
    private static final String ACTION_INSTRUCTION = ".INSTRUCTION";
    /**
     * Caller id from the most recent check call; it is 0 when the intent has no "caller_id" extra
     * and is overwritten by every check, matching or not, and the notifyPlayer methods and the
     * one-argument notifyInstruction send whatever was stored last.
     */
    private static int CALLER_ID;


    // Common Method
    public static boolean checkServiceStart(Context context, Intent intent) {
        // The caller id is stored before the action is compared, so it changes even when this
        // returns false; the intent must carry an action, since a null action throws on equals.
        CALLER_ID = intent.getIntExtra("caller_id", 0);
        return intent.getAction().equals(context.getPackageName() + ACTION_START);
    }
    public static boolean checkServiceStop(Context context, Intent intent) {
        CALLER_ID = intent.getIntExtra("caller_id", 0);
        return intent.getAction().equals(context.getPackageName() + ACTION_STOP);
    }
    public static boolean checkSurfaceStart(Context context, Intent intent) {
        CALLER_ID = intent.getIntExtra("caller_id", 0);
        return intent.getAction().equals(context.getPackageName() + ACTION_START_SURFACE);
    }
    public static boolean checkSurfaceStop(Context context, Intent intent) {
        CALLER_ID = intent.getIntExtra("caller_id", 0);
        return intent.getAction().equals(context.getPackageName() + ACTION_STOP_SURFACE);
    }
    public static boolean checkSurfaceChange(Context context, Intent intent) {
        CALLER_ID = intent.getIntExtra("caller_id", 0);
        return intent.getAction().equals(context.getPackageName() + ACTION_CHANGE_SURFACE);
    }
    public static boolean checkInstruction(Context context, Intent intent) {
        CALLER_ID = intent.getIntExtra("caller_id", 0);
        return intent.getAction().equals(context.getPackageName() + ACTION_INSTRUCTION);
    }

    /**
     * Goes through plain sendBroadcast on every API level, not the per-receiver fan-out used by
     * sendingBroadcast.
     */
    public static void notifyPlayerMsg(Context mContext, int id, String params) {
        Intent intent = new Intent();
        intent.setAction(NOTIFY_PLAYER_EXTERNAL);
        intent.putExtra("package_name", mContext.getPackageName());
        intent.putExtra("caller_id", CALLER_ID);
        intent.putExtra("event_code", id);
        intent.putExtra("data", params);

        mContext.sendBroadcast(intent);
    }

    public static void notifyPlayerStop(Context mContext, boolean close_player) {
        Intent intent = new Intent();
        intent.setAction(NOTIFY_PLAYER_STOP);
        intent.putExtra("package_name", mContext.getPackageName());
        intent.putExtra("caller_id", CALLER_ID);
        // The close_player flag travels under the extra name "restart".
        intent.putExtra("restart", close_player);

        mContext.sendBroadcast(intent);
    }
    /**
     * The "params" Bundle is what drawView reads; a negative layer tells the receiver to clear
     * every layer from its offset onward.
     */
    public static void notifyPlayerDraw(Context context, int layer, Bundle params, String type) {
        Intent intent = new Intent();
        intent.setAction(NOTIFY_PLAYER_DRAW);
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("caller_id", CALLER_ID);

        intent.putExtra("layer", layer);
        intent.putExtra("type", type);

        intent.putExtra("params", params);

        context.sendBroadcast(intent);
    }

    /**
     * Addresses one package by building its start action, e.g. "a.b" becomes "a.b.START", and
     * passes the caller id explicitly rather than the stored one.
     */
    public static void notifyStart(Context mContext, String packName, int id_caller, String data) {
        Intent intent = new Intent();
        intent.setAction(packName + ACTION_START);
        intent.putExtra("caller_id", id_caller);
        intent.putExtra("data", data);

        sendingBroadcast(mContext, intent);
    }

    /**
     * No caller_id extra is sent, so the receiving check methods will store 0.
     */
    public static void notifyStop(Context mContext, String packName) {
        Intent intent = new Intent();
        intent.setAction(packName + ACTION_STOP);
        sendingBroadcast(mContext, intent);
    }

    /**
     * Sends to this app's own package and reuses the caller id stored by the last check call.
     */
    public static void notifyInstruction(Context mContext, String msg) {
        notifyInstruction(mContext, mContext.getPackageName(), CALLER_ID, msg);
    }
    public static void notifyInstruction(Context mContext, String packName, int id_caller, String data) {
        Intent intent = new Intent();
        intent.setAction(packName + ACTION_INSTRUCTION);
        intent.putExtra("caller_id", id_caller);
        intent.putExtra("data", data);

        sendingBroadcast(mContext, intent);
    }

    public static void notifyStartSurface(Context mContext, String packName, int id_caller, SurfaceHolder holder, Rect playABle) {
        String ACT = packName + ACTION_START_SURFACE;
        notifySurface(mContext, ACT, id_caller, holder, playABle);
    }
    public static void notifyChangeSurface(Context mContext, String packName, int id_caller, SurfaceHolder holder, Rect playABle) {
        String ACT = packName + ACTION_CHANGE_SURFACE;
        notifySurface(mContext, ACT, id_caller, holder, playABle);
    }

    /**
     * Neither surface nor rect is attached, so getSurface and getRect on the receiving side return
     * null for a stop.
     */
    public static void notifyStopSurface(Context mContext, String packName, int id_caller) {
        String ACT = packName + ACTION_STOP_SURFACE;
        notifySurface(mContext, ACT, id_caller, null, null);
    }

    /**
     * Shared by the start, change and stop variants; the Surface is passed as a Parcelable extra
     * and each optional part is omitted when null.
     */
    public static void notifySurface(Context mContext, String action, int id_caller, SurfaceHolder holder, Rect playABle) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (holder != null) {
            intent.putExtra("surface", holder.getSurface());
        }
        if (playABle != null) {
            intent.putExtra("rect", playABle);
        }
        intent.putExtra("caller_id", id_caller);
        sendingBroadcast(mContext, intent);
    }

    /**
     * Below Android O the implicit broadcast is sent once; from O on, the matching receivers are
     * resolved and each gets its own copy of the intent, so nothing is sent when none match.
     */
    public static void sendingBroadcast(Context mContext, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mContext.sendBroadcast(intent);
        } else {
            // Implicit broadcasts are restricted from Android O on, so address each receiver explicitly
            final PackageManager pm = mContext.getPackageManager();
            for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
                // A copy per receiver keeps the component of one from leaking into the next.
                Intent internalIntent = new Intent(intent);
                internalIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                mContext.sendBroadcast(internalIntent);
            }
        }
    }

    // Handling Service

    public static void actionStartService(Context mContext, Intent intent) {
        // From O on the service is started as a foreground service; any exception from that falls
        // back to startService, which is not guarded and can itself throw.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }

        } catch (Exception e) {
            mContext.startService(intent);
        }
    }

    /**
     * Matches on the fully qualified class name against the list the ActivityManager reports.
     */
    private static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void forwardToService(Context mContext, Class<?> serviceClass, Intent intent) {
        // Since && binds tighter than ||, every non-stop action is forwarded, while ".STOP" and
        // ".STOP_SURFACE" actions are forwarded only if the service is already running, so a stop
        // never starts a stopped service; e.g. "a.b.STOP" with no running service is dropped.
        if (!intent.getAction().endsWith(ACTION_STOP) && !intent.getAction().endsWith(ACTION_STOP_SURFACE) || isServiceRunning(serviceClass, mContext)) {
            forwardToService(mContext, new Intent(mContext, serviceClass), intent);
        }
    }

    /**
     * Rebuilds the intent as an explicit one for the service class, copying the action and all
     * extras so the service can reuse the same check and getter methods.
     */
    private static void forwardToService(Context mContext, Intent newIntent, Intent intent) {
        newIntent.setAction(intent.getAction());
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            newIntent.putExtras(bundle);
        }
        actionStartService(mContext, newIntent);
    }

    // Hooking

    public static Surface getSurface(Intent intent) {
        return intent.getParcelableExtra("surface");
    }

    public static Rect getRect(Intent intent) {
        return intent.getParcelableExtra("rect");
    }

    public static int getCallerId(Intent intent) {
        return intent.getIntExtra("caller_id", 0);
    }

    /**
     * Returns "" when the extra is missing; when "data" holds a non-String value getStringExtra
     * yields null, so null can still come back.
     */
    public static String getData(Intent intent) {
        String data = "";
        if (intent.hasExtra("data")) {
            data = intent.getStringExtra("data");
        }
        return data;
    }

    public static void drawView(Intent intent, ViewGroup mDrawList, int offset) {
        drawView(intent, mDrawList, offset, null);
    }

    /**
     * Each draw broadcast updates one child of mDrawList; children below offset belong to the
     * caller and are never touched, and child index equals offset plus layer, so a higher layer is
     * drawn above a lower one.
     */
    public static void drawView(Intent intent, ViewGroup mDrawList, int offset, OverrideViewCallback callback) {
        int layer = intent.getIntExtra("layer", 0);
        if (layer < 0) {
            // A negative layer clears all plugin layers, e.g. offset 2 with 5 children removes the
            // 3 at indices 2 to 4.
            mDrawList.removeViews(offset, mDrawList.getChildCount() - offset);
            return;
        }
        String type = intent.getStringExtra("type");

        // Pads with untagged placeholder Views until the target index exists; the loop always adds
        // layer - count + 1 views, e.g. 3 children and layer index 3 adds one view, giving 4.
        layer += offset;
        if (layer >= mDrawList.getChildCount()) {
            for (int i = mDrawList.getChildCount() - 1; i < layer; i++) {
                mDrawList.addView(new View(mDrawList.getContext()));
            }
        }

        // The returned view may be a new object, so everything after this works on it rather than
        // on the old child at that index.
        View child = getView(mDrawList, layer, type, intent, callback);

        // The params Bundle must be present; visibility and background are applied on every
        // update, whatever the type.
        Bundle params = intent.getParcelableExtra("params");
        if (params.containsKey("visibility")) {
            child.setVisibility(params.getInt("visibility", View.VISIBLE));
        }
        if (params.containsKey("background_color")) {
            child.setBackgroundColor(params.getInt("background_color", Color.TRANSPARENT));
        }

        // Without a "uri" the image layer keeps its current picture and only the visibility and
        // background above take effect.
        if (type.equals("ImageView")) {
            if (!params.containsKey("uri")) {
                return;
            }
            Uri uri = params.getParcelable("uri");
            ImageView imageView = (ImageView) child;
            if (params.containsKey("scale_type")) {
                // The name must match an ImageView.ScaleType constant or valueOf throws
                // IllegalArgumentException.
                imageView.setScaleType(ImageView.ScaleType.valueOf(params.getString("scale_type", ImageView.ScaleType.FIT_CENTER.name())));
            }
            imageView.setImageURI(uri);

            // Deletion is the default: unless the sender called removeAfter(false), the file at
            // the URI path is removed right after being handed to the ImageView.
            if(params.getBoolean("remove_after", true)) {
                File file = new File(uri.getPath());
                if(file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * An empty type returns the child untouched, without new layout params; this is how the plain
     * notifyBuilder only changes visibility or background. Otherwise the type stored in the
     * child's tag intent decides between updating in place and replacing the view.
     */
    private static View getView(ViewGroup mDrawList, int layer, String type, Intent intent, OverrideViewCallback callback) {
        View child = mDrawList.getChildAt(layer);
        if (type.isEmpty()) {
            return child;
        }
        // Tags on these children are always the draw intents set here; placeholders have no tag,
        // so their old type is "" and they are replaced by any non-empty type.
        Intent oldIntent = (Intent)child.getTag();
        String oldType = oldIntent != null ? oldIntent.getStringExtra("type") : "";

        // Same type: the new intent replaces the tag, so the custom View's onDraw reads the new
        // draw_list; it redraws at once only when the sender set "invalidate".
        if(oldType.equals(type)) {
            child.setTag(intent);
            setViewLayoutParams(child);
            if(type.equals("View")) {
                Bundle params = intent.getParcelableExtra("params");
                if(params.getBoolean("invalidate", false)) {
                    child.invalidate();
                }
            }
            return child;
        }

        // Replacement removes the old child first and later inserts the new one at the same index,
        // so layer order is kept.
        mDrawList.removeViewAt(layer);

        // The callback gets first chance to supply a view for any type; returning null falls back
        // to the built-in ImageView or drawing View.
        if(callback != null) {
            child = callback.getView(intent);
            if(child != null) {
                child.setTag(intent);
                mDrawList.addView(child, layer);
                setViewLayoutParams(child);
                return child;
            }
        }

        if(type.equals("ImageView")) {
            child = new ImageView(mDrawList.getContext());
        } else {
            // The drawing View keeps no state of its own: each onDraw rereads the draw_list from
            // whatever intent is currently in its tag and paints the entries in list order, later
            // ones over earlier ones.
            child = new View(mDrawList.getContext()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    Intent intent = (Intent)getTag();
                    if(intent == null) {
                        super.onDraw(canvas);
                        return;
                    }
                    Bundle params = intent.getBundleExtra("params");
                    ArrayList<Bundle> mBundleList = params.getParcelableArrayList("draw_list");
                    if (mBundleList != null) {
                        for (Bundle bundle: mBundleList) {
                            // Entries with no "draw" key, and kinds other than rect, text, line
                            // and bitmap, are skipped.
                            if (!bundle.containsKey("draw")) {
                                continue;
                            }
                            // Defaults when keys are absent: transparent color, STROKE style,
                            // width 1 and a zero-sized rect at the origin, so an entry missing
                            // color or bounds paints nothing visible.
                            if (bundle.getString("draw").equalsIgnoreCase("rect")) {
                                Paint paint = new Paint();
                                paint.setColor(bundle.getInt("color", Color.TRANSPARENT));
                                paint.setStyle(Paint.Style.valueOf(bundle.getString("style", Paint.Style.STROKE.name())));
                                paint.setStrokeWidth(bundle.getFloat("thickness", 1f));
                                RectF rect = new RectF(
                                        bundle.getFloat("l", 0f),
                                        bundle.getFloat("t", 0f),
                                        bundle.getFloat("r", 0f),
                                        bundle.getFloat("b", 0f)
                                );
                                canvas.drawRect(rect, paint);
                            } else if (bundle.getString("draw").equalsIgnoreCase("text")) {
                                // Text defaults to size 30 and RIGHT alignment; the builder always
                                // writes an alignment, so the default applies only to bundles
                                // built by other code.
                                if(bundle.getString("text") == null) {
                                    continue;
                                }
                                Paint paint = new Paint();
                                paint.setColor(bundle.getInt("color", Color.TRANSPARENT));
                                paint.setStyle(Paint.Style.valueOf(bundle.getString("style", Paint.Style.FILL.name())));
                                paint.setStrokeWidth(bundle.getFloat("thickness", 1f));
                                paint.setTextSize(bundle.getFloat("size", 30f));
                                paint.setTextAlign(Paint.Align.valueOf(bundle.getString("alignment", Paint.Align.RIGHT.name())));
                                canvas.drawText(bundle.getString("text"),
                                        bundle.getFloat("x", 0f),
                                        bundle.getFloat("y", 0f),
                                        paint);
                            } else if (bundle.getString("draw").equalsIgnoreCase("line")) {
                                Paint paint = new Paint();
                                paint.setColor(bundle.getInt("color", Color.TRANSPARENT));
                                paint.setStyle(Paint.Style.valueOf(bundle.getString("style", Paint.Style.FILL.name())));
                                paint.setStrokeWidth(bundle.getFloat("thickness", 1f));
                                canvas.drawLine(
                                        bundle.getFloat("start_x", 0f),
                                        bundle.getFloat("start_y", 0f),
                                        bundle.getFloat("stop_x", 0f),
                                        bundle.getFloat("stop_y", 0f),
                                        paint);
                            } else if (bundle.getString("draw").equalsIgnoreCase("bitmap")) {
                                // A bitmap comes either as PNG bytes, used by the builder for
                                // large images, or as a Parcelable; decodeByteArray returns null
                                // for undecodable bytes, and that entry is then skipped.
                                Bitmap bitmap;
                                if(bundle.containsKey("bitmap_png")) {
                                    byte[] bitmapdata = bundle.getByteArray("bitmap_png");
                                    bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                                } else {
                                    bitmap = bundle.getParcelable("bitmap");
                                }
                                if (bitmap != null) {
                                    canvas.drawColor(Color.TRANSPARENT);
                                    // Missing bounds default to 0,0 and the view's current width
                                    // and height, so a bitmap sent without a position is stretched
                                    // over the whole view.
                                    canvas.drawBitmap(bitmap, null, new RectF(
                                            bundle.getFloat("l", 0f),
                                            bundle.getFloat("t", 0f),
                                            bundle.getFloat("r", getWidth()),
                                            bundle.getFloat("b", getHeight())
                                    ), null);
                                }
                            }
                        }
                    }
                    super.onDraw(canvas);
                }
            };
        }

        // The tag must be set before setViewLayoutParams, which reads its layout values from the
        // tag intent.
        child.setTag(intent);

        setViewLayoutParams(child);
        mDrawList.addView(child, layer);

        return child;
    }

    /**
     * Builds fresh WRAP_CONTENT FrameLayout params on every update, so values left out of a later
     * broadcast revert to their defaults rather than keeping earlier ones; a view without tag or
     * params keeps its current layout.
     */
    private static void setViewLayoutParams(View child) {
        Intent intent = (Intent)child.getTag();
        if(intent == null) {
            return;
        }
        Bundle params = intent.getBundleExtra("params");
        if(params == null) return;

        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        if (params.containsKey("gravity")) {
            mLayoutParams.gravity = params.getInt("gravity");
        }

        // Margins default to 0 each, so left and top position the layer from the parent's corner
        // when no gravity is given.
        mLayoutParams.leftMargin = params.getInt("left", 0);
        mLayoutParams.topMargin = params.getInt("top", 0);
        mLayoutParams.rightMargin = params.getInt("right", 0);
        mLayoutParams.bottomMargin = params.getInt("bottom", 0);

        // Width and height apply only as a pair; e.g. setWidth(200) alone leaves both at
        // WRAP_CONTENT.
        if(params.containsKey("width") && params.containsKey("height")) {
            mLayoutParams.width = params.getInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
            mLayoutParams.height = params.getInt("height", ViewGroup.LayoutParams.MATCH_PARENT);
        }

        child.setLayoutParams(mLayoutParams);
    }


    // BUILDER SECTION
    public static class BroadcastNotifyViewBuilder extends BroadcastNotifyBuilder<BroadcastNotifyViewBuilder> {

        /**
         * Draw commands in the order the builder calls were made, which is also the paint order on
         * the receiver.
         */
        protected final ArrayList<Bundle> mBundleList = new ArrayList<>();

        public BroadcastNotifyViewBuilder(Context mContext) {
            super(mContext);
            mType = "View";
        }
        public BroadcastNotifyViewBuilder(Context mContext, int layer) {
            super(mContext, layer);
            mType = "View";
        }

        /**
         * Reorders size and color into the full overload's order; thickness 0 and a null style
         * mean neither is written, so the receiver uses width 1 and FILL.
         */
        public BroadcastNotifyViewBuilder drawText(String text, float x, float y, float size, int color) {
            return drawText(text, x, y, color, size, 0f, Paint.Align.LEFT, null);
        }

        public BroadcastNotifyViewBuilder drawText(String text, float x, float y, float size, int color, Paint.Align align) {
            return drawText(text, x, y, color, size, 0f, align, null);
        }

        /**
         * A size of 0 or less is left out, so the receiver falls back to 30; align must not be
         * null because its name is always written.
         */
        public BroadcastNotifyViewBuilder drawText(String text, float x, float y, int color, float size, float thickness,
                                                             Paint.Align align, Paint.Style style) {
            Bundle bundle = new Bundle();
            mType = "View";
            bundle.putString("draw", "text");
            bundle.putString("text", text);
            if(size > 0) {
                bundle.putFloat("size", size);
            }
            bundle.putFloat("x", x);
            bundle.putFloat("y", y);
            bundle.putInt("color", color);
            bundle.putString("alignment", align.name());
            if(style != null) {
                bundle.putString("style", style.name());
            }
            if(thickness > 0) {
                bundle.putFloat("thickness", thickness);
            }
            mBundleList.add(bundle);
            return this;
        }

        /**
         * With thickness 0 and no style the receiver draws a 1-pixel STROKE outline.
         */
        public BroadcastNotifyViewBuilder drawRect(Rect rect, int color) {
            return drawRect(rect, color, 0, null);
        }
        public BroadcastNotifyViewBuilder drawRect(Rect rect, int color, float thickness, Paint.Style style) {
            return drawRect(new RectF(rect), color, thickness, style);
        }
        public BroadcastNotifyViewBuilder drawRect(RectF rect, int color) {
            return drawRect(rect, color, 0, null);
        }
        public BroadcastNotifyViewBuilder drawRect(RectF rect, int color, float thickness, Paint.Style style) {
            Bundle bundle = new Bundle();
            mType = "View";
            bundle.putString("draw", "rect");
            bundle.putFloat("l", rect.left);
            bundle.putFloat("t", rect.top);
            bundle.putFloat("r", rect.right);
            bundle.putFloat("b", rect.bottom);
            bundle.putInt("color", color);
            if(style != null) {
                bundle.putString("style", style.name());
            }
            if(thickness > 0) {
                bundle.putFloat("thickness", thickness);
            }
            mBundleList.add(bundle);
            return this;
        }

        public BroadcastNotifyViewBuilder drawLine(float startX, float startY, float stopX, float stopY, int color) {
            return drawLine(startX, startY, stopX, stopY, color , 0f, null);
        }

        public BroadcastNotifyViewBuilder drawLine(float startX, float startY, float stopX, float stopY, int color, float thickness, Paint.Style style) {
            Bundle bundle = new Bundle();
            mType = "View";
            bundle.putString("draw", "line");
            bundle.putFloat("start_x", startX);
            bundle.putFloat("start_y", startY);
            bundle.putFloat("stop_x", stopX);
            bundle.putFloat("stop_y", stopY);
            bundle.putInt("color", color);
            if(style != null) {
                bundle.putString("style", style.name());
            }
            if(thickness > 0) {
                bundle.putFloat("thickness", thickness);
            }
            mBundleList.add(bundle);
            return this;
        }

        public BroadcastNotifyViewBuilder drawBitmap(Bitmap bitmap) {
            return drawBitmap(bitmap, null);
        }
        /**
         * The point is the top-left corner, e.g. (10,20) with 100 by 50 gives the rect
         * 10,20,110,70.
         */
        public BroadcastNotifyViewBuilder drawBitmap(Bitmap bitmap, Point point, int width, int height) {
            return drawBitmap(bitmap, new RectF(point.x, point.y, point.x + width, point.y + height));
        }
        public BroadcastNotifyViewBuilder drawBitmap(Bitmap bitmap, PointF point, int width, int height) {
            return drawBitmap(bitmap, new RectF(point.x, point.y, point.x + width, point.y + height));
        }
        /**
         * Uses the bitmap's own size, so it is drawn unscaled with its top-left at x,y.
         */
        public BroadcastNotifyViewBuilder drawBitmap(Bitmap bitmap, float x, float y) {
            return drawBitmap(bitmap, new RectF(x, y,
                    x + bitmap.getWidth(),
                    y + bitmap.getHeight()));
        }
        /**
         * A null position writes no bounds, so the receiver fills the whole view with the bitmap.
         */
        public BroadcastNotifyViewBuilder drawBitmap(Bitmap bitmap, RectF position) {
            Bundle bundle = new Bundle();
            mType = "View";
            bundle.putString("draw", "bitmap");
            if(position != null) {
                bundle.putFloat("l", position.left);
                bundle.putFloat("t", position.top);
                bundle.putFloat("r", position.right);
                bundle.putFloat("b", position.bottom);
            }

            // Large bitmaps are sent as PNG bytes to stay under the parcel size limit
            if(bitmap.getByteCount() >= MAX_PARCEL_SIZE) {
                // MAX_PARCEL_SIZE is 512000 bytes; e.g. a 400 by 400 ARGB_8888 bitmap holds 640000
                // bytes and takes this PNG path, where the quality argument has no effect since
                // PNG is lossless.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                } catch (Exception e) {
                    // If compression throws, the command is dropped and the bitmap is left intact.
                    return this;
                }
                byte[] byteArray = stream.toByteArray();
                // The bitmap is recycled as soon as it is compressed, so callers must not use it
                // after this call, even when the PNG is then rejected as too large.
                bitmap.recycle();
                if (byteArray.length >= MAX_PARCEL_SIZE) {
                    Log.e(TAG, "MAX_PARCEL_SIZE bitmap-png Reach  : " + byteArray.length);
                    return this;
                }
                bundle.putByteArray("bitmap_png", byteArray);
            } else {
                bundle.putParcelable("bitmap", bitmap);
            }

            mBundleList.add(bundle);
            return this;
        }

        @Override
        public BroadcastNotifyViewBuilder setBackground(int color) {
            super.setBackground(color);
            return this;
        }

        /**
         * Read by getView when it reuses a same-type View, making the child redraw with the new
         * draw list.
         */
        public BroadcastNotifyViewBuilder setInvalidate() {
            mParams.putBoolean("invalidate", true);
            return this;
        }

        @Override
        public void send() {
            // Any draw command forces the invalidate flag so a reused View repaints; the list,
            // even when empty, replaces the previous one because the receiver stores the whole new
            // intent.
            if(mBundleList.size() > 0) {
                setInvalidate();
            }
            mParams.putParcelableArrayList("draw_list", mBundleList);
            super.send();
        }

        @Override
        protected BroadcastNotifyViewBuilder getThis() {
            return this;
        }
    }

    /**
     * Sends an "ImageView" layer that loads its picture from a URI; the bitmap and raw-resource
     * setters first write the image to a file and then point the URI at it.
     */
    public static class BroadcastNotifyImageBuilder extends BroadcastNotifyBuilder<BroadcastNotifyImageBuilder> {

        /**
         * Target file for setImage and setImageRaw; created on first use under the app's external
         * pictures directory with a timestamped name and reused by later calls on the same
         * builder.
         */
        private File mFile;

        public BroadcastNotifyImageBuilder(Context mContext) {
            super(mContext);
            mType = "ImageView";
        }
        public BroadcastNotifyImageBuilder(Context mContext, int layer) {
            super(mContext, layer);
            mType = "ImageView";
        }

        public BroadcastNotifyImageBuilder setImage(File file) {
            setUri(Uri.fromFile(file));
            return this;
        }

        public BroadcastNotifyImageBuilder setUri(Uri uri) {
            mParams.putParcelable("uri", uri);
            return this;
        }

        /**
         * The type string is both the file extension and the format switch: only exactly "png"
         * gives PNG, anything else is written as JPEG at quality 90. On an IOException the trace
         * is printed and no URI is set.
         */
        public BroadcastNotifyImageBuilder setImage(Bitmap bitmap, String type) {
            try {
                if(mFile == null) {
                    mFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_broadcast_" + System.currentTimeMillis() + "." + type);
                }

                FileOutputStream out = new FileOutputStream(mFile);
                bitmap.compress("png".equals(type) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                setUri(Uri.fromFile(mFile));
            } catch (IOException e) {
                e.printStackTrace();
            }

            return this;
        }

        /**
         * Copies the raw resource bytes into the file in 1024-byte chunks; I/O errors are
         * swallowed and leave the URI unset, so the receiver then shows no new image.
         */
        public BroadcastNotifyImageBuilder setImageRaw(int rawPath, String type) {
            if(mFile == null) {
                mFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_broadcast_" + System.currentTimeMillis() + "." +  type);
            }

            InputStream is = mContext.getResources().openRawResource(rawPath);

            try (OutputStream output = new FileOutputStream(mFile)) {
                try {
                    FileOutputStream fos = new FileOutputStream(mFile);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                    fos.close();
                    setUri(Uri.fromFile(mFile));
                } catch (IOException ignore) {
                }
            } catch (IOException ignore) {
            }

            return this;
        }

        /**
         * Sent as the enum name so the receiver can rebuild it with ScaleType.valueOf.
         */
        public BroadcastNotifyImageBuilder setScaleType(ImageView.ScaleType scaleType) {
            mParams.putString("scale_type", scaleType.name());
            return this;
        }

        /**
         * Takes effect only if called before setImage or setImageRaw, since those create a file
         * only while mFile is null.
         */
        public BroadcastNotifyImageBuilder setFile(File file) {
            this.mFile = file;
            return this;
        }

        /**
         * The receiver deletes the image file after display unless this is set to false.
         */
        public BroadcastNotifyImageBuilder removeAfter(Boolean flag) {
            mParams.putBoolean("remove_after", flag);
            return this;
        }

        @Override
        protected BroadcastNotifyImageBuilder getThis() {
            return this;
        }
    }

    /**
     * Shared base for the draw builders: setters write into one parameter Bundle, and the self
     * type T returned by getThis keeps chained calls on the concrete subclass. send hands the
     * layer, Bundle and type to notifyPlayerDraw; each call adds or overwrites a key, so the last
     * value set for a key wins.
     */
    public static abstract class BroadcastNotifyBuilder<T extends BroadcastNotifyBuilder<T>> {
        protected final Context mContext;
        protected int mLayerId = 0;
        protected String mType = "";
        /**
         * 500 * 1024 = 512000 bytes; bitmaps at or above it are sent as PNG bytes, and PNGs still
         * at or above it are dropped.
         */
        final protected int MAX_PARCEL_SIZE = 500 * 1024;
        protected boolean mInvalidate = false;


        protected final Bundle mParams = new Bundle();

        public BroadcastNotifyBuilder(Context mContext) {
            this.mContext = mContext;
        }
        public BroadcastNotifyBuilder(Context mContext, int layer) {
            this.mContext = mContext;
            mLayerId = layer;
        }

        protected abstract T getThis();

        public T setVisibility(int type) {
            mParams.putInt("visibility", type);
            return getThis();
        }

        public void send() {
            notifyPlayerDraw(mContext, mLayerId, mParams, mType);
        }

        /**
         * Sets the visibility key and sends in one step; the value should be one of the View
         * visibility constants, as the receiver passes it straight to setVisibility.
         */
        public void send(int layerVisibility) {
            setVisibility(layerVisibility);
            send();
        }

        public T setBackground(int color) {
            mParams.putInt("background_color", color);
            return getThis();
        }

        public T setGravity(int gravity) {
            mParams.putInt("gravity", gravity);
            return getThis();
        }

        public T setWidth(int width) {
            mParams.putInt("width", width);
            return getThis();
        }

        public T setHeight(int height) {
            mParams.putInt("height", height);
            return getThis();
        }

        public T setLeft(int left) {
            mParams.putInt("left", left);
            return getThis();
        }
        public T setTop(int top) {
            mParams.putInt("top", top);
            return getThis();
        }
        public T setRight(int right) {
            mParams.putInt("right", right);
            return getThis();
        }
        public T setBottom(int bottom) {
            mParams.putInt("bottom", bottom);
            return getThis();
        }
    }

    /**
     * The anonymous builder keeps the empty type, so on the receiver getView returns the existing
     * child unchanged and only visibility and background apply; layout setters have no effect
     * through it.
     */
    public static BroadcastNotifyBuilder notifyBuilder(Context context) {
        return new BroadcastNotifyBuilder(context) {
            @Override
            protected BroadcastNotifyBuilder getThis() {
                return this;
            }
        };
    }
    public static BroadcastNotifyBuilder notifyBuilder(Context context, int layer) {
        return new BroadcastNotifyBuilder(context, layer) {
            @Override
            protected BroadcastNotifyBuilder getThis() {
                return this;
            }
        };
    }

    public static BroadcastNotifyViewBuilder notifyViewBuilder(Context context) {
        return new BroadcastNotifyViewBuilder(context);
    }
    public static BroadcastNotifyViewBuilder notifyViewBuilder(Context context, int layer) {
        return new BroadcastNotifyViewBuilder(context, layer);
    }

    /**
     * Unlike the other factories this one has no variant without a layer, so image layers always
     * name their layer explicitly.
     */
    public static BroadcastNotifyImageBuilder notifyImageBuilder(Context context, int layer) {
        return new BroadcastNotifyImageBuilder(context, layer);
    }

    /**
     * Called only when a layer's type changes; returning null lets drawView fall back to its
     * built-in views.
     */
    public interface OverrideViewCallback {
        View getView(Intent intent);
    }

    /**
     * Lets a Surface and Rect received over an intent stand in for a SurfaceHolder. Nothing here
     * fires the callbacks on its own: the owner must call the trigger methods in the order
     * created, changed and destroyed, and callbacks run in the order they were added.
     */
    public static class BroadcastSurfaceHolder implements SurfaceHolder {

        private Surface surface;
        private Rect rect;
        private ArrayList<Callback> callbackArrayList = new ArrayList<>();
        private int mFormat = 0;
        private int mType = 0;

        public BroadcastSurfaceHolder(Surface surface, Rect rect) {
            this.surface = surface;
            this.rect = rect;
        }

        public void triggerCreated() {
            for (Callback callback: callbackArrayList) {
                callback.surfaceCreated(this);
            }
        }

        public void triggerChanged() {
            for (Callback callback: callbackArrayList) {
                // Reports the stored format, 0 until setFormat is called, and the rect's size, so
                // a holder built with a null rect, as a surface stop intent yields, throws here.
                callback.surfaceChanged(this, mFormat, rect.width(), rect.height());
            }
        }

        public void triggerDestroy() {
            for (Callback callback: callbackArrayList) {
                callback.surfaceDestroyed(this);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbackArrayList.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbackArrayList.remove(callback);
        }

        /**
         * Always false, since creation is signalled only through triggerCreated.
         */
        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int i) {
            mType = i;
        }

        @Override
        public void setFixedSize(int i, int i1) {

        }

        @Override
        public void setSizeFromLayout() {

        }

        @Override
        public void setFormat(int i) {
            mFormat = i;
        }

        @Override
        public void setKeepScreenOn(boolean b) {

        }

        @Override
        public Canvas lockCanvas() {
            // Locks the stored rect as the dirty region; the one-argument overload uses the
            // caller's rect instead.
            return surface.lockCanvas(rect);
        }

        @Override
        public Canvas lockCanvas(Rect rect) {
            return surface.lockCanvas(rect);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            surface.unlockCanvasAndPost(canvas);
        }

        @Override
        public Rect getSurfaceFrame() {
            // Returns the stored Rect object itself, so a caller that changes it also changes the
            // size later reported by triggerChanged.
            return rect;
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        /**
         * Swaps the surface without notifying callbacks; call triggerChanged afterwards if
         * listeners must react.
         */
        public void changeHolder(Surface surface) {
            this.surface = surface;
        }
    }

}
