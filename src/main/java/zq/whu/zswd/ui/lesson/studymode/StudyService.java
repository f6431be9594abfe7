/*
 * Runs a timed study session as a foreground service, with alternating study and rest countdowns.
 * A partial wake lock keeps the CPU counting with the screen off, and one Timer runs a process
 * watcher during study periods. onCreate sets things up in a fixed order, and after that the
 * countdown's onFinish drives the session, swapping timers, restarting or cancelling the watcher
 * and raising an alarm at each switch. The static instance lets the watcher reach the running
 * service; it is null before onCreate and after onDestroy.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;

public class StudyService extends Service
{
    private final String TAG = "StudyService";
    private final int SERVICE_ID = 1;
    private static StudyService instance;//用来标识这个Service的独一无二性
    boolean isStudy = false;//是否正在学习
    /**
     * Milliseconds; the first watcher runs after twice this, 400 ms, and then every 200 ms.
     */
    final int CHECK_INTERVAL = 200;

    WatcherTask watcherTask;//进程监视任务
    Timer watcherTimer = null;//监视Timer

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    Vibrator vibrator;

    MyCountDownTimer countDownTimer = null;
    /**
     * These defaults are overwritten from preferences in initData before any timer starts.
     */
    long studyDuration = 15 * 60 * 1000;
    long restDuration = 5 * 60 * 1000;
    /**
     * Milliseconds left in the current phase, updated on every tick and sent with each
     * UpdateUIEvent.
     */
    long durationRemain = studyDuration;
    /**
     * Number of study periods; with 3 the session runs study, rest, study, rest, study, one rest
     * fewer than studies.
     */
    int repeatWhole = 3;
    int repeatCur = 1;

    String startTime;

    public static StudyService getInstance()
    {
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        //被系统杀死后会重新创建Service
        return START_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        // Captured once per service creation and sent unchanged in every UpdateUIEvent.
        startTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                .format(new Date());
        setForeground();
        // initData must run before startStudyTime, which reads studyDuration, and getLock fetches
        // the vibrator that alarm uses later.
        initData();
        getLock();
        setWatcher();
        startStudyTime();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG,"study service destroyed");
        if(watcherTimer != null)
        {//停止监视进程
            watcherTimer.cancel();
        }
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        instance = null;
        if(wakeLock.isHeld())
        {
            wakeLock.release();//释放wakeLock锁
        }
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * 使service进入前台：不易被系统杀死
     */
    private void setForeground()
    {
        Intent notificationIntent = new Intent(this, StudyModeActivity.class);
        // Tapping the notification opens StudyModeActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentIntent(pendingIntent)
                .setContentTitle("掌上武大" )
                .setSmallIcon(R.mipmap.ic_launcher_white)
                .setContentText("已经进入了学习模式")
                .build();
        startForeground(SERVICE_ID, notification);
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        studyDuration = SharedPreferencesTools.getInstance().getStudyModeStudyDuration();
        restDuration = SharedPreferencesTools.getInstance().getStudyModeRestDuration();
        repeatWhole = SharedPreferencesTools.getInstance().getStudyModeRepeat();
        isStudy = true;
        repeatCur = 1;
        durationRemain = studyDuration;
    }

    /**
     * 锁定CPU
     */
    private void getLock()
    {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        //PowerManager.PARTIAL_WAKE_LOCK：保持CPU 运转，屏幕和键盘灯有可能是关闭的。
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StudyModeAlarm");
        wakeLock.acquire();
    }

    /**
     * 设置并开始应用进程监视
     */
    private void setWatcher()
    {

        watcherTask = new ProcessWatcherTask(this);
        watcherTimer = new Timer();
        // This one Timer serves the service's whole life; later study periods schedule fresh tasks
        // on it.
        watcherTimer.schedule(watcherTask, CHECK_INTERVAL * 2, CHECK_INTERVAL);
    }
    /**
     * 开始CountDownTimer计时
     */
    private void startStudyTime()
    {
        countDownTimer = new MyCountDownTimer(studyDuration);
        countDownTimer.start();
    }

    /**
     * 播放提醒与震动
     */
    private void alarm(int state)
    {
        showStudyModeActivity(state);
        if(SharedPreferencesTools.getInstance().getStudyModeVibrate())
        {
            vibrator.vibrate(500);//震动时长0.5s
        }

        if(SharedPreferencesTools.getInstance().getStudyModeAlarm())
        {//判断是否铃声提醒
            //提示音
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            final Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
            ringtone.play();
            // The ringtone is stopped 2 s after it starts, through a Handler on the thread running
            // onFinish.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    ringtone.stop();
                }
            },2000);
        }
        //点亮屏幕（关掉屏幕时有用，否则不起作用）
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is released at once,
        // so the screen then times out as usual.
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "alarmScreen");
        wl.acquire();
        wl.release();
    }

    /**
     * 显示进入学习模式的Activity
     */
    public void showStudyModeActivity(int state)
    {
        StudyModeActivity.start(this);
        // Here the caller names the phase; the no-argument overload below derives it from isStudy.
        EventBus.getDefault().post(new UpdateUIEvent(state, durationRemain, repeatCur, startTime));
    }
    /**
     * Called by the watcher: maps isStudy to STATE_STUDY or STATE_REST and re-sends the current
     * snapshot.
     */
    public void showStudyModeActivity()
    {
        StudyModeActivity.start(this);
        EventBus.getDefault().post(new UpdateUIEvent(isStudy ? StudyModeActivity.STATE_STUDY : StudyModeActivity.STATE_REST, durationRemain, repeatCur, startTime));
    }


    /***
     * 停止service
     */
    public void stop()
    {
        stopSelf();
        onDestroy();
    }

    /**
     * 计时器
     */
    class MyCountDownTimer extends CountDownTimer
    {
        /**
         * Each 200 ms tick stores and broadcasts the remaining time.
         */
        private final static long TICK_PERIOD = 200;//时钟周期
        MyCountDownTimer(long durationWhole)
        {
            super(durationWhole, TICK_PERIOD);
        }
        @Override
        public void onTick(long millsUtilFinish)
        {
            durationRemain = millsUtilFinish;
            // Posts a bare Long on every tick, apart from UpdateUIEvent, for subscribers that only
            // show the countdown.
            EventBus.getDefault().post(new Long(durationRemain));
        }

        @Override
        public void onFinish()
        {
            Log.i(TAG, "count down time on finish ");
            // Trace with repeatWhole 3: study 1 ends and rest starts; rest ends, repeatCur becomes
            // 2 and study starts; study 2 ends and rest starts since 2 is not 3; rest ends,
            // repeatCur becomes 3; study 3 ends with isStudy false and repeatCur equal to 3, so
            // the finish alarm fires.
            isStudy = !isStudy;
            if(isStudy || repeatCur != repeatWhole)
            {//未到最后一次休息或学习
                if(isStudy)
                {
                    repeatCur ++;
                    //由于task只能execute一次，所以来一个新的task
                    watcherTask = new ProcessWatcherTask(StudyService.this);
                    // No initial delay, unlike the first schedule in setWatcher, so checks resume
                    // as soon as study restarts.
                    watcherTimer.schedule(watcherTask, 0, CHECK_INTERVAL);
                    countDownTimer = new MyCountDownTimer(studyDuration);
                    countDownTimer.start();
                }else
                {
                    // During rest the watcher task is cancelled and purged from the Timer, so the
                    // foreground app is not checked.
                    watcherTask.cancel();
                    watcherTimer.purge();
                    countDownTimer = new MyCountDownTimer(restDuration);
                    countDownTimer.start();
                }
                // After the toggle, isStudy names the phase just starting, and the alarm reports
                // that phase.
                alarm(!isStudy ? StudyModeActivity.STATE_REST : StudyModeActivity.STATE_STUDY);
            }else
            {
                // Last study period done: no new countdown or watcher task is started.
                alarm(StudyModeActivity.STATE_FINISH);
            }
        }
    }
}
