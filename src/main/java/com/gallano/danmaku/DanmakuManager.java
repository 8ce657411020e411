/*
 * Runs a scrolling comment overlay for a video stream. One background thread polls a native chat
 * client for new comments and queues them by player time. A second thread, every 456 ms, moves due
 * comments onto free horizontal lanes and frees those that have scrolled off the left edge. Both
 * threads share two lists, each locked on itself: a preparing queue sorted by playerTime, and a
 * showing list exposed through getShowingDanmaku whose x positions goShowingDanmaku advances. Call
 * StartShow once to launch both threads and EndShow to stop them and release the client, bitmaps
 * and lists.
 */
package com.gallano.danmaku;

import air.fyzb3.R;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.JSONUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.libfifo.FifoController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONObject;

/**
 * State below is shared by the caller's thread and the two worker threads; only the two lists are
 * guarded, each by its own monitor.
 */
public class DanmakuManager {

    /**
     * Upper limit on characters in an outgoing comment; the 60 here is replaced in the constructor
     * by the fyzb_danmaku_maxLenght integer resource.
     */
    private int max_danmaku_lenght = 60;

    private String ChannelId;
	private String uid = null;
    private String roomid;


    private DanmakuDisplayer mdisplayer;
    private boolean isalive;
    /**
     * Wall-clock times in ms of the last rotating re-join and the last heartbeat message or reset;
     * setChannelInfoIndex picks which of room, uid or channel the next rotating re-join sends.
     */
    private long setChannelInfoClock = 0;
    private int setChannelInfoIndex = 0;
    private long lastHeartbeat = 0;
    private int Width = 0;
    private int Height = 0;
    /**
     * Set by changeChannel to end the inner poll loop; the outer loop clears it before
     * reconnecting.
     */
    private boolean isChangeChannel = false;
    public static final int MSG_UPDATE_SHOWING_DANMAKUS = 1;
    public static final int MSG_ADD_PREPARING_DANMAKUS = 2;
    /**
     * Period in ms of the update thread that places due comments and frees finished ones.
     */
    public static final int TIME_UPDATE_SHOWING_DANMAKUS = 456;
    /**
     * Poll interval in ms between native getChat calls.
     */
    public static final int TIME_ADD_PREPARING_DANMAKUS = 3000;
    /**
     * How far in ms of play time past its playerTime a comment may still be shown.
     */
    public static final int TIME_DANMAKU_MAX_TOLERATE = 90000;
    /**
     * Rotating re-join period, 300000 ms or five minutes.
     */
    public static final double DANMAKU_SET_CHANNELINFO_TIME = 300000;
    /**
     * The native client is reset if no heartbeat message arrives for this many ms.
     */
    public static final double TIMEOUT_OF_HEARTBEAT = 90000;
    /**
     * Pixel band where comments may be placed, equal to the start and end fractions times Height.
     */
    private int StartYLine = 0;
    private int EndYLine = 0;
    /**
     * Display settings read from GlobalConfig in the constructor; textSpeedLevel 0 is slow, 2 is
     * fast and any other value medium.
     */
    private boolean IsBigText = true;
    private boolean IsNickname = true;
    private int textSpeedLevel = 1;
    /**
     * Whether the server currently allows comments; set by canShowDanmaku and checked before
     * queuing received or sent comments.
     */
    private boolean canShowDamaku = true;

    //获取字体大小关键代码
    public static final int DANMAKU_BIG_TEXT_SP = 18;
    /**
     * Text sizes in sp, converted to pixels by GetTextSize; the big one is used when big text is
     * enabled.
     */
    public static final int DANMAKU_SMALL_TEXT_SP = 13;

    //弹幕速度
    public static final double DANMAKU_SPEED_SLOW_SHOW_TIME = 15000;
    /**
     * Time in ms for base speed to cover the screen dimension; a longer time means slower
     * movement.
     */
    public static final double DANMAKU_SPEED_MEDIUM_SHOW_TIME = 12000;
    public static final double DANMAKU_SPEED_HIGH_SHOW_TIME = 10000;
    /**
     * Base speeds in pixels per millisecond, computed in the constructor from the show times.
     */
    private float danmaku_slow_speed;
    private float danmaku_medium_speed;
    private float danmaku_high_speed;

