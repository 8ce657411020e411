/*
 * Shows a horizontal banner carousel that loops without end over the banner items and moves
 * forward on a timer. ImageAdapter reports a huge row count and maps each position to an item by
 * position modulo the item count, so the gallery starts near the middle and can scroll either way.
 * When the selection changes, the caption views and page indicator are updated. A tap calls the
 * item's OnClick, and a TimerTask posts to a Handler that simulates a right key press. setInfoView
 * must come before updateData, setAutoPlayTime before onResume, and each onResume needs a matching
 * onPause.
 */
package com.gallano.ui.Banner;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.gallano.ui.OffcutView;
import com.gallano.ui.PageIndicatorView;
import com.gallano.util.LogOut;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class BannerGallery extends Gallery {

	/**
	 * A Handler built with no argument uses the looper of the thread that created it, so the timer
	 * thread's message becomes a key press on that thread. Each message moves the selection one
	 * item to the right.
	 */
	class AutoPlayHandler extends Handler {
		public void handleMessage(Message msg) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			super.handleMessage(msg);
		}
	}
	/**
	 * GONEXT moves forward on the next tick. IGNORENEXT skips one tick and then switches back to
	 * GONEXT. STOP halts auto-play until the touch ends.
	 */
	private enum AutoPlayState {
		GONEXT, IGNORENEXT, STOP
	}
	private Context context;
	private PageIndicatorView dotView = null;

	private ImageAdapter iadpter;

	private int currentSelectedIndex = 0;
	private TextView tv_program;
	private TextView tv_message;
	private OffcutView mOffcut;
	private AutoPlayHandler handler;
	private int breakTime = 8000;
	private TimerTask autoPlayTask;
	private AutoPlayState PlayState=AutoPlayState.GONEXT;//是否要播放滚动
	private Timer timer=null;
	public BannerGallery(Context _context) {
		this(_context, null);
	}

	public BannerGallery(Context _context, AttributeSet paramAttributeSet) {
		super(_context,paramAttributeSet);
		iadpter = new ImageAdapter(_context);

		super.setAdapter(iadpter);
		context = _context;
		// Starts near the middle of the adapter's range so there is room to scroll both ways.
		// Since % binds before +, with one item this is 1073741823 + 0 + 1 = 1073741824.
		this.setSelection(iadpter.getCount() / 2 + iadpter.getCount() / 2
				% iadpter.getContextNum() + 1);

		this.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Captions are refreshed only after setInfoView has supplied the views.
				if (dotView != null) {

					if (iadpter.items != null) {
						tv_program.setText(iadpter.items
								.get(position % iadpter.getContextNum())
								.GetProgramText());
						tv_message.setText(iadpter.items.get(position % iadpter.getContextNum())
								.GetMessage());
						mOffcut.setText(iadpter.items.get(position % iadpter.getContextNum())
								.GetType());
					}
					// Keeps the raw position, not the item index; updateData later reduces it
					// modulo the item count.
					currentSelectedIndex = position;

					dotView.setCurrentPage(position);
					
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		this.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (iadpter.items != null) {
					iadpter.items.get(position % iadpter.getContextNum()).OnClick(context);
				}
			}
		});
		this.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						PlayState = AutoPlayState.STOP;
					}
					// Lifting the finger skips the next timer tick, so auto-play does not move
					// right away after a manual swipe.
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						PlayState = AutoPlayState.IGNORENEXT;
						
					}
					// Returning false still lets the gallery handle the touch itself.
					return false;
			}
		});
		this.setSpacing(-2);
		this.setSoundEffectsEnabled(false);
	}

	public void setInfoView(PageIndicatorView _dotView,TextView program,TextView message,OffcutView offcut) {
		dotView = _dotView;
		dotView.setTotalPage(iadpter.getContextNum());
		dotView.setCurrentPage(50);
		tv_program = program;
		tv_message = message;
		mOffcut = offcut;
	}
	public void updateData(LinkedList<BannerItemInterface> _items)
	{
		if(_items!=null)
		{
			iadpter.items = _items;
			if(iadpter.items.size()==0)
			{
				// Keeps the modulo divisor at least 1, so position % count never divides by zero.
				iadpter.setContextNum(1);//防止崩溃
			}
			else
			{
				iadpter.setContextNum(iadpter.items.size());
			}
			LogOut.d("updateData");
			dotView.setTotalPage(iadpter.getContextNum());
			dotView.setCurrentPage(currentSelectedIndex);
			iadpter.notifyDataSetChanged();
			if (!iadpter.items.isEmpty()) {
				tv_program.setText(iadpter.items.get(currentSelectedIndex % iadpter.getContextNum())
						.GetProgramText());
				tv_message.setText(iadpter.items.get(currentSelectedIndex % iadpter.getContextNum())
						.GetMessage());
				mOffcut.setText(iadpter.items.get(currentSelectedIndex % iadpter.getContextNum())
						.GetType());
			}
		}
	}

	public void setAutoPlayTime(int time) {
		this.handler = new AutoPlayHandler();
		breakTime = time;
	}

	public void onResume() {
		timer=new Timer();
		autoPlayTask = new TimerTask() {
			public void run() {
				switch (PlayState) {
				case IGNORENEXT:
					PlayState = AutoPlayState.GONEXT;
					break;
				case STOP:
					break;
				case GONEXT:
					// Needs handler to be set by setAutoPlayTime. With one item there is nothing
					// to move to.
					if (iadpter.getContextNum() != 1) {
						handler.sendEmptyMessage(0);
					}
					break;
				}
			}
		};
		// The first tick comes after breakTime ms, then one every breakTime ms, which is 8000 by
		// default.
		timer.schedule(autoPlayTask, breakTime, breakTime);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	public void onPause() {
		if (autoPlayTask != null) {
			autoPlayTask.cancel();
			
			autoPlayTask=null;
		}
		if(timer!=null)
		{
			timer.cancel();
			timer.purge();
			timer=null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * Turns every fling into a single step: a rightward fling (positive velocity) shows the
	 * previous item, and a leftward fling shows the next one.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (iadpter.getContextNum() != 1) {
			if (velocityX > 0) {
				super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			} else {
				super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		}
		return false;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int num = this.getLastVisiblePosition() - this.getFirstVisiblePosition();
		if (num > 0)
		{
			// When children are already laid out, layout runs again only on Honeycomb or later and
			// only if the view is not dirty; on older versions it is skipped.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isDirty())
			{
				super.onLayout(changed, l, t, r, b);
			}
		} else {

			super.onLayout(changed, l, t, r, b);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (iadpter.getContextNum() != 1) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		} else {
			// With a single item the scroll is consumed, so dragging does not move the banner.
			return true;
		}
	}

	/**
	 * Clears the view and adapter references but leaves the timer running, so onPause has to run
	 * first or the task would reach a null adapter.
	 */
	public void OnDestroy() {
		context = null;
		dotView = null;

		tv_program = null;
		tv_message = null;
		mOffcut = null;
		iadpter = null;
		handler = null;
	}
}
