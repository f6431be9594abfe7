/*
 * Sends the study durations on this thread and requests statistics only if that submit returns
 * STUDY_SUCCEED. The inherited onFinished callback then gets onSucceed when both calls succeed,
 * and onFailed when either fails.
 */
package zq.whu.zswd.net.studymode;

import zq.whu.zswd.net.GetInfoThread;

/**
 * 文件介绍:学习模式网络任务线程
 * 功能设计:发送学习模式数据
 */

public class StudyModeThread extends GetInfoThread {
    private String durations;
    private int responseCode;

    public StudyModeThread(String durations) {
        this.durations = durations;
    }

    @Override
    public void run() {
        // Without a callback, nothing is sent at all.
        if (onFinished != null) {
            responseCode = StudyModeUtils.studySubmit(durations);
            // onFinished is read again after each blocking call, so a callback cleared meanwhile
            // gets no result.
            if (onFinished != null) {
                if (responseCode == StudyModeUtils.STUDY_SUCCEED) {
                    responseCode = StudyModeUtils.studyStatics();
                    if (onFinished != null) {
                        if (responseCode == StudyModeUtils.STUDY_SUCCEED) {
                            onFinished.onSucceed();
                        } else {
                            onFinished.onFailed();
                        }
                    }
                } else {
                    onFinished.onFailed();
                }
            }
        }

    }
}
