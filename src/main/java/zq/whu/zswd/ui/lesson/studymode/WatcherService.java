/*
 * Foreground service that runs the study mode cycle. On creation it reads the user's study
 * duration, rest duration and repeat count, holds a partial wake lock, and starts a countdown for
 * the first study period along with a ProcessWatcherTask every 200 ms. Each finished countdown
 * flips between study and rest, starts the next timer and restarts or cancels the watcher task,
 * then alerts the user and opens the study mode page with the current state. The static instance
 * lets activities reach the running service; stop ends it at once, and onDestroy releases the
 * timers, wake lock and notification.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import zq.whu.zswd.net.CustomNetUtils;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;

/**
 * 文件介绍:前台监控服务
 */
public class WatcherService extends Service {
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    Vibrator vibrator;
    WatcherTask watcherTask;
    boolean isStudy = false;
    /**
     * Milliseconds between watcher task runs, used for the first schedule and for each restart.
     */
    final int CHECK_INTERVAL = 200;
    Timer watcherTimer = null;

    MyCountDownTimer countDownTimer = null;
    /**
     * Defaults in milliseconds (15 and 5 minutes); getConfig replaces them in onCreate before any
     * timer reads them.
     */
    long studyDuration = 15L * 1000L * 60L;
    long restDuration = 5L * 1000L * 60L;
    long durationRemain = studyDuration;
    /**
     * Number of study periods in one session; repeatCur counts from 1 up to it.
     */
    int repeatWhole = 3;
    int  repeatCur = 1;
    String startTime;



    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service is running.
     */
    private static WatcherService instance;

    public static WatcherService getInstance() {
        return instance;
    }



    public WatcherService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; // 服务被杀后尝试重启
    }

    @Override
    public void onCreate() {
        instance = this;
        setForeground();
        // getConfig must run before the lines below, since durationRemain and the first countdown
        // take studyDuration.
        getConfig();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A partial wake lock keeps the CPU on with the screen off, so the countdown and watcher
        // keep running; onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StudyModeAlarm");
        wakeLock.acquire();
        isStudy = true;
        repeatCur = 1;
        durationRemain = studyDuration;
        watcherTask = new ProcessWatcherTask(this); // 创建定时监控任务
        watcherTimer = new Timer();
        // The first check runs after 400 ms, then every CHECK_INTERVAL ms.
        watcherTimer.schedule(watcherTask, 400L, CHECK_INTERVAL);
        countDownTimer = new MyCountDownTimer(studyDuration);// 创建计时器--定时统计倒计时数
        countDownTimer.start();

        // Start of the session as HH:mm:ss, passed on to the study mode page.
        startTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

    }



    // 取得用户学习配置
    private void getConfig() {
        studyDuration = SharedPreferencesTools.getInstance().getStudyModeStudyDuration();
        restDuration = SharedPreferencesTools.getInstance().getStudyModeRestDuration();
        repeatWhole = SharedPreferencesTools.getInstance().getStudyModeRepeat();
    }

    // 设置前台服务通知
    private void setForeground() {
        Intent notificationIntent = new Intent(this, StudyModeHelperActivity.class);
        // Tapping the notification opens StudyModeHelperActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentIntent(pendingIntent)
                .setContentTitle("掌上武大")
                .setSmallIcon(R.mipmap.ic_launcher_white)
                .setContentText("已经进入了学习模式").build();
        startForeground(1, notification);
    }

    // 警告（震动/铃声/打开学习模式活动）
    private void alarm() {
        showStudyModeActivity();
        if (SharedPreferencesTools.getInstance().getStudyModeVibrate()) {
            // Vibrates for 2000 ms when the vibrate setting is on.
            vibrator.vibrate(2000L);
        }
        if (SharedPreferencesTools.getInstance().getStudyModeAlarm()) {
            Uri mRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            final Ringtone ringtone = RingtoneManager.getRingtone(this, mRingtoneUri);
            ringtone.play();
            // Plays the default ringtone for about two seconds; the posted Runnable then stops it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ringtone.stop();

                }
            }, 2000L);
        }

    }

    // 启动学习模式界面
    public void showStudyModeActivity(){
        Intent intent=new Intent(this,StudyModeActivity.class);
        // These extras let the page show the same period, remaining milliseconds, repeat number
        // and start time as this service.
        intent.putExtra("state",isStudy?StudyModeActivity.STATE_STUDY:StudyModeActivity.STATE_REST);
        intent.putExtra("duration_remain",durationRemain);
        intent.putExtra("repeat_cur",repeatCur);
        intent.putExtra("start_time",startTime);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // 服务停止方法
    public void stop() {
        // alarm runs before isStudy flips, so the page it opens shows the period being ended.
        alarm();
        isStudy = !isStudy;
        // Ends the service in whatever period it is called.
        stopSelf();
        // onDestroy is called directly so the timers and wake lock go at once; its null and isHeld
        // checks keep a second call harmless when the system runs it after stopSelf.
        onDestroy();
    }


    @Override
    public void onDestroy() {
        if (watcherTimer != null) {
            watcherTimer.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        instance = null;
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        stopForeground(true);
    }

    private void upLoadStudyTime(final long studyTime){
        final String sid= SharedPreferencesTools.getInstance().getSID();
        // Without a stored SID nothing is uploaded.
        if(sid.isEmpty()){
            return;
        }
        // The POST runs on a new thread so the caller never waits on the network; studyTime is
        // sent as a decimal string in the zixi_time field.
        new Thread(){
            @Override
            public void run() {
                String urlString="http://203.0.113.10:8001/zixi_timer/rcv_time/";
                List<NameValuePair> nameValuePairList=new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair("student_id",sid));
                nameValuePairList.add(new BasicNameValuePair("zixi_time", String.valueOf(studyTime)));
                CustomNetUtils.POST_HttpResponse_HEADER(urlString,nameValuePairList);
            }
        }.start();

    }







    // 倒计时定时器
    public class MyCountDownTimer extends CountDownTimer {
        /**
         * durationRemain is refreshed about every 200 ms, so it can trail the real remaining time
         * by roughly that much.
         */
        static final long TICK_PERIOD = 200L;

        MyCountDownTimer(long durationWhole) {
            super(durationWhole, TICK_PERIOD);
            // A new period starts with its whole duration left.
            durationRemain = durationWhole;
        }

        @Override
        public void onTick(long millsUtilFinish) {
            durationRemain=millsUtilFinish;
        }

        @Override
        public void onFinish() {
            // The cycle is study then rest, repeated repeatWhole times. With 3: study 1, rest,
            // study 2, rest, study 3, rest, then the end of that last rest stops here without new
            // timers, its alarm reporting the rest that ended.
            if (!isStudy && repeatCur == repeatWhole) {
                alarm();
                return;
            }
            isStudy = !isStudy;
            // A new ProcessWatcherTask is made because a cancelled TimerTask cannot be scheduled
            // again; it starts at once on the same timer.
            if (isStudy) {
                repeatCur++;
                watcherTask = new ProcessWatcherTask(WatcherService.this);
                watcherTimer.schedule(watcherTask, 0, CHECK_INTERVAL);
                countDownTimer = new MyCountDownTimer(studyDuration);
                countDownTimer.start();
            } else {
                // Rest has no watching, and purge drops the cancelled task from the timer's queue.
                watcherTask.cancel();
                watcherTimer.purge();
                countDownTimer = new MyCountDownTimer(restDuration);
                countDownTimer.start();
            }
            // Only now, with the new period set up, is the page opened with its state.
            alarm();

        }
    }


}
