/*
 * Fetches the course list on a worker thread, calling LessonsNetUtils.getCourses up to three times
 * while the result is a captcha error. It then reports through the inherited onFinished callback,
 * and getResponseCode returns the final code.
 */
package zq.whu.zswd.net.lesson;

import zq.whu.zswd.net.GetInfoThread;

/**
 * @description: 获取课程信息的线程
 */
public class GetLessonsThread extends GetInfoThread {

    private int responseCode = LessonsNetUtils.LESSONS_NET_ERROR;

    @Override
    public void run() {

        for (int i = 0; i < 3; i++) {
            responseCode = LessonsNetUtils.getCourses();
            if (responseCode != LessonsNetUtils.LESSONS_EDU_CAPTCHA_ERROR)
                break;
        }

        // After three captcha failures the code becomes LESSONS_NET_ERROR, so callers see 7 and
        // not 2.
        if (responseCode == LessonsNetUtils.LESSONS_EDU_CAPTCHA_ERROR) responseCode = LessonsNetUtils.LESSONS_NET_ERROR;

        if (onFinished != null) {

            if (responseCode == LessonsNetUtils.LESSONS_SUCCEED)
                onFinished.onSucceed();
            else
                onFinished.onFailed();

        }

    }

    public int getResponseCode() {
        return responseCode;
    }

}
