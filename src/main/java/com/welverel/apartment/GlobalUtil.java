/*
 * Keeps the app's string settings in one private preferences file and looks up the app's own
 * package info. saveShare writes every entry of a map through a single editor, whose apply()
 * stores them asynchronously. getFromShare reads one key back and gives an empty string for a key
 * that was never saved. PushReceiver saves device_id this way.
 */
package com.welverel.apartment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class GlobalUtil {
    private static final String SHARE_NAME = "apartment";

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getFromShare(Context context, String key) {
        return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveShare(Context context, HashMap<String, String> data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
