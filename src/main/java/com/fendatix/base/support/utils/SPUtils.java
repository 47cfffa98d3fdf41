/*
 * Stores and reads single values in one private preferences file. put chooses the typed setter
 * from the value's runtime type, and get chooses the typed getter from the default's type. A key
 * must therefore be read back with a default of the same type it was written with.
 */
package com.fendatix.base.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，按值的类型选择 put/get
 */
public class SPUtils {

    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "share_data";

    private SPUtils() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据：String、Integer、Boolean、Float、Long 按各自类型保存，其它类型保存 toString()
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as text: a Double 1.5 becomes "1.5", and null becomes the
            // text "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply() updates memory at once and writes to disk in the background, so it returns
        // before the write finishes.
        editor.apply();
    }

    /**
     * 读取数据，返回值与默认值同类型；默认值为 null 时按 String 读取
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getPreferences(context);
        // The branch follows the default's type, not the stored value's. Reading a key stored as
        // text with an Integer default makes SharedPreferences throw ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof String || defaultObject == null) {
            // With a null default, an absent key returns null.
            return sp.getString(key, (String) defaultObject);
        }
        // Other default types, such as Double, are read as text, with the default turned into its
        // string, for example "1.5".
        return sp.getString(key, String.valueOf(defaultObject));
    }

    /**
     * 移除某个 key 对应的值
     */
    public static void remove(Context context, String key) {
        // Removing a key that is not there changes nothing.
        getPreferences(context).edit().remove(key).apply();
    }
}
