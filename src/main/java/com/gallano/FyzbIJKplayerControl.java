/*
 * A static controller that plays a channel in an IjkVideoView through one of two source kernels:
 * "fifo" through FifoController or "cde" through CdeHelper. It also drives a fake loading-progress
 * bar and sends play statistics. init stores the context, channel, view and UI handler. loadPlayer
 * then picks a kernel from playKey and starts it. Each kernel ends in setVideoPath followed by
 * playPlayer: fifo does this through FifoHandler message 0, and cde through cdeHandler message
 * 101. unloadPlayer stops playback and reports, and reStartPlayer chains unload, load and a
 * loading exit timer. Nearly all state is static and shared by the UI thread, the CDE worker
 * thread, the stat thread and the report threads, so init must run before any static play method.
 */
package com.gallano;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.gallano.WeakHandler;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.letv.pp.func.CdeHelper;
import com.letv.pp.listener.OnServiceConnectionListener;
import com.libfifo.FifoController;
import com.libfifo.FifoEventHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.and.util.LogcatHelper;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class FyzbIJKplayerControl  {
    private static final String TAG = "FyzbIJKplayerControl";

    /**
     * Static state written by init and read by every later static call, so a second controller
     * instance overwrites the values of the first.
     */
    private static Context mContext;
    private static Channel mChannel;
    private static String mChannelId;
    /**
     * If no channel is set, it is looked up by mChannelId; if no id is set, the channel's own id
     * is used. The channel is then published to GlobalConfig and its play key copied. cdePlayPath
     * changes only when the key mentions "cde" and the channel has a CDE url, otherwise it keeps
     * its earlier value.
     */
    private static void initChannelInfo() {
        if (mChannel == null) {
            ChannelHelper.instance().ensureInited();
            mChannel = ChannelHelper.instance().getChannelInfo(mChannelId);
        }

        if (mChannelId == null) mChannelId = mChannel.getChannelID();
        if (mChannelId != null && mChannel != null) {
            lastChannelId = mChannelId;
            GlobalConfig.instance().setCurrentChannel(mChannel);
            playKey = mChannel.getPlayKey();
            // Example: key "fifo_cde" contains "cde", so a non-empty CDE url is stored, while key
            // "fifo" leaves cdePlayPath as it was.
            if (playKey.contains("cde") && !mChannel.getCdeUrl().isEmpty()) {
                cdePlayPath = mChannel.getCdeUrl();
            }
        }
    }
    public static Channel getmChannel() {
        return mChannel;
    }
    public static String getmChannelId() {
        return mChannelId;
    }
    public static String getLastPlayKernel() {
        return lastPlayKernel;
    }

    private  static IjkVideoView mIjkVideoView;
    private static Handler mHandler;

    /**
     * Cleared on every load and play and set only through setmHasVout; while it is false, a fifo
     * block event (258) restarts the player.
     */
    private static boolean mHasVout = false;
    public  static void setmHasVout(boolean val) {
        mHasVout = val;
    }
    public static boolean getmHasVout() {
        return mHasVout;
    }

    /**
     * Channels whose ids start with 17803_ or 8745833_ are always decoded in software; every other
     * channel follows the global MediaCodec setting. mChannelId must be non-null.
     */
    private static boolean UseMediaCodec() {
        boolean mediacodec = false;
        if (mChannelId.startsWith("17803_") || mChannelId.startsWith("8745833_")) {
            mediacodec = false;
        } else {
            mediacodec = GlobalConfig.instance().getFyzbSettings().isMediaCodecEnable();
        }
        return mediacodec;
    }

    /**
     * Besides resetting these two static flags, constructing an instance creates the FifoHandler
     * that init later registers.
     */
    public FyzbIJKplayerControl() {
        mHasVout = false;
        restartFromUser = true;
    }
    /**
     * mChannel is taken from GlobalConfig before initChannelInfo, so the lookup by id happens only
     * when no current channel exists. The last step routes fifo events to this instance's handler.
     */
    public void  init(Context mycontext, String channelID, IjkVideoView playerView , Handler playerViewHandler){
        mContext =mycontext;
        mChannelId = channelID;

        mIjkVideoView =playerView;
        mHandler = playerViewHandler;

        // logCat exists only when saveLog is on; loadPlayer and unloadPlayer check the same flag
        // before they use it.
        if (GlobalConfig.instance().saveLog) {
            LogcatHelper.init(mContext);
            logCat = LogcatHelper.getInstance(mContext);
        }

        mChannel =GlobalConfig.instance().getCurrentChannel();
        initChannelInfo();
        // Clearing the kernel memory makes the first loadPlayer of a mixed key start with that
        // key's first kernel.
        lastPlayKernel = "";
        reportPlayerkernel = "";
        FifoEventHandler.getInstance().fifoHandler = fifoEventHandler;
    }

    /**
     * A channel without a CDE url is forced to "fifo" even when its key is mixed. For mixed keys
     * the next kernel comes from lastPlayKernel. Example: with "fifo_cde" and lastPlayKernel "",
     * fifo starts; a non-user restart then finds "fifo" and starts cde; the next restart goes back
     * to fifo. reStartPlayer(true) clears lastPlayKernel, so a user restart begins with the first
     * kernel again.
     */
    public static void loadPlayer() {
        mHasVout = false;
        // Clears the exit flag that quit sets, so the fifo layer may play again.
        FifoController.setExitPlay(false);

        if (GlobalConfig.instance().saveLog) {
            logCat.start(mChannelId);
        }
        FifoController.setDebug(FifoController.debugState);
        FifoController.getKey(GlobalConfig.instance().getApplicationContext());
        if (mChannel.getCdeUrl().isEmpty()) {
            FyzbIJKplayerControl.playKey = "fifo";
        }

        LogOut.e(TAG, "loadPlayer() playKey: " + playKey);
        // Mixed play keys start with the first kernel and switch to the other one on each reload
        switch (playKey) {
            case "fifo":
                lastPlayKernel = "fifo";
                autoCreateFifo();
                break;
            case "cde":
                lastPlayKernel = "cde";
                startCde();
                break;
            case "fifo_cde":
                if (lastPlayKernel.equals("")) {
                    lastPlayKernel = "fifo";
                    autoCreateFifo();
                } else if (lastPlayKernel.equals("cde")) {
                    lastPlayKernel = "fifo";
                    autoCreateFifo();
                } else if (lastPlayKernel.equals("fifo")) {
                    lastPlayKernel = "cde";
                    startCde();
                }
                break;
            case "cde_fifo":
                if (lastPlayKernel.equals("")) {
                    lastPlayKernel = "cde";
                    startCde();
                } else if (lastPlayKernel.equals("cde")) {
                    lastPlayKernel = "fifo";
                    autoCreateFifo();
                } else if (lastPlayKernel.equals("fifo")) {
                    lastPlayKernel = "cde";
                    startCde();
                }
                break;
            default:
                lastPlayKernel = "fifo";
                autoCreateFifo();
                break;
        }

        // Latched on the first load; unloadPlayer overwrites it with the kernel being stopped, so
        // the playEnd report names the kernel that actually played.
        if (reportPlayerkernel.isEmpty()) reportPlayerkernel = lastPlayKernel;
    }

    /**
     * Written by FifoHandler (the url from the fifo event) or by the CDE worker thread, and read
     * by playPlayer.
     */
    private static String mVideoFifoPath;
    private static void setVideoPath(String path){
        LogOut.i(TAG, "setVideoPath: " + path);
        mVideoFifoPath = path;
    }
    /**
     * The decoder choice is set before the path is given to the view. playStartTime2 is the start
     * point that onInfoCall(3) uses to compute VideoPlayStartTime.
     */
    public static void playPlayer(){
        mHasVout = false;
        mIjkVideoView.mCanhwDecode = UseMediaCodec();
        mIjkVideoView.setVideoPath(mVideoFifoPath);
        reportOne("VideoPlayStart","1");
        LogOut.i(TAG, "report VideoPlayStart");
        playStartTime2 = System.currentTimeMillis();

        mIjkVideoView.setKeepScreenOn(true);
    }
    /**
     * For op "pause" it only reports frame-drop stats and pauses the view; any other op is a full
     * stop. Frame drop is bucketed by decoder. In software, 7.3 falls in [5,10) and gives FD_5,
     * and anything under 1 gives no FD report; in hardware only values above 1 report FD_HW. Any
     * exception ends the method without a report.
     */
    public static void unloadPlayer(String op){
        try{
            float framedrop = mIjkVideoView.getFrameDrop();
            LogOut.i(TAG, "FRAMEDROP:" + framedrop);

            String type = null;
            if (mIjkVideoView.MediaCodecUsed()) {
                FyzbStatService.onAppReport("MediaCodec", "ijkplayerMonitor_" + mChannelId, true);
                if (framedrop > 1.0f) {
                    type = "HW";
                }
            } else {
                FyzbStatService.onAppReport("avcodec", "ijkplayerMonitor_" + mChannelId, true);
                if (framedrop < 1.0f) {
                } else if (framedrop < 5.0f) {
                    type = "1";
                } else if (framedrop < 10.0f) {
                    type = "5";
                } else if (framedrop < 20.0f) {
                    type = "10";
                } else {
                    type = "20";
                }
            }
            if (type != null) {
                FyzbStatService.onAppReport("FD_" + type, "ijkplayerMonitor_" + mChannelId, true);
            }

            FyzbStatService.onAppReport("stopIjkplayer_s", "ijkplayerMonitor_" + mChannelId, true);
            if(op.equals("pause")) {
                LogOut.i(TAG, "unloadPlayer(pause)");
                mIjkVideoView.pause();
            } else {
                // During a restart, lastChannelId keeps the value that changeChannel or an earlier
                // stop set. The flag is consumed here, so the next plain stop records the current
                // channel.
                if(!IsRestartPlayer)
                    lastChannelId= mChannelId;
                else
                    IsRestartPlayer=false;

                // Set before the kernel is stopped: stopping the stat thread interrupts it, and
                // its catch block sends the final session report only when playEND is true.
                playEND = true;
                reportPlayerkernel = lastPlayKernel;
                reportOne("playEnd","1");
                LogOut.i(TAG, "unloadPlayer(stop)");

                // Only stopPlayback is timed here; the time is bucketed below. Example: 1200 ms
                // falls in [1000,1500) and reports stopIjkplayer_1.5.
                long stopPlaybackStartTime = System.currentTimeMillis();
                mIjkVideoView.stopPlayback();

                long stopIjk =System.currentTimeMillis() - stopPlaybackStartTime;

                FyzbStatService.onAppReport("fifoClose_s", "fifoMonitor_" + mChannelId, true);
                long fifoCloseStartTime = System.currentTimeMillis();
                // Only the fifo kernel closes FifoController. cde goes through stopCdePlay(false),
                // which stops the view and the stat thread but leaves the CDE channel playing. Any
                // other value, such as "", closes no kernel here.
                switch (lastPlayKernel) {
                    case "cde":
                        stopCdePlay(false);
                        break;
                    case "fifo":
                        FifoController.closeFifo();
                        stopLeCloudOnlineReport();
                        break;
                }

                long stopfifo = System.currentTimeMillis() - fifoCloseStartTime;
                FyzbStatService.onAppReport("fifoClose_s", "fifoMonitor_" + mChannelId, true);
                if (GlobalConfig.instance().saveLog) {
                    logCat.stop();
                }


                if (stopIjk < 500) {
                    type = "0.5";
                } else if (stopIjk < 1000) {
                    type = "1";
                } else if (stopIjk < 1500) {
                    type = "1.5";
                } else if (stopIjk < 2000) {
                    type = "2";
                } else if (stopIjk < 3000) {
                    type = "3";
                } else if (stopIjk < 5000) {
                    type = "5";
                } else {
                    type = "x";
                }
                FyzbStatService.onAppReport("stopIjkplayer_" + type, "ijkplayerMonitor_" + mChannelId, true);

                // Fifo close time buckets. Example: 4000 ms falls in [3000,6000) and reports
                // fifoClose_6.
                if (stopfifo < 1000) {
                    type = "1";
                } else if (stopfifo < 3000) {
                    type = "3";
                } else if (stopfifo < 6000) {
                    type = "6";
                } else if (stopfifo < 10000) {
                    type = "10";
                } else {
                    type = "x";
                }
                FyzbStatService.onAppReport("fifoClose_" + type, "fifoMonitor_" + mChannelId, true);
            }
        } catch (Exception e){
        }
    }
    /**
     * Channels classed by isZYChannel use createFifo2 with the id alone; the others get a fifo
     * file path from the context. Results come back as FifoHandler messages.
     */
    private static void autoCreateFifo(){
        FyzbStatService.onAppReport("fifoCreate", "fifoMonitor_" + mChannelId, true);
        if(!isZYChannel())
            FifoController.createFifo(FifoController.getFifoFilePath(mContext), mChannelId);
        else
            FifoController.createFifo2(mChannelId);
    }

    /**
     * True when the id starts with none of the listed prefixes. Some prefixes have no underscore,
     * so an id such as "87458331_x" is also excluded. mChannelId must be non-null.
     */
    private static boolean isZYChannel() {
        return !mChannelId.startsWith("5_") && !mChannelId.startsWith("265_") && !mChannelId.startsWith("236_")
                && !mChannelId.startsWith("0000000001_") && !mChannelId.startsWith("155551_")
                && !mChannelId.startsWith("17803_") && !mChannelId.startsWith("8745833")
                && !mChannelId.startsWith("9125636") && !mChannelId.startsWith("1021711")
                && !mChannelId.startsWith("132780_")
                && !mChannelId.startsWith("wxty")
                && !mChannelId.startsWith("jbty")
                && !mChannelId.startsWith("btv6")
                && !mChannelId.startsWith("gdty")
                && !mChannelId.startsWith("ozzq")
                && !mChannelId.startsWith("hbty");
    }
    /**
     * The same prefix list applied to lastChannelId, used by end-of-play reports that describe the
     * previous channel; it must stay in step with isZYChannel.
     */
    private static boolean lastIsZYChannel() {
        return !lastChannelId.startsWith("5_") && !lastChannelId.startsWith("265_") && !lastChannelId.startsWith("236_")
                && !lastChannelId.startsWith("0000000001_") && !lastChannelId.startsWith("155551_")
                && !lastChannelId.startsWith("17803_") && !lastChannelId.startsWith("8745833")
                && !lastChannelId.startsWith("9125636") && !lastChannelId.startsWith("1021711")
                && !lastChannelId.startsWith("132780_")
                && !lastChannelId.startsWith("wxty")
                && !lastChannelId.startsWith("jbty")
                && !lastChannelId.startsWith("btv6")
                && !lastChannelId.startsWith("gdty")
                && !lastChannelId.startsWith("ozzq")
                && !lastChannelId.startsWith("hbty");
    }
    /**
     * playStartTime1 marks a user-started restart, and playStartTime2 marks the last playPlayer
     * call.
     */
    public static long playStartTime1 = System.currentTimeMillis();
    public static long playStartTime2=System.currentTimeMillis();
    public static boolean restartFromUser = true;
    private static String mLinkshellUrl = "";
    /**
     * Loop condition of the stat thread.
     */
    private static boolean alive = true;
    /**
     * Buffering stats for the current 30 s window. cardOrNot marks that a stall happened,
     * playBufferTime holds the stalled milliseconds, BufferStartTime is when the current stall
     * began, and BUFFER_END is false while stalled. Both the player callbacks and the stat thread
     * touch these fields.
     */
    private static boolean cardOrNot = false;
    private static Thread statThread;
    private static long playBufferTime = 0;
    private static long BufferStartTime = 0;
    private static boolean BUFFER_END = true;
    private static boolean playEND = false;
    private static long lastReportSessionTime = 0;
    /**
     * Only one stat thread reports per session. If it is still running, this call only resets the flags
     * and the session clock, and the running loop keeps going.
     */
    protected static void startLeCloudOnlineReport() {
        LogOut.i(TAG, "Online Report start.");
        alive = true;
        playEND=false;
        // Resetting this makes the final playTime measure from the start, or later from the last
        // periodic report.
        lastReportSessionTime=System.currentTimeMillis();
        try {
            if (statThread == null || !statThread.isAlive()) {
                statThread = new Thread() {
                    public void run() {
                        while (alive) {
                            try {
                                // Each pass waits 30 s and then reports. An interrupt during the
                                // wait lands in the catch block below.
                                sleep(30 * 1000);

                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("playSession", "1");
                                if (cardOrNot) {
                                    params.put("playBuffer", "1");
                                    synchronized (FyzbIJKplayerControl.class) {
                                        // If still stalled at report time, the time so far is
                                        // charged and the stall clock restarted, so each window
                                        // counts only its own part. Example: a 4000 ms stall
                                        // already ended plus a stall begun 12 s ago reports 16000.
                                        // If the stall had ended, cardOrNot is cleared, so the
                                        // next window reports playBuffer 0 unless a new stall
                                        // starts.
                                        if (!BUFFER_END) {
                                            playBufferTime = playBufferTime + (System.currentTimeMillis() - BufferStartTime);
                                            BufferStartTime = System.currentTimeMillis();
                                        } else
                                            cardOrNot = false;
                                        params.put("playBufferTime", String.valueOf(playBufferTime));
                                        playBufferTime = 0;
                                    }
                                } else {
                                    params.put("playBuffer", "0");
                                }

                                report(params);
                                lastReportSessionTime=System.currentTimeMillis();
                            } catch (InterruptedException e) {
                                // The closing report is sent only when the stop came through
                                // unloadPlayer's stop path. Example: last report at t and stop at
                                // t+18 s gives playTime 18000.
                                if(playEND) {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("playSession", "1");
                                    params.put("playTime", String.valueOf(System.currentTimeMillis()-lastReportSessionTime));
                                    if (cardOrNot) {
                                        params.put("playBuffer", "1");
                                        if (!BUFFER_END) {
                                            playBufferTime = playBufferTime + (System.currentTimeMillis() - BufferStartTime);
                                            BufferStartTime = System.currentTimeMillis();
                                        }
                                        params.put("playBufferTime", String.valueOf(playBufferTime));
                                    } else {
                                        params.put("playBuffer", "0");
                                    }
                                    report(params);
                                    cardOrNot = false;
                                    playBufferTime = 0;
                                }
                                e.printStackTrace();
                                // Any interrupt ends the thread, whether or not a closing report
                                // was sent.
                                break;
                            }
                        }
                        LogOut.i(TAG, "Online Report quit.");
                    }
                };
                statThread.start();
            }
        } catch (Throwable throwable) {
        }

    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that loads
     * the class. Message 101 from the CDE worker thread moves playPlayer onto that thread.
     */
    private static final Handler cdeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    playPlayer();
                    break;
            }

        }

        ;
    };
    private static String cdePlayPath = "";
    private static CdeHelper mCdeHelper;
    private static boolean mCdeReady;
    /**
     * The progress cap rises to 65 once the service connects. Playback starts only if the helper
     * then reports ready. A disconnect stops the view and the stat thread.
     */
    private static void startCde() {
        LogOut.e(TAG, "start cde ");

        mCdeHelper = CdeHelper.getInstance(mContext, getStartParams(), true);
        mCdeHelper.setOnServiceConnectionListener(new OnServiceConnectionListener() {
            @Override
            public void onServiceDisconnected() {
                mCdeReady = false;
                stopCdePlay(false);
            }

            @Override
            public void onServiceConnected() {
                mCdeReady = mCdeHelper.isReady();
                LogOut.i(TAG, "[PlayActivity.onServiceConnected] cde server is ready: " + mCdeReady);

                maxProgress = PROGRESS_SECTION2;
                startPlayAsync();

            }
        });
        mCdeHelper.start();
    }
    /**
     * Yields the string port=7014&app_id=3017.
     */
    private static String getStartParams() {
        int appId = 3017;
        long port = 7014;

        String JSON_APP_ID = "app_id";
        String JSON_PORT = "port";

        return JSON_PORT + "=" + port + "&" + JSON_APP_ID + "=" + appId;
    }
    /**
     * When the service is not ready, nothing further starts here. Otherwise the url fetch, which
     * blocks, runs on a worker thread. The progress cap goes to 80 before the fetch and 95 after
     * it, and the result returns through cdeHandler.
     */
    private static void startPlayAsync() {
        LogOut.e(TAG, "startPlayAsync(), mCdeReady: " + mCdeReady);
        if (mCdeReady) {
            String url = cdePlayPath;
            mLinkshellUrl = mCdeHelper.getLinkshellUrl2(url);
            LogOut.e(TAG, "startPlayAsync(), mLinkshellUrl: " + mLinkshellUrl);

            maxProgress = PROGRESS_SECTION3;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String playCdeUrl = doSyncGetPlayUrl();
                    // Null means doSyncGetPlayUrl has already posted a kernel switch, so this path
                    // must not play.
                    if (playCdeUrl == null) return;
                    setVideoPath(playCdeUrl);
                    maxProgress = PROGRESS_SECTION4;
                    cdeHandler.sendMessage(cdeHandler.obtainMessage(101));
                }
            }).start();
        }
    }

    /**
     * With true it also tells CDE to stop the linkshell url. In both cases stat reporting stops.
     */
    private static void stopCdePlay(boolean stopCdeChannel) {
        mIjkVideoView.stopPlayback();
        if (stopCdeChannel)
            mCdeHelper.stopPlay(mLinkshellUrl);
        stopLeCloudOnlineReport();
    }
    /**
     * The JSON reply carries playUrl and errCode. A non-zero errCode is counted. For a mixed key,
     * a non-user restart is posted, which makes loadPlayer switch to fifo, and null is returned. A
     * plain "cde" key goes on with the url it got. If parsing fails before playUrl is read, or the
     * url is empty, getPlayUrl is used instead.
     */
    private static String doSyncGetPlayUrl() {
        long startTime = System.currentTimeMillis();
        String playCdeUrl = "";
        String result = mCdeHelper.getPlayUrlSync(mLinkshellUrl);
        LogOut.i(TAG, "doSyncGetPlayUrl. getPlayUrlSync json: " + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            playCdeUrl = jsonObject.getString("playUrl");
            int errCode=jsonObject.getInt("errCode");
            LogOut.e(TAG, "cde errCode = "+errCode);
            if (errCode!=0) {
                reportOne("cdeErrorCount", "1");
                if (playKey.equals("cde_fifo") || playKey.equals("fifo_cde")) {
                    // Posted so the restart runs on cdeHandler's thread, not on the worker thread.
                    cdeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            reStartPlayer(false);
                        }
                    });
                    return null;
                }
            }
        } catch (JSONException e) {
            LogOut.e(TAG, "doSyncGetPlayUrl. " + e.toString());
        }
        if(playCdeUrl.isEmpty())
            playCdeUrl=mCdeHelper.getPlayUrl(mLinkshellUrl);
        return playCdeUrl;
    }
    /**
     * The only per-instance state; the event handler belongs to the instance created with the
     * controller.
     */
    private final Handler fifoEventHandler = new FifoHandler(this);
    private static class FifoHandler extends WeakHandler<FyzbIJKplayerControl> {
        public FifoHandler(FyzbIJKplayerControl owner) {
            super(owner);
        }

        /**
         * Events are dropped when getOwner() returns null. 0 carries the play url, 1 to 3 are
         * loading steps, 256 and 257 are errors, and 258 is a player block.
         */
        @Override
        public void handleMessage(Message msg) {
            FyzbIJKplayerControl activity = getOwner();
            if (activity != null) {

                switch (msg.what) {
                    case 0:
                        System.out.println("----fifo_ChannelPropertySuccess---->");
                        String playUrl;
                        // Channels classed by isZYChannel read the "rtmp" entry; the others read
                        // "playUrl".
                        if (isZYChannel()) {
                            playUrl = msg.getData().get("rtmp").toString();
                        } else {
                            playUrl = msg.getData().get("playUrl").toString();
                        }
                        System.out.println("----playUrl---->" + playUrl);
                        GlobalConfig.instance().getFyzbSettings().setUseMeidaCodec_global(msg.getData().getBoolean("hwd_enable"));
                        FyzbIJKplayerControl.setVideoPath(playUrl);
                        playPlayer();
                        // Each of messages 0 to 3 moves the cap one section up, so four events
                        // take it from 20 to 95.
                        setMaxProgress();
                        mHandler.sendEmptyMessage(FyzbIJKplayerControlConstant.REFRESH_PROGRESS);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        setMaxProgress();
                        mHandler.sendEmptyMessage(FyzbIJKplayerControlConstant.REFRESH_PROGRESS);
                        break;
                    case 256:
                    case 257:
                        // Removing before sending leaves one PLAYER_ERROR pending and replaces a
                        // delayed exit timer with an immediate one.
                        mHandler.removeMessages(FyzbIJKplayerControlConstant.PLAYER_ERROR);
                        mHandler.sendEmptyMessage(FyzbIJKplayerControlConstant.PLAYER_ERROR);
                        break;
                    case 258:
                        LogOut.e(TAG, "fifo_playerBlock");
                        // Blocks are ignored once video output has been flagged.
                        if (!mHasVout) {
                            FyzbIJKplayerControl.reStartPlayer(false);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Channel of the previous session, used for playEnd and playTime reports.
     */
    private static String lastChannelId = "";
    private static boolean IsRestartPlayer = false;
    /**
     * The exit flag is set before the full stop; the play mode is reset last.
     */
    public static void quit(){
        FifoController.setExitPlay(true);
        LogOut.i(TAG, "unregister broadcast");
        unloadPlayer("stop");

        FyzbEventControler.CurrentPlayMode=FyzbEventControler.FYZB_PLAY_MODE_NONE;
    }

    /**
     * Returns false and changes nothing for a null channel or the same id. Otherwise it saves the
     * old id, cancels a pending data check, switches the channel fields and does a user restart.
     * Unlike initChannelInfo, cdePlayPath is copied whatever its value. mChannel must be non-null.
     */
    public static boolean changeChannel(Channel mychannel) {
        boolean state = false;
        if (mychannel != null) {
            if (StringUtils.notEquals(mChannel.getChannelID(), mychannel.getChannelID())) {
                lastChannelId = mChannelId;
                mHandler.removeMessages(FyzbIJKplayerControlConstant.CHECK_PLAYER_DATA);
                mChannel = mychannel;
                mChannelId=mChannel.getChannelID();
                playKey = mChannel.getPlayKey();
                cdePlayPath = mChannel.getCdeUrl();

                GlobalConfig.instance().setCurrentChannel(mChannel);

                reStartPlayer(true);
                state = true;
            }
        }
        return state;
    }

    private static String reportPlayerkernel = "";
    private static String lastPlayKernel = "";
    /**
     * IsRestartPlayer must be set before unloadPlayer so that the stop keeps lastChannelId.
     * Progress is reset and the loading view shown before the kernel starts. A user restart clears
     * lastPlayKernel and reports CustomerPlayStart; a non-user restart keeps it, so mixed keys
     * switch kernels. The exit timer is armed last, for LOADING_WAIT.
     */
    public static void reStartPlayer(boolean fromuser) {
        IsRestartPlayer = true;
        mHandler.removeMessages(FyzbIJKplayerControlConstant.BUFFER_RESTART);
        restartFromUser = fromuser;
        unloadPlayer("stop");

        rateOfProgress = 0;
        maxProgress = PROGRESS_SECTION0;
        mHandler.sendEmptyMessage(FyzbIJKplayerControlConstant.SHOW_LOAD);
        stopExitTimer();

        if (fromuser) {
            lastPlayKernel = "";
            reportOne("CustomerPlayStart","1");
            playStartTime1 = System.currentTimeMillis();
            LogOut.i(TAG, "report CustomerPlayStart in reStartPlayer");
        }
        loadPlayer();

        startExitTimer(FyzbIJKplayerControlConstant.LOADING_WAIT);
    }

    /**
     * Seconds of stall allowed before BUFFER_RESTART fires: 10 * 1000 = 10000 ms.
     */
    private static int timeSpan = 10;

    /**
     * The exit timer is the delayed PLAYER_ERROR message; stopping it only removes that message.
     */
    public static void stopExitTimer() {
        mHandler.removeMessages(FyzbIJKplayerControlConstant.PLAYER_ERROR);
    }
    /**
     * Remove-then-send keeps at most one exit message pending; each call restarts the delay.
     */
    public static void startExitTimer(int millis) {
        mHandler.removeMessages(FyzbIJKplayerControlConstant.PLAYER_ERROR);
        mHandler.sendEmptyMessageDelayed(FyzbIJKplayerControlConstant.PLAYER_ERROR, millis);
    }
    /**
     * Armed on each buffering start and removed on buffering end.
     */
    public static void startBufferExitTimer(int millis) {
        mHandler.removeMessages(FyzbIJKplayerControlConstant.BUFFER_RESTART);
        mHandler.sendEmptyMessageDelayed(FyzbIJKplayerControlConstant.BUFFER_RESTART, millis);
    }
    public static void stopBufferExitTimer() {
        mHandler.removeMessages(FyzbIJKplayerControlConstant.BUFFER_RESTART);
    }

    /**
     * Runs on the caller's thread. Each param becomes a JSON field, and fixed fields are added
     * before the GET request. A playTime or playEnd key switches to the stopped session's kernel,
     * ZY class and lastChannelId. Example: playEnd with reportPlayerkernel "fifo" and previous
     * channel "5_x" gives playerkernel "data", because "5_" is excluded from the ZY class. An
     * empty kernel is resolved by setPlayKernel. HTTP errors are swallowed.
     */
    public static void report(HashMap<String, String> param) {
        String currentPlayKernel="";
        boolean ZYChannel=false;
        currentPlayKernel= lastPlayKernel;
        ZYChannel=isZYChannel();
        boolean PlayendReport=false;
        JSONObject json = new JSONObject();
        try {
            Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                json.put(entry.getKey(), entry.getValue());

                if(entry.getKey().equals("playTime")||entry.getKey().equals("playEnd")){
                    currentPlayKernel=reportPlayerkernel;
                    ZYChannel=lastIsZYChannel();
                    PlayendReport=true;
                }
            }
        } catch (JSONException e) {
        }

        HashMap<String, String> para = new HashMap<String, String>();

        GlobalConfig config = GlobalConfig.instance();
        String mJson = json.toString();
        para.put("act", "report");
        para.put("app", "fengyunzhibo");
        para.put("logver", "v1");
        para.put("itemtype", "android_fengyun");
        para.put("itemid", "video_backend");
        para.put("platform", config.getPlatform());
        para.put("appVersion", config.getClientVersion());
        para.put("device", Build.DEVICE);
        if(currentPlayKernel.equals("fifo"))
        {
            String value="";
            if(ZYChannel)
                value="rtmp";
            else
                value="data";
            para.put("playerkernel", value);
        } else if(currentPlayKernel.equals("")) {
            // setPlayKernel may also reset playKey to "fifo" as a side effect.
            if(setPlayKernel().equals("cde"))
                para.put("playerkernel", "cde");
            else {
                String value="";
                if(ZYChannel)
                    value="rtmp";
                else
                    value="data";
                para.put("playerkernel", value);
            }
        } else {
            para.put("playerkernel", currentPlayKernel);
        }
        para.put("channelid", PlayendReport? lastChannelId:mChannel.getChannelID());
        para.put("jsoninfo", mJson);
        LogOut.i(TAG, "httpParam = " + para.toString());
        try {
            HttpUtil.getRequest("http://mobile.log.example/report.gif", para);
        } catch (Exception e) {

        }
    }
    /**
     * Each call sends one key on its own new thread, so the HTTP request never blocks the caller;
     * the order of arrival between calls is not fixed.
     */
    public static void reportOne(final String keyword, final String valStr) {
        Thread reportThread = new Thread() {
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(keyword, valStr);
                report(params);
            }
        };
        reportThread.start();
    }

    private static LogcatHelper logCat = null;

    private static String playKey = "";
    /**
     * Maps a key to its first kernel: "cde" and "cde_fifo" give cde, and every other key gives
     * fifo. Like loadPlayer, it first forces playKey to "fifo" when the channel has no CDE url.
     */
    private static String setPlayKernel() {
        if (mChannel.getCdeUrl().isEmpty()) {
            playKey = "fifo";
        }
        LogOut.e(TAG, "setPlayKernel() playKey: " + playKey);
        String mPlayKernel = "";
        switch (playKey) {
            case "cde":
                mPlayKernel = "cde";
                break;
            case "fifo_cde":
                mPlayKernel = "fifo";
                break;
            default:
                mPlayKernel = "fifo";
                break;
            case "cde_fifo":
                mPlayKernel = "cde";
                break;
        }
        return mPlayKernel;
    }

    /**
     * The interrupt triggers the thread's catch block. The field is cleared so the next start
     * creates a new thread.
     */
    protected static void stopLeCloudOnlineReport() {
        try {
            if (statThread != null && statThread.isAlive()) {
                statThread.interrupt();
                statThread = null;
            }
        } catch (Throwable ee) {
        }

    }

    /**
     * Returns true only for the first-render code. On first render it reports the time since
     * playPlayer, starts stat reporting and clears buffering counters. Code 701 arms the 10 s
     * buffer restart. Code 702 charges the stall and cancels that timer; example: 701 at t and 702
     * at t+2500 adds 2500 ms.
     */
    public static boolean onInfoCall(int what) {
        LogOut.e(TAG, "onInfo" + what);
        boolean isdobuffer = false;

        switch (what) {
            // video rendering start
            case 3:
                long preToPlaytime = System.currentTimeMillis() - playStartTime2;
                reportOne("VideoPlayStartTime", String.valueOf(preToPlaytime));

                startLeCloudOnlineReport();
                cardOrNot = false;
                playBufferTime = 0;
                BUFFER_END = true;

                isdobuffer = true;
                if (!mHasVout)
                    mCurrentBufferStatus = PLAY_PLAY;
                break;
            // buffering start
            case 701:
                mCurrentBufferStatus = PLAY_CARD;
                BufferStartTime = System.currentTimeMillis();
                cardOrNot = true;
                startBufferExitTimer(timeSpan * 1000);
                isdobuffer = false;
                BUFFER_END = false;
                break;
            // buffering end
            case 702:
                mCurrentBufferStatus = PLAY_PLAY;
                synchronized (FyzbIJKplayerControl.class) {
                    playBufferTime = playBufferTime + (System.currentTimeMillis() - BufferStartTime);
                    BUFFER_END = true;
                }
                stopBufferExitTimer();
                isdobuffer = false;
                BUFFER_END = true;
                break;
        }
        return isdobuffer;
    }

    /**
     * Status 1 is the initial state, 2 is playing and 3 is stalled. checkPlayerData passes 2 or 3
     * to FifoController and sends nothing while the status is 1.
     */
    private static final int PLAY_CARD = 3;
    private static final int PLAY_PLAY = 2;
    private static int mCurrentBufferStatus = 1;
    public static void checkPlayerData() {
        if (mCurrentBufferStatus == PLAY_CARD) {
            FifoController.setPlayerCard();
        } else if (mCurrentBufferStatus == PLAY_PLAY) {
            FifoController.setPlayerPlay();
        }
    }


    /**
     * Caps for the fake progress: refreshProgress climbs toward maxProgress, and kernel steps
     * raise the cap from 20 up to 95.
     */
    private static final int PROGRESS_SECTION0 = 20;
    private static final int PROGRESS_SECTION1 = 40;
    private static final int PROGRESS_SECTION2 = 65;
    private static final int PROGRESS_SECTION3 = 80;
    private static final int PROGRESS_SECTION4 = 95;
    private static final int PROGRESS_RANDOM = 3;
    private static int rateOfProgress = 0;
    private static int maxProgress = PROGRESS_SECTION0;

    /**
     * Moves the cap to the next section; 95 stays at 95, and any other value resets it to 20.
     */
    private static void setMaxProgress() {
        switch (maxProgress) {
            case PROGRESS_SECTION0:
                maxProgress = PROGRESS_SECTION1;
                break;
            case PROGRESS_SECTION1:
                maxProgress = PROGRESS_SECTION2;
                break;
            case PROGRESS_SECTION2:
                maxProgress = PROGRESS_SECTION3;
                break;
            case PROGRESS_SECTION3:
                maxProgress = PROGRESS_SECTION4;
                break;
            case PROGRESS_SECTION4:
                maxProgress = PROGRESS_SECTION4;
                break;
            default:
                maxProgress = PROGRESS_SECTION0;
        }
    }

    /**
     * Returns -1 once the rate has reached the cap, meaning no update. A random step that passes
     * the cap is kept unless the total exceeds 99, in which case it is clamped to the cap.
     */
    public static int refreshProgress() {
        int progress = -1;
        if (rateOfProgress < maxProgress) {
            rateOfProgress += BasicToolUtil.random(PROGRESS_RANDOM);
            if (rateOfProgress > 99) {
                rateOfProgress = maxProgress;
            }
            progress = rateOfProgress;
        }
        return progress;
    }


    private static  Timer mRefreshProgressTimer = null;
    private static  TimerTask mRefreshProgressTimerTask = null;
    /**
     * Resets progress and posts REFRESH_PROGRESS every 20 ms from the timer thread. An existing
     * task is not scheduled a second time. Because stopRefreshProgressTimer clears both fields,
     * the next start builds a new Timer, since a cancelled Timer cannot schedule again.
     */
    public static void startRefreshProgressTimer() {
        rateOfProgress = 0;
        maxProgress = PROGRESS_SECTION0;

        if (mRefreshProgressTimer == null) {
            mRefreshProgressTimer = new Timer();
        }
        if (mRefreshProgressTimerTask == null) {
            mRefreshProgressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(FyzbIJKplayerControlConstant.REFRESH_PROGRESS);
                }
            };
            try {
                mRefreshProgressTimer.schedule(mRefreshProgressTimerTask, 0, 20L);
            }catch (Exception e){
            }
        }
    }
    /**
     * Cancels the timer and task, resets progress to its start values and drops any queued refresh
     * message.
     */
    public static void stopRefreshProgressTimer() {
        if (mRefreshProgressTimer != null) {
            mRefreshProgressTimer.cancel();
            mRefreshProgressTimer.purge();
            mRefreshProgressTimer = null;
        }
        if (mRefreshProgressTimerTask != null) {
            mRefreshProgressTimerTask.cancel();
            mRefreshProgressTimerTask = null;
        }
        rateOfProgress = 0;
        maxProgress = PROGRESS_SECTION0;
        mHandler.removeMessages(FyzbIJKplayerControlConstant.REFRESH_PROGRESS);
    }
    public static int getMaxprogress() {
        return maxProgress;
    }
}
