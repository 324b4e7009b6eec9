/*
 * Stand-in for com.tencent:mmkv, whose Android native library can't load on the JVM that runs the
 * app here (Robolectric). Only the members MMKVUtil calls; values are stored for real in the
 * application's SharedPreferences, one file per MMKV id.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.Set;

public class MMKV {
    private static Context appContext;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        // This stub only returns the path and keeps values in SharedPreferences files named by the
        // MMKV id, while MMKV itself stores its data files under this directory.
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(appContext.getSharedPreferences(mmapID, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    /** SharedPreferences has no double: its bits are kept as a long. */
    public boolean encode(String key, double value) {
        return prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public boolean encode(String key, byte[] value) {
        return prefs.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).commit();
    }

    public boolean encode(String key, Set<String> value) {
        return prefs.edit().putStringSet(key, value).commit();
    }

    /** Like MMKV, a key stored with another type reads as the default. */
    public int decodeInt(String key, int defaultValue) {
        Object value = prefs.getAll().get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public double decodeDouble(String key, double defaultValue) {
        Object value = prefs.getAll().get(key);
        return value instanceof Long ? Double.longBitsToDouble((Long) value) : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object value = prefs.getAll().get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object value = prefs.getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public float decodeFloat(String key, float defaultValue) {
        Object value = prefs.getAll().get(key);
        return value instanceof Float ? (Float) value : defaultValue;
    }

    public byte[] decodeBytes(String key) {
        Object value = prefs.getAll().get(key);
        if (!(value instanceof String)) {
            return null;
        }
        try {
            return Base64.decode((String) value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String decodeString(String key, String defaultValue) {
        Object value = prefs.getAll().get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** Reads a Parcelable kept as its marshalled bytes. */
    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        byte[] bytes = decodeBytes(key);
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    public void removeValueForKey(String key) {
        prefs.edit().remove(key).commit();
    }

    public void clearAll() {
        prefs.edit().clear().commit();
    }
}
