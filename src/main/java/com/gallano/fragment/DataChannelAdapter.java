/*
 * Feeds a grid of channels of one type and can insert one advertised app at a single slot.
 * updateChannelData pulls the type's channels from the channel helper, filters them, records the
 * count in the helper and reports to the callback. getCount, getItem and getView shift positions
 * after the ad slot, so the ad takes one extra cell without replacing a channel. Each channel cell
 * shows its name, program, online count and preview, plus a hot marker when the count reaches a
 * threshold.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public  class DataChannelAdapter extends BaseAdapter {
    private int channelType;
    private LayoutInflater mInflater = null;
    private ArrayList<Channel> channels;
    private DisplayImageOptions ops ;
    private DataRequestCallBack mCallBack = null;
    private int mNumColumns = 2;
    /**
     * Online counts at or above this value show the hot marker; the constructor replaces the
     * default with the resource value.
     */
    private int show_hot_offcut_threshold = 1000;
    private Boolean useAds = false;
    /**
     * Adapter position of the ad cell; any value below 1 means no ad.
     */
    private int adsPosition = -1;
    CoolApp adsapp = null;
    public  Boolean showUnavailableData = true;

    public DataChannelAdapter(Context context, int _type,Boolean _useAds) {
        useAds = _useAds;
        channelType = _type;
        channels = new ArrayList<Channel>();
        mInflater = LayoutInflater.from(context);
        show_hot_offcut_threshold = context.getResources().getInteger(R.integer.fyzb_show_hot_offcut_threshold);
        ops = ImageLoaderUtil.getDisplayImageOptions();
    }
    public void setNumColumns(int num){
        mNumColumns = num;
    }
    public void setCallBack(DataRequestCallBack callBack){
        mCallBack = callBack;
    }

    public List<Channel> getData(){
        return channels;
    }

    /**
     * 根据新的type值更新channel数据
     * @param _type
     */
    public void updateChannelData(int _type) {
        // -1024 keeps the current type and only reloads.
        if (-1024 != _type) {
            channelType = _type;
        }
        updateChannelData();
    }

    public void updateChannelData() {
        // The ad slot is recomputed only when ads are enabled. It is the featured app's
        // home-page-4 value if positive, otherwise 6, or -1 when there is no featured app. With
        // ads disabled it keeps its last value, initially -1.
        if(useAds){
            adsapp = CoolAppDownloadManager.getInstance().getFeatureApp();
            if(adsapp != null){
                if(adsapp.getHomePage4() > 0){
                    adsPosition = adsapp.getHomePage4();
                }else {
                    adsPosition = 6;
                }
            }else{
                adsPosition = -1;
            }
        }
        // The cast requires the helper to return a LinkedList for this type.
        LinkedList<Channel> _listtmp = (LinkedList<Channel>) ChannelHelper.instance().getChannelsByType(channelType);
        boolean _hasData = !_listtmp.isEmpty();

        // With no channels for the type, the previous list is kept, yet the callback still
        // receives false.
        if (_hasData) {
            Channel tmpChannel;
            if(showUnavailableData){
            	
            }else{
            }
            channels = new ArrayList<Channel>();
            Iterator<Channel> iterator = _listtmp.iterator();
            while (iterator.hasNext()) {
                tmpChannel = iterator.next();
                // A channel is kept only when bit 0 of its forbid type is set and, unless
                // showUnavailableData is true, its status is "good". Example: forbid type 3 with
                // another status passes only while unavailable data is shown, and forbid type 2
                // never passes.
                if (((tmpChannel.getStatus().equals("good")) || showUnavailableData) && ((tmpChannel.getForbidType()&1) > 0)) {
                    channels.add(tmpChannel);
                }
            }

        }
        notifyDataSetChanged();

        //记录一下channel总数

        ChannelHelper.instance().goodChannelsNum = channels.size();
        if (mCallBack != null) {
        	//传入该分类有无频道
           	mCallBack.onFinish(_hasData);
         
        }
    }

    public int getCount() {
        // the ad slot only counts when it falls inside the channel list
        return adsPosition>0 && adsPosition <= channels.size() ? channels.size()+ 1 : channels.size();
    }
    /**
     * Example with adsPosition 6 and 10 channels: getCount is 11, position 6 is the ad and
     * position 7 shows channel index 6. getItem does not special-case the slot, so getItem(6) and
     * getItem(7) return the same channel, and callers must check isAds first.
     */
    public  Boolean isAds(int _pos){
        if(adsPosition > 0 && _pos == adsPosition){
            return true;
        }
        return false;
    }
    public CoolApp getAds(){
        return adsapp;
    }
    public Channel getItem(int position) {
        int _pos = position;
        if(adsPosition > 0 && position > adsPosition){
             _pos = position -1;
        }
        if (_pos < 0 || _pos >= channels.size()) {
            return null;
        }
        return channels.get(_pos);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // The ad cell reuses the channel layout and holder; adsapp is non-null here because a
        // positive slot is only set together with a featured app.
        if(adsPosition > 0 && position == adsPosition) {
            //放广告
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.channel_item_view, null);
                //适当调整单列时，item高度
                if (mNumColumns == 1) {
                    ImageView preView = (ImageView)convertView.findViewById(R.id.channel_preview);
                    preView.setLayoutParams(
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,preView.getLayoutParams().height*2));
                }
            }
            Object tag = convertView.getTag();
            ViewHolder holder;
            // The holder is cached in the view tag, so finding the child views happens once per
            // inflated view.
            if (tag == null) {
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) tag;
            }
            holder.channelName.setText(adsapp.getCoolAppTitle());
            if(StringUtils.isEmpty(adsapp.getCoolAppDescription())){
                holder.channelProgram.setVisibility(View.GONE);
            }else {
                holder.channelProgram.setVisibility(View.VISIBLE);
                holder.channelProgram.setText(adsapp.getCoolAppDescription());
            }


            holder.onlinePeoples.setText("点击下载");
            holder.iv_offcut.setVisibility(View.GONE);

            // The ad preview image is requested from a fixed ad host, keyed by the app's package
            // name.
            ImageLoader.getInstance().displayImage("http://resource.adhost.example/android/tmpads.php?appName=" + adsapp.getCoolAppPackageName(), holder.previewImage, ops);
            convertView.setTag(holder);
        }else {
            // Positions after the ad slot shift back by one to index the channel list.
            if(adsPosition > 0 && position > adsPosition){
                position = position -1;
            }
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.channel_item_view, null);
                //适当调整单列时，item高度
                if (mNumColumns == 1) {
                    ImageView preView = (ImageView)convertView.findViewById(R.id.channel_preview);
                    preView.setLayoutParams(
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,preView.getLayoutParams().height*2));
                }
            }
            Channel product = channels.get(position);
            Object tag = convertView.getTag();
            ViewHolder holder;
            if (tag == null) {
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) tag;
            }
            holder.channelName.setText(product.getChannelName());
            holder.channelProgram.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(product.getProgram())) {
                // 具体的哪一场比赛
                holder.channelProgram.setText(product.getProgram());
            } else {
                holder.channelProgram.setVisibility(View.GONE);
            }
            // 设置在线人数
            holder.onlinePeoples.setText(product.getOnline());
            //设置是否为热门频道
            int onlinenum = 0;
            // Online text that does not parse counts as 0. With threshold 1000, "1500" shows the
            // hot marker while "1.2k" does not.
            try{
                onlinenum = Integer.parseInt(product.getOnline());

            }catch (Exception e){

            }
            if(onlinenum >= show_hot_offcut_threshold) {
                holder.iv_offcut.setVisibility(View.VISIBLE);
            }else {
                holder.iv_offcut.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(product.getImgUrl(), holder.previewImage, ops);
            convertView.setTag(holder);
        }

        return convertView;
    }

    private static class ViewHolder {
        private ImageView previewImage = null;
        private TextView channelProgram = null;
        private TextView channelName = null;
        private TextView onlinePeoples = null;
        private ImageView iv_offcut = null;

        public ViewHolder(View view) {
            previewImage = (ImageView) view.findViewById(R.id.channel_preview);
            channelProgram = (TextView) view.findViewById(R.id.channel_program);
            channelName = (TextView) view.findViewById(R.id.channel_name);
            onlinePeoples = (TextView) view.findViewById(R.id.online_peoples);
            iv_offcut = (ImageView) view.findViewById(R.id.iv_offcut);
        }
    }

}
