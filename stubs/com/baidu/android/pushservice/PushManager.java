// Stand-in for Baidu's push SDK (a push service, not rebuilt): PushManager. startWork binds this device at once,
// giving it a channel id made from the API key and the device's ANDROID_ID, and broadcasts the bind result to the
// app's own package, where its PushMessageReceiver turns it into onBind.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String channelId = UUID.nameUUIDFromBytes((apiKey + deviceId).getBytes()).toString();
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_BIND).setPackage(context.getPackageName())
                .putExtra("error_code", 0).putExtra("app_id", apiKey).putExtra("user_id", deviceId)
                .putExtra("channel_id", channelId).putExtra("request_id", UUID.randomUUID().toString()));
    }
}
