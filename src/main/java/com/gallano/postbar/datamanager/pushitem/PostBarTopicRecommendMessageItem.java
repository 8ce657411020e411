/*
 * A push-message item for a topic recommendation: it adds a topic id to the sender, time, title
 * and seen fields kept by the base item, and reports type id 104. Clicking it opens the topic
 * replies screen for that id. toJson writes the base fields plus "tid", and fromJson reads uid,
 * uname, figurl, time, threadTitle, tid and saw back into a new item.
 */
package com.gallano.postbar.datamanager.pushitem;

import air.fyzb3.R;

import android.content.Context;
import android.content.Intent;

import com.gallano.activity.FyzbPostBarTopicRepliesActivity;
import com.gallano.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBarTopicRecommendMessageItem extends PostBarBaseMessageItem{
    /**
     * Topic id; when it is null or empty, clicking the item opens no screen.
     */
    private String tid;

    public PostBarTopicRecommendMessageItem(String tid, String uid,
            String uname, String figurl, long time, String threadTitle, boolean saw) {
        super(uid, uname, figurl, time, threadTitle, saw);
        this.tid = tid;
    }
    
    @Override
    public int getTypeId() {
        // Type tag that sets this kind apart from its siblings here (100 for a reply, 103 for a
        // like on a comment).
        return 104;
    }

    @Override
    public void onClick(Context context) {
        // Base click handling runs first, even when no topic screen follows.
        super.onClick(context);
        
        if(StringUtils.isNotEmpty(tid)){
            Intent intent = new Intent(context, FyzbPostBarTopicRepliesActivity.class);
            intent.putExtra("tid", tid);
            intent.putExtra("from", "Msg");
            context.startActivity(intent);
        }
    }

    @Override
    public String getContent() {
        // This kind carries no body text of its own.
        return "";
    }
    
    @Override
    public String getThreadTitle() {
        
        return super.getThreadTitle();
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
        // Starts from the base fields; a null from the base is handed straight back.
        JSONObject object = super.toJson();
        if(object != null){
            try {
                object.put("tid", tid);
            } catch (JSONException e) {
                // A failed put discards the whole object rather than returning one without the
                // topic id.
                object = null;
            }
        }
        
        return object;
    }
    
    /**
     * 从jsonobject中获取数据，然后组装item对象
     * @param object
     */
    public static PostBarTopicRecommendMessageItem fromJson(JSONObject object){
        
        // The constructor is reached only after every read succeeds, so any missing or mistyped
        // key yields null and callers must check for it; for example, an object without "saw"
        // returns null.
        PostBarTopicRecommendMessageItem item = null;
        try {
            String uid = object.getString("uid");
            String uname = object.getString("uname");
            String figurl = object.getString("figurl");
            long time = object.getLong("time");
            String threadTitle = object.getString("threadTitle");
            
            String tid = object.getString("tid");
            
            boolean saw = object.getBoolean("saw");

            item = new PostBarTopicRecommendMessageItem(tid, uid, uname, figurl, time, threadTitle, saw);
            
        } catch (JSONException exception) {}
        
        return item;
    }
}
