/*
 * Watcher variant that judges the foreground app from ActivityManager's running-process list,
 * matching process names against the inherited legalAppList. A null or empty list counts as legal.
 * Otherwise a legal first entry with perceptible importance passes at once. Failing that, the
 * first process with foreground importance decides: a legal name passes, and any other name is
 * logged and fails.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * 检测前台运行的app是否合法
 */
public class ProcessWatcherTask extends WatcherTask {

    private static final String TAG = "ProcessWatcherTask";

    ActivityManager activityManager = null;
    ProcessWatcherTask(Context context){
        super(context);
    }

    @Override
    public boolean isTopLegal() {
        // Looked up on the first call and cached afterwards.
        if(activityManager==null)
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        if(processInfoList!=null&&!processInfoList.isEmpty()){
            // Only the first entry is checked against 130 (perceptible). A match is legal only when
            // that process is itself a legal app; otherwise the foreground entry below decides.
            if(processInfoList.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26 && legalAppList.contains(processInfoList.get(0).processName)){
                return true;
            }
            //if top app is legal
            for (ActivityManager.RunningAppProcessInfo processInfo:
                    processInfoList) {
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    for (String app:
                            legalAppList) {
                        if(processInfo.processName.equals(app))
                            return true;
                    }
                    Log.d(TAG, processInfo.processName);
                    return false;
                }
            }
            // Reached when no process reports IMPORTANCE_FOREGROUND, which is treated as illegal.
            return false;
        }
        return true;
    }
}
