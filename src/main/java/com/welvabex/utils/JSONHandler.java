/*
 * Static helpers for JSON on Android: typed reads from a JSONObject that fall back to a caller
 * default, two-way conversion between Bundle and JSONObject, building an Intent from a JSON
 * description, structural comparison, merging, and index removal from a JSONArray. The Bundle
 * conversions are paired: bundleToJsonObj stores a byte array under its key plus "_Base64", and
 * jsonToBundle turns such keys back into byte arrays. getIntent reads its fields through the
 * getJsonParam overloads and its extras through jsonToBundle. No state is kept between calls.
 */
package com.welvabex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandler {
    /**
     * Returns false for a null object instead of throwing, so the overloads that call it can be
     * given a null JSONObject.
     */
    public static boolean hasJsonParam(JSONObject jsonObject, String param) {
        boolean isHas = false;
        if (jsonObject != null) {
            isHas = jsonObject.has(param);
        }
        return isHas;
    }

    /**
     * Returns null when the object is null, the key is absent, or get throws; callers cannot tell
     * these cases apart.
     */
    public static Object getJsonParam(JSONObject jsonObject, String param) {
        Object resultParam = null;
        if (hasJsonParam(jsonObject, param)) {
            try {
                resultParam = jsonObject.get(param);
            } catch (JSONException e) {
                return null;
            }
        }
        return resultParam;
    }

    /**
     * Android's getString coerces non-string values, so a stored number 5 comes back as "5"; the
     * default is returned when the object is null, the key is absent or getString throws.
     */
    public static String getJsonParam(JSONObject jsonObject, String param, String defaultValue) {
        String resultParam = defaultValue;
        if (hasJsonParam(jsonObject, param)) {

            try {
                resultParam = jsonObject.getString(param);
            } catch (JSONException e) {
                resultParam = defaultValue;
            }
        }
        return resultParam;
    }

    /**
     * getInt coerces numbers and numeric strings, truncating fractions: 7.9 or "7.9" gives 7. A
     * non-numeric string such as "abc" throws and yields the default.
     */
    public static int getJsonParam(JSONObject jsonObject, String param, int defaultValue) {
        int resultParam = defaultValue;
        if (hasJsonParam(jsonObject, param)) {
            try {
                resultParam = jsonObject.getInt(param);
            } catch (JSONException e) {
                resultParam = defaultValue;
            }
        }
        return resultParam;
    }

    /**
     * Unlike the other overloads this skips hasJsonParam, so an absent key makes both getBoolean
     * and get throw and the default is returned. getBoolean accepts booleans and the strings
     * "true"/"false". The fallback maps the string "1" or Integer 1 to true and "0" or Integer 0
     * to false. Example: {"on":1} fails getBoolean, get returns Integer 1, result true; "yes" or 2
     * keep the default.
     */
    public static boolean getJsonParam(JSONObject jsonObject, String param, boolean defaultValue) {
        boolean resultParam = defaultValue;
        if (jsonObject == null) return defaultValue;
        try {
            resultParam = jsonObject.getBoolean(param);
        } catch (JSONException e) {
            try {
                Object value = jsonObject.get(param);
                if (value instanceof String) {
                    String vl = (String) value;
                    if ("1".equalsIgnoreCase(vl)) {
                        resultParam = true;
                    } else if ("0".equalsIgnoreCase(vl)) {
                        resultParam = false;
                    }
                } else if (value instanceof Integer) {
                    int vl = (Integer) value;
                    if (vl == 1) {
                        resultParam = true;
                    } else if (vl == 0) {
                        resultParam = false;
                    }
                }
            } catch (Exception ignored) {

            }

        }
        return resultParam;
    }

    /**
     * getDouble also parses numeric strings, so "2.5" gives 2.5; other strings fall back to the
     * default.
     */
    public static double getJsonParam(JSONObject jsonObject, String param, double defaultValue) {
        double resultParam = defaultValue;
        if (hasJsonParam(jsonObject, param)) {
            try {
                resultParam = jsonObject.getDouble(param);
            } catch (JSONException e) {
                resultParam = defaultValue;
            }
        }
        return resultParam;
    }

    /**
     * A value of another type, including a string holding JSON array text, makes getJSONArray
     * throw, so the default is returned.
     */
    public static JSONArray getJsonParam(JSONObject jsonObject, String param, JSONArray defaultValue) {
        JSONArray resultParam = defaultValue;
        if (hasJsonParam(jsonObject, param)) {
            try {
                resultParam = jsonObject.getJSONArray(param);
            } catch (JSONException e) {
                resultParam = defaultValue;
            }
        }
        return resultParam;
    }

    /**
     * As with the array overload, only a value already stored as a JSONObject is returned;
     * anything else gives the default.
     */
    public static JSONObject getJsonParam(JSONObject jsonObject, String param, JSONObject defaultValue) {
        JSONObject resultParam = defaultValue;
        if (hasJsonParam(jsonObject, param)) {
            try {
                resultParam = jsonObject.getJSONObject(param);
            } catch (JSONException e) {
                resultParam = defaultValue;
            }
        }
        return resultParam;
    }

    /**
     * Returns a new object built from every key of the bundle; a null bundle gives an empty
     * object. Nested bundles convert recursively, byte arrays are renamed, and values no branch
     * handles are put as-is. A put that throws, for example for a NaN double, is printed and that
     * key is left out.
     */
    public static JSONObject bundleToJsonObj(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object object = bundle.get(key);
                boolean isPutSuccess = false;
                try {
                    // Bundle is itself Parcelable, so it is tested inside this branch; every other
                    // Parcelable sets isPutSuccess without a put and is dropped.
                    if (object instanceof Parcelable) {
                        if (object instanceof Bundle) {
                            jsonObject.put(key, JSONHandler.bundleToJsonObj((Bundle) object));
                        }
                        isPutSuccess = true; //Other Parcelables are skipped
                    } else if (object instanceof Parcelable[]) {
                        // Only Bundle elements are kept, so an array of three items with one
                        // Bundle becomes a one-element JSONArray; an array with no Bundles still
                        // stores an empty JSONArray.
                        Parcelable[] originalArray = (Parcelable[]) object;
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < originalArray.length; i++) {
                            Parcelable parcelable = originalArray[i];
                            if (!(parcelable instanceof Bundle)) continue; //Other Parcelables are skipped
                            Bundle itemBundle = (Bundle) parcelable;
                            jsonArray.put(JSONHandler.bundleToJsonObj(itemBundle));
                        }
                        jsonObject.put(key, jsonArray);
                        isPutSuccess = true; //Put in Object
                    } else if (object instanceof byte[]) {
                        // The key gets the suffix "_Base64", e.g. "icon" is stored as
                        // "icon_Base64"; jsonToBundle relies on this suffix to restore the byte
                        // array under "icon".
                        jsonObject.put(key + "_Base64", CommonUtil.bytesToBase64((byte[]) object));
                        isPutSuccess = true; //Put in Object
                    }

                    if (!isPutSuccess) {
                        jsonObject.put(key, object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return jsonObject;
    }

    /**
     * Builds a new Bundle whose entry types follow the Java type of each JSON value; a null object
     * yields an empty bundle. Values matching no branch, such as JSONObject.NULL, are not put. A
     * JSONException on one key is printed and the remaining keys still convert.
     */
    public static Bundle jsonToBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        if (jsonObject != null) {
            for (Iterator<String> i = jsonObject.keys(); i.hasNext(); ) {
                String key = i.next();
                try {
                    Object object = jsonObject.get(key);
                    if (object instanceof String) {
                        // Reverses the naming used by bundleToJsonObj: "icon_Base64" is stored as
                        // a byte array under "icon" after the seven suffix characters are removed.
                        if (key.endsWith("_Base64")) {
                            //Convert string to Bytes
                            bundle.putByteArray(key.substring(0, key.length() - "_Base64".length()), CommonUtil.base64ToBytes(jsonObject.getString(key)));
                        } else {
                            bundle.putString(key, jsonObject.getString(key));
                        }
                    } else if (object instanceof Integer) {
                        bundle.putInt(key, jsonObject.getInt(key));
                    } else if (object instanceof Boolean) {
                        bundle.putBoolean(key, jsonObject.getBoolean(key));
                    } else if (object instanceof Long) {
                        bundle.putLong(key, jsonObject.getLong(key));
                    } else if (object instanceof Double) {
                        bundle.putDouble(key, jsonObject.getDouble(key));
                    } else if (object instanceof JSONObject) {
                        bundle.putBundle(key, jsonToBundle(jsonObject.getJSONObject(key)));
                    } else if (object instanceof JSONArray) {
                        // A Bundle array entry has a single element type, so elements are first
                        // sorted into per-type lists and only one list is stored below; nested
                        // JSONArrays and nulls match no branch and are dropped.
                        List<String> stringArrayList = new ArrayList<>();
                        List<Integer> intArrayList = new ArrayList<>();
                        List<Boolean> booleanArrayList = new ArrayList<>();
                        List<Long> longArrayList = new ArrayList<>();
                        List<Double> doubleArrayList = new ArrayList<>();
                        List<Bundle> bundleArrayList = new ArrayList<>();
                        JSONArray jsonArray = (JSONArray) object;
                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                Object arrObj = jsonArray.get(j);
                                if (arrObj instanceof String) {
                                    stringArrayList.add((String) arrObj);
                                } else if (arrObj instanceof Integer) {
                                    intArrayList.add((Integer) arrObj);
                                } else if (arrObj instanceof Boolean) {
                                    booleanArrayList.add((Boolean) arrObj);
                                } else if (arrObj instanceof Long) {
                                    longArrayList.add((Long) arrObj);
                                } else if (arrObj instanceof Double) {
                                    doubleArrayList.add((Double) arrObj);
                                } else if (arrObj instanceof JSONObject) {
                                    bundleArrayList.add(jsonToBundle((JSONObject) arrObj));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The first non-empty list wins in the order int, string, long, double,
                        // boolean, bundle, and the other lists are discarded. Example: [1, "a", 2]
                        // stores int[]{1, 2} and loses "a".
                        if (intArrayList.size() > 0) {
                            int[] intArray = new int[intArrayList.size()];
                            for (int k = 0; k < intArrayList.size(); k++) {
                                intArray[k] = intArrayList.get(k);
                            }
                            bundle.putIntArray(key, intArray);
                        } else if (stringArrayList.size() > 0) {
                            String[] stringArray = new String[stringArrayList.size()];
                            for (int k = 0; k < stringArrayList.size(); k++) {
                                stringArray[k] = stringArrayList.get(k);
                            }
                            bundle.putStringArray(key, stringArray);
                        } else if (longArrayList.size() > 0) {
                            long[] longArray = new long[longArrayList.size()];
                            for (int k = 0; k < longArrayList.size(); k++) {
                                longArray[k] = longArrayList.get(k);
                            }
                            bundle.putLongArray(key, longArray);
                        } else if (doubleArrayList.size() > 0) {
                            double[] doubleArray = new double[doubleArrayList.size()];
                            for (int k = 0; k < doubleArrayList.size(); k++) {
                                doubleArray[k] = doubleArrayList.get(k);
                            }
                            bundle.putDoubleArray(key, doubleArray);
                        } else if (booleanArrayList.size() > 0) {
                            boolean[] booleanArray = new boolean[booleanArrayList.size()];
                            for (int k = 0; k < booleanArrayList.size(); k++) {
                                booleanArray[k] = booleanArrayList.get(k);
                            }
                            bundle.putBooleanArray(key, booleanArray);
                        } else if (bundleArrayList.size() > 0) {
                            Bundle[] bundleYoArray = new Bundle[bundleArrayList.size()];
                            for (int k = 0; k < bundleArrayList.size(); k++) {
                                bundleYoArray[k] = bundleArrayList.get(k);
                            }
                            bundle.putParcelableArray(key, bundleYoArray);
                        } else {
                            // An empty JSON array, or one whose elements all matched no type, is
                            // stored as an empty Bundle array rather than omitted.
                            Bundle[] bundleYoArray = new Bundle[0];
                            bundle.putParcelableArray(key, bundleYoArray);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return bundle;
    }

    /**
     * The intent's source is chosen in order: package_name, then uri, then the action string under
     * "intent". det must be non-null, since has is called on it directly. Flags and extras are
     * then applied to whichever intent was built, and null is returned when none could be made.
     */
    public static Intent getIntent(JSONObject det, Context ctx) {
        Intent intent;
        if (det.has("package_name")) {
            try {
                // With class_name an explicit ACTION_MAIN intent for that component is built;
                // without it the package's launch intent is used, which getLaunchIntentForPackage
                // returns as null when the package has no launchable activity.
                if (det.has("class_name")) {
                    Intent component = new Intent(Intent.ACTION_MAIN);
                    component.setClassName(getJsonParam(det, "package_name", ""), getJsonParam(det, "class_name", ""));
                    intent = component;
                } else {
                    PackageManager manager = ctx.getPackageManager();
                    intent = manager.getLaunchIntentForPackage(getJsonParam(det, "package_name", ""));
                }
            } catch (Exception e) {
                // Any exception while building a package-based intent returns null before flags or
                // extras are applied.
                return null;
            }
        } else if (det.has("uri")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getJsonParam(det, "uri", "")));
        } else {
            // Without package_name or uri the action comes from "intent"; if that key is absent
            // the action is the empty string.
            intent = new Intent(getJsonParam(det, "intent", ""));
        }
        if (intent != null && det.has("flags")) {
            // A zero or unreadable flags value leaves the intent's flags unchanged; a nonzero
            // value is ORed in by addFlags.
            int flags = getJsonParam(det, "flags", 0);
            if (flags != 0) {
                intent.addFlags(flags);
            }
        }
        if (intent != null && det.has("extras")) {
            // A non-object extras value falls back to an empty JSONObject, which converts to an
            // empty bundle and adds nothing.
            Bundle bundle = jsonToBundle(getJsonParam(det, "extras", new JSONObject()));
            if (bundle.size() > 0) {
                intent.putExtras(bundle);
            }
        }
        return intent;
    }

    /**
     * Compares two JSON values structurally. Two nulls are equal; otherwise both must be of the
     * same class, so Integer 1 and Long 1 are unequal. Objects need the same key count and
     * recursively equal values per key; a key missing from e2 makes get throw, which is caught as
     * false. Other values use equals.
     */
    public static boolean jsonEqual(Object e1, Object e2) {
        //Check Null
        if (e1 == null || e2 == null) {
            return e1 == null && e2 == null;
        }
        //Check Class
        if (!e1.getClass().equals(e2.getClass())) {
            return false;
        }
        try {
            if (e1 instanceof JSONObject) {
                JSONObject o1 = (JSONObject) e1;
                JSONObject o2 = (JSONObject) e2;
                //Check number of keys
                if (o1.length() != o2.length()) return false;
                //Check key - value
                for (Iterator<String> i = o1.keys(); i.hasNext(); ) {
                    String key = i.next();
                    if (!jsonEqual(o1.get(key), o2.get(key))) return false;
                }
            } else if (e1 instanceof JSONArray) {
                JSONArray array1 = (JSONArray) e1;
                JSONArray array2 = (JSONArray) e2;
                //Check number of elements
                if (array1.length() != array2.length()) return false;
                //Each element must have an equal element anywhere in the other array
                for (int i = 0; i < array1.length(); i++) {
                    // Element order is ignored and matches are not consumed, so [1, 1, 2] and [1,
                    // 2, 2] compare equal: each element of the first finds some equal element in
                    // the second.
                    boolean contain = false;
                    for (int j = 0; j < array2.length(); j++) {
                        if (jsonEqual(array1.get(i), array2.get(j))) {
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) return false;
                }
            } else if (!e1.equals(e2)) {
                return false;
            }
        } catch (Exception ignored) {
            return false;
        }

        return true;
    }

    /**
     * map must be non-null; an empty map yields an empty object. Android's put removes the key for
     * a null value, so entries mapped to null are absent from the result.
     */
    public static JSONObject hashMapToJson(HashMap<String, String> map) {
        //convert from HashMap<String, String> to JSON format
        JSONObject jsonData = new JSONObject();
        if (!map.isEmpty()) {
            for (String key : map.keySet()) {
                try {
                    jsonData.put(key, map.get(key));
                } catch (JSONException e) {
                }
            }
        }
        return jsonData;
    }

    /**
     * API 19 and above use JSONArray.remove; older levels fall back to removeBelowAPI19, which
     * edits the array's internal list.
     */
    public static void remove(JSONArray array, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 code
            array.remove(index);
        } else {
            removeBelowAPI19(array, index);
        }
    }

    /**
     * Returns a new object: parent is copied by serialising and re-parsing, so it is not modified,
     * then each child key is put over it. Example: parent {"a":1,"b":{"x":1}} and child
     * {"b":{"y":2}} give {"a":1,"b":{"y":2}}, so nested objects are replaced, not merged. Both
     * arguments must be non-null, since only JSONException is caught.
     */
    public static JSONObject merge(JSONObject parent, JSONObject child) {
        JSONObject merged = new JSONObject();
        try {
            merged = new JSONObject(parent.toString());
            Iterator it = child.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                try {
                    merged.put(key, child.get(key));
                } catch (JSONException ignored) {
                }
            }
        } catch (JSONException ignored) {
        }
        return merged;
    }

    /**
     * Reads JSONArray's field named "values" by reflection and removes the element from that list.
     * A negative or out-of-range index does nothing, and any reflection failure is swallowed,
     * leaving the array unchanged.
     */
    @SuppressWarnings("unchecked")
    private static void removeBelowAPI19(JSONArray array, int index) {
        if (index < 0) {
            return;
        }
        try {
            // Remove directly from the internal list of JSONArray
            Field valuesField = JSONArray.class.getDeclaredField("values");
            valuesField.setAccessible(true);
            List<Object> values = (List<Object>) valuesField.get(array);
            if (index >= values.size()) {
                return;
            }
            values.remove(index);
        } catch (Exception e) {
        }
    }
}
