/*
 * Reports app launches and live play sessions to the Agnes tracker and mirrors play events as HTTP
 * GET requests. init stores the context only in the expected process, and reportApp builds the
 * shared App that createVideoPlay needs. A session moves videoPlayStage from 0 to 1 in
 * videoPlayInit, to 2 in VideoPlayStart and back to 0 in VideoPlayFinish; a call in the wrong
 * stage sends no tracker report. During stage 2 a Timer runs MyTask for heartbeats, and MyTask
 * shares the class lock with VideoPlayFinish.
 */
package com.gallano.stat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.gallano.util.HttpUtil;
import com.letv.tracker.msg.RequestBuilder;
import com.letv.tracker.msg.bean.Version;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.App;
import com.letv.tracker2.agnes.VideoPlay;
import com.letv.tracker2.enums.AppType;
import com.letv.tracker2.enums.PlayStart;
import com.letv.tracker2.enums.PlayType;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AgnesManager {
    private static Context context;
    private static Agnes agnes ;
    private static String AppName = "FengYunZhiBo";
    static long lastReportAppTime = 0;

    /**
     * True only if the running process with this pid has the fixed process name; no matching entry
     * or any exception gives false.
     */
    static Boolean getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName.equals("air.fyzb3");
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void init(Context con){
        try {
            if(getCurProcessName(con)) {
                context = con;
                agnes = Agnes.getInstance();
                agnes.getConfig().enableLog();
                Agnes.getInstance().setContext(con);
            }
        } catch(Exception e){
        }
    }
    /**
     * Throttled to once per ten minutes unless force is true: with the last report at 0 ms, a call
     * at 540000 ms is skipped and one at 600000 ms runs; the initial value of 0 lets the first
     * call through.
     */
    public static void reportApp(Boolean force){
        if(force || System.currentTimeMillis() - lastReportAppTime >= 10*60*1000) { // 十分钟一次
            lastReportAppTime = System.currentTimeMillis();
            agnes = Agnes.getInstance();
            agnes.getConfig().enableLog();
            if (AppType.isExsited(AppName)) {
                app = agnes.getApp(AppType.valueOf(AppName));
            } else {
                app = agnes.getApp(AppName);
            }
            // Copies the installed versionName into the App's Version; if the lookup fails, the
            // version is left as it was.
            try {
                Context mApplicationContext = context.getApplicationContext();
                String pkgName = mApplicationContext.getPackageName();
                PackageInfo info = context.getApplicationContext()
                        .getPackageManager().getPackageInfo(pkgName, 0);
                String versionStr = info.versionName;
                Version appVersion = app.getVersion();
                appVersion.setVersion(versionStr);
            } catch (Exception e) {
            }
            app.run();
            app.ready();
            agnes.report(app);
        }
    }
    private static int videoPlayStage = 0; // 0 idle, 1 init, 2 play
    private static VideoPlay videoPlay = null;
    /**
     * Assigned only in reportApp, which must therefore run before createVideoPlay.
     */
    private static App app;
    private static long lastHeartBeatTime = 0;
    private static Timer timer;
    /**
     * Heartbeats sent in this session; MyTask uses it to pick the interval.
     */
    private static int ReportCount = 0;
    /**
     * Live id for the start, heartbeat and finish reports, updated by every videoPlayInit call
     * even when the stage check rejects that call.
     */
    private static String ChannelId;
    public static VideoPlay createVideoPlay(){
        VideoPlay vp; //does only create, do nothing else!
        vp = app.createVideoPlay();
        return vp;
    }
    public static void videoPlayInit(String mChannelId){
        // About one call in five gets a new start id for the later HTTP reports.
        if(Math.random() < 0.2) {
            flushStartId();
        }
        ChannelId = mChannelId;
        try {
            if(videoPlayStage != 0) {
                return;
            }
            videoPlayStage = 1;
            videoPlay = createVideoPlay();
            videoPlay.setType(PlayType.Live);
            if(mChannelId != null) {
                videoPlay.setLiveId(mChannelId);
            } else {
                videoPlay.setLiveId("unknow");
            }
            // Reports once on creation and again after endInit closes the init phase.
            agnes.report(videoPlay);
            videoPlay.setType(PlayType.Live);
            if(mChannelId != null) {
                videoPlay.setLiveId(mChannelId);
            } else {
                videoPlay.setLiveId("unknow");
            }
            videoPlay.endInit();
            agnes.report(videoPlay);

            APPReportAsyncTask appReportAsyncTask = new APPReportAsyncTask();
            appReportAsyncTask.execute("init", mChannelId);
        } catch(Exception e){

        }
    }

    /**
     * Sends the behavior, the live id, fixed product fields and the current start id as GET query
     * parameters off the main thread.
     */
    public static class APPReportAsyncTask extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected Integer doInBackground(String...argus)
        {
            String behavior = argus[0];
            String liveid = null;
            // With a single argument the index lookup throws and the placeholder live id is used.
            try {
                liveid = argus[1];
            } catch(Exception e) {
                if(0 == 0 ) {
                    liveid = "unknow";
                }
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("logver", "v1");
            params.put("product", "FYZB");
            params.put("itemtype", "abdata");
            params.put("itemid", "VideoPlay");
            params.put("behavior", behavior);
            params.put("liveid", liveid);
            params.put("platform", "android");
            params.put("startid", RequestBuilder.getStartId());
            HttpUtil.getRequest("http://mobile.log.example/report.gif", params);
            return null;
        }
    }

    /**
     * Ticks every second, starting 15 s after play start. It sends the first heartbeat on the
     * first tick, the second once more than 60 s have passed, then one whenever more than 180 s
     * have passed, so a start at 0 s gives heartbeats near 15 s, 76 s and 257 s.
     */
    static class MyTask extends TimerTask {
        @Override
        public void run() {
            synchronized (AgnesManager.class) {
            if(videoPlayStage != 2) {
                return;
            }
            try {
                if(ReportCount == 0 || (ReportCount == 1 && System.currentTimeMillis()-lastHeartBeatTime > 60 * 1000) || System.currentTimeMillis()-lastHeartBeatTime > 180 * 1000)
                {
                    ReportCount ++;
                    // Seconds since the last heartbeat, rounded: 60400 ms gives (60400 + 500) /
                    // 1000 = 60.
                    videoPlay.sendHeartbeat(0, Math.round((System.currentTimeMillis() - lastHeartBeatTime + 500) / 1000));
                    lastHeartBeatTime = System.currentTimeMillis();
                    videoPlay.setType(PlayType.Live);
                    if(ChannelId != null) {
                        videoPlay.setLiveId(ChannelId);
                    } else {
                        videoPlay.setLiveId("unknow");
                    }
                    agnes.report(videoPlay);
                }
            } catch(Exception e){
            }
            }
        }
    }

    /**
     * mChannelId goes only to the HTTP report; the Agnes report uses the ChannelId stored by
     * videoPlayInit.
     */
    public static void VideoPlayStart(String mChannelId) {
        try {
            if(videoPlayStage != 1) {
                return;
            }
            videoPlayStage = 2;
            videoPlay.startPlay(PlayStart.Auto);
            videoPlay.setType(PlayType.Live);
            if(ChannelId != null) {
                videoPlay.setLiveId(ChannelId);
            } else {
                videoPlay.setLiveId("unknow");
            }
            agnes.report(videoPlay);

            timer = new Timer();
            // Set here so the first heartbeat measures from play start.
            lastHeartBeatTime = System.currentTimeMillis();
            APPReportAsyncTask appReportAsyncTask = new APPReportAsyncTask();
            appReportAsyncTask.execute("startPlay", mChannelId);
            ReportCount = 0;
            timer.schedule(new MyTask(), 1000*15, 1000);
        }catch(Exception e){

        }
    }
    /**
     * The class lock keeps heartbeat ticks from running between the final heartbeat and the stage
     * reset; later ticks see stage 0 and return.
     */
    public static void VideoPlayFinish(String mChannelId){
        synchronized (AgnesManager.class) {
        try {
            if(videoPlayStage != 2) {
                return;
            }

            videoPlay.sendHeartbeat(0, Math.round((System.currentTimeMillis() - lastHeartBeatTime + 500) / 1000));
            videoPlay.finish();
            videoPlay.setType(PlayType.Live);
            if(ChannelId != null) {
                videoPlay.setLiveId(ChannelId);
            } else {
                videoPlay.setLiveId("unknow");
            }
            agnes.report(videoPlay);
            APPReportAsyncTask appReportAsyncTask = new APPReportAsyncTask();
            appReportAsyncTask.execute("finish", mChannelId);
            timer.cancel();
        } catch(Exception e) {

        }
        // Outside the try, so the session returns to idle even if a report or timer.cancel throws.
        videoPlayStage = 0;
        }
    }
    private static void flushStartId() {
        String startId = UUID.randomUUID().toString().replace("-", "");
        RequestBuilder.setStartId(startId);
    }
}
