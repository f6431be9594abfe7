/*
 * Runs the basic user-information fetch on a worker thread and retries while the server reports a
 * captcha error. It then calls the inherited onFinished callback with success or failure, and
 * getResponseCode returns the final code.
 */
package zq.whu.zswd.net.info;

import zq.whu.zswd.net.GetInfoThread;

/**
 * @description: 获取用户信息的线程
 */
public class GetInfoBasicThread extends GetInfoThread {

    private int responseCode = InfoNetUtils.INFO_NET_ERROR;

    @Override
    public void run() {

        // At most three attempts are made, and only a captcha error leads to another try.
        for (int i = 0; i < 3; i++) {
            responseCode = InfoNetUtils.getInfoBasic();
            if (responseCode != InfoNetUtils.INFO_EDU_CAPTCHA_ERROR)
                break;
        }

        // A captcha error that lasts through all three tries is reported as a network error, so
        // callers never get code 2 from this thread.
        if (responseCode == InfoNetUtils.INFO_EDU_CAPTCHA_ERROR) responseCode = InfoNetUtils.INFO_NET_ERROR;

        if (onFinished != null) {
            if (responseCode == InfoNetUtils.INFO_SUCCEED)
                onFinished.onSucceed();
            else
                onFinished.onFailed();
        }

    }

    public int getResponseCode() {
        return responseCode;
    }

}
