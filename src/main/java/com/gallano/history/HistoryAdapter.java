/*
 * Feeds a sticky-header list of watch-history records, grouping rows into today, recent and
 * earlier buckets by how long ago each was watched. The records come from ChannelHelper and are
 * reloaded by updateData. It also rebuilds three parallel per-section arrays (first position,
 * title resource and timeline drawable) that the SectionIndexer and header methods use. Each row
 * is a horizontal scroll view whose action area with a delete button is revealed by swiping; a
 * touch listener snaps rows open or shut and closes the previously opened row. Row widths are
 * fixed once the first row is measured in a pre-draw pass.
 */
package com.gallano.history;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.gallano.FyzbEventControler;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.fragment.DataRequestCallBack;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter,
        SectionIndexer {

    /**
     * Millisecond spans. 7*24*60*60*1000 = 604,800,000 and 86,400,000 both fit in int, so the int
     * arithmetic does not overflow before widening to long.
     */
    private static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000;
    private static final long ONE_DATE = 1 * 24 * 60 * 60 * 1000;
    private List<HistoryRecord> historyChannels;
    private LayoutInflater inflater;
    /**
     * Parallel arrays indexed by section number: sections holds the title string resource,
     * sectionImages the timeline drawable and sectionIndices the first list position of the
     * section.
     */
    private Integer sections[];
    private int sectionImages[];
    private int sectionIndices[];

    private DisplayImageOptions ops;

    private Context mContext;

    private DataRequestCallBack mCallBack;

    public void setCallBack(DataRequestCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Context must be an Activity, because the click, long-click and delete listeners cast it to
     * one.
     */
    public HistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        historyChannels = (List<HistoryRecord>) ChannelHelper.instance().getChannelsByType(-3);
        ops = ImageLoaderUtil.getDisplayImageOptions();
        // Indices must be computed first, because the title and image arrays are derived from the
        // bucket at each section's first position.
        int[] indices = initSectionIndices();
        Integer[] sections = initSections(indices);
        int[] seciontImages = initSectionImages(indices);
        this.sections = sections;
        sectionImages = seciontImages;
        this.sectionIndices = indices;
    }

    /**
     * Maps each section's first position to its bucket's title resource. calcTime only returns the
     * three listed ids, so the default branch is not taken.
     */
    private Integer[] initSections(int[] indices) {
        Integer[] sections = new Integer[indices.length];
        for (int i = 0; i < sections.length; i++) {
            int timeId = calcTime(indices[i]);
            switch (timeId) {
                case R.string.history_section_today:
                    sections[i] = R.string.history_section_today;
                    break;
                case R.string.history_section_recent:
                    sections[i] = R.string.history_section_recent;
                    break;
                case R.string.history_section_early:
                    sections[i] = R.string.history_section_early;
                    break;
                default:
                    LogOut.trace("不忍直视  unknown section indice");
            }
        }
        return sections;
    }

    private int[] initSectionImages(int[] indices) {
        int[] seciontImages = new int[indices.length];
        for (int i = 0; i < seciontImages.length; i++) {
            int timeId = calcTime(indices[i]);
            switch (timeId) {
                case R.string.history_section_today:
                    seciontImages[i] = R.drawable.timeline_1;
                    break;
                case R.string.history_section_recent:
                    seciontImages[i] = R.drawable.timeline_2;
                    break;
                case R.string.history_section_early:
                    seciontImages[i] = R.drawable.timeline_3;
                    break;
                default:
                    LogOut.trace("不忍直视  unknown section indice");
            }
        }
        return seciontImages;
    }

    /**
     * Records the first position at which each bucket appears, in list order, so the result is
     * ascending. For buckets today at 0 to 2, recent at 3 to 5 and early from 6, it returns [0, 3,
     * 6]. A bucket that reappears later is not recorded again, and an empty list gives an empty
     * array.
     */
    private int[] initSectionIndices() {
        Map<Integer, Integer> idToIndice = new HashMap<Integer, Integer>();
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < historyChannels.size(); i++) {
            int timeId = calcTime(i);
            if (!idToIndice.containsKey(timeId)) {
                idToIndice.put(timeId, i);
                indices.add(i);
            }
        }
        int[] sectionIndices = new int[indices.size()];
        for (int i = 0; i < sectionIndices.length; i++) {
            sectionIndices[i] = indices.get(i);
        }
        return sectionIndices;
    }

    private int calcTime(int position) {
        long time = historyChannels.get(position).getWatchTime();
        Date today = new Date(System.currentTimeMillis());
        // Hour 24 rolls the date to midnight at the end of today, so span is measured from
        // tomorrow's start, not from now.
        today.setHours(24);
        today.setMinutes(0);
        today.setSeconds(0);
        // Example: watched today at 20:00 gives a span of 4 h, under one day, so today. Yesterday
        // at 23:00 gives 25 h, so recent. Eight days ago exceeds 604,800,000 ms, so early.
        long span = today.getTime() - time;
        return span < ONE_DATE ? R.string.history_section_today
                : (span < ONE_WEEK ? R.string.history_section_recent : R.string.history_section_early);
    }

    /**
     * Rebuilds all derived state in the same order as the constructor before notifying, so views
     * rebound by the notify call read arrays built from the new list. The callback then reports
     * whether any records remain.
     */
    public void updateData() {
        historyChannels = (List<HistoryRecord>) ChannelHelper.instance().getChannelsByType(-3);
        int[] indices = initSectionIndices();
        Integer[] sections = initSections(indices);
        int[] seciontImages = initSectionImages(indices);
        this.sections = sections;
        sectionImages = seciontImages;
        this.sectionIndices = indices;
        notifyDataSetChanged();
        if (mCallBack != null) {
            mCallBack.onFinish(!historyChannels.isEmpty());
        }
    }

    @Override
    public int getCount() {
        return historyChannels.size();
    }

    @Override
    public HistoryRecord getItem(int position) {
        if (position < 0 || position >= historyChannels.size())
            return null;
        else
            return historyChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_timeline_history, parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HistoryRecord channel = historyChannels.get(position);
        holder.channelName.setText(channel.getChannelName());
        String program = channel.getProgram();
        if (StringUtils.isEmpty(program)) {
            holder.channelProgram.setVisibility(View.GONE);
        } else {
            holder.channelProgram.setVisibility(View.VISIBLE);
            holder.channelProgram.setText(program);
        }
        // showWidth stays 0 until the pre-draw listener measures the first row. After that, each
        // row's content is set to the scroll view's visible width, leaving the action area past
        // the right edge until swiped. The params object is changed in place and picked up on the
        // next layout.
        if (showWidth != 0) {
            ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
            lp.width = showWidth;
        }
        ImageLoader.getInstance().displayImage(channel.getImgUrl(),
                holder.previewImage, ops);

        // 设置点击事件
        holder.btn_delete.setTag(position);
        holder.btn_delete.setOnClickListener(btnDeleteClickListener);

        holder.content.setTag(position);
        holder.content.setOnClickListener(contentClickListener);

        // 设置长按监听，实现订阅
        holder.content.setOnLongClickListener(contentClickLongListener);

        holder.hSView.setOnTouchListener(outchListener);
        // Recycled rows may still be swiped open, so each bind scrolls back to closed.
        holder.hSView.scrollTo(0, 0);
        // The touch listener reads this action view's width to decide how far to snap.
        holder.hSView.setTag(holder.action);

        // Only the first row bound registers the pre-draw listener that measures showWidth.
        if (MaskConvertView == null) {
            convertView.getViewTreeObserver().addOnPreDrawListener(onpredrawListener);
            MaskConvertView = convertView;
        }

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Out-of-range section numbers are clamped to the first or last section.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices[section];
    }

    /**
     * Returns the last section whose first position is at or before the given one, relying on
     * sectionIndices being ascending. With [0, 3, 6], position 4 stops at i = 2 and returns 1, and
     * position 7 finds no larger start and returns 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_timeline_header, parent,
                    false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Headers are chosen by the bucket of the row they sit above. Today gets the first title
        // colour; the other buckets get the second.
        int timeId = calcTime(position);
        holder.headerTitle.setText(convertView.getResources().getString(timeId));
        if (timeId == R.string.history_section_today) {
            holder.headerTitle.setTextColor(convertView.getResources().getColor(
                    R.color.fyzb_timeline_title_1));
        } else {
            holder.headerTitle.setTextColor(convertView.getResources().getColor(
                    R.color.fyzb_timeline_title_2));
        }
        // Finds the section with this bucket to pick its drawable, and falls back to section 0 if
        // none matches.
        int selectionIndex = 0;
        for (int i = 0; i < sections.length; i++) {
            if (timeId == sections[i]) {
                selectionIndex = i;
                break;
            }
        }
        holder.headerImage.setBackgroundResource(sectionImages[selectionIndex]);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return calcTime(position);
    }

    private static class ViewHolder {
        private Button btn_delete;
        private HorizontalScrollView hSView;
        private View action;
        private View content;
        private ImageView previewImage = null;
        private TextView channelProgram = null;
        private TextView channelName = null;

        public ViewHolder(View view) {
            hSView = (HorizontalScrollView) view.findViewById(R.id.hsv);
            action = view.findViewById(R.id.ll_action);
            content = view.findViewById(R.id.ll_content);
            btn_delete = (Button) view.findViewById(R.id.btn_delete);
            previewImage = (ImageView) view
                    .findViewById(R.id.timeline_channel_preview);
            channelProgram = (TextView) view
                    .findViewById(R.id.timeline_channel_program);
            channelName = (TextView) view.findViewById(R.id.timeline_channel_name);
        }
    }

    private static class HeaderViewHolder {
        private ImageView headerImage = null;
        private TextView headerTitle = null;

        public HeaderViewHolder(View view) {
            headerImage = (ImageView) view
                    .findViewById(R.id.history_timeline_date_drawable);
            headerTitle = (TextView) view.findViewById(R.id.history_timeline_title);
        }
    }

    private class MyContentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Prefers the full channel info from ChannelHelper and falls back to the history
            // record itself, which is a Channel.
            String cid = getItem((Integer) v.getTag()).getChannelID();
            Channel channel = ChannelHelper.instance().getChannelInfo(cid);
            if (channel == null) {
                channel = getItem((Integer) v.getTag());
            }
            FyzbStatService.instance().onPageView("chooseHstry");
            // The play stat is only sent when playChannel reports success.
            if (FyzbEventControler.playChannel((Activity) mContext, channel, false)) {
                FyzbStatProxy.instance().onEvent((Activity) mContext, StatEnum.PLAYER,
                        "play_from_history");
            }
        }
    }

    private class MyContengLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            Channel channelInfo = getItem((Integer) v.getTag());
            if (channelInfo != null) {
                FyzbEventControler.subscribeChannel((Activity) mContext, channelInfo);
                updateData();
                FyzbStatProxy.instance().onEvent((Activity) mContext, StatEnum.FAVORITE,
                        "favorite_from_history");
            }
            // Returning true consumes the long press so the click listener does not also fire.
            return true;
        }

    }

    private class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean retVal = false;
            // Only ACTION_UP is handled. Other events return false, so the scroll view still drags
            // normally.
            switch (event.getAction()) {

                case MotionEvent.ACTION_UP: {
                    HorizontalScrollView horizontalScrollView = (HorizontalScrollView) v;
                    int scrollX = horizontalScrollView.getScrollX();
                    int actionW = ((View) horizontalScrollView.getTag()).getWidth();
                    // Snaps by half the action width. With a 200 px action area, releasing at
                    // scrollX 80 closes the row, and at 120 it opens fully to 200. Opening first
                    // closes the previously opened row.
                    if (scrollX < (actionW / 2)) {
                        horizontalScrollView.smoothScrollTo(0, 0);
                    } else {
                        if (LastScrollView != null) {
                            HorizontalScrollView lastScrollView = (HorizontalScrollView) (LastScrollView);
                            lastScrollView.smoothScrollTo(0, 0);
                        }
                        horizontalScrollView.smoothScrollTo(actionW, 0);
                        LastScrollView = v;
                    }
                    // Consuming the up event keeps the scroll view's own up handling from running
                    // after the snap starts.
                    retVal = true;
                    break;
                }
            }
            return retVal;
        }
    }

    private MyTouchListener outchListener = new MyTouchListener();
    private MyContentClickListener contentClickListener = new MyContentClickListener();

    private class MybtnDeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Channel channel = getItem((Integer) v.getTag());
            // When ChannelHelper has no full info, a bare Channel carrying only the ID is passed
            // instead.
            Channel toRemove = ChannelHelper.instance().getChannelInfo(
                    channel.getChannelID());
            if (toRemove == null) {
                toRemove = new Channel();
                toRemove.setChannelID(channel.getChannelID());
            }
            FyzbEventControler.deleteOneHistoryRecord((Activity) mContext, toRemove);
            updateData();
            CloseScrollView();
            FyzbStatProxy.instance().onEvent((Activity) mContext, StatEnum.FAVORITE,
                    "favorite_from_history");
        }
    }

    private MyContengLongClickListener contentClickLongListener = new MyContengLongClickListener();
    private MyOnPreDrawListener onpredrawListener = new MyOnPreDrawListener();
    private MybtnDeleteClickListener btnDeleteClickListener = new MybtnDeleteClickListener();
    /**
     * Last row the touch listener snapped open; it is closed when another opens or after a delete.
     */
    private View LastScrollView = null;
    /**
     * Measured visible width of a row's scroll view; 0 means not yet measured.
     */
    private int showWidth;

    private View MaskConvertView = null;

    private class MyOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            boolean retVal = true;
            // Runs once. After reading the width it unregisters itself, rebinds every row with the
            // new width and returns false to cancel this frame, whose rows still had the
            // unmeasured width.
            if (showWidth == 0) {
                ViewHolder holder = (ViewHolder) MaskConvertView.getTag();
                showWidth = holder.hSView.getWidth();
                if (MaskConvertView != null)
                    MaskConvertView.getViewTreeObserver().removeOnPreDrawListener(
                            onpredrawListener);
                notifyDataSetChanged();
                retVal = false;
            }
            return retVal;
        }
    }

    public void CloseScrollView() {
        if (LastScrollView != null) {
            HorizontalScrollView lastScrollView = (HorizontalScrollView) (LastScrollView);
            lastScrollView.smoothScrollTo(0, 0);
        }
    }
}
