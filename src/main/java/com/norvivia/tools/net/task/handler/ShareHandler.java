/*
 * Implements ShareOperations over a WebBridge and a ShareContent config captured at construction.
 * Bridge calls turn the bridge's boolean results into ResultCode values. share builds a new
 * content object from the config plus the caller's item, then opens it as a link or shows it in a
 * new activity. Saving and link opening always go through the TaskManager; stopping and loading do
 * so only when the caller is not on a worker thread. Bridge, launcher and store calls sit in
 * catch-all blocks, so their failures do not propagate.
 */
package com.norvivia.tools.net.task.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norvivia.tools.sdk.base.thread.TaskManager;
import com.norvivia.tools.sdk.main.api.ResultCode;
import com.norvivia.tools.sdk.main.api.content.ShareCallback;
import com.norvivia.tools.sdk.main.api.content.ShareContent;
import com.norvivia.tools.sdk.main.api.content.ShareImage;
import com.norvivia.tools.sdk.main.api.content.ShareLinkContent;
import com.norvivia.tools.sdk.main.api.content.ShareMultiContent;
import com.norvivia.tools.sdk.main.api.content.ShareTarget;
import com.norvivia.tools.sdk.main.extra.ShareExtra;
import com.norvivia.tools.sdk.main.support.tools.ShareUtils;
import com.norvivia.tools.sdk.main.support.tools.launch.ShareLauncher;
import com.norvivia.tools.sdk.main.web.core.bridge.WebBridge;
import com.norvivia.tools.sdk.main.web.core.task.ShareTaskRunnable;
import com.norvivia.tools.taay;

import org.apache.http.util.EncodingUtils;

public class ShareHandler implements ShareOperations {

	/**
	 * Set only when the handler is built with an Activity; openLink needs it, and show and
	 * getLaunchContext prefer it.
	 */
	protected Activity activity;
	protected Context context;
	
	/**
	 * Can be replaced by setBridge; StopTask reads it when it runs, not when it is posted.
	 */
	protected WebBridge api;
	/**
	 * Supplies defaults such as header, origin, style, extra and session for share, and the type,
	 * source, url, method and post data used by load.
	 */
	protected ShareContent config;
	
