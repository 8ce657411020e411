/*
 * Shows a looping poster strip: the adapter supplies many positions that cycle over
 * getContextNum() real items, so every listener maps a position to an item with position %
 * getContextNum(). A dot indicator and two title views, handed over by setInfoView, follow the
 * selection, and the news or video title is highlighted by the selected item's name. Auto-play
 * runs on a Timer whose task sends a message to a handler that fakes a right key press; a touch
 * pauses it and a finished touch skips one tick. setAutoPlayTime creates that handler and
 * setInfoView sets the indicator, so both must come before onResume and updateData, which use
 * them; onPause stops the timer.
 */
package com.gallano.postbar;

import air.fyzb3.R;

import android.annotation.SuppressLint;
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

import com.gallano.ui.PageIndicatorView;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.LogOut;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 这是版块的首页的游戏海报的Gallery控件
 * 
 */
@SuppressLint("NewApi")
public class PostbarBanner extends Gallery {

	private PageIndicatorView dotView = null;// 小蓝点控件
	private int currentSelectedIndex = 0;// 当前选中的项
	private ImageAdapter iadpter;

	private TextView video_title;
	private TextView new_title;

	private Context context;

	public PostbarBanner(Context context) {
		super(context);
	}

	public PostbarBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		iadpter = new ImageAdapter(context);
		this.setAdapter(iadpter);
		this.context = context;
		// Starts near the middle, one before a multiple of the item count; e.g. with getCount()
		// 1000 and getContextNum() 3: 500 - 500 % 3 - 1 = 500 - 2 - 1 = 497, and 497 % 3 = 2, the
		// last real item.
		this.setSelection(iadpter.getCount() / 2
				- (iadpter.getCount() / 2) % iadpter.getContextNum() - 1);
		this.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Until setInfoView has supplied the indicator, nothing here runs, not even the
				// update of currentSelectedIndex.
				if (dotView != null) {
					currentSelectedIndex = position;
					// The indicator gets the raw adapter position, not the wrapped index.
					dotView.setCurrentPage(position);
					// With no items the tag is null, so neither title changes.
					String tag = iadpter.items.size() == 0 ? null : iadpter.items.get(
							position % iadpter.getContextNum()).getName();
					if ("news".equals(tag)) {
						new_title.setTextColor(PostbarBanner.this.context.getResources().getColor(
								R.color.fyzb_color_postbar_title_selet));
						video_title
								.setTextColor(PostbarBanner.this.context
										.getResources()
										.getColor(
												R.color.fyzb_color_postbar_title_unselet));
					} else if ("video".equals(tag)) {
						new_title.setTextColor(PostbarBanner.this.context.getResources()
								.getColor(
										R.color.fyzb_color_postbar_title_unselet));
						video_title
								.setTextColor(PostbarBanner.this.context
										.getResources()
										.getColor(
												R.color.fyzb_color_postbar_title_selet));
					} else { // 文字
						currentSelectedIndex = position;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		this.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// 快速点击返回
				if (BasicToolUtil.isFastClick()) {
					return;
				}
				// Wraps the position the same way as the selection listener; with an empty list
				// the click is ignored.
				if (iadpter.items != null && iadpter.items.size() > 0) {
					iadpter.items.get(position % iadpter.getContextNum())
							.OnClick(PostbarBanner.this.context);
				}
			}
		});

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 停止自动播放
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					synchronized (PostbarBanner.this) {
						// A finger going down halts auto-play until it lifts.
						PostbarBanner.this.PlayState = AutoPlayState.STOP;
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)

				{
					synchronized (PostbarBanner.this) {
						// Lifting does not resume at once: the next timer tick only turns
						// IGNORENEXT into GONEXT, so scrolling restarts one interval later.
						PostbarBanner.this.PlayState = AutoPlayState.IGNORENEXT;
					}
				}
				// Returning false leaves the touch to the Gallery for dragging and clicks.
				return false;
			}
		});

		this.setSpacing(-2);
		this.setSoundEffectsEnabled(false);
	}

	/**
	 * 设置模块信息
	 * 
	 * @param dotView
	 * @param new_title
	 * @param video_title
	 */
	public void setInfoView(PageIndicatorView dotView, TextView new_title,
			TextView video_title) {
		this.dotView = dotView;
		// The page count follows the real item count, not the adapter's position count.
		this.dotView.setTotalPage(iadpter.getContextNum());
		this.dotView.setCurrentPage(50);
		this.new_title = new_title;
		this.video_title = video_title;
	}

	/**
	 * 更新数据，数据源Items
	 */
	public void updateData(LinkedList<PostbarBannerItemInterface> items) {
		// A null list is ignored; an empty one sets getContextNum() to 1, which stops fling,
		// scroll and auto-play and keeps the modulo in the listeners from dividing by zero.
		if (items != null) {
			this.iadpter.items = items;
			if (this.iadpter.items.size() == 0) {
				this.iadpter.setContextNum(1);
			} else {
				this.iadpter.setContextNum(this.iadpter.items.size());
			}
			LogOut.d("updateData");
			// dotView is dereferenced here, so setInfoView must have run first.
			this.dotView.setTotalPage(this.iadpter.getContextNum());
			this.dotView.setCurrentPage(this.currentSelectedIndex);
			this.iadpter.notifyDataSetChanged();
		}
	}

	/** 自动播放 */
	// handler
	private AutoPlayHandler handler;
	// 间隔的时间
	private int breakTime = 8000;

	private enum AutoPlayState {
		GONEXT, IGNORENEXT, STOP
	}

	// 记录是否停止了动画
	private volatile AutoPlayState PlayState = AutoPlayState.GONEXT;

	// timer
	private Timer timer = null;
	// 自动播放任务
	private TimerTask autoPlayTask;

	// 设置播放时间
	public void setAutoPlayTime(int time) {
		// A Handler built here binds to the calling thread's Looper, so when this is called on the
		// UI thread the faked key presses from the timer run there.
		handler = new AutoPlayHandler();
		this.breakTime = time;
	}

	class AutoPlayHandler extends Handler {
		/**
		 * A DPAD_RIGHT key press advances the Gallery by one item, as a user key would.
		 */
		@Override
		public void handleMessage(Message message) {
			// 制造一个fling动作，
			PostbarBanner.this
					.onKeyDown(
							android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
							null);
			super.handleMessage(message);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (iadpter.getContextNum() == 1)
			return false;

		// Each fling becomes one key step, so it moves at most one item; a positive velocityX
		// (finger moving right) goes to the previous item.
		if (velocityX > 0) {
			super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}

		return false;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void OnDestroy() {
		this.context = null;
		this.dotView = null;
		this.video_title = null;
		this.new_title = null;
		this.iadpter = null;
		this.handler = null;
	}

	/**
	 * 只在没有可见项，或者布局未被标记为脏时才交给父类布局
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// count is last minus first visible position, so a single visible child also gives 0 and
		// is laid out.
		int count = this.getLastVisiblePosition() - this.getFirstVisiblePosition();
		// With visible children, the layout reaches super only on API 11 or above when the view is
		// not dirty; otherwise the pass is skipped.
		if (count <= 0 || Build.VERSION.SDK_INT >= 11 && !isDirty()) {
			super.onLayout(changed, l, t, r, b);
		}
	}

	public void onPause() {

		// Clears both the task and the timer; onResume builds new ones.
		if (autoPlayTask != null) {
			autoPlayTask.cancel();
			autoPlayTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

	}

	public void onResume() {
		// Each call starts a fresh timer: the first tick comes after breakTime ms and then repeats
		// at that interval (8000 ms unless setAutoPlayTime changed it).
		timer = new Timer();
		autoPlayTask = new TimerTask() {
			@Override
			public void run() {
				// 触摸结束后先跳过一次，再继续滚动
				switch (PlayState) {
				case IGNORENEXT:
					// The check and the set share a lock with the touch listener, so a STOP
					// written between them is not overwritten by GONEXT.
					synchronized (PostbarBanner.this) {
						if (PlayState == AutoPlayState.IGNORENEXT)
							PlayState = AutoPlayState.GONEXT;
					}
					break;
				// With one item no message is sent; otherwise the step runs on the handler's
				// thread, not on the timer thread.
				case GONEXT:
					// 如果只有一张图片就不滚了
					if (iadpter.getContextNum() != 1)
						handler.sendEmptyMessage(0);
					break;
				default:
					break;
				}
			}
		};
		timer.schedule(autoPlayTask, this.breakTime, this.breakTime);
	}

	/**
	 * A single item consumes the scroll (returns true) so the strip does not drag; otherwise the
	 * Gallery scrolls normally.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// 只有一张图片时
		if (iadpter.getContextNum() == 1)
			return true;
		else
			return super.onScroll(e1, e2, distanceX, distanceY);
	}

}
