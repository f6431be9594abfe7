/*
 * Watcher variant that judges whether the top app is allowed by reading usage statistics for the
 * last two seconds and taking the package with the latest use time. A null or empty result counts
 * as legal, so a lack of data never flags the user. Otherwise only a package found in the
 * inherited legalAppList returns true.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

@Deprecated
public class LollipopWatcherTask extends WatcherTask {

    private static final String TAG = "LollipopWatcherTask";
    static final int TIME_DELTA = 2000;//usageStats至少长时间内的stats
    UsageStatsManager usageStatsManager = null;
    LollipopWatcherTask(Context context){
        super(context);
    }

    @TargetApi(21)
    @Override
    public boolean isTopLegal() {
        // The service is looked up on the first call and cached for every later call.
        if(usageStatsManager==null)
            usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long timeCur = System.currentTimeMillis();
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                timeCur-TIME_DELTA, timeCur);

        if (usageStatsList != null&&!usageStatsList.isEmpty()){  //有可能返回null
            UsageStats recentUsedApp = null;
            for (UsageStats usageStats : usageStatsList) {  //由于系统的调度策略未知，遍历后并不一定是当前top
                // Keeps the entry with the greatest getLastTimeUsed; on a tie the earlier entry
                // stays.
                if(recentUsedApp==null||recentUsedApp.getLastTimeUsed()<usageStats.getLastTimeUsed())
                    recentUsedApp = usageStats;
            }
            for (String app :
                    legalAppList) {
                if (app.equals(recentUsedApp.getPackageName())) {
                    Log.d(TAG, recentUsedApp.getPackageName());
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
