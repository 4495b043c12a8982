package com.welverel.apartment;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.HashMap;

/** Keeps the push channel id as device_id: MainActivity binds it to the logged-in user. */
public class PushReceiver extends PushMessageReceiver {
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        // A failed bind leaves any earlier device_id in place.
        if (errorCode == 0) {
            HashMap<String, String> data = new HashMap<String, String>();
            // Read back through GlobalUtil.getFromShare(context, "device_id").
            data.put("device_id", channelId);
            GlobalUtil.saveShare(context, data);
        }
    }
}
