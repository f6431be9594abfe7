package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the push service's settings, which can't be had here.
 */
public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        // This only stores the flag; the real SDK also turns on its debug logging.
        debug = enable;
    }
}
