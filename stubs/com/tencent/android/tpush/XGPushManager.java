package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service, which can't be had here: it registers the account on the device
 * (a device token kept in the app's preferences) and answers through the callback.
 */
public class XGPushManager {
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (account == null || account.length() == 0) {
            callback.onFail(account, -1, "account is empty");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
        String token = preferences.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        preferences.edit().putString("device_token", token).putString("account", account).apply();
        // Calls back at once, before returning; the real SDK answers later, after its servers
        // reply.
        callback.onSuccess(token, 0);
    }
}
