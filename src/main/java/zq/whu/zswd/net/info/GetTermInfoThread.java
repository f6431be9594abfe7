/*
 * Fetches the term settings once on a worker thread and keeps the result code for getResponseCode.
 * It then calls onSucceed or onFailed on the inherited onFinished callback, depending on whether
 * that code is INFO_SUCCEED.
 */
package zq.whu.zswd.net.info;

import zq.whu.zswd.net.GetInfoThread;

/**
 * @description: 获取学期信息的线程
 */
public class GetTermInfoThread extends GetInfoThread {

    private int responseCode = InfoNetUtils.INFO_NET_ERROR;

    @Override
    public void run() {

        responseCode = InfoNetUtils.getTermInfo();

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