    /**
     * Receives each due comment as ACTION_DANMAKU_MSG_NEW_CHAT with the DanmakuChat as obj, and,
     * with show mode off, ACTION_DANMAKU_WHETHER_CAN_CHAT with KEY_WHETHER_CAN_CHAT in the data
     * bundle; null disables both.
     */
    private Handler backgroundHandler;
    public static final String KEY_CHAT = "chat";
    public static final String KEY_SHOWTIME = "showtime";
    public static final String KEY_NICKNAME = "nickname";
    public static final int ACTION_DANMAKU_MSG_NEW_CHAT = 10;
    public static final int ACTION_DANMAKU_WHETHER_CAN_CHAT = 11;
    public static final int ACTION_DANMAKU_MSG_FEATURE_CHAT = 20;
    public static final int ACTION_DANMAKU_MSG_RICH_GOBAR_TEXT = 21;
    public static final String KEY_WHETHER_CAN_CHAT = "whether_can_chat";

    /**
     * Fractions of Height bounding the display band, kept so setSize can recompute the pixel
     * lines.
     */
    private float start = 0.0f;

    private float end = 1.0f;

    /**
     * When false, due comments skip lane placement and are only forwarded to backgroundHandler.
     */
    private boolean isShowMode = true;

    /**
     * Comments waiting for their playerTime, kept sorted ascending.
     */
    private LinkedList<DanmakuChat> DanmakuPreparingList;
    /**
     * Comments currently on screen, with x, y and drawingCache set.
     */
    private LinkedList<DanmakuChat> DanmakuShowingList;

    /**
     * The band starts as the full height; text size and nickname settings are snapshots taken
     * here, and only textSpeedLevel has a setter.
     */
    public DanmakuManager(int width, int height, DanmakuDisplayer displayer, Handler handler) {
        // Loaded first because setMaxMessageSize below is native, and calling a native method with
        // no library bound throws UnsatisfiedLinkError.
        System.loadLibrary("Protobuf");
        isShowMode = true;
        aRandom = new Random();
        DanmakuPreparingList = new LinkedList<DanmakuChat>();
        DanmakuShowingList = new LinkedList<DanmakuChat>();
        ispause = false;
        Width = width;
        Height = height;
        StartYLine = 0;
        EndYLine = height;
        mdisplayer = displayer;
        IsBigText = GlobalConfig.instance().getFyzbSettings().isDanmaku_enableBigText();
        IsNickname = GlobalConfig.instance().getFyzbSettings().isDanmaku_enableNickname();
        textSpeedLevel = GlobalConfig.instance().getFyzbSettings().getDanmaku_textSpeed_Index();
        // Base speed is this screen dimension over the show time, e.g. 1080 over 12000 ms gives
        // 0.09 px per ms for medium.
        int screenwidth = GlobalConfig.instance().getScreenHeight();
        danmaku_slow_speed = (float) ((double) screenwidth / DANMAKU_SPEED_SLOW_SHOW_TIME);
        danmaku_medium_speed = (float) ((double) screenwidth / DANMAKU_SPEED_MEDIUM_SHOW_TIME);
        danmaku_high_speed = (float) ((double) screenwidth / DANMAKU_SPEED_HIGH_SHOW_TIME);
        mComparatorInt = new ComparatorInt();
        backgroundHandler = handler;

        this.setMaxMessageSize(10000);
        max_danmaku_lenght = GlobalConfig.instance().getResources().getInteger(
                R.integer.fyzb_danmaku_maxLenght);
    }

    public void setSize(int width, int height) {
        Width = width;
        Height = height;
        StartYLine = (int) (Height * start);
        EndYLine = (int) (Height * end);
    }

    public int getTextSpeedLevel() {
        return textSpeedLevel;
    }

