/*
 * Fetches study totals on a worker thread through StudyModeUtils.studyStatics and reports success
 * or failure to onFinished; the values themselves are read afterwards through the StudyModeUtils
 * getters.
 */
package zq.whu.zswd.net.studymode;

import zq.whu.zswd.net.GetInfoThread;

/**
 * 自习室统计的线程
 */

public class StudyModeStaticsThread extends GetInfoThread {

    private int responseCode;

    public StudyModeStaticsThread() {
    }

    @Override
    public void run() {
        // 这个过程的异常都显示为失败
        if (onFinished != null) {
            responseCode = StudyModeUtils.studyStatics();
            if (responseCode == StudyModeUtils.STUDY_SUCCEED) {
                // 统计成功！
                onFinished.onSucceed();
            } else {
                onFinished.onFailed();
            }
        }
    }
}
