package zq.whu.zswd.net.grades;

import zq.whu.zswd.net.GetInfoThread;

public class GetGradesThread extends GetInfoThread {
    private int responseCode = GradesNetUtils.GRADES_NET_ERROR;

    @Override
    public void run() {
        responseCode = GradesNetUtils.getGradesNormal();
        // All three requests run whether or not a listener is set. When one is set, each request
        // fires its own callback, so the listener may be called three times.
        if(onFinished != null) {
            if (responseCode == GradesNetUtils.GRADES_SUCCEED) {
                onFinished.onSucceed();
            } else {
                onFinished.onFailed();
            }
        }
        responseCode = GradesNetUtils.getGradesPostGraduate();
        if(onFinished != null) {
            if (responseCode == GradesNetUtils.GRADES_SUCCEED) {
                onFinished.onSucceed();
            } else {
                onFinished.onFailed();
            }
        }
        // responseCode ends holding only this last, double-degree result.
        responseCode = GradesNetUtils.getGradesDoubleDegree();
        if(onFinished != null) {
            if (responseCode == GradesNetUtils.GRADES_SUCCEED) {
                onFinished.onSucceed();
            } else {
                onFinished.onFailed();
            }
        }
    }

    public int getResponseCode() {
        return responseCode;
    }
}