    /**
     * Only comments whose speed is computed after the change are affected; queued and showing ones
     * keep their speed.
     */
    public void setTextSpeedLevel(int textSpeedLevel) {
        this.textSpeedLevel = textSpeedLevel;
    }

    public void setDanmakuDisplayRegion(float _start, float _end) {
        if (_start > 1.0 || _start < 0.0 || _end > 1.0 || _end < 0.0 || _end < _start) {
            LogOut.trace("Illegal DanmakuDisplayRegion Setting");
            return;
        }
        start = _start;
        end = _end;
        StartYLine = (int) (Height * _start);
        EndYLine = (int) (Height * _end);
    }

    /**
     * Returns the live list, not a copy; callers iterating it should synchronize on it as the
     * worker threads do.
     */
    public LinkedList<DanmakuChat> getShowingDanmaku() {
        return DanmakuShowingList;
    }

    /**
     * With speed in px per ms, an interval of 16 at speed 0.16 moves each comment about 2.6 px
     * left.
     */
    public void goShowingDanmaku(long interval) {
        synchronized (DanmakuShowingList) {
            for (DanmakuChat bd : DanmakuShowingList) {
                bd.x -= (double) interval * bd.speed;
            }
        }
    }

    /**
     * Re-sorting ascending lets updateShowingDanmakus stop at the first comment that is not yet
     * due.
     */
    public void addPreparingDanmakus(LinkedList<DanmakuChat> toadd) {
        synchronized (DanmakuPreparingList) {
            DanmakuPreparingList.addAll(toadd);
            Collections.sort(DanmakuPreparingList, new Comparator<DanmakuChat>() {
                @Override
                public int compare(DanmakuChat lhs, DanmakuChat rhs) {
                    return (int) (lhs.playerTime - rhs.playerTime);
                }
            });
        }
    }

    private void updateShowingDanmakus() {
        LinkedList<DanmakuChat> toDel = new LinkedList<DanmakuChat>();
        // Player position compared against each comment's playerTime.
        long currentTime = (long) FifoController.getCurrentPlayTime();

        synchronized (DanmakuPreparingList) {
            for (Iterator iterator = DanmakuPreparingList.iterator(); iterator.hasNext(); ) {
                DanmakuChat baseDanmaku = (DanmakuChat) iterator.next();
                // The queue is sorted, so every later comment is still in the future.
                if (baseDanmaku.playerTime > currentTime) {
                    break;
                }
                // An item is due only within TIME_DANMAKU_MAX_TOLERATE (90000 ms of play time) after
                // its playerTime. Older non-essential items are discarded without being shown.
                if (baseDanmaku.playerTime <= currentTime
                        && baseDanmaku.playerTime + TIME_DANMAKU_MAX_TOLERATE >= currentTime) {
                    // A non-essential comment counts as placed even when AddDanmaku finds no free
                    // lane, so it is dropped; an essential one stays queued and is retried on the
                    // next pass.
                    boolean placed = !isShowMode || AddDanmaku(baseDanmaku)
                            || baseDanmaku.ShowPriority != DanmakuChat.SHOW_PRIORITY_TYPE_ESSENTIAL;

                    // Every due item is also forwarded to the background handler once it leaves
                    // the queue, even when show mode is off.
                    if (placed) {
                        if (backgroundHandler != null) {
                            Message msg = backgroundHandler.obtainMessage(ACTION_DANMAKU_MSG_NEW_CHAT);
                            msg.obj = baseDanmaku;
                            backgroundHandler.sendMessage(msg);
                        }
                        toDel.add(baseDanmaku);
                    }

                } else if (baseDanmaku.ShowPriority != DanmakuChat.SHOW_PRIORITY_TYPE_ESSENTIAL) {
                    // Stale non-essential comments are discarded; stale essential ones stay in the
                    // queue.
                    toDel.add(baseDanmaku);
                }
            }

            // Removal waits until iteration ends, since changing the list mid-iteration would
            // throw ConcurrentModificationException.
            DanmakuPreparingList.removeAll(toDel);
        }

        toDel.clear();
        int sizedel = 0;
        synchronized (DanmakuShowingList) {
            for (DanmakuChat bd : DanmakuShowingList) {
                // A comment is gone once its right edge, x plus width, is left of 0.
                if (bd.width + bd.x < 0) {
                    toDel.add(bd);

                    // Counted in pixels, e.g. a 300 by 40 bitmap adds 12000, and passed to the
                    // displayer's cache manager through DelMemory after the loop.
                    sizedel += bd.drawingCache.getHeight() * bd.drawingCache.getWidth();
                    bd.drawingCache.recycle();
                }
            }
            mdisplayer.mDanmakuDrawingCacheManager.DelMemory(sizedel);
            DanmakuShowingList.removeAll(toDel);
        }
    }

