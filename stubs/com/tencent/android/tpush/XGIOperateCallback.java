package com.tencent.android.tpush;

/**
 * Stand-in for the push service's callback, which can't be had here (see XGPushManager).
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
