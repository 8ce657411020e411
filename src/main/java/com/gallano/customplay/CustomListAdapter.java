/*
 * Backs a list of custom play items from CustomPlayDataManager and shows them in reverse order, so
 * the last stored item appears on the first row. In normal mode a tap on a row plays that item. In
 * delete mode a tap toggles a per-item selection flag, and the new selection state is reported as
 * empty, half or full. DoDelete removes the selected items from the data manager, clears their
 * preference keys on a background thread, then reloads. updateData rebuilds the flag array, so it
 * must follow any change to the data to keep the array the same length as the items.
 */
package com.gallano.customplay;

import air.fyzb3.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CustomListAdapter extends BaseAdapter {

    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    private static final long ONE_DAY = 24*60*60*1000;
    
    private LinkedList<CustomPlayItem> items;

    private EmptyListCallBack emptyListCallBack;
    
    private SelectedStateChangeCallBack selectedStateChangeCallBack;
	
	private LayoutInflater inflater;
	
	private playListener mPlayListener;
	private boolean isInDeleteMode;
	
	private deleteListener mDeleteListener;
	/**
	 * Set to items.size()-1; row position p shows item maxindex - p, and the value is -1 when the
	 * list is empty.
	 */
	private int maxindex;
	
	private String dayago;
	
	/**
	 * Indexed by item index, not row position, and the same length as items.
	 */
	private boolean[] selectedFlag;
	
	/**
	 * The count of true entries in selectedFlag, used to choose the empty, half or full callback.
	 */
	private int selectednum = 0;
	
	private Activity mContext;

    public CustomListAdapter(Activity context, EmptyListCallBack callback, SelectedStateChangeCallBack selectedcallback){
    	emptyListCallBack = callback;
    	selectedStateChangeCallBack = selectedcallback;
    	dayago = context.getResources().getString(R.string.list_item_dayago);
    	mContext = context;
    	inflater = LayoutInflater.from(context);
    	mDeleteListener = new deleteListener();
    	mPlayListener = new playListener();
    	isInDeleteMode = false;
        // Loads data without the empty check, so a list that starts empty does not fire IntoEmpty.
        updateData(false);
    }
    
    /**
     * Acts only on a real change of mode; entering delete mode clears all flags, and the count is
     * reset in both directions.
     */
    public void SwitchDeleteMode(boolean isIn) {
    	if (isInDeleteMode != isIn) {
    		isInDeleteMode = isIn;
    		if (isInDeleteMode) {
    			final int len = selectedFlag.length;
    			for (int i=0;i<len;++i) {
    				selectedFlag[i] = false;
    			}
    		}
    		selectednum = 0;
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Collects the indices of the flagged items in ascending order and lets the data manager
     * remove them, which returns the removed items.
     */
    public void DoDelete() {
    	if (isInDeleteMode) {
    		final LinkedList<Integer> selectedList = new LinkedList<Integer>();
    		final int len = selectedFlag.length;
    		for (int i=0;i<len;++i) {
    			if (selectedFlag[i]) {
    				selectedList.add(i);
    			}
    		}
    		final List<CustomPlayItem> itemsDeleted = CustomPlayDataManager.instance().removeItems(selectedList, false);
    		// Preference cleanup runs on its own thread so the disk writes do not block the UI.
    		new Thread (new Runnable () {
				@Override
				public void run() {
		    		if (itemsDeleted != null) {
		    			for (CustomPlayItem item : itemsDeleted) {
		    				// Each item's key is "customplay_item" followed by its local location,
		    				// in the "fyzb_custom_play_data" preferences.
		    				SharedPreferenceUtil.removeKey(GlobalConfig.instance().getApplicationContext(),
		                            "fyzb_custom_play_data",
		                            "customplay_item" + item.getmLocalLocation());
		    			}
		    		}
				}
    		}).start();
    		isInDeleteMode = false;
    		// Reloading with checkEmpty set fires IntoEmpty once every item has been deleted.
    		updateData(true);
    	}
    }
    
    /**
     * Does nothing outside delete mode; otherwise it sets or clears every flag, fixes the count to
     * match and reports full or empty.
     */
    public void SelectedAll(boolean selected) {
    	if (isInDeleteMode) {
	    	if (selected) {
	    		selectednum = items.size();
	    		for (int i=0;i<selectednum;++i) {
	    			selectedFlag[i] = true;
	    		}
	        	selectedStateChangeCallBack.intoFull();
	    	} else {
	    		selectednum = 0;
	    		int len = items.size();
	    		for (int i=0;i<len;++i) {
	    			selectedFlag[i] = false;
	    		}
	        	selectedStateChangeCallBack.intoEmpty();
	    	}
	    	notifyDataSetChanged();
    	}
    }
    
    /**
     * For example, 3 items give maxindex 2 and a flag array of length 3, while 0 items give
     * maxindex -1 and an empty array.
     */
    public void updateData(boolean checkEmpty) {
        items = CustomPlayDataManager.instance().getDatas();
        maxindex = items.size()-1;
        selectedFlag = new boolean[maxindex+1];
        for (int i=0;i<maxindex+1;++i) {
        	selectedFlag[i] = false;
        }
        if (checkEmpty && items.isEmpty()) {
        	emptyListCallBack.IntoEmpty();
        }
        notifyDataSetChanged();
    }
    

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_customplay_item, null);
            holder = new ViewHolder(convertView,position);
            convertView.setTag(holder);
            holder.rl_delete.setOnClickListener(mDeleteListener);
            // This tag's index is overwritten on every bind, so the value given here matters only
            // until the first refresh.
            holder.cb_delete.setTag(new DeleteViewHolder(maxindex - position,false));
            holder.cb_delete.setButtonDrawable(R.drawable.btn_check_holo_light);
            holder.ll_content.setOnClickListener(mPlayListener);
            // Passes the pressed state to the parent row so the whole row highlights, and returns
            // false so the click listener still fires.
            holder.ll_content.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((View)v.getParent()).setPressed(true);
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
						((View)v.getParent()).setPressed(false);
					}
					return false;
				}
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		// The content view's tag holds the item index that playListener reads back.
		holder.ll_content.setTag(maxindex - position);
		holder.index = maxindex - position;
		if (isInDeleteMode) {
			holder.tv_index.setText("");
		} else {
			// Numbers rows from the top down; with 5 items the first row shows "5" and the last
			// shows "1".
			holder.tv_index.setText(""+(maxindex - position + 1));
		}
		holder.rl_delete.setVisibility(isInDeleteMode?View.VISIBLE:View.GONE);
		DeleteViewHolder holder2 = (DeleteViewHolder) holder.cb_delete.getTag();
		holder2.index = maxindex - position;
		// The checkbox is hidden outside delete mode, so its checked state is synced only inside
		// it.
		if (isInDeleteMode) {
			if (selectedFlag[holder.index]) {
				holder2.selected = true;
				holder.cb_delete.setChecked(true);
			} else {
				holder2.selected = false;
				holder.cb_delete.setChecked(false);
			}
		}

        CustomPlayItem item = items.get(holder.index);
        holder.tv_name.setText(item.getmName());
        // Moves the date to the coming midnight (setHours(24) rolls it into the next day), so the
        // whole days between that point and the add time give the age.
        Date today = new Date(System.currentTimeMillis());
        today.setHours(24);
        today.setMinutes(0);
        today.setSeconds(0);
        // For example, an item added today at 10:00 is 14 hours before the coming midnight and
        // gives 0 ("today"), while one added yesterday at 10:00 is 38 hours away and gives 1.
        int ago = (int) ((today.getTime() - item.getmAddTime())/ONE_DAY);
        if (ago == 0) {
        	holder.tv_ago.setText(R.string.list_item_today);
        } else {
        	holder.tv_ago.setText(ago + dayago);
        }
        holder.tv_name.setText(item.getmName());
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views; index starts as the row position and is replaced by the item
	 * index on each bind.
	 */
	class ViewHolder {
		int index;
		LinearLayout ll_main;
		LinearLayout ll_content;
		TextView tv_index;
		RelativeLayout rl_delete;
		CheckBox cb_delete;
		TextView tv_name;
		TextView tv_ago;
		
		public ViewHolder(View v,int index) {
			this.index = index;
			ll_main = (LinearLayout) v.findViewById(R.id.ll_main);
			ll_content = (LinearLayout) v.findViewById(R.id.ll_content);
			tv_index = (TextView) v.findViewById(R.id.tv_index);
			rl_delete = (RelativeLayout) v.findViewById(R.id.rl_delete);
			cb_delete = (CheckBox) v.findViewById(R.id.cb_delete);
			tv_name = (TextView)v.findViewById(R.id.tv_name);
			tv_ago = (TextView)v.findViewById(R.id.tv_ago);
		}
	}
	
	/**
	 * The checkbox's tag, holding the item index of the row it currently shows.
	 */
	class DeleteViewHolder {
		int index;
		boolean selected;
		
		public DeleteViewHolder(int i, boolean select) {
			index = i;
			selected = select;
		}
	}
	
	/**
	 * Handles taps on the checkbox area: it finds the DeleteViewHolder through the checkbox inside
	 * the tapped view, toggles that item's flag, adjusts the count and reports empty, full or half
	 * selection.
	 */
	class deleteListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isInDeleteMode) {
				DeleteViewHolder holder = (DeleteViewHolder)v.findViewById(R.id.cb_delete).getTag();
				if (!selectedFlag[holder.index]) {
					selectednum++;
					selectedFlag[holder.index] = true;
				} else {
					selectednum--;
					selectedFlag[holder.index] = false;
				}
				if (selectednum == 0) {
					selectedStateChangeCallBack.intoEmpty();
				} else if (selectednum>0){
					if (selectednum == items.size()) {
						selectedStateChangeCallBack.intoFull();
					} else {
						selectedStateChangeCallBack.intoHalf();
					}
				}
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * In normal mode it plays the item whose index is in the tapped view's tag and logs a stat
	 * event only when playback starts; in delete mode a tap on the content toggles selection, with
	 * the checkbox found through the parent row.
	 */
	class playListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!isInDeleteMode) {
				CustomPlayItem item = items.get((Integer)v.getTag());
				CustomPlayDataManager.instance().setCurrentPlayItem(item);
				if (FyzbEventControler.playCustomChannel(mContext, item, 16)) {
	            	FyzbStatProxy.instance().onEvent(mContext, StatEnum.PLAYER, "player_from_custom");
				}
			} else {
				DeleteViewHolder holder = (DeleteViewHolder)((View)v.getParent()).findViewById(R.id.cb_delete).getTag();
				if (!selectedFlag[holder.index]) {
					selectednum++;
					selectedFlag[holder.index] = true;
				} else {
					selectednum--;
					selectedFlag[holder.index] = false;
				}
				if (selectednum == 0) {
					selectedStateChangeCallBack.intoEmpty();
				} else if (selectednum>0){
					if (selectednum == items.size()) {
						selectedStateChangeCallBack.intoFull();
					} else {
						selectedStateChangeCallBack.intoHalf();
					}
				}
				notifyDataSetChanged();
			}
		}
	}
	
}
