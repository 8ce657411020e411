/*
 * Feeds a ListView with chat rows taken from a caller-supplied list of ChatContent. bindData
 * stores the list itself, so later changes to it appear once the caller calls
 * notifyDataSetChanged. getView inflates a row or recycles one, caches its child views in a
 * ViewHolder stored as the view tag, and then fills the name, text colour, avatar and time label
 * from the item.
 */
package com.gallano.activity.player.portrait;

import air.fyzb3.R;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PortraitPlayerChatAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Resources res;
    private List<ChatContent> data;//数据源

    public PortraitPlayerChatAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        res = context.getResources();
    }

    /**
     * Must run before the ListView asks for the count, because getCount reads the list without a
     * null check.
     */
    public void bindData(List<ChatContent> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.fyzb_player_chat_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ChatContent content = data.get(position);
        holder.chat_content.setText(content.getChat());
        // LinkMovementMethod lets any clickable spans in the chat CharSequence react to taps.
        holder.chat_content.setMovementMethod(LinkMovementMethod.getInstance());
        //用户昵称
        if (content.isMyChat()) {
            holder.user_name.setText(res.getString(R.string.portrait_chat_me));
            holder.chat_content.setTextColor(res.getColor(R.color.fyzb_color_portrait_chat_text_my));
        } else {
            holder.user_name.setText(content.getNickName());
            holder.chat_content.setTextColor(res.getColor(R.color.fyzb_color_portrait_chat_text_normal));
        }
        //用户头像
        if (content.getGender() == 0) {//未登录或未注册
            // Gender 0 gets the unregistered avatar and 1 the female one. Any other value, not
            // only 2, gets the male one.
            holder.user_avatar.setImageDrawable(res.getDrawable(R.drawable.avatar_no_register));
        } else if (content.getGender() == 1) { //女性
            holder.user_avatar.setImageDrawable(res.getDrawable(R.drawable.avatar_female));
        } else {//男性
            holder.user_avatar.setImageDrawable(res.getDrawable(R.drawable.avatar_male));
        }
        //消息时间
        holder.chat_time_line.setText(content.getTimeLine());
        return view;
    }

    private static class ViewHolder {

        ImageView user_avatar;//用户头像
        TextView user_name;//用户名
        TextView chat_content;//消息内容
        TextView chat_time_line;//消息时间

        /**
         * Looks up the four child views once per inflated row, so recycled rows skip findViewById.
         */
        ViewHolder(View parent) {
            user_avatar = (ImageView) parent.findViewById(R.id.user_avatar);
            user_name = (TextView) parent.findViewById(R.id.user_name);
            chat_content = (TextView) parent.findViewById(R.id.chat_content);
            chat_time_line = (TextView) parent.findViewById(R.id.chat_time_line);
        }
    }

}
