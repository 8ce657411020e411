/*
 * Builds the pages of a channel-switching pager. Page 0 lists subscribed channels, page 1 lists
 * watch history, and each category from ChannelHelper adds one more page. Category 3 gets a type
 * list beside a sticky-header channel list; every other category gets a plain list. Each page's
 * view and adapter are kept together in mViewList, and typeList holds the matching titles in the
 * same order. All channel lists share one click listener, which checks the network and the
 * channel, hands the channel to the callback, reloads history, and refreshes the current page and
 * its neighbours so the playing-channel highlight moves.
 */
package com.gallano.program;

import air.fyzb3.R;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.channel.ClassifyObject;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SwitchChannelViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Index in this list equals pager position and the index into typeList; the constructor
     * appends to both in lockstep. Views are created once here and reused by instantiateItem
     * rather than re-inflated.
     */
    private LinkedList<PagerHolder> mViewList;
    private ArrayList<String> typeList;
    private Resources res;
    private ChangeChannelCallBack mCallBack = null;
    private ChannelItemClickListener itemClick = new ChannelItemClickListener();
    /**
     * Points at the history page because it is appended second in the constructor; inserting a
     * page before it would make the click listener reload the wrong adapter.
     */
    private static final int HISTORYINDEX = 1;

    /**
     * Changed only through SetSelectPage; the click listener uses it to pick which adapters to
     * notify, so a stale value refreshes the wrong pages.
     */
    private int currentPage;
    private ListView lv_channels_type;
    private StickyListHeadersListView slv_channels;
    private SwitchChannelStickyListAdapter stickyadapter;
    private SwitchChannelTypeListAdapter typeadapter;
    /**
     * Becomes true on a finger drag and false on idle; a fling hits the default branch and leaves
     * it unchanged, so momentum after a drag still syncs the type list. Scrolls started by
     * setSelection never set it.
     */
    private boolean channelScrolling = false;

    public SwitchChannelViewPagerAdapter(Context context, ChangeChannelCallBack callback) {
        super();
        this.mContext = context;
        this.res = this.mContext.getResources();
        inflater = LayoutInflater.from(mContext);
        mCallBack = callback;
        typeList = new ArrayList<>();
        mViewList = new LinkedList<PagerHolder>();
        // page 0: subscribed channels
        View view = inflater.inflate(R.layout.view_switch_channel_listview, null);
        ListView lv_main = (ListView) view.findViewById(R.id.lv_main);
        SwitchChannelItemAdapter mSwitchChannelItemAdapter = new SwitchChannelItemAdapter(inflater, -4);
        lv_main.setAdapter(mSwitchChannelItemAdapter);
        // Called after setAdapter so the loaded data reaches the attached ListView through
        // notifyDataSetChanged.
        mSwitchChannelItemAdapter.updateChannelData();
        lv_main.setOnItemClickListener(itemClick);
        mViewList.add(new PagerHolder(view, mSwitchChannelItemAdapter));
        typeList.add(this.res.getString(R.string.tab_subscribe));
        // page 1: watch history
        view = inflater.inflate(R.layout.view_switch_channel_listview, null);
        lv_main = (ListView) view.findViewById(R.id.lv_main);
        mSwitchChannelItemAdapter = new SwitchChannelItemAdapter(inflater, -3);
        lv_main.setAdapter(mSwitchChannelItemAdapter);
        mSwitchChannelItemAdapter.updateChannelData();
        lv_main.setOnItemClickListener(itemClick);
        mViewList.add(new PagerHolder(view, mSwitchChannelItemAdapter));
        typeList.add(this.res.getString(R.string.tab_history));
        List<ClassifyObject> typelist = ChannelHelper.instance().getTypeList();
        for (ClassifyObject classifyObject : typelist) {
            if (classifyObject.getId() != 3) {
                view = inflater.inflate(R.layout.view_switch_channel_listview, null);
                lv_main = (ListView) view.findViewById(R.id.lv_main);
                mSwitchChannelItemAdapter = new SwitchChannelItemAdapter(inflater, classifyObject.getId());
                lv_main.setAdapter(mSwitchChannelItemAdapter);
                lv_main.setOnItemClickListener(itemClick);
                mSwitchChannelItemAdapter.updateChannelData();
                mViewList.add(new PagerHolder(view, mSwitchChannelItemAdapter));
            } else {
                // category 3 gets a type list beside a sticky-header channel list
                view = inflater.inflate(R.layout.view_switch_channel_twolist, null);
                lv_channels_type = (ListView) view.findViewById(R.id.lv_channels_type);
                slv_channels = (StickyListHeadersListView) view.findViewById(R.id.slv_channels);

                slv_channels.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            channelScrolling = false;
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            channelScrolling = true;
                            break;
                        default:
                            break;
                        }
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                        try {
                            if (channelScrolling) {
                                // keep the type list selection in sync with the visible section
                                int section = stickyadapter.getSectionForPosition(firstVisibleItem);
                                ClassifyObject sections[] = stickyadapter.getSections();
                                int position = typeadapter.caclSelectedPosition(sections[section]);
                                if (-1 != position
                                        && position != typeadapter.getSelectedItemPosition()) {
                                    typeadapter.setSelectedItem(position);
                                    // On API levels 11 to 15 the type list jumps with
                                    // setSelection; every other level scrolls smoothly.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                                            && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
                                        lv_channels_type.setSelection(position);
                                    }else{
                                        lv_channels_type.smoothScrollToPosition(position);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                lv_channels_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!BasicToolUtil.isFastClick()) {
                            try {
                                typeadapter.setSelectedItem(position);
                                ClassifyObject category = typeadapter.getItem(position);
                                // setSelection counts the sticky list's header rows, so they are
                                // added to the section start. For example, one header and a
                                // section starting at row 5 selects row 6.
                                slv_channels.setSelection(stickyadapter.getPositionForSection(category) + slv_channels.getHeaderViewsCount());
                            } catch (Exception e) {
                            }
                        }
                    }
                });


                // The type adapter is filled from the sticky adapter's own sections, so onScroll
                // can pass those section objects straight to caclSelectedPosition.
                stickyadapter = new SwitchChannelStickyListAdapter(context, 3);
                typeadapter = new SwitchChannelTypeListAdapter(context);
                typeadapter.updateChannelData(stickyadapter.getSections());
                slv_channels.setAdapter(stickyadapter);
                lv_channels_type.setAdapter(typeadapter);
                slv_channels.fixHeaderView(false);
                slv_channels.setOnItemClickListener(itemClick);

                // The sticky adapter, not the type adapter, is stored, so neighbour refreshes
                // redraw the channel rows.
                mViewList.add(new PagerHolder(view, stickyadapter));
            }
            // A title is appended for every category, including 3, which keeps typeList aligned
            // with mViewList.
            typeList.add(classifyObject.getName());
        }
        currentPage = 0;
    }

    /**
     * Pairs a page's root view with the adapter that must be notified when the playing channel
     * changes.
     */
    class PagerHolder {
        View view;
        BaseAdapter adapter;

        public PagerHolder(View v, BaseAdapter a) {
            view = v;
            adapter = a;
        }
    }

    /**
     * The caller must call this on every page change, or the click refresh targets the wrong
     * pages.
     */
    public void SetSelectPage(int select) {
        currentPage = select;
    }

    /**
     * Builds a 1-based label, so index 0 gives "1." followed by the first title. An index outside
     * typeList throws.
     */
    public String GetTypeByIndex(int index) {
        return (index + 1) + "." + typeList.get(index);
    }

    /**
     * Matches the plain titles, not the numbered labels from GetTypeByIndex. It returns -1 for
     * null, empty or unknown input, and the first index when titles repeat.
     */
    public int GetIndexByType(String type) {
        int index = -1;
        if (!StringUtils.isEmpty(type)) {
            int len = typeList.size();
            for (int i = 0; i < len; i++) {
                if (type.equals(typeList.get(i))) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The cached view itself is the page key, so isViewFromObject can compare by identity.
        View view = mViewList.get(position).view;
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The view is only detached; it stays in mViewList and is added again on the next
        // instantiateItem.
        View view = mViewList.get(position).view;
        if (view != null) {
            ((ViewPager) container).removeView(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    class ChannelItemViewHolder {
        TextView index;
        TextView channelName;
        TextView channelProgram;

        ChannelItemViewHolder(View view) {
            index = (TextView) view.findViewById(R.id.tv_index);
            channelName = (TextView) view.findViewById(R.id.tv_channel_name);
            channelProgram = (TextView) view.findViewById(R.id.tv_channel_program);
        }
    }

    class SwitchChannelItemAdapter extends BaseAdapter {
        private LinkedList<Channel> channels;
        private int color_bittext;
        private int color_smaltext;
        private int color_selecttext;
        private LayoutInflater inflater;
        private int channelListType;

        public SwitchChannelItemAdapter(LayoutInflater inflater, int type) {
            channelListType = type;
            Resources resources = GlobalConfig.instance().getResources();
            color_bittext = resources.getColor(R.color.fyzb_color_switchchannel_item_bigtext);
            color_smaltext = resources.getColor(R.color.fyzb_color_switchchannel_item_small_text);
            color_selecttext = resources.getColor(R.color.fyzb_color_switchchannel_blue);
            this.inflater = inflater;
            channels = new LinkedList<Channel>();
        }

        /**
         * Reloads the list for channelListType. Non-empty data that differs replaces the current
         * list, equal data keeps the old reference, and empty data resets to a new empty list. The
         * adapter is notified in every case.
         */
        public void updateChannelData() {
            LinkedList<Channel> updateData = (LinkedList<Channel>)ChannelHelper.instance().getChannelsByType(channelListType);
            boolean hasData = updateData.isEmpty()?false:true;
            if (hasData && !channels.equals(updateData)) {
                channels = updateData;
            } else if (!hasData) {
                channels = new LinkedList<Channel>();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when none is recycled and caches its text views in the tag for
            // later calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_switch_channel_common_item, null);
                convertView.setTag(new ChannelItemViewHolder(convertView));
            }

            if (channels != null) {
                Channel mChannel = channels.get(position);
                if (mChannel != null) {
                    ChannelItemViewHolder holder = (ChannelItemViewHolder) convertView.getTag();
                    // Row numbers are 1-based, so position 0 shows "1.".
                    holder.index.setText((position + 1) + ".");
                    if (mChannel != null) {
                        holder.channelName.setText(mChannel.getChannelName());
                        // A "bad" channel shows the error text instead of its program, with both
                        // texts in the small colour and no current-channel highlight.
                        if ("bad".equals(mChannel.getStatus())) {
                            holder.channelName.setTextColor(color_smaltext);
                            holder.channelProgram.setText(res.getString(R.string.error_channel_is_bad));
                            holder.channelProgram.setTextColor(color_smaltext);
                        } else {
                            holder.channelProgram.setText(mChannel.getProgram());
                            // highlight the channel that is currently playing
                            if (StringUtils.notEquals(mChannel.getChannelID(), GlobalConfig.instance().getCurrentChannel().getChannelID())) {
                                holder.channelName.setTextColor(color_bittext);
                                holder.channelProgram.setTextColor(color_smaltext);
                            } else {
                                holder.channelName.setTextColor(color_selecttext);
                                holder.channelProgram.setTextColor(color_selecttext);
                            }
                        }
                    }
                }
            }
            return convertView;
        }
    }

    class ChannelItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checks run in order: network, then a null channel or a fast click, then status, then
            // the wifi-only setting. Any failure returns before the callback runs.
            if (!BasicToolUtil.isConnectingToInternet(mContext)) {
                UIUtils.showNotNetworkDialog(mContext,R.drawable.appicon);
                return;
            }

            Channel channel = (Channel) parent.getAdapter().getItem(position);
            if (channel == null || BasicToolUtil.isFastClick()) {
                return;
            }

            // Any status other than "good", including null, refuses playback with a toast.
            if (!"good".equals(channel.getStatus())) {
                UIUtils.showToast(mContext, R.string.channel_cannot_play_tip);
                return;
            }

            // Playback is blocked only when the device is off wifi and the wifi-only setting is
            // on.
            if (!BasicToolUtil.isWifiState(mContext) && GlobalConfig.instance().getFyzbSettings().isPlayer_enableOnlyInWifiPlay()) {
                UIUtils.showToast(mContext, R.string.tip_using_mobile_network);
                return;
            }
            if (mCallBack != null) {
                mCallBack.changeto(channel);
                // History is reloaded after changeto so the channel just chosen appears in it.
                // This runs only when a callback exists.
                PagerHolder holder = mViewList.get(HISTORYINDEX);

                if (holder.adapter instanceof SwitchChannelItemAdapter) {
                    View history = holder.view;
                    ((SwitchChannelItemAdapter) holder.adapter).updateChannelData();
                }
            }

            // refresh the current page and its neighbours so the highlight follows
            if (currentPage - 1 >= 0) {
                // The previous, current and next pages are notified so their highlight rows
                // redraw. At page 0 only pages 0 and 1 are notified; at the last page only that
                // page and the one before it.
                mViewList.get(currentPage - 1).adapter.notifyDataSetChanged();
            }

            mViewList.get(currentPage).adapter.notifyDataSetChanged();

            if (currentPage + 1 < getCount()) {
                mViewList.get(currentPage + 1).adapter.notifyDataSetChanged();
            }
        }
    }
}