    /**
     * Connection and polling loop. Each outer pass sets up a session: it checks posting
     * permission, resolves the room id, takes the uid if logged in, initializes the native client
     * and joins. The inner loop then polls every 3000 ms until isalive goes false or
     * isChangeChannel is set. An interrupt from changeChannel cuts a sleep short through the inner
     * catch, and the outer loop starts a fresh session with the new ChannelId.
     */
    Thread addDanmakuThread = new Thread() {
        @Override
        public void run() {
            loopAdd:
            while (isalive) {
                isChangeChannel = false;
                try {
                    // The permission check uses GlobalConfig's current channel id, while the room
                    // lookup and joins use the ChannelId field.
                    canShowDanmaku(HttpUtil
                            .getRequestStrive(
                                    String.format(
                                            "http://sm.stream-service.example/SrcManager/ForbiddenTiming?op=getjson&types=comment&cid=%1$s",
                                            GlobalConfig.instance().getCurrentChannel().getChannelID()),
                                    null));
                    roomid = ParseHotwordsJson(
                            HttpUtil.getRequest("http://sm.stream-service.example/SrcManager/roominfo?cid="
                                    + ChannelId, null));
                    if (GlobalConfig.instance().getUserInfo().checkLogin()) {
                        uid = GlobalConfig.instance().getUserInfo().getUid();
                    }
                    GlobalConfig.instance().getApplicationContext();
                    try {
                        LogOut.d("======== from java   init client");
                        // isalive is rechecked after each blocking step so EndShow stops the
                        // thread before another join.
                        if (!isalive) {
                            break loopAdd;
                        }
                        initClient();
                    } catch (Exception e) {
                        // a failed init is retried through setClientInfo below
                    }
                    // These two-second waits sit outside the inner try, so an interrupt here
                    // reaches the outer catch and restarts the session.
                    sleep(2000);
                    if (!isalive) {
                        break loopAdd;
                    }
                    LogOut.d("======== from java   try to join room, room=" + roomid
                            + ", uid=" + uid + ", cid=" + ChannelId);
                    setClientInfo(roomid, uid, ChannelId, true);
                    sleep(2000);
                    if (!isalive) {
                        break loopAdd;
                    }
                    // Both timers start at join time, so the first rotating re-join comes five
                    // minutes later and the heartbeat timeout counts from here.
                    setChannelInfoClock = System.currentTimeMillis();
                    lastHeartbeat = setChannelInfoClock;
                    while (isalive && !isChangeChannel) {
                        try {
                            // Re-sends the full join whenever the native side reports not being in
                            // the room.
                            if (!hasJoinedRoom()) {
                                LogOut.d("======= hasJoinedRoom,setClientInfo.roomid="
                                        + roomid);
                                setClientInfo(roomid, uid, ChannelId, true);
                            }
                            long cur = System.currentTimeMillis();

                            // Each period sends one identifier, cycling room, uid, channel; with a
                            // null uid the uid step is skipped. The index is a field and is not
                            // reset on channel change.
                            if ((cur - setChannelInfoClock) > DANMAKU_SET_CHANNELINFO_TIME) {

                                if (setChannelInfoIndex == 0) {
                                    LogOut.d("======== from java   try to join room= " + roomid);
                                    setClientInfo(roomid, null, null, true);
                                    if (uid == null) {
                                        setChannelInfoIndex = 2;
                                    } else {
                                        setChannelInfoIndex++;
                                    }
                                } else if (setChannelInfoIndex == 1) {
                                    LogOut.d("======== from java   try to join room= " + uid);
                                    setClientInfo(null, uid, null, true);
                                    setChannelInfoIndex++;
                                } else if (setChannelInfoIndex == 2) {
                                    LogOut.d("======== from java   try to join room= " + ChannelId);
                                    setClientInfo(null, null, ChannelId, true);
                                    setChannelInfoIndex = 0;
                                }

                                setChannelInfoClock = cur;

                                // Posting permission is refreshed on the same five-minute
                                // schedule.
                                canShowDanmaku(HttpUtil
                                        .getRequestStrive(
                                                String.format(
                                                        "http://sm.stream-service.example/SrcManager/ForbiddenTiming?op=getjson&types=comment&cid=%1$s",
                                                        GlobalConfig.instance()
                                                                .getCurrentChannel().getChannelID()),
                                                null));
                            }

                            // While paused, no polling or heartbeat check happens, but the
                            // rotating re-join above still runs.
                            if (ispause) {
                                sleep(1000);
                                continue;
                            }

                            // The timer restarts from now, so resets come no more often than every
                            // 90000 ms.
                            if ((cur - lastHeartbeat) > TIMEOUT_OF_HEARTBEAT) {
                                lastHeartbeat = cur;
                                resetClient();
                                sleep(1000);
                                continue;
                            }

                            // A client that is not alive gets a full join and a 2000 ms wait
                            // before polling resumes.
                            if (!isClientAlive()) {
                                LogOut.d("======== from java   wait for client alive");
                                setClientInfo(roomid, uid, ChannelId, true);
                                sleep(2000);
                                continue;
                            }
                            LogOut.d("======== from java   getChat");
                            ArrayList<DanmakuChat> chats = new ArrayList<DanmakuChat>();
                            ArrayList<String> messages = new ArrayList<String>();
                            // The native call fills both lists: chats become comments, and
                            // messages are control strings such as heartbeat.
                            getChat(chats, messages, 50);
                            // When posting is not allowed, fetched chats are discarded but
                            // messages are still read below.
                            if (canShowDamaku) {
                                int textSize = GetTextSize();
                                LinkedList<DanmakuChat> toadd = new LinkedList<DanmakuChat>();
                                for (int i = 0; i < chats.size(); i++) {
                                    DanmakuChat temChat = chats.get(i);
                                    LogOut.d("======== from java   getChat=" + temChat.toString());
                                    String text = temChat.chatText;
                                    if (!StringUtils.isEmpty(text)) {
                                    	temChat.chatText = text;
                                        // Forces the alpha byte to opaque, e.g. 0x00FF0000 becomes
                                        // 0xFFFF0000.
                                        temChat.textColor  = temChat.textColor | 0xFF000000;
                                        // Blanking the nickname also keeps the concatenation below
                                        // from measuring the word null.
                                        if (!IsNickname || temChat.nickName == null) {
                                            temChat.nickName = "";
                                        }
                                        temChat.sex = 0;
                                        temChat.textSize = textSize;
                                        temChat.speed = GetSpeed((temChat.nickName) + (text));
                                        // Received comments are non-essential, so they are dropped
                                        // when no lane is free or they are over 90000 ms late.
                                        temChat.ShowPriority = DanmakuChat.SHOW_PRIORITY_TYPE_NON_ESSENTIAL;
                                        mdisplayer.measure(temChat);
                                        toadd.add(temChat);
                                    }
                                }
                                addPreparingDanmakus(toadd);
                            }

                            for(String msg:messages) {
                                LogOut.d("======== from java   geMessage=" + msg);
                                // A heartbeat is stamped with the time taken at the start of this
                                // iteration.
                                if ("heartbeat".equals(msg)) {
                                    lastHeartbeat = cur;
                                }
                            }
                            chats.clear();
                            messages.clear();
                            // An interrupt here lands in the inner catch, which loops back to
                            // check isChangeChannel.
                            Thread.sleep(TIME_ADD_PREPARING_DANMAKUS);
                        } catch (Exception e) {
                            // nothing to do
                        }
                    }
                } catch (Exception e) {
                    continue loopAdd;
                }
            }
            LogOut.d("exit");
        }
    };

