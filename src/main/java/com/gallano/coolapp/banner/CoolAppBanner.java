package com.gallano.coolapp.banner;

import air.fyzb3.R;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.ui.OffcutView;
import com.gallano.ui.PageIndicatorView;
import com.gallano.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The app wall's banner, built like ui.Banner.BannerGallery: a gallery that looks endless
 * (position p shows banner app p % count) and advances itself on a timer while no finger is down.
 * Each app shows its first screenshot, or its icon without one. A tap installs a downloaded app
 * and downloads the others (placement 1, "banner").
 */
public class CoolAppBanner extends Gallery {
	private List<CoolApp> apps = new ArrayList<CoolApp>();
	private PageIndicatorView dotView;
	private TextView tv_program;
	private TextView tv_message;
	private OffcutView mOffcut;
	private Handler handler;
	private int breakTime = 8000;
	private Timer timer;
	private boolean touching = false;

	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(getContext());
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			CoolApp app = appAt(position);
			if (app == null) {
				view.setImageResource(R.drawable.default_bg);
			} else {
				String[] shots = app.getImageUrls();
				ImageLoader.getInstance().displayImage(shots != null ? shots[0] : app.getCoolAppIconUrl(), view,
						ImageLoaderUtil.getDisplayImageOptions());
			}
			return view;
		}
	};

	public CoolAppBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
		setSelection(Integer.MAX_VALUE / 2);
		setSpacing(-2);
		setSoundEffectsEnabled(false);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showInfo(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CoolApp app = appAt(position);
				if (app == null) {
					return;
				}
				if (app.getDownload() > 0) {
					CoolAppDownloadManager.getInstance().installApp(app);
				} else {
					CoolAppDownloadManager.getInstance().downloadApp(app, 1, getContext());
				}
			}
		});
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				touching = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;
				return false;
			}
		});
	}

	private CoolApp appAt(int position) {
		return apps.isEmpty() ? null : apps.get(position % apps.size());
	}

	/** Call before updateData. */
	public void setInfoView(PageIndicatorView _dotView, TextView program, TextView message, OffcutView offcut) {
		dotView = _dotView;
		tv_program = program;
		tv_message = message;
		mOffcut = offcut;
	}

	/** A null list shows no app. */
	public void updateData(List<CoolApp> bannerApps) {
		apps = bannerApps == null ? new ArrayList<CoolApp>() : new ArrayList<CoolApp>(bannerApps);
		dotView.setTotalPage(Math.max(apps.size(), 1));
		adapter.notifyDataSetChanged();
		showInfo(getSelectedItemPosition());
	}

	private void showInfo(int position) {
		if (dotView == null) {
			return;
		}
		CoolApp app = appAt(position);
		tv_program.setText(app == null ? "" : app.getCoolAppTitle());
		tv_message.setText(app == null ? "" : app.getCoolAppDescription());
		mOffcut.setText(app == null ? null : "应用");
		dotView.setCurrentPage(position);
	}

	/** Call on the UI thread: the timer posts its steps through a handler made here. */
	public void setAutoPlayTime(int time) {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		};
		breakTime = time;
	}

	/** Starts the timer anew; the first step comes after breakTime ms. */
	public void onResume() {
		onPause();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (!touching && apps.size() > 1) {
					handler.sendEmptyMessage(0);
				}
			}
		}, breakTime, breakTime);
	}

	public void onPause() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		onPause();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// One item per fling, as in BannerGallery.
		if (apps.size() > 1) {
			super.onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return false;
	}
}
