package zq.whu.zswd.net.grades;

import zq.whu.zswd.net.GetInfoThread;

public class GetGradesThread extends GetInfoThread {
    private int responseCode = GradesNetUtils.GRADES_NET_ERROR;

    @Override
    public void run() {
        responseCode = GradesNetUtils.getGradesNormal();
        // The later two requests run only when a listener is set; without one, only the normal
        // request is made.
        if(onFinished != null) {
            if (responseCode == GradesNetUtils.GRADES_SUCCEED) {
                onFinished.onSucceed();
            } else {
                onFinished.onFailed();
            }
            // Each request fires its own callback, so a listener may be called three times.
            responseCode = GradesNetUtils.getGradesPostGraduate();
            if(onFinished != null) {
                if (responseCode == GradesNetUtils.GRADES_SUCCEED) {
                    onFinished.onSucceed();
                } else {
                    onFinished.onFailed();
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
        }
    }

    public int getResponseCode() {
        return responseCode;
    }
}