    /**
     * Every 456 ms, unless paused, runs updateShowingDanmakus; exceptions are swallowed so the
     * loop runs until isalive goes false.
     */
    Thread updateDanmakuThread = new Thread() {
        @Override
        public void run() {
            while (isalive) {
                try {
                    if (!ispause) {
                        updateShowingDanmakus();
                    }
                    Thread.sleep(TIME_UPDATE_SHOWING_DANMAKUS);
                } catch (Exception e) {
                    // 空处理,循环不断
                }
            }
        }
    };

    /**
     * Each thread object can be started only once, so a second call throws
     * IllegalThreadStateException.
     */
    public void StartShow() {
        isalive = true;
        addDanmakuThread.start();
        updateDanmakuThread.start();
    }

    /**
     * Interrupting wakes both threads so they see isalive false and exit. The lists and the
     * displayer end up null, so methods that lock the lists or use the displayer must not be
     * called afterwards.
     */
    public void EndShow() {
        isalive = false;
        if (addDanmakuThread != null) {
            addDanmakuThread.interrupt();
        }
        if (updateDanmakuThread != null) {
            updateDanmakuThread.interrupt();
        }
        onDestroy();
        if (DanmakuShowingList != null) {
            synchronized (DanmakuShowingList) {
                for (DanmakuChat bd : DanmakuShowingList) {
                    if (bd.drawingCache != null) {
                        bd.drawingCache.recycle();
                    }
                }
                DanmakuShowingList.clear();
                DanmakuShowingList = null;
            }
        }
        if (DanmakuPreparingList != null) {
            DanmakuPreparingList.clear();
            DanmakuPreparingList = null;
        }
        if (mdisplayer != null) {
            mdisplayer.clear();
            mdisplayer = null;
        }

    }

