/*
 * Builds the hot-topics tab: it inflates the layout and binds a pull-to-refresh list to a topic
 * adapter, which it fills from the hot topics PostBarManager already holds. Tapping a row opens
 * the topic-replies screen for that topic. A pull sends a refresh-request broadcast and arms a
 * one-shot timer that closes the spinner after updateTimeout ms. updateData both closes the
 * spinner and reloads the adapter, so calling it when fresh data lands also ends a pending pull.
 */
package com.gallano.postbar;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallano.activity.FyzbPostBarHomeActivity;
import com.gallano.activity.FyzbPostBarTopicRepliesActivity;
import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.postbar.datamanager.entityclass.HotTopics;
import com.gallano.postbar.datamanager.entityclass.Topic;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Timer;
import java.util.TimerTask;

public class PostbarHomeHotTopicsProxy {
   protected String TAG = "PostbarHotTopicsProxy";

   private PullToRefreshListView plv_hottopics;
   private PostBarTopicItemAdapter postBarTopicItemAdapter;
   private FyzbPostBarHomeActivity mOwner;
   private View mContentView;
   private Timer mTimer;
   private MyTimerTask mTimerTask;
   /**
    * Milliseconds a pull-to-refresh spinner may stay open before MyTimerTask force-closes it.
    */
   private int updateTimeout = 5000;

   public PostbarHomeHotTopicsProxy(FyzbPostBarHomeActivity owner, ViewGroup container) {
      mOwner = owner;
      LogOut.d(TAG + " onCreateView");

      mContentView = LayoutInflater.from(owner).inflate(
            R.layout.layout_postbar_home_hottopic, container, false);
      plv_hottopics = (PullToRefreshListView) mContentView.findViewById(R.id.plv_hottopics);
      postBarTopicItemAdapter = new PostBarTopicItemAdapter(mOwner);
      plv_hottopics.setAdapter(postBarTopicItemAdapter);

      // Positions reported by the list run one ahead of adapter indexes, so list row 1 maps to
      // adapter item 0; the topic id and its bar name and picture are passed as extras.
      plv_hottopics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            //需要减1
            Topic topic = postBarTopicItemAdapter.getItem(position - 1);
            Intent intentTopicReplies = new Intent(mOwner, FyzbPostBarTopicRepliesActivity.class);
            intentTopicReplies.putExtra("tid", topic.get_id());
            intentTopicReplies.putExtra("from", "Hot");
            intentTopicReplies.putExtra("postbarName", topic.getPostbarName());
            intentTopicReplies.putExtra("postbarPictrue", topic.getPostbarPicture());
            mOwner.startActivity(intentTopicReplies);
         }
      });
      // The first fill uses whatever PostBarManager currently holds, before any refresh has been
      // requested.
      updateData();
      plv_hottopics.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

         @Override
         public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // 显示上次更新时间
            String label =
               DateUtils.formatDateTime(GlobalConfig.instance().getApplicationContext(),
                  System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                     | DateUtils.FORMAT_ABBREV_ALL);
            label = "上次更新于" + label;
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            Intent intent = new Intent();
            // This only asks a receiver elsewhere to refetch; nothing here waits for that reply,
            // and the timer below is the fallback that closes the spinner.
            intent.setAction("android.intent.action.Fyzb_go_refresh_hottopics");
            mOwner.sendBroadcast(intent);
            // Any timeout left from an earlier pull is cancelled first, so only one timer is alive
            // and a second pull restarts the full 5000 ms window.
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
            mTimer.schedule(mTimerTask, updateTimeout);
         }
      });
   }

   public void updateData() {
      // The spinner is closed before the result is checked, so a load ends a pending pull even
      // when the data cannot be used.
      plv_hottopics.onRefreshComplete();
      HotTopics hotTopics = PostBarManager.getInstance().getHotTopics();
      // Only a non-null result with ret 0 replaces the adapter content; any other result leaves
      // the previous rows shown.
      if (hotTopics != null && hotTopics.getRet() == 0) {
         postBarTopicItemAdapter.updateData(hotTopics.getHotTopics());
      }

   }

   public View GetContentView() {
      return mContentView;
   }

   public Activity getActivity() {
      return mOwner;
   }

   /**
    * Runs on the Timer's background thread, so the spinner is closed by posting to the owner's UI
    * thread.
    */
   class MyTimerTask extends TimerTask {
      public void run() {
         if (mOwner != null) {
            mOwner.runOnUiThread(new Runnable() {

               @Override
               public void run() {
                  if (plv_hottopics != null) {
                     plv_hottopics.onRefreshComplete();
                  }
                  // The identity check clears the fields only if this task is still the current
                  // one; if a newer pull replaced it, that newer timer is left running.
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
}
