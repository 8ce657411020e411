/*
 * Shows a list of recommended apps under an auto-rotating banner header, with data read from the
 * CoolAppDownloadManager singleton on every resume and whenever one of two broadcasts arrives.
 * updateListView is the one refresh path: it asks the manager to update, then pushes the banner
 * list into the banner and the app list into the adapter. Tapping a row or its button either
 * installs an app that is already downloaded or asks, through showConfirmDialog, before starting a
 * download. The pending dialog is kept in a field so it can be hidden on pause and shown again on
 * resume. The receiver registered in onCreate is paired with the unregister in onDestroy.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.coolapp.banner.CoolAppBanner;
import com.gallano.ui.OffcutView;
import com.gallano.ui.PageIndicatorView;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * CoolApp 推荐列表
 * @see CoolAppDownloadManager
 * @see CoolAppAdapter
 *
 */
public class CoolAppActivity extends FyzbBaseActivity {
	public static HashMap<Long, CoolApp> installMap = new LinkedHashMap<Long, CoolApp>();
	
	private CoolAppAdapter appAdapter;
	private Button backButton;
    protected ProgressBar loadingView;
	private TextView title;
	
	private String path;
	private ListView appListView;
	/**
	 * Holds the confirmation dialog that is currently pending, or null when there is none. Both
	 * dialog buttons reset it to null, so onResume stops showing it again.
	 */
	private AlertDialog alertdialog;
	private DisplayImageOptions ops;
	private CoolAppBanner bannerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coolapp_activity);
		title = (TextView) findViewById(R.id.fyzb_title_bar_title);
		title.setText("酷应用");
		backButton = (Button) findViewById(R.id.fyzb_title_btn_left);
		backButton.setVisibility(View.VISIBLE);
		loadingView = (ProgressBar) findViewById(R.id.loading_view);
		ops = ImageLoaderUtil.getDisplayCoolAppImageOptions();
		appListView = (ListView)findViewById(R.id.coolapp_list);
		appListView.setDivider(null);
		
		View bannerContainer = LayoutInflater.from(this).inflate(R.layout.coolapp_view_banner, null);
		bannerView = (CoolAppBanner) bannerContainer.findViewById(R.id.coolappbanner);
		bannerView.setInfoView((PageIndicatorView)bannerContainer.findViewById(R.id.indicator),
				(TextView)bannerContainer.findViewById(R.id.tv_program),
				  (TextView)bannerContainer.findViewById(R.id.tv_message),
				  (OffcutView)bannerContainer.findViewById(R.id.offcut));
		bannerView.setAutoPlayTime(8000);
		// The banner container is added as a list header. This shifts every adapter position by
		// one in the click callback below.
		appListView.addHeaderView(bannerContainer);
		
		appAdapter = new CoolAppAdapter(this);
		appListView.setAdapter(appAdapter);
		
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> root, View view, int pos, long id) {
				if (BasicToolUtil.isFastClick() == false) {
					// 列表有一个头部banner，位置需减1
					final CoolApp app = appAdapter.getItem(pos - 1);
					// A tap on the banner header gives pos 0, so getItem(-1) returns null and the
					// click is ignored.
					if (app == null) {
						return;
					}
					if (app.getDownload() > 0) { // 已下载，安装应用
						CoolAppDownloadManager.getInstance().installApp(app);
					} else { // 未下载，弹出对话框，确认下载
						showConfirmDialog(app);
					}
				}	
			}
		});
		
		IntentFilter filter = new IntentFilter();
		// 数据变更
		filter.addAction("fyzb_cool_app_data_changed");
		// 更新应用列表UI界面
		filter.addAction("android.intent.action.update_coolapp");
		registerReceiver(mReceiver, filter);
		// 注册完可以更改状态了…
		CoolAppDownloadManager.getInstance().setFirstLaunch(false);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This only dismisses the dialog and keeps the reference, so onResume shows the same
		// dialog again when the activity returns.
		if (alertdialog != null) {
			alertdialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 更新应用列表
		updateListView();
		bannerView.onResume();
		if (alertdialog != null) {
			alertdialog.show();
		}
		path = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(), "cool_app_download_app", "cool_app_file_down_path", "");
		// Clears the manager's isModified flag each time this screen becomes visible.
		if(CoolAppDownloadManager.getInstance().isModified){
		    CoolAppDownloadManager.getInstance().isModified = false;
		}
		// 上报应用墙展示统计
		new AsyncTask<Object, Object, Object>(){
		    @Override
		    protected Object doInBackground(Object... params) {
		    	Map<String, String> param = new HashMap<String, String>();
		    	param.put("type", "ShowFengyunAppWall");
		    	param.put("fromapp", "fyzb");
		    	HttpUtil.postRequest("http://app-stats.example/AppQuery/appwallcount", param);
		    	return null;
				}
		}.execute();
	}
	
	/***
	 * 更新数据列表
	 */
	@SuppressWarnings("unchecked")
	public void updateListView() {
	    // Asks the manager to refresh, then reads both lists from it. A null or empty app list
	    // shows the loader and leaves the adapter with zero rows.
	    CoolAppDownloadManager.getInstance().updateCoolAppData();
	    List<CoolApp> coolapps = CoolAppDownloadManager.getInstance().getCoolApps();
	    List<CoolApp> bannerapps = CoolAppDownloadManager.getInstance().getBannerApps();
	    if(coolapps == null || coolapps.size() == 0){
	        loadingView.setVisibility(View.VISIBLE);
	    }
	    // Both views are created in onCreate, so this guard only matters if a refresh arrives
	    // before onCreate has finished.
	    if(appAdapter != null && bannerView != null){
	    	bannerView.updateData(bannerapps);
	    	appAdapter.addAll(coolapps);
	    }
        if(loadingView.getVisibility() == View.VISIBLE){
            loadingView.setVisibility(View.GONE);
        }
	}
	
	/**
	 * 显示确定下载的dialog
	 */
	private void showConfirmDialog(final CoolApp coolapp) {
	    // Status 2 is the state the adapter labels 下载中. A new request for an app in that state
	    // only shows a toast.
	    if(CoolAppDownloadManager.getInstance().getDownloadedAppStatus(coolapp.getCoolAppPackageName()) == 2){
			Toast.makeText(GlobalConfig.instance().getApplicationContext(), "下载中暂时不能下载", Toast.LENGTH_SHORT).show();
	    }else{
	        AlertDialog.Builder builder;
	        // The Builder constructor that takes a theme exists only from API 11, so older devices
	        // get the default dialog style.
	        if(Build.VERSION.SDK_INT >= 11){
	            builder = new AlertDialog.Builder(this,R.style.Theme_Fyzb_AlertDialog);
	        }else {
	            builder = new AlertDialog.Builder(this);
	        }
            // The dialog is not cancelable, so only its two buttons close it. Both buttons null
            // alertdialog so that onResume does not show it again.
            builder
            .setIcon(R.drawable.icon_discovery_app)
            .setTitle("应用下载提示")
            .setMessage("是否下载" + coolapp.getCoolAppTitle() + "?")
            .setCancelable(false)
            .setPositiveButton("下载",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(dialog != null){
                                dialog.dismiss();
                            }
                            alertdialog = null;
                            // Starts the download, then refreshes the list so the row button can
                            // switch to 下载中 once the manager reports status 2.
                            CoolAppDownloadManager.getInstance().downloadApp(coolapp, 2, CoolAppActivity.this);
                            updateListView();
                        }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    alertdialog = null;
                }
            });
            AlertDialog dialog = builder.create();
            // Stored before it is shown so that onPause can dismiss it and onResume can show it
            // again.
            alertdialog = dialog;
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.show();
	    }
	}

	/**
	 * Row adapter over the manager's app list. It knows nothing of the header, so its positions
	 * are ListView positions minus one.
	 */
	private class CoolAppAdapter extends BaseAdapter {
		private Context mContext;
		
		private List<CoolApp> coolapps;
		public CoolAppAdapter(Context c) {
			mContext = c;
			coolapps = new LinkedList<CoolApp>();
		}
		
		@SuppressWarnings("unchecked")
		public void addAll(List<CoolApp> coolapps) {
			// Keeps the given list object itself, not a copy, then redraws. A null list gives zero
			// rows and null items.
			this.coolapps = coolapps;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return coolapps == null || coolapps.size() == 0 ? 0 : coolapps.size();
		}

		@Override
		public CoolApp getItem(int position) {
			// The bounds check lets callers pass -1 (the header position minus one) and get null
			// instead of an exception.
			return coolapps == null || position < 0 || position >= coolapps.size() ? null :  coolapps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cool_app_adapter, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CoolApp app = coolapps.get(position);
			
			/* 设置按钮状态
				已下载 > 安装 ; 下载中 ; 其他情况 > 免费下载
			*/
			if (app.getDownload() > 0) {
				holder.download.setText("安装");
			} else if (CoolAppDownloadManager.getInstance().getDownloadedAppStatus(app.getCoolAppPackageName()) == 2) {
				holder.download.setText("下载中");
			} else {
				holder.download.setText("免费下载");
			}
			
			// A fresh listener is attached on every bind because rows are recycled. It captures
			// this row's app and makes the same install-or-confirm choice as a row click.
			holder.download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (BasicToolUtil.isFastClick() == false) {
						if (app.getDownload() > 0) { // 已下载，安装应用
							CoolAppDownloadManager.getInstance().installApp(app);
						} else { // 未下载，弹出对话框，确认下载
							showConfirmDialog(app);
						}
					}	
				}
			});
			
			holder.title.setText(app.getCoolAppTitle());
			holder.description.setText(app.getCoolAppDescription());
			ImageLoader.getInstance().displayImage(app.getCoolAppIconUrl(), holder.image, ops);
			return convertView;
		}
	}
	/**
	 * Caches a row's child views once per inflated row, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView description;
		public Button download;
		public View divider;
		public ViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.app_image);
			title = (TextView) view.findViewById(R.id.app_title);
			description = (TextView) view.findViewById(R.id.app_description);
			download = (Button) view.findViewById(R.id.app_download);
			divider = view.findViewById(R.id.app_divider);
		}
	}
	
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data-changed action refreshes only when the stored cool_app_data string is
            // non-empty; otherwise it tells the user there are no apps. The update action always
            // refreshes.
            if (intent.getAction().equals("fyzb_cool_app_data_changed")) {
                String cool_apps_data = SharedPreferenceUtil.getString(
                        GlobalConfig.instance().getApplicationContext(),
                        "cool_app", "cool_app_data", "");
                if (StringUtils.isEmpty(cool_apps_data)) {
                    Toast.makeText(GlobalConfig.instance().getApplicationContext(), "市场没有可供下载的应用",Toast.LENGTH_SHORT).show();
                }else{
                    updateListView();
                }
            }else if(intent.getAction().equals("android.intent.action.update_coolapp")){
                updateListView();
            }
        }
    };
}