    /**
     * Comments whose right edge is still past Width have not fully entered, so their vertical span
     * blocks that lane. Each span is packed as top << 16 | bottom so one sort orders spans by top,
     * and StartYLine joins as a span with top 0 ending at the band top. The scan takes the first
     * gap between one span's bottom and the next span's top that fits the new height, else the
     * last span's bottom. New comments start at x = Width.
     */
    private boolean AddDanmaku(DanmakuChat bDanmaku) {
        synchronized (DanmakuShowingList) {
            int YLocation = 0;
            LinkedList<Integer> testBedList = new LinkedList<Integer>();
            for (DanmakuChat bd : DanmakuShowingList) {
                if (bd.width + bd.x > Width) {
                    int left = (int) bd.y;
                    int right = (int) (left + bd.height);
                    // The packing keeps order only while top and bottom fit in 16 bits.
                    testBedList.add(left << 16 | right);
                }
            }
            testBedList.add(StartYLine);
            Collections.sort(testBedList, mComparatorInt);
            int prey = 0;
            // Example with StartYLine 0, blocking spans 0-40, 40-80 and 120-160, and height 40:
            // the bottoms step through 0, 40 and 80, then the gap from 80 to 120 fits, so y is 80.
            for (int i = 0; i < testBedList.size(); i++) {
                if (i == 0) {
                    prey = testBedList.get(0);
                    YLocation = prey;
                    continue;
                }
                int cury = testBedList.get(i);
                if ((cury >> 16) - (prey & 0xFFFF) >= bDanmaku.height) {
                    YLocation = prey & 0xFFFF;
                    break;
                }
                YLocation = cury & 0xFFFF;
                prey = cury;
            }
            // A spot that would run past the band's bottom is rejected and false is returned.
            if (YLocation + bDanmaku.height > EndYLine) {
                return false;
            }
            bDanmaku.y = YLocation;

            bDanmaku.x = Width;
            DanmakuShowingList.add(bDanmaku);
            return true;
        }
    }

