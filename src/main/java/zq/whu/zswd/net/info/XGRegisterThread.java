/*
 * Registers the device with the Tencent XG push service under the given sid, off the calling
 * thread. Success or failure is only written to the log under the tag TPush, and nothing is
 * returned to the caller.
 */
package zq.whu.zswd.net.info;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

/**
 * @description: 信鸽注册线程
 */
public class XGRegisterThread extends Thread {

    private String sid = "";
    private Context context;

    public XGRegisterThread(Context context, String sid) {
        this.sid = sid;
        this.context = context;
    }

    @Override
    public void run() {

        // Switches on the push SDK's debug mode for this context on every registration, before
        // registerPush is called.
        XGPushConfig.enableDebug(context, true);

        XGPushManager.registerPush(context,
                sid,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.d("TPush", "注册成功，设备token为：" + data);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    }
                });

    }

}
