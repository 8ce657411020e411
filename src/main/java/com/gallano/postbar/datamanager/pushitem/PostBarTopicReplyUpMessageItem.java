/*
 * A push-message item for a like on the user's comment in a topic: it holds the topic id and an
 * optional floor number, reports type id 103, and shares its icon with the recommend item.
 * Clicking it opens the topic replies screen, passing the floor when it is nonzero. toJson adds
 * "tid" and "replyFloor" to the base fields. fromJson reads the floor separately, so a message
 * without it still loads with floor 0.
 */
package com.gallano.postbar.datamanager.pushitem;

import air.fyzb3.R;

import android.content.Context;
import android.content.Intent;

import com.gallano.activity.FyzbPostBarTopicRepliesActivity;
import com.gallano.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBarTopicReplyUpMessageItem extends PostBarBaseMessageItem {
    private String tid;
    /**
     * Zero means no floor: no extra is sent on click, and fromJson uses zero when the key is
     * absent or unreadable.
     */
    private int replyFloor = 0;//如果replyfloor>0 则需要跳转到对应的楼层

    public PostBarTopicReplyUpMessageItem(int replyFloor, String tid, String uid,
            String uname, String figurl, long time, String threadTitle, boolean saw) {
        super(uid, uname, figurl, time, threadTitle, saw);
        this.tid = tid;
        this.replyFloor = replyFloor;
    }

    @Override
    public int getTypeId() {
        return 103;
    }

    @Override
    public void onClick(Context context) {
        super.onClick(context);

        if(StringUtils.isNotEmpty(tid)){
            Intent intent = new Intent(context, FyzbPostBarTopicRepliesActivity.class);
            intent.putExtra("tid", tid);
            intent.putExtra("from", "Msg");
            // The check is != 0, so a negative value would be forwarded as well.
            if(replyFloor != 0){//如果replyfloor>0 则需要跳转到对应的楼层
                intent.putExtra("replyFloor", replyFloor);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public String getContent() {
        // No body text; only the prefixed title describes this message.
        return "";
    }

    @Override
    public String getThreadTitle() {
        // The label "赞了你的评论:" ("liked your comment:") goes in front of the base title.
        return "赞了你的评论:"+super.getThreadTitle();
    }

    @Override
    public int getContentIconResourceId() {
        return R.drawable.fyzb_bar_topic_bottom_up;
    }

    /**
     * 将item所有信息保存到JSONObject中
     */
    @Override
    public JSONObject toJson(){
        JSONObject object = super.toJson();
        if(object != null){
            try {
                object.put("tid", tid);
                object.put("replyFloor", replyFloor);
            } catch (JSONException e) {
                // On a failed put the whole object is dropped rather than returned without the
                // topic fields.
                object = null;
            }
        }

        return object;
    }

    /**
     * 从jsonobject中获取数据，然后组装item对象
     * @param object
     */
    public static PostBarTopicReplyUpMessageItem fromJson(JSONObject object){

        PostBarTopicReplyUpMessageItem item = null;

        // Kept outside the main try, so a bad or absent floor does not cause the item to be
        // discarded.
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

            String tid = object.getString("tid");
            boolean saw = object.getBoolean("saw");

            // Built only if all required keys were read; otherwise null is returned.
            item = new PostBarTopicReplyUpMessageItem(replyFloor, tid, uid, uname, figurl, time, threadTitle, saw);

        } catch (JSONException exception) {}

        return item;
    }
}