    /**
     * Returns false only when posting is not allowed; empty text returns true without sending, and
     * over-long text shows a toast and returns true. A valid comment is sent through the native
     * client and also queued locally.
     */
    public boolean sendDanmaku(String chat) {
        if (!canShowDamaku) {
            return false;
        }
        if (StringUtils.isEmpty(chat)) {
            return true;
        } else if (chat.length() > max_danmaku_lenght) {
            UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), R.string.damaku_too_long);
            return true;
        }
        int textSize = GetTextSize();
        long sendTime = (long) FifoController.getCurrentPlayTime();
        sendChat(chat, -1, sendTime, GlobalConfig.instance().getUserInfo().getUserName());
        DanmakuChat bDanmaku = new DanmakuChat();
        bDanmaku.nickName = GlobalConfig.instance().getUserInfo().getUserName();
        bDanmaku.sex = 0;
        bDanmaku.chatText = chat;
        // -1 is 0xFFFFFFFF, opaque white.
        bDanmaku.textColor = -1;
        bDanmaku.textSize = textSize;
        mdisplayer.measure(bDanmaku);
        // Essential, so it is retried until a lane is free instead of being dropped.
        bDanmaku.ShowPriority = DanmakuChat.SHOW_PRIORITY_TYPE_ESSENTIAL;
        bDanmaku.playerTime = sendTime;
        bDanmaku.speed = GetSpeed(bDanmaku.nickName + chat);
        synchronized (DanmakuPreparingList) {
            // Placed at the head with the current play time, so the next update pass reaches it
            // first and finds it due.
            DanmakuPreparingList.addFirst(bDanmaku);
        }
        return true;
    }

    // 得到字体大小
    private int GetTextSize() {
        int textSize;
        if (IsBigText) {
            textSize = getPixels(TypedValue.COMPLEX_UNIT_SP, DANMAKU_BIG_TEXT_SP);
        } else {
            textSize = getPixels(TypedValue.COMPLEX_UNIT_SP, DANMAKU_SMALL_TEXT_SP);
        }
        return textSize;
    }

    private Random aRandom;

    // 得到移动速度
    private float GetSpeed(String text) {
        float speed;
        switch (textSpeedLevel) {
            case 0:
                speed = danmaku_slow_speed;
                break;
            case 2:
                speed = danmaku_high_speed;
                break;
            default:
                speed = danmaku_medium_speed;
        }
        int textsize = GetTextSize();
        Paint paint = new Paint();
        paint.setTextSize(textsize);
        float width = paint.measureText(text);
        return (float) (speed * (0.7 + Math.log10(2 + (width / 30.0f))));
    }

    // 转换大小
    private int getPixels(int Unit, float size) {
        // Resources.getSystem() supplies the system's display metrics and font scale rather than
        // an application context's.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) TypedValue.applyDimension(Unit, size, metrics);
    }

    /**
     * Invalid JSON leaves canShowDamaku as it was, and a reply without a comment object throws
     * inside getJSONObject and is only logged. With show mode off, the current flag is posted to
     * backgroundHandler even when status is absent.
     */
    private void canShowDanmaku(String jsonString) {
        try {
            if (JSONUtil.isValidJSONObject(jsonString)) {
                JSONObject json = new JSONObject(jsonString).getJSONObject("comment");
                if (json != null && json.has("status")) {
                    canShowDamaku = json.getBoolean("status");
                }

                if (!isShowMode && backgroundHandler != null) {
                    Message msg = backgroundHandler.obtainMessage(ACTION_DANMAKU_WHETHER_CAN_CHAT);
                    Bundle b = new Bundle();
                    b.putBoolean(KEY_WHETHER_CAN_CHAT, canShowDamaku);
                    msg.setData(b);
                    backgroundHandler.sendMessage(msg);
                }

            }
        } catch (Exception e) {
            LogOut.trace("不忍直视  ", e);
        }
    }

    /**
     * Recycles every cached bitmap, reports the freed pixel count to the cache manager and empties
     * both lists; the two locks are taken one after the other, never nested.
     */
    public void clear() {
        synchronized (DanmakuShowingList) {
            int sizedel = 0;
            for (DanmakuChat bd : DanmakuShowingList) {
                if (bd.drawingCache != null) {
                    sizedel += bd.drawingCache.getHeight() * bd.drawingCache.getWidth();
                    bd.drawingCache.recycle();
                }
            }
            mdisplayer.mDanmakuDrawingCacheManager.DelMemory(sizedel);
            DanmakuShowingList.clear();
        }
        synchronized (DanmakuPreparingList) {
            DanmakuPreparingList.clear();
        }
    }

    /**
     * Pausing stops the update pass and polling until Resume, while the connection loop keeps its
     * rotating re-joins.
     */
    public void clearAndPause() {
        clear();
        ispause = true;
    }

    public void Resume() {
        ispause = false;
    }

    private boolean ispause;

    /**
     * Returns the _id string used as the room id; empty, invalid or _id-less input yields null,
     * and the invalid and missing cases are logged.
     */
    public String ParseHotwordsJson(String jsonSting) {
        if (StringUtils.isEmpty(jsonSting)) {
            return null;
        }
        String s = null;
        try {
            if (!JSONUtil.isValidJSONObject(jsonSting)) {
                throw new IllegalArgumentException("error happen While Parse Hotwords Json");
            }
            JSONObject json = new JSONObject(jsonSting);

            s = json.getString("_id");

        } catch (Exception e) {
            LogOut.trace("Error while Parse Hotwords Json", e);
        }
        return s;
    }

    /**
     * Takes effect at the next session setup; changeChannel also forces that setup.
     */
    public void setCurrentChannelId(String id) {
        ChannelId = id;
    }

    private ComparatorInt mComparatorInt;

    /**
     * Sorts packed spans ascending by subtraction, which is exact while packed values are
     * non-negative, i.e. tops below 32768.
     */
    private class ComparatorInt implements Comparator<Integer> {

        @Override
        public int compare(Integer lhs, Integer rhs) {
            return lhs - rhs;
        }
    }

    /**
     * The connection loop uses initClient, setClientInfo, hasJoinedRoom, isClientAlive,
     * resetClient and the three-argument getChat, reading the passed lists after the call.
     */
    public native void initClient();

    @Deprecated
    public native boolean isClientConnected();

    public native boolean isClientAlive();

    /**
     * Called with all three identifiers for a full join, and with only one non-null for the
     * rotating re-join.
     */
    public native boolean setClientInfo(String roomId, String uid, String channelId, boolean join);

    public native int getChat(ArrayList<DanmakuChat> chats, ArrayList<String> messages, int msgSize);

    public native int getChat(ArrayList<DanmakuChat> chats, ArrayList<String> messages);

    public native int getChat(ArrayList<DanmakuChat> chats, int msgSize);

    public native int getChat(ArrayList<DanmakuChat> chats);

    public native boolean sendChat(String chat, int textColor, long playerTime, String nickName);

    public native void setMaxMessageSize(int sz);

    public native void exitAll();

    public native void closeClient();

    public native boolean hasJoinedRoom();

    public native void resetClient();

    /**
     * Affects where comments and permission updates go from the next message on.
     */
    public void setBackgroundHandler(Handler _backgroundHandler) {
        backgroundHandler = _backgroundHandler;
    }

    /**
     * ChannelId is set before isChangeChannel so the restarted session reads the new id; exitAll
     * leaves the current session and the interrupt cuts short any sleep in the poll loop.
     */
    public void changeChannel(String cid) {
        ChannelId = cid;
        exitAll();
        isChangeChannel = true;
        if (addDanmakuThread != null && addDanmakuThread.isAlive()) {
            addDanmakuThread.interrupt();
        }
    }

    public void setShowMode(boolean showing) {
        isShowMode = showing;
    }

    /**
     * Dropping the handler stops further messages; EndShow calls this before releasing the lists.
     */
    public void onDestroy() {
        exitAll();
        closeClient();
        backgroundHandler = null;
        LogOut.d("destroy danmaku");
    }
}
