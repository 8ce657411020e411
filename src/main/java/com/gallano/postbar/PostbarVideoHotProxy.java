package com.gallano.postbar;

import air.fyzb3.R;

import android.content.Intent;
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
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

/**
 * The hot page of a bar's space (the second page of FyzbPostBarVideoActivity): the space's topics
 * most visited first, one page (the hot list takes no cursor), reloaded by a pull. Rows as on the
 * new page (PostbarVideoNewProxy); a tap opens the topic.
 */
public class PostbarVideoHotProxy {
    private static final int UPDATE_NUMBER = 20;
    private FyzbPostBarVideoActivity mOwner;
    private View mContentView;
    private PullToRefreshListView plv_hottopics;
    private HotItemAdapter adapter = new HotItemAdapter();
    private String name;
    private String postbarId;

    public PostbarVideoHotProxy(FyzbPostBarVideoActivity fyzbPostBarVideoActivity, String name, String postbarId, ViewGroup container) {
        mOwner = fyzbPostBarVideoActivity;
        this.name = name;
        this.postbarId = postbarId;
        mContentView = LayoutInflater.from(mOwner).inflate(R.layout.layout_postbar_video_new, container, false);
        plv_hottopics = (PullToRefreshListView) mContentView.findViewById(R.id.plv_hottopics);
        plv_hottopics.setAdapter(adapter);
        plv_hottopics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull indicator is the list's first row
                Intent intent = new Intent(mOwner, FyzbPostBarTopicRepliesActivity.class);
                intent.putExtra("tid", adapter.getItem(position - 1).get_id());
                intent.putExtra("from", "videoHot");
                mOwner.startActivity(intent);
            }
        });
        plv_hottopics.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                updateData();
            }
        });
        updateData();
    }

    private void updateData() {
        PostBarManager.getInstance().getSpaceContentByHot(postbarId, name, UPDATE_NUMBER, new GetSpaceTopicsListener() {
            @Override
            public void onResult(final GetSpaceContentResult result, long lastTime) {
                if (mOwner.isFinishing()) {
                    return;
                }
                mOwner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        plv_hottopics.onRefreshComplete();
                        if (result.getRet() == 0) {
                            adapter.topics = result.getTopics();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    public View GetContentView() {
        return mContentView;
    }

    class HotItemAdapter extends BaseAdapter {
        LinkedList<Topic> topics = new LinkedList<Topic>();

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Topic getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(mOwner).inflate(R.layout.layout_postbar_video_item, parent, false);
            }
            Topic topic = topics.get(position);
            view.findViewById(R.id.iv_fire_image).setVisibility(topic.getUp() > 10 ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.tv_postbar_item_title)).setText(topic.getTitle());
            ((TextView) view.findViewById(R.id.tv_postbar_item_name)).setText(topic.getUname());
            ((TextView) view.findViewById(R.id.tv_postbar_item_comment)).setText(String.valueOf(topic.getReply()));
            ((TextView) view.findViewById(R.id.tv_postbar_item_up)).setText(String.valueOf(topic.getUp()));
            if (topic.getMsgContent().getUrls().size() > 0) {
                ImageLoader.getInstance().displayImage(topic.getMsgContent().getUrls().get(0), (ImageView) view.findViewById(R.id.iv_video_img),
                        ImageLoaderUtil.getDisplayCoolAppImageOptions());
            } else {
                ImageLoader.getInstance().displayImage(null, (ImageView) view.findViewById(R.id.iv_video_img),
                        ImageLoaderUtil.getDisplayCoolAppImageOptions());
            }
            ((TextView) view.findViewById(R.id.tv_video_visit)).setText(
                    (StringUtils.isEquals("news", name) ? "浏览：" : "播放：") + topic.getVisit() + "次");
            return view;
        }
    }
}
