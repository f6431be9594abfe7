/*
 * A TimerTask that keeps the study screen in front: each run asks the subclass whether the
 * foreground app is allowed and, if not, brings StudyModeActivity back. The allow-list is built
 * once per task in the constructor from the apps that handle dialling, calling, messaging, contact
 * picking and settings, plus fixed package names. StudyService creates a new subclass instance for
 * each study period, so the list is rebuilt each time.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import zq.whu.zswd.ui.MyApplication;

/**
 * 先获取到系统中允许使用的APP的包名：
 * 1.可以拨号的APP
 * 2.可以访问通讯录的APP（任何可以访问通讯录的APP都可以直接打电话，所以也都算在合法内）
 *
 * 监视前台运行App的包名，只要不属于合法的包名列表，就启动学习模式。
 */

public abstract class WatcherTask extends TimerTask
{
    private final static String TAG = "WatcherTask";
    /**
     * This app's own package, which setLegalApp always adds to the list.
     */
    static final String PACKAGE_NAME = "zq.whu.zswd.ui";
    Context context;
    /**
     * May hold duplicates, since several lookups can resolve to the same package; entries are only
     * added.
     */
    List<String> legalAppList = new ArrayList<>();//合法App包名列表

    WatcherTask(Context context)
    {
        this.context = context;
        // The list is complete before the constructor returns, and so before the task can be
        // scheduled.
        setLegalApp();

        for(String s: legalAppList)
        {
            Log.e("legal", s);
        }
    }

        /**
         * Runs on the Timer's background thread at each check interval.
         */
        @Override
        public void run()
        {
            if(!isTopLegal())
            {
               // With no live service there is no session snapshot to send, so the activity is
               // started through the application context.
               if(StudyService.getInstance() != null)
               {//防止情况比如手机关机重开，没有StudyService的对象instance，但是此处程序仍然在倒计时，所以直接显示activity
                   StudyService.getInstance().showStudyModeActivity();
               }else
               {
                   StudyModeActivity.start(MyApplication.getInstance());
               }
            }
        }

    private void showStudyActivity()
    {
        if(StudyService.getInstance() != null)
        {
            StudyService.getInstance().showStudyModeActivity();
        }
    }

    /**
     * 取得所有可以拨号的APP的包名，判断属于就放行
     */
    private void setLegalApp()
        {
            //获取所有可以拨号的APP包名
            Intent infoIntent = new Intent(Intent.ACTION_DIAL);
            // When several apps handle an intent and none is the default, resolveActivity returns
            // the system chooser, whose package is "android"; such results are skipped so the
            // chooser is not allowed.
            ResolveInfo res = context.getPackageManager().resolveActivity(infoIntent, 0);
            if (res != null && !res.activityInfo.packageName.equals("android"))
            {
                legalAppList.add(res.activityInfo.packageName);
            }
            infoIntent = new Intent(Intent.ACTION_CALL);
            res = context.getPackageManager().resolveActivity(infoIntent, 0);
            if (res != null && !res.activityInfo.packageName.equals("android"))
            {
                legalAppList.add(res.activityInfo.packageName);
            }
            infoIntent = new Intent(Intent.ACTION_CALL_BUTTON);
            res = context.getPackageManager().resolveActivity(infoIntent, 0);
            if (res != null && !res.activityInfo.packageName.equals("android"))
            {
                legalAppList.add(res.activityInfo.packageName);
            }

            //任何调用系统短信应用界面的APP都是合法app
            infoIntent = new Intent();
            infoIntent.setAction(Intent.ACTION_MAIN);
            infoIntent.addCategory(Intent.CATEGORY_DEFAULT);
            infoIntent.setType("vnd.android-dir/mms-sms");
            res = context.getPackageManager().resolveActivity(infoIntent, 0);
            if (res != null && !res.activityInfo.packageName.equals("android"))
            {
                legalAppList.add(res.activityInfo.packageName);
            }

            //任何可以访问通讯录的APP都是合法APP（因为可以直接拨号）
            infoIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            infoIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Unlike the single-result lookups, every contact picker found is added, and these are
            // not filtered for "android".
            List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(infoIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Sorting by display name only changes the order in which entries are added and
            // logged.
            Collections.sort(resolveInfo, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));
            for(ResolveInfo resolve: resolveInfo)
            {//queryIntentActivities可能返回多个app，这些APP都可以访问通讯录
                legalAppList.add(resolve.activityInfo.packageName);
            }
            // The default resolution is added as well, possibly repeating an entry from the loop.
            res = context.getPackageManager().resolveActivity(infoIntent, 0);
            if(res != null && !res.activityInfo.packageName.equals("android"))
            {
                legalAppList.add(res.activityInfo.packageName);
            }

            //设置界面也放行
            infoIntent = new Intent("android.settings.SETTINGS");
            // Settings is looked up by its action string.
            res = context.getPackageManager().resolveActivity(infoIntent, 0);
            if (res != null && !res.activityInfo.packageName.equals("android"))
            {
                legalAppList.add(res.activityInfo.packageName);
            }


            //强制添加本应用
            legalAppList.add(PACKAGE_NAME);
            //手机中已有的，部分带拨号app的包名
            legalAppList.add("com.android.contacts");
            legalAppList.add("com.android.mms");
            legalAppList.add("com.android.settings");
            legalAppList.add("android.process.acore");
            legalAppList.add("com.miui.antispam:provider");
            legalAppList.add("com.miui.voip:ui");

            //监视预打印
            for(int i = 0; i < legalAppList.size(); i++)
            {
                Log.d(TAG, legalAppList.get(i));
            }
        }


    /**
     * 判断栈顶包名，由子类实现
     */
    public abstract boolean isTopLegal();
}
