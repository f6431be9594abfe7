/*
 * Uploads a study record on a worker thread in two ordered steps. StudyModeUtils.studyStart first
 * obtains a fresh study token, then studySubmit sends the durations signed with that token. Any
 * code other than success, whether a network, JSON or server failure, ends in onFailed.
 */
package zq.whu.zswd.net.studymode;

import android.util.Log;

import zq.whu.zswd.net.GetInfoThread;

/**
 *
 * 上传自习室线程
 *
 */

public class StudyModeUploadThread extends GetInfoThread {

    private static final String TAG = "StudyModeUploadThread";

    private String durations;

    /**
     * 响应码 ResponseCode
     */
    private int responseCode;


    /**
     * 上传的线程
     * @param durations  要上传的 durations 字符串
     */
    public StudyModeUploadThread(String durations) {
        Log.d(TAG, "StudyModeUploadThread() called with: durations = [" + durations + "]");
        this.durations = durations;
    }


    @Override
    public void run() {

        // Without a callback nothing runs at all, so no request is sent.
        if (onFinished != null) {

            // 注意，这里的错误均返回为失败！！！

            // 1. 有新的提交认证
            responseCode = StudyModeUtils.studyStart();

            // Submit is skipped when start fails, because the checksum and params need the token
            // that start stores.
            if (responseCode != StudyModeUtils.STUDY_SUCCEED) {
                // 认证出了问题
                onFinished.onFailed();
            } else {
                // 2. 上传日志
                responseCode = StudyModeUtils.studySubmit(durations);
                if (responseCode == StudyModeUtils.STUDY_SUCCEED) {
                    // 上传日志成功！
                    onFinished.onSucceed();
                } else {
                    // 上传日志失败！
                    onFinished.onFailed();
                }
            }
        }
    }
}
