/*
 * A push-message item for a reply to the user's topic: it holds the reply text, the topic id and
 * an optional floor number on top of the base item's fields, and reports type id 100. Clicking it
 * opens the topic replies screen, passing the floor when one is set. toJson and fromJson use the
 * same keys, and fromJson tolerates a missing "replyFloor" so that older pushed messages still
 * load.
 */
package com.gallano.postbar.datamanager.pushitem;

import android.content.Context;
import android.content.Intent;

import com.gallano.activity.FyzbPostBarTopicRepliesActivity;
import com.gallano.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBarTopicReplyMessageItem extends PostBarBaseMessageItem {

    private String comment;
    private String tid;
    /**
     * Zero stands for no floor: onClick then leaves the extra out, and fromJson falls back to zero
     * when the key is absent.
     */
    private int replyFloor = 0;//如果replyfloor>0 则需要跳转到对应的楼层


    public PostBarTopicReplyMessageItem(int replyFloor, String tid, String comment, String uid,
            String uname, String figurl, long time, String threadTitle, boolean saw) {
        super(uid, uname, figurl, time, threadTitle, saw);

        this.comment = comment;
        this.tid = tid;
        this.replyFloor = replyFloor;
    }

    @Override
    public int getTypeId() {
        return 100;
    }

    @Override
    public void onClick(Context context) {
        super.onClick(context);

        if(StringUtils.isNotEmpty(tid)){
            //跳转到话题回复界面
            Intent intent = new Intent(context, FyzbPostBarTopicRepliesActivity.class);
            intent.putExtra("tid", tid);
            intent.putExtra("from", "Msg");
            // The test is != 0, so a negative floor would also be passed on to the replies screen.
            if(replyFloor != 0){//如果replyfloor>0 则需要跳转到对应的楼层
                intent.putExtra("replyFloor", replyFloor);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public String getThreadTitle() {

        // The label "回复了你的话题:" ("replied to your topic:") goes in front of the base title.
        return "回复了你的话题:"+super.getThreadTitle();
    }

    @Override
    public String getContent() {
        return comment;
    }


    @Override
    public int getContentIconResourceId() {
        // Zero means this kind supplies no icon resource.
        return 0;
    }

    /**
     * 将item所有信息保存到JSONObject中
     */
    @Override
    public JSONObject toJson(){
        JSONObject object = super.toJson();
        if(object != null){
            try {
                object.put("comment", comment);
                object.put("tid", tid);
                // The floor is written even when zero, so a round trip through fromJson gives back
                // the same value.
                object.put("replyFloor", replyFloor);
            } catch (JSONException e) {
                object = null;
            }
        }

        return object;
    }

    /**
     * 从jsonobject中获取数据，然后组装item对象
     * @param object
     */
    public static PostBarTopicReplyMessageItem fromJson(JSONObject object){

        PostBarTopicReplyMessageItem item = null;

        // The floor is read in its own try, before the main block, so an absent or non-integer
        // value leaves 0 instead of making the whole item null.
        int replyFloor = 0;
        //尝试读取一次replyFloor.兼容没有replyFloor的推送消息
        try {
            replyFloor = object.getInt("replyFloor");
        } catch (Exception e) {}

        try {
            String uid = object.getString("uid");
            String uname = object.getString("uname");
            String figurl = object.getString("figurl");
            long time = object.getLong("time");
            String threadTitle = object.getString("threadTitle");
            String comment = object.getString("comment");
            String tid = object.getString("tid");
            boolean saw = object.getBoolean("saw");

            // Reached only if every required key was read; any JSONException above leaves item
            // null.
            item = new PostBarTopicReplyMessageItem(replyFloor, tid, comment, uid, uname, figurl, time, threadTitle, saw);

        } catch (JSONException exception) {}

        return item;
    }
}
