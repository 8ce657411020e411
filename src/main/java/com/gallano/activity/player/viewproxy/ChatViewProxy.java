/*
 * Builds the chat panel of the video player and turns incoming danmaku and admin messages into
 * rows of a capped ChatContent list, shown through PortraitPlayerChatAdapter. Messages arrive on
 * mDanmakuMessageHandler. Code 10 shows a danmaku now, defers it by re-posting it as code 20, or
 * drops it, depending on its timestamp against the player position; code 21 adds an admin line. A
 * scroll listener and chatScrollHandler share the chatScrollToButtom flag, which decides whether a
 * new row pulls the list to its end. The adapter is bound once to the danmakus list, so every
 * change to that list must be followed by notifyDataSetChanged.
 */
package com.gallano.activity.player.viewproxy;

import air.fyzb3.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.WeakHandler;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.activity.player.portrait.ChatContent;
import com.gallano.activity.player.portrait.PortraitPlayerChatAdapter;
import com.gallano.danmaku.DanmakuChat;
import com.gallano.util.LogOut;
import com.libfifo.FifoController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatViewProxy {

    protected String TAG = "ChatViewProxy";
    private VideoPlayerActivity mOwner;
    private View mContentView;
    private ListView p_chatListView;//聊天列表
    /**
     * True while new rows should scroll the list to the end. It starts true and is changed only by
     * messages handled on chatScrollHandler.
     */
    private boolean chatScrollToButtom = true;//是否滑到最底部

    private InputMethodManager imm;
    private int danmaku_maxLenght; //弹幕中最多包含的字数
    /**
     * Cap on danmakus: each add path removes index 0 when the size has reached this value, so the
     * list holds at most 1000 entries.
     */
    private static final int DANMAKU_LIST_MAX_SIZE = 1000; // 最多1000条弹幕
    /**
     * Upper bounds, in milliseconds, of the relative-time buckets used by buildTimeLine: 3, 5, 10,
     * 15 and 30 minutes. For example, 1000 * 60 * 3 = 180000.
     */
    private static final long TIMELINE_JUST_NOW = 1000 * 60 * 3;// 小于这个时间，提示为刚刚
    private static final long TIMELINE_LESS_5 = 1000 * 60 * 5; // 小于这个时间,提示为三分钟前
    private static final long TIMELINE_LESS_10 = 1000 * 60 * 10; // 小于这个时间,提示为五分钟前
    private static final long TIMELINE_LESS_15 = 1000 * 60 * 15; // 小于这个时间,提示为十分钟前
    private static final long TIMELINE_LESS_30 = 1000 * 60 * 30; // 小于这个时间,提示为十五分钟前
    private static final int TIME_DANMAKU_MAX_TOLERATE = 90000; //弹幕时间戳早于当前播放时间超过90秒，不显示
    /**
     * The what codes for chatScrollHandler, which turn auto-scroll on or off.
     */
    private static final int CHATLV_CAN_SCROLL = 1001;
    private static final int CHATLV_NO_SCROLL = 1002;
    private PortraitPlayerChatAdapter chatAdapter;
    private List<ChatContent> danmakus = new ArrayList<ChatContent>();

    /**
     * Both handlers extend WeakHandler and reach the proxy through getOwner; they do nothing when
     * getOwner returns null.
     */
    private Handler chatScrollHandler = new ChatScrollHandler(this);
    public Handler mDanmakuMessageHandler = new DanmakuMessageHandler(this);


    private static class ChatScrollHandler extends WeakHandler<ChatViewProxy> {

        public ChatScrollHandler(ChatViewProxy owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final ChatViewProxy chatViewProxy = getOwner();
            if (chatViewProxy != null) {
                switch (msg.what) {
                    case CHATLV_CAN_SCROLL:
                        chatViewProxy.chatScrollToButtom = true;
                        break;
                    case CHATLV_NO_SCROLL:
                        chatViewProxy.chatScrollToButtom = false;
                        break;
                }
            }
        }
    }

    private static class DanmakuMessageHandler extends WeakHandler<ChatViewProxy> {

        public DanmakuMessageHandler(ChatViewProxy owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final ChatViewProxy chatViewProxy = getOwner();
            if (chatViewProxy != null) {
                DanmakuChat tempChat;
                switch (msg.what) {
                    case 10: // 收到弹幕
                        tempChat = (DanmakuChat) msg.obj;
                        //若弹幕达到最大数量，则先移除最前面的一条，再添加新的
                        if (chatViewProxy.danmakus.size() == DANMAKU_LIST_MAX_SIZE) {
                            chatViewProxy.danmakus.remove(0);
                        }
                        // Three outcomes follow, with both times in milliseconds of player time.
                        // With currentTime 100000, a saytime of 103000 is shown now. A saytime of
                        // 108000 fails the 5000 ms window and is re-posted as code 20 after 8000
                        // ms. A saytime of 5000 is 95000 behind, past the tolerance, so it is
                        // dropped. The else-if fires only for danmaku more than 5 s ahead, because
                        // anything closer passes the first test.
                        Long saytime = tempChat.getPlayerTime();
                        long currentTime = (long) FifoController.getCurrentPlayTime();
                        String nickname = tempChat.nickName;
                        String chat = tempChat.chatText;
                        int gender = tempChat.getGender();
                        //若弹幕时间戳不晚于当前播放时间5秒，且早于当前播放时间不超过90秒，则显示（由于网络等原因，偶尔会出现弹幕晚到的情况）。超过90秒的弹幕不再显示
                        //若弹幕时间戳比当前播放时间大5秒以上，则延时到对应时间再显示
                        if (saytime <= currentTime + 5000 && currentTime - saytime <= TIME_DANMAKU_MAX_TOLERATE) {
                            // The row's say time is the wall-clock time of receipt, not the
                            // danmaku's player time, so its label starts in the just-now bucket.
                            ChatContent cc = new ChatContent(nickname, chat, chatViewProxy.buildTimeLine(System.currentTimeMillis()), false, gender);
                            cc.setSayTime(System.currentTimeMillis());
                            chatViewProxy.danmakus.add(cc);
                            // Every stored row's label is recomputed from its say time, so labels
                            // age only when a new message arrives.
                            for (int i = 0; i < chatViewProxy.danmakus.size(); i++) {
                                chatViewProxy.danmakus.get(i).setTimeLine(chatViewProxy.buildTimeLine(chatViewProxy.danmakus.get(i).getSayTime()));
                            }
                            chatViewProxy. chatAdapter.notifyDataSetChanged();
                            // Skipped while chatScrollToButtom is false, that is, from a touch or
                            // fling until 10 seconds after the list goes idle.
                            if (chatViewProxy.chatScrollToButtom) {
                                // 滚动到末尾
                                chatViewProxy. p_chatListView.setSelection(chatViewProxy.danmakus.size());
                            }
                        } else if (saytime > currentTime) {
                            // The deferred message carries the same DanmakuChat object;
                            // obtainMessage takes a Message from the handler's pool.
                            Message message = chatViewProxy.mDanmakuMessageHandler.obtainMessage();
                            message.what = 20;
                            message.obj = tempChat;
                            chatViewProxy.mDanmakuMessageHandler.sendMessageDelayed(message, saytime - currentTime);
                        }
                        break;
                    case 11: // 是否允许发言
                        boolean canChat = msg.getData().getBoolean("whether_can_chat");
                        break;
                    case 20: // 延时显示的弹幕
                        // A deferred danmaku is shown when its delay ends, without checking the
                        // play position again. After that it goes through the same cap, label and
                        // scroll steps as code 10.
                        DanmakuChat featureChat = (DanmakuChat) msg.obj;
                        if (chatViewProxy.danmakus.size() == DANMAKU_LIST_MAX_SIZE) {
                            chatViewProxy.danmakus.remove(0);
                        }
                        ChatContent cc = new ChatContent(featureChat.nickName,
                                featureChat.chatText,
                                chatViewProxy.buildTimeLine(System.currentTimeMillis()),
                                false,
                                featureChat.getGender());
                        cc.setSayTime(System.currentTimeMillis());
                        chatViewProxy.danmakus.add(cc);
                        for (int i = 0; i < chatViewProxy.danmakus.size(); i++) {
                            chatViewProxy.danmakus.get(i).setTimeLine(chatViewProxy.buildTimeLine(chatViewProxy.danmakus.get(i).getSayTime()));
                        }
                        chatViewProxy.chatAdapter.notifyDataSetChanged();
                        if (chatViewProxy.chatScrollToButtom) {
                            // 滚动到末尾
                            chatViewProxy.p_chatListView.setSelection(chatViewProxy.danmakus.size());
                        }
                        break;
                    case 21: // 管理员消息
                        Object object = msg.obj;
                        // Only CharSequence payloads are accepted, which keeps any span styling in
                        // the admin text; any other payload is ignored.
                        if (object != null && object instanceof CharSequence) {
                            CharSequence ssp = (CharSequence) object;
                            // Gender 1 makes the adapter show the female avatar beside the admin
                            // name.
                            ChatContent adminChat = new ChatContent(chatViewProxy.mOwner.getResources().getString(R.string.portrait_chat_admin),
                                    ssp, chatViewProxy.buildTimeLine(System.currentTimeMillis()),
                                    false,
                                    1);
                            adminChat.setSayTime(System.currentTimeMillis());
                            if (chatViewProxy.danmakus.size() == DANMAKU_LIST_MAX_SIZE) {
                                chatViewProxy.danmakus.remove(0);
                            }
                            chatViewProxy.danmakus.add(adminChat);
                            chatViewProxy.chatAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Inflates the panel and looks up the list before calling initContentView, which needs
     * p_chatListView to be set.
     */
    public ChatViewProxy(VideoPlayerActivity owner, ViewGroup container) {
        mOwner = owner;
        LogOut.d(TAG + " onCreateView");
        mContentView = LayoutInflater.from(owner).inflate(R.layout.view_videoplay_chat, container, false);
        p_chatListView = (ListView) mContentView.findViewById(R.id.p_chat_list);
        initContentView();
    }

    public View GetContentView() {
        return mContentView;
    }

    private void initContentView() {
        // 初始化键盘管理对象
        imm = (InputMethodManager) mOwner.getSystemService(Context.INPUT_METHOD_SERVICE);
        danmaku_maxLenght = mOwner.getResources().getInteger(R.integer.fyzb_danmaku_maxLenght);
        chatAdapter = new PortraitPlayerChatAdapter(mOwner);
        // The adapter keeps this same list object, so the handlers' edits to danmakus reach the
        // view after notifyDataSetChanged.
        chatAdapter.bindData(danmakus);
        p_chatListView.setAdapter(chatAdapter);
        p_chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int state) {
                // Touch and fling cancel any pending re-enable and turn auto-scroll off at once.
                // Going idle re-enables it after 10000 ms, and a new touch inside that window
                // cancels the re-enable again.
                switch (state) {
                    case OnScrollListener.SCROLL_STATE_IDLE://空闲时
                    {
                        Message msg0 = chatScrollHandler.obtainMessage(CHATLV_CAN_SCROLL);
                        // 10秒后恢复自动滚动
                        chatScrollHandler.sendMessageDelayed(msg0, 10000);
                        break;
                    }
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                        // 一旦用户开始滑动，就不需要自动滚动弹幕
                        chatScrollHandler.removeMessages(CHATLV_CAN_SCROLL);
                        Message msg2 = chatScrollHandler.obtainMessage(CHATLV_NO_SCROLL);
                        chatScrollHandler.sendMessage(msg2);
                        break;
                    }
                    case OnScrollListener.SCROLL_STATE_FLING:
                    {
                        chatScrollHandler.removeMessages(CHATLV_CAN_SCROLL);
                        Message msg1 = chatScrollHandler.obtainMessage(CHATLV_NO_SCROLL);
                        chatScrollHandler.sendMessage(msg1);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
        chatAdapter.notifyDataSetChanged();

    }

    /**
     * Maps the gap between now and sayTime to a label. A gap of 4 minutes (240000 ms) lands in the
     * second branch and gives the three-minutes-ago text. A gap of 40 minutes falls through to
     * sayTime formatted as HH:mm in the default time zone. A sayTime in the future gives a
     * negative gap and lands in the first branch.
     */
    private String buildTimeLine(long sayTime) {
        String timeline;
        long curTime = System.currentTimeMillis();
        if (curTime - sayTime <= TIMELINE_JUST_NOW) {
            timeline = "刚刚";
        } else if (curTime - sayTime <= TIMELINE_LESS_5 && curTime - sayTime > TIMELINE_JUST_NOW) {
            timeline = "三分钟前";
        } else if (curTime - sayTime <= TIMELINE_LESS_10 && curTime - sayTime > TIMELINE_LESS_5) {
            timeline = "五分钟前";
        } else if (curTime - sayTime <= TIMELINE_LESS_15 && curTime - sayTime > TIMELINE_LESS_10) {
            timeline = "十分钟前";
        } else if (curTime - sayTime <= TIMELINE_LESS_30 && curTime - sayTime > TIMELINE_LESS_15) {
            timeline = "十五分钟前";
        } else {
            Date date = new Date(sayTime);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            timeline = sdf.format(date);
        }
        return timeline;
    }

    /**
     * Chooses the background setter by SDK level, because setBackground exists only from API 16.
     */
    private void setTextViewBackground(TextView view, Drawable drawable) {
        int versionCode = Build.VERSION.SDK_INT;
        if (versionCode < 16) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Empties the shared list and redraws. Code-20 messages already queued still add rows
     * afterwards.
     */
    public void cleanChat() {
        danmakus.clear();
        chatAdapter.notifyDataSetChanged();
    }


}
