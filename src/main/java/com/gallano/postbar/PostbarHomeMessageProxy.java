/*
 * Builds the messages tab from the message manager's list, showing unread messages first and
 * keeping already-seen ones behind a footer or the empty view. updateData finds the first seen
 * message and, on that basis, picks one of three layouts: no unread, all unread, or a mix. It sets
 * which rows the adapter holds, whether the footer is attached and what clicking the footer or the
 * empty view reveals. A row click lets the message handle itself, re-sorts the manager's list and
 * rebuilds the view. MessageAdapter only renders whatever list it was last given.
 */
package com.gallano.postbar;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.activity.FyzbPostBarHomeActivity;
import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.postbar.datamanager.pushitem.PostBarBaseMessageItem;
import com.gallano.ui.CircleBorderImageView;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.LogOut;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PostbarHomeMessageProxy {
   protected String TAG = "PostbarHomeMessageProxy";

   private FyzbPostBarHomeActivity mOwner;
   private View mContentView;
   private ListView lv_messages;
   private MessageAdapter messageAdapter;
   private ArrayList<PostBarBaseMessageItem> messages;
   private View emptyView;
   private View footView;

   public PostbarHomeMessageProxy(FyzbPostBarHomeActivity owner, ViewGroup container) {
      mOwner = owner;
      LogOut.d(TAG + " onCreateView");
      LayoutInflater inflater = LayoutInflater.from(owner);
      mContentView = inflater.inflate(R.layout.layout_postbar_home_message, container, false);
      lv_messages = (ListView) mContentView.findViewById(R.id.lv_messages);
      messages = PostBarManager.getMessageManager().getMessages();
      messageAdapter = new MessageAdapter(mOwner);

      // The empty view is inflated without a parent and added to the list's parent, because
      // setEmptyView only toggles its visibility and it must already be in the view hierarchy to
      // appear.
      emptyView = inflater.inflate(R.layout.view_empty, null);
      emptyView.setVisibility(View.GONE);
      ((ViewGroup) lv_messages.getParent()).addView(emptyView);
      lv_messages.setEmptyView(emptyView);

      // The footer starts attached; updateData later removes it or keeps it, depending on how many
      // messages are unread.
      footView = inflater.inflate(R.layout.layout_postbar_home_message_foot, container, false);
      lv_messages.addFooterView(footView);

      // updateData runs before setAdapter, so the adapter already holds the filtered rows when the
      // list first binds to it.
      updateData();
      lv_messages.setAdapter(messageAdapter);

      lv_messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used directly as an adapter index because this list has no header;
            // after the message's own click handling, sortMessage and updateData move it to its
            // new place.
            messageAdapter.getItem(position).onClick(mOwner);
            PostBarManager.getMessageManager().sortMessage();
            updateData();
         }

      });

   }

   /**
    * Checks the list cached at the last updateData or at construction, not what the adapter
    * currently shows.
    */
   public boolean isEmpty() {
      if (messages == null || messages.size() == 0) {
         return true;
      }
      return false;
   }

   public void updateData() {
      messages = PostBarManager.getMessageManager().getMessages();
      int len = messages.size();
      // noSawNum starts at len, so if no seen message is found it equals len (all unread); for
      // flags unread, unread, seen, seen the loop stops at 2 and the first view shows items 0 and
      // 1.
      int noSawNum = len;
      for (int i = 0; i < len; i++) {
         if (messages.get(i).isSaw()) {
            noSawNum = i;
            break;
         }
      }
      // 没有未读消息
      if (noSawNum == 0) {
         // The footer is re-added only when it is missing, so repeated calls never stack a second
         // footer.
         if (this.lv_messages.getFooterViewsCount() == 0) {
            this.lv_messages.addFooterView(footView);
         }
         // 消息为空,需要显示空
         if (len == 0) {
            ((TextView) emptyView.findViewById(R.id.empty_info)).setText("您没有消息!");
            // Passing null gives the adapter zero rows, which lets the list show emptyView with
            // this text.
            messageAdapter.updateData(null);
         } else {
            ((TextView) emptyView.findViewById(R.id.empty_info)).setText("您没有未读消息,点击查看已读消息!");
            messageAdapter.updateData(null);
            // When every message has been seen, clicking the empty view reveals the whole list and
            // drops the footer, since nothing is hidden behind it any more.
            emptyView.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                  messageAdapter.updateData(messages);
                  if (lv_messages.getFooterViewsCount() != 0) {
                     lv_messages.removeFooterView(footView);
                  }
               }
            });
         }
         // 全部是未读消息,需要去掉更多
      } else if (len == noSawNum) {
         // Everything is unread, so all rows are shown and there is nothing for a "more" footer to
         // reveal.
         messageAdapter.updateData(messages);
         if (lv_messages.getFooterViewsCount() != 0) {
            lv_messages.removeFooterView(footView);
         }
      }
      // 部分Saw的消息需要更多
      else {
         if (this.lv_messages.getFooterViewsCount() == 0) {
            this.lv_messages.addFooterView(footView);
         }
         // The listener is replaced on each call and reads the messages field when clicked, so it
         // shows the latest list and not the one from when it was set.
         footView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               messageAdapter.updateData(messages);
               if (lv_messages.getFooterViewsCount() != 0) {
                  lv_messages.removeFooterView(footView);
               }
            }
         });
         // subList is a view backed by messages, so it is copied; the adapter then keeps its own
         // list of only the unread prefix.
         messageAdapter.updateData(new ArrayList<PostBarBaseMessageItem>(messages.subList(0, noSawNum)));
      }

   }

   public View GetContentView() {
      return mContentView;
   }

   public Activity getActivity() {
      return mOwner;
   }

   /**
    * The adapter keeps the list reference it is given rather than a copy, so later changes to that
    * list show up on the next notify.
    */
   class MessageAdapter extends BaseAdapter {

      private Context context;
      private LayoutInflater inflater;
      private ArrayList<PostBarBaseMessageItem> postBarBaseMessageItems;
      private DisplayImageOptions op;

      public MessageAdapter(Context _context) {
         context = _context;
         inflater = LayoutInflater.from(_context);
         op = ImageLoaderUtil.getDisplayCoolAppImageOptions();
         postBarBaseMessageItems = new ArrayList<PostBarBaseMessageItem>();

      }

      /**
       * Null becomes a fresh empty list, so getCount never has to handle a null list.
       */
      public void updateData(ArrayList<PostBarBaseMessageItem> list) {
         if (list == null) {
            postBarBaseMessageItems = new ArrayList<PostBarBaseMessageItem>();
         } else {
            postBarBaseMessageItems = list;
         }
         notifyDataSetChanged();
      }

      /**
       * Only re-notifies the list; the rows held do not change.
       */
      public boolean ShowAll() {
         notifyDataSetChanged();
         return true;
      }

      @Override
      public int getCount() {
         return postBarBaseMessageItems.size();
      }

      @Override
      public PostBarBaseMessageItem getItem(int position) {
         return postBarBaseMessageItems.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         if (convertView == null) {
            convertView = inflater.inflate(
                  R.layout.view_postbar_home_message_item, parent, false);
            // The holder is cached in the row's tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(new ViewHolder(convertView));
         }
         ViewHolder viewHolder = (ViewHolder) convertView.getTag();
         PostBarBaseMessageItem postBarBaseMessageItem = getItem(position);
         ImageLoader.getInstance().displayImage(postBarBaseMessageItem.getFigureUrl(), viewHolder.iv_head, op);
         viewHolder.tv_name.setText(postBarBaseMessageItem.getName());
         viewHolder.tv_title.setText(postBarBaseMessageItem.getThreadTitle());
         // The message time is read as epoch milliseconds and shown as year-month-day only.
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
         viewHolder.tv_time.setText(sdf.format(new Date(postBarBaseMessageItem.getTime())));
         Drawable drawable;
         // Any nonzero icon id shows the same reply icon at the start of the comment text; the
         // zero branch clears the drawable, so a recycled row never keeps an old icon.
         if (postBarBaseMessageItem.getContentIconResourceId() != 0) {
            drawable =
               context.getResources()
                  .getDrawable(R.drawable.fyzb_bar_topic_reply_up);
            viewHolder.tv_comment.setCompoundDrawablesRelativeWithIntrinsicBounds(
               drawable, null, null, null);
         } else {
            viewHolder.tv_comment.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
         }
         viewHolder.tv_comment.setText(postBarBaseMessageItem.getContent());
         if (postBarBaseMessageItem.isSaw()) {
            viewHolder.ll_root.setBackgroundColor(Color.WHITE);
         } else {
            viewHolder.ll_root.setBackgroundColor(Color.WHITE);
         }
         return convertView;
      }

      class ViewHolder {
         CircleBorderImageView iv_head;
         TextView tv_name;
         TextView tv_time;
         TextView tv_comment;
         TextView tv_title;
         View ll_root;

         public ViewHolder(View view) {
            this.ll_root = view.findViewById(R.id.ll_root);
            this.iv_head = (CircleBorderImageView) view.findViewById(R.id.iv_head);
            // A zero border draws the head image without a ring.
            this.iv_head.SetBorderSize(0);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.tv_time = (TextView) view.findViewById(R.id.tv_time);
            this.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
         }
      }

   }
}
