/*
 * Holds one row of the portrait chat list: the sender's name, the message text, a relative-time
 * label and flags that decide how the row is drawn. The view proxy builds instances and sets the
 * say time, and the adapter reads the name, text, gender and label back when it binds a row.
 */
package com.gallano.activity.player.portrait;

import air.fyzb3.R;

import com.gallano.util.GlobalConfig;

public class ChatContent {

    private int gender = 0;//性别，0-未注册，1-女性，2-男性
    private String nickName;//昵称
    private CharSequence chat;//弹幕内容
    private long publishTime;//发布弹幕时的时间
    private long sayTime;//说话的时间，毫秒
    private String timeLine;//说话距离现在的时间
    private boolean isMyChat;//是否是自己说话

    /**
     * An empty nickName is replaced by a string resource, so the row never shows a blank name.
     * nickName must not be null, because equals is called on it. setNickName below does not apply
     * this substitution.
     */
    public ChatContent(String nickName, CharSequence chat, String timeLine, boolean isMyChat, int gender) {
        if (nickName.equals("")) {
            this.nickName = GlobalConfig.instance().getResources().getString(R.string.portrait_chat_user_no_register);
        } else {
            this.nickName = nickName;
        }
        this.chat = chat;
        this.timeLine = timeLine;
        this.isMyChat = isMyChat;
        this.gender = gender;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public CharSequence getChat() {
        return chat;
    }

    public void setChat(CharSequence chat) {
        this.chat = chat;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(String timeLine) {
        this.timeLine = timeLine;
    }

    public long getSayTime() {
        return sayTime;
    }

    public void setSayTime(long sayTime) {
        this.sayTime = sayTime;
    }

    public boolean isMyChat() {
        return isMyChat;
    }

    public void setMyChat(boolean isMyChat) {
        this.isMyChat = isMyChat;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

}
