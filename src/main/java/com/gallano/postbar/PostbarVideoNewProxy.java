/*
 * Builds a pull-to-refresh list of a space's topics in the hosting video activity and keeps it
 * filled from PostBarManager's newest-first query. The constructor inflates the views, starts the
 * first load and wires three listeners. Tapping a row opens the topic's replies, reaching the last
 * row loads the next page, and pulling down reloads from the start. Every load goes through
 * updateData, whose callbacks hop onto the UI thread and either replace or append the adapter's
 * list. A one-shot Timer ends the refresh indicator after a fixed delay if no reply has ended it
 * first.
 */
package com.gallano.postbar;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.activity.FyzbPostBarTopicRepliesActivity;
import com.gallano.activity.FyzbPostBarVideoActivity;
import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.postbar.datamanager.entityclass.GetSpaceContentResult;
import com.gallano.postbar.datamanager.entityclass.Topic;
import com.gallano.postbar.datamanager.listener.GetSpaceTopicsListener;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.LogOut;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class PostbarVideoNewProxy {
    protected String TAG = "PostbarHotTopicsProxy";
    private FyzbPostBarVideoActivity mOwner;
    private View mContentView;
    private PullToRefreshListView plv_hottopics;
    private ListView postList;
    private PostBarhotItemAdapter postBarhotItemAdapter;
    private DisplayImageOptions op;
    private TextView tv_foot_info;
    private MyTimerTask mTimerTask;
    private Timer mTimer;
    /**
     * Milliseconds before MyTimerTask forcibly ends a pull-to-refresh.
     */
    private int updateTimeout = 5000;
    /**
     * Page size passed with every topic request.
     */
    private int updateNumber = 20;
    private boolean isLoading = false;
    /**
     * Time sent with the most recent first-page request, overwritten on each updateData call; a
     * response reporting this same time is treated as a full reload.
     */
    private long firstTime;

    public PostbarVideoNewProxy(FyzbPostBarVideoActivity fyzbPostBarVideoActivity, String name, String postbarId, ViewGroup container) {
        mOwner = fyzbPostBarVideoActivity;
        mContentView = LayoutInflater.from(fyzbPostBarVideoActivity).inflate(R.layout.layout_postbar_video_new, container, false);
        plv_hottopics = (PullToRefreshListView) mContentView.findViewById(R.id.plv_hottopics);
        postList = plv_hottopics.getRefreshableView();
        op = ImageLoaderUtil.getDisplayCoolAppImageOptions();
        View footView = LayoutInflater.from(mOwner).inflate(R.layout.layout_postbar_bar_foot, null);
        tv_foot_info = (TextView) footView.findViewById(R.id.tv_foot_info);
        // Added as non-selectable so taps on the loading footer never reach the item click
        // listener.
        postList.addFooterView(footView, null, false);
        postBarhotItemAdapter = new PostBarhotItemAdapter(mOwner, name);
        // The request is asynchronous, so its results reach the adapter only through the UI-thread
        // callbacks, after setAdapter below has run.
        this.updateData(postbarId, name, 0);
        plv_hottopics.setAdapter(postBarhotItemAdapter);
        // 点击进入话题详情页面
        plv_hottopics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the list position back by one so it indexes the adapter's own rows.
                Topic topic = postBarhotItemAdapter.getItem(position - 1);
                Intent intentTopicReplies = new Intent(mOwner, FyzbPostBarTopicRepliesActivity.class);
                intentTopicReplies.putExtra("tid", topic.get_id());
                intentTopicReplies.putExtra("from", "videoNew");
                mOwner.startActivity(intentTopicReplies);

            }
        });
        plv_hottopics.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                // Pages by the ctime of the adapter's last topic; with an empty list getCtime
                // returns 0, so this becomes a first-page load instead.
                updateData(postbarId, name, postBarhotItemAdapter.getCtime());
            }
        });
        plv_hottopics.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(GlobalConfig.instance().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                label = "上次更新于" + label;
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh always asks for the first page, then replaces any pending timeout so
                // only one timer and task exist at a time.
                updateData(postbarId, name, 0);
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }

                mTimer = new Timer();
                mTimerTask = new MyTimerTask();
                // Fires once after updateTimeout (5000 ms) to stop the indicator even if the reply
                // is slow or never arrives.
                mTimer.schedule(mTimerTask, updateTimeout);
            }
        });
    }

    /**
     * A time of 0 requests the first page stamped with firstTime; any other value requests topics
     * after that time. Both branches share the same response handling, which routes results by the
     * time the listener reports.
     */
    public void updateData(String postbarId, String name, long time) {
        if (isLoading) {
            return;
        }
        LogOut.d("time:" + time);
        isLoading = true;
        setFootViewState(isLoading, false);
        // Current milliseconds times 1000, stored so the response can later be compared against
        // it.
        firstTime = System.currentTimeMillis() * 1000;
        if (time == 0) {
            PostBarManager.getInstance().getSpaceContentByNew(postbarId, name, updateNumber, firstTime,
                    new GetSpaceTopicsListener() {
                        @Override
                        public void onResult(final GetSpaceContentResult getSpaceContentResult, long lastTime) {
                            // Skips all UI work once the activity is gone or finishing.
                            if (mOwner == null || mOwner.isFinishing()) {
                                return;
                            }
                            mOwner.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LinkedList<Topic> list = getSpaceContentResult.getTopics();
                                    // A null list leaves the adapter, footer and refresh indicator
                                    // untouched; only the timer can then end a pull-to-refresh.
                                    if (list != null) {
                                        isLoading = false;
                                        setFootViewState(isLoading, false);
                                        plv_hottopics.onRefreshComplete();
                                        if (list.size() == 0) {
                                            setFootViewState(isLoading, true);
                                        } else {
                                            setFootViewState(isLoading, false);
                                            // 与当前请求时间都不匹配的过期结果直接忽略
                                            if (lastTime == firstTime) {
                                                postBarhotItemAdapter.updateData(list);
                                            } else if (lastTime == postBarhotItemAdapter.getCtime()) {
                                                postBarhotItemAdapter.addData(list);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
        } else {
            // Here time is the last topic's ctime, so a matching reply satisfies the getCtime
            // check below and is appended.
            PostBarManager.getInstance().getSpaceContentByNew(postbarId, name, updateNumber, time,
                    new GetSpaceTopicsListener() {
                        @Override
                        public void onResult(final GetSpaceContentResult getSpaceContentResult, long lastTime) {
                            if (mOwner == null || mOwner.isFinishing()) {
                                return;
                            }
                            mOwner.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LinkedList<Topic> list = getSpaceContentResult.getTopics();
                                    if (list != null) {
                                        isLoading = false;
                                        setFootViewState(isLoading, false);
                                        plv_hottopics.onRefreshComplete();
                                        if (list.size() == 0) {
                                            setFootViewState(isLoading, true);
                                        } else {
                                            setFootViewState(isLoading, false);
                                            // 与当前请求时间都不匹配的过期结果直接忽略
                                            if (lastTime == firstTime) {
                                                postBarhotItemAdapter.updateData(list);
                                            } else if (lastTime == postBarhotItemAdapter.getCtime()) {
                                                postBarhotItemAdapter.addData(list);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
        }
        isLoading = false;
    }

    /**
     * Ends the refresh animation on the UI thread. It clears the shared timer fields only if they
     * still point at this task, so a newer refresh's timer is not cancelled by an older task.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mOwner != null) {
                mOwner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (plv_hottopics != null) {
                            plv_hottopics.onRefreshComplete();
                        }
                        if (mTimerTask == MyTimerTask.this && mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                            mTimerTask = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the topics shown in the list. updateData swaps in a whole new list, while addData
     * appends a page to the current one.
     */
    class PostBarhotItemAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        /**
         * Selects the wording of the visit counter in getView.
         */
        private String whichView;
        private LinkedList<Topic> postbarDates;

        public PostBarhotItemAdapter(Context context, String whichView) {
            mContext = context;
            this.whichView = whichView;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * An empty or null page keeps the current list but still triggers a redraw.
         */
        public void updateData(LinkedList<Topic> tpitems) {
            if (tpitems != null && tpitems.size() > 0) {
                postbarDates = tpitems;
            }
            PostBarhotItemAdapter.this.notifyDataSetChanged();
        }

        public void addData(LinkedList<Topic> tpitems) {
            if (tpitems != null && tpitems.size() > 0) {
                postbarDates.addAll(tpitems);
            }
            PostBarhotItemAdapter.this.notifyDataSetChanged();
        }

        public long getlastTime() {
            return postbarDates != null && postbarDates.size() > 0 ? postbarDates.get(postbarDates.size() - 1)
                    .getLastTime() : 0;
        }

        /**
         * The ctime of the last topic is the paging cursor for the next load, or 0 when there is
         * nothing shown.
         */
        public long getCtime() {
            return postbarDates != null && postbarDates.size() > 0 ? postbarDates.get(postbarDates.size() - 1)
                    .getCtime() : 0;
        }

        @Override
        public int getCount() {
            return postbarDates == null ? 0 : postbarDates.size();
        }

        @Override
        public Topic getItem(int position) {
            return postbarDates == null ? null : postbarDates.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {

            ViewHolder viewHolder;
            // Reuses recycled rows and their cached ViewHolder so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_postbar_video_item, viewgroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Topic tpitem = postbarDates.get(position);
            // The fire icon appears only above 10 ups: 11 shows it, 10 hides it.
            if (tpitem.getUp() > 10) {
                viewHolder.iv_fire_image.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_fire_image.setVisibility(View.GONE);
            }
            viewHolder.tv_postbar_item_title.setText(tpitem.getTitle());
            viewHolder.tv_postbar_item_name.setText(tpitem.getUname());
            viewHolder.tv_postbar_item_comment.setText(String.valueOf(tpitem.getReply()));
            viewHolder.tv_postbar_item_up.setText(String.valueOf(tpitem.getUp()));

            LinkedList<String> linkInfos = tpitem.getMsgContent().getUrls();
            // Only the first URL of the topic's content is loaded as the row's picture.
            if (linkInfos != null && linkInfos.size() > 0) {
                String picUrl = linkInfos.get(0);
                ImageLoader.getInstance().displayImage(picUrl, viewHolder.iv_video_img, op);
            }
            // Chooses a browse-count label or a play-count label from whichView; when neither test
            // matches, the text view is left as it was.
            if ("news".endsWith(whichView)) {
                viewHolder.tv_video_visit.setText("浏览：" + tpitem.getVisit() + "次");
            } else if ("video".endsWith(whichView)) {
                viewHolder.tv_video_visit.setText("播放：" + tpitem.getVisit() + "次");
            }
            return view;
        }

        /**
         * Caches one row's child views so getView can fill them without repeated lookups.
         */
        class ViewHolder {
            private ImageView iv_video_img;
            private ImageView iv_fire_image;
            private TextView tv_postbar_item_title;
            private TextView tv_postbar_item_name;
            private TextView tv_postbar_item_comment;
            private TextView tv_postbar_item_up;
            private TextView tv_video_visit;

            public ViewHolder(View view) {
                iv_video_img = (ImageView) view.findViewById(R.id.iv_video_img);
                iv_fire_image = (ImageView) view.findViewById(R.id.iv_fire_image);
                tv_postbar_item_title = (TextView) view.findViewById(R.id.tv_postbar_item_title);
                tv_postbar_item_name = (TextView) view.findViewById(R.id.tv_postbar_item_name);
                tv_postbar_item_comment = (TextView) view.findViewById(R.id.tv_postbar_item_comment);
                tv_postbar_item_up = (TextView) view.findViewById(R.id.tv_postbar_item_up);
                tv_video_visit = (TextView) view.findViewById(R.id.tv_video_visit);
            }
        }
    }

    public View GetContentView() {
        return mContentView;
    }

    public Activity getActivity() {
        return mOwner;
    }

    /**
     * The footer text depends only on the first flag: the loading string while a request is in
     * flight, and a single space otherwise.
     */
    private void setFootViewState(boolean isupdateing, boolean over) {
        if (isupdateing) {
            tv_foot_info.setText(mOwner.getResources().getString(R.string.bar_loading));
        } else {
            tv_foot_info.setText(" ");
        }
    }
}