	public ShareHandler(Activity activity, WebBridge api, ShareContent config) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.api = api;
		this.config = config;
	}

	public ShareHandler(Context context, WebBridge api, ShareContent config) {
		if(context instanceof Activity) {
			this.activity = (Activity)context;
		}
		this.context = context.getApplicationContext();
		this.api = api;
		this.config = config;
	}
	
	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public ResultCode execute(int uid) {
		try {
			if(api.execute(uid, -1, -1f)) {
				return ResultCode.Success;
			}
		} catch(Throwable e) {
		}
		return ResultCode.Exception;
	}
	
	@Override
	public ResultCode execute(int longitude, int latitude, float direction) {
		try {
			if(api.execute(longitude, latitude, direction)) {
				return ResultCode.Success;
			}
		} catch(Throwable e) {
		}
		return ResultCode.Exception;
	}
	
	@Override
	public ResultCode launch(int position, ShareTarget target) {
		// Success unless ShareLauncher throws, since there is no boolean result to check.
		ResultCode r = ResultCode.Success;
		try {
			ShareLauncher.launch(context, target, position);
		} catch(Throwable e) {
			r = ResultCode.Exception;
		}
		return r;
	}

	@Override
	public ResultCode save(ShareImage image, ShareCallback callback) {
		try {
			// Success means the TaskManager accepted the SaveTask, not that the image has been
			// stored.
			if(TaskManager.getInstance().post(new SaveTask(this, image, callback))) {
				return ResultCode.Success;
			}
		} catch(Throwable e) {
		}
		return ResultCode.Exception;
	}

	@Override
	public ResultCode share(ShareContent item) {
		// Success unless item is null or an exception is thrown; the results of openLink and show
		// are not checked.
		ResultCode r = ResultCode.Success;
		try {
			if(item == null) {
				return ResultCode.Exception;
			}
			// A link config yields a ShareLinkContent sent to openLink, and any other config
			// yields a plain ShareContent sent to show. Link fields and size come from the config;
			// title, description, post data, url and tag come from the item.
			if(config instanceof ShareLinkContent) {
				ShareLinkContent cfg = (ShareLinkContent) config;
				ShareLinkContent c = new ShareLinkContent(getSource(), getType());
				c.setLinkTitle(cfg.getLinkTitle());
				c.setLinkText(cfg.getLinkText());
				c.setLinkUrl(cfg.getLinkUrl());
				c.setLinkIcon(cfg.getLinkIcon());
				c.setWidth(cfg.getWidth());
				c.setHeight(cfg.getHeight());
				c.setHeader(cfg.getHeader());
				c.setOrigin(cfg.getOrigin());
				// An item style of 0 falls back to the config's style: item 0 with config 4 gives
				// 4, and item 2 gives 2.
				if(item.getStyle() != 0) {
					c.setStyle(item.getStyle());
				} else {
					c.setStyle(cfg.getStyle());
				}
				// The item's extra wins, but a config position other than -1 is written into the
				// item's own extra object, changing it: item position 5 with config position 2
				// becomes 2, and with config -1 it stays 5.
				if(item.getExtra() != null) {
					if(cfg.getExtra() != null && cfg.getExtra().position != -1) {
						ShareExtra shareExtra = item.getExtra();
						shareExtra.position = cfg.getExtra().position;
						c.setExtra(shareExtra);
					} else {
						c.setExtra(item.getExtra());
					}
				} else {
					c.setExtra(cfg.getExtra());
				}
				c.setTitle(item.getTitle());
				c.setDescription(item.getDescription());
				c.setPostData(item.getPostData());
				c.setLinkExtra(cfg.getLinkExtra());
				c.setUrl(item.getUrl());
				c.setTag(item.getTag());
				c.setSession(cfg.getSession());
				openLink(c);
			} else {
				// A null config fails at the first getter and is reported as Exception by the
				// outer catch.
				ShareContent cfg = this.config;
				ShareContent c = new ShareContent(getSource(), getType());
				c.setHeader(cfg.getHeader());
				c.setOrigin(cfg.getOrigin());
				if(item.getStyle() != 0) {
					c.setStyle(item.getStyle());
				} else {
					c.setStyle(cfg.getStyle());
				}
				if(item.getExtra() != null) {
					if(cfg.getExtra() != null && cfg.getExtra().position != -1) {
						ShareExtra shareExtra = item.getExtra();
						shareExtra.position = cfg.getExtra().position;
						c.setExtra(shareExtra);
					} else {
						c.setExtra(item.getExtra());
					}
				} else {
					c.setExtra(cfg.getExtra());
				}
				c.setTitle(item.getTitle());
				c.setDescription(item.getDescription());
				c.setPostData(item.getPostData());
				c.setUrl(item.getUrl());
				c.setTag(item.getTag());
				c.setSession(cfg.getSession());
				// Wrapped as a single-item list because show reads only the first entry.
				ShareMultiContent multiContent = new ShareMultiContent();
				multiContent.add(c);
				show(multiContent);
			}
		} catch(Throwable e) {
			r = ResultCode.Exception;
		}
		return r;
	}
	
	@Override
	public ResultCode show(ShareMultiContent items) {
		try {
			// A null first entry returns Success without launching anything.
			ShareContent item = items.get(0);
			if(item == null) {
				return ResultCode.Success;
			}
			
			try {
				// The config's session is filled in only when the item has none, so an item's own
				// session is kept.
				if(config != null && config.getSession() != null) {
					if(item.getSession() == null) {
						item.setSession(config.getSession());
					}
				}
			} catch(Throwable e) {
			}

			final Intent intent;
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so
			// the flag is added only in the context branch.
			if(activity != null) {
				intent = new Intent(activity, taay.class);
			} else {
				intent = new Intent(context, taay.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(ShareContent.EXTRA_KEY, item);
			getLaunchContext().startActivity(intent);
			
		} catch(Throwable e) {
		}
		
		return ResultCode.Success;
	}

	@Override
	public ResultCode shareLink(ShareLinkContent item) {
		// Not supported here; both request overloads also return UnSupport.
		return ResultCode.UnSupport;
	}

	@Override
	public ResultCode request(String uid) {
		return ResultCode.UnSupport;
	}

	@Override
	public ResultCode request(String uid, String path, String music, long direction) {
		return ResultCode.UnSupport;
	}

	@Override
	public String buildUrl(ShareTarget target) {
		// Both buildUrl overloads return null when ShareUtils throws; the second also passes
		// getType().
		String s = null;
		try {
			s = ShareUtils.buildUrl(getContext(), target);
		} catch(Throwable e) {
		}
		return s;
	}

	@Override
	public String buildUrl(String uid, String code) {
		String s = null;
		try {
			s = ShareUtils.buildUrl(getContext(), uid, code, getType());
		} catch(Throwable e) {
		}
		return s;
	}

	@Override
	public void setBridge(WebBridge api) {
		this.api = api;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}
	
	@Override
	public ResultCode openLink(ShareLinkContent content) {
		try {
			// ShareTaskRunnable is built with the activity, so handlers created from a plain
			// context return Exception here.
			if(activity == null) {
				return ResultCode.Exception;
			}
			try {
				if(config != null && config.getSession() != null) {
					if(content.getSession() == null) {
						content.setSession(config.getSession());
					}
				}
			} catch(Throwable e) {
			}
			
			if(TaskManager.getInstance().post(new ShareTaskRunnable(activity, content))) {
				return ResultCode.Success;
			}
		} catch(Throwable e) {
		}
		return ResultCode.Exception;
	}
	
	protected Context getLaunchContext() {
		Context context = this.context;
		if(activity != null) {
			context = activity;
		}
		return context;
	}
	
	@Override
	public ResultCode close() {
		try {
			if(api.close()) {
				return ResultCode.Success;
			}
		} catch(Throwable e) {
		}
		return ResultCode.Exception;
	}

	@Override
	public int getType() {
		// getType and getSource both return 0 when there is no config.
		int id = 0;
		if(config != null) {
			id = config.getType();
		}
		return id;
	}

	@Override
	public int getSource() {
		int id = 0;
		if(config != null) {
			id = config.getSource();
		}
		return id;
	}

	@Override
	public ResultCode load() {
		try {
			// With no config or no bridge nothing is loaded, and the result is Exception.
			if(config != null && api != null) {
				try {
					// api.stop() runs first, directly on a worker thread or else through a
					// StopTask posted before the load task; stop failures are ignored and do not
					// block the load.
					if(TaskManager.isWorkerThread()) {
						api.stop();
					} else {
						StopTask task = new StopTask(this);
						TaskManager.getInstance().post(task);
					}
				} catch(Throwable e2) {
				}
				// 方式为 2 且带有提交数据时使用 post()，否则使用 load()
				if(config.getMethod() == 2 && config.getPostData() != null) {
					// On a worker thread the bridge is called directly and its boolean decides the
					// result; elsewhere LoadDataTask is posted, and Success means only that it was
					// queued.
					if(TaskManager.isWorkerThread()) {
						if (api.post(config.getUrl(), EncodingUtils.getBytes(config.getPostData(), "BASE64"))) {
							return ResultCode.Success;
						}
					} else {
						LoadDataTask task = new LoadDataTask(this);
						if(TaskManager.getInstance().post(task)) {
							return ResultCode.Success;
						}
					}
				} else {
					// The same split applies to a plain URL load, with LoadUrlTask used off the
					// worker thread.
					if(TaskManager.isWorkerThread()) {
						if(api.load(config.getUrl())) {
							return ResultCode.Success;
						}
					} else {
						LoadUrlTask task = new LoadUrlTask(this);
						if(TaskManager.getInstance().post(task)) {
							return ResultCode.Success;
						}
					}
				}
			}
		} catch(Throwable e) {
		}
		return ResultCode.Exception;
	}

	@Override
	public int getFlags() {
		return config.getFlags();
	}
}
