/*
 * Keeps the user's set of push tags for booked TV program reminders. It mirrors that set to
 * SharedPreferences as JSON and to the igexin push SDK, and holds the list of booked programs
 * fetched from the server. Tags are loaded from storage when the singleton is first built.
 * addTagIfNeed and removeTagIfNeed change the set locally at once and send a matching add or del
 * request in the background. A successful request starts RemindProgramGetTask, whose result
 * parseUserRemindData uses to replace both the tag set and the program list before a broadcast
 * announces the refresh.
 */
package com.gallano.push;

import android.content.Intent;
import android.os.AsyncTask;

import com.gallano.program.ChannelProgramUpgrade;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.igexin.sdk.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
	/**
	 * Upper bound on stored tags; addTagIfNeed refuses a new tag once the set already holds this
	 * many.
	 */
	public final static int MAX_NUMBER = 30;

	private static PushManager instance;

	/**
	 * Replaced as a whole by parseUserRemindData rather than edited in place; readers get a clone.
	 */
	private ArrayList<ChannelProgramUpgrade> remindPrograms;
	/**
	 * Lock object guarding every read and write of tags, including the reassignment of the field
	 * itself.
	 */
	private Object tagsSync;
	private HashSet<String> tags;

	/**
	 * Restores any tags saved by an earlier run before the instance is handed out.
	 */
	private PushManager() {
		this.remindPrograms = new ArrayList<ChannelProgramUpgrade>();
		this.tagsSync = new Object();
		this.tags = new HashSet<String>();
		parsePushData();
	}

	/**
	 * Lazily creates the single instance on first call; later calls return the same object.
	 */
	public static PushManager getInstance() {
		if (instance == null)
			instance = new PushManager();
		return instance;
	}

	/**
	 * Reads the stored JSON of the form {"tags":[...]}; an empty stored string, which savePushData
	 * writes for an empty set, leaves the empty set from the constructor.
	 */
	private void parsePushData() {
		String pushdata = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(), "push",
				"key_push_data_json", "");
		if (StringUtils.isEmpty(pushdata))
			return;
		try {
			JSONObject json = new JSONObject(pushdata);
			JSONArray jsonTags = json.getJSONArray("tags");
			int len = jsonTags.length();
			synchronized (tagsSync) {
				this.tags = new HashSet<String>();
				for (int i = 0; i < len; i++) {
					this.tags.add(jsonTags.getString(i));
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Writes the whole current set, so every caller must invoke it after changing tags for storage
	 * to stay in step.
	 */
	private void savePushData() {
		JSONObject pushObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		synchronized (tagsSync) {
			// An empty set is stored as an empty string instead of {"tags":[]}, which
			// parsePushData treats as nothing saved.
			if (tags.isEmpty()) {
				SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "push",
						"key_push_data_json", "");
				return;
			}
			for (String tag : tags) {
				jsonArray.put(tag);
			}
		}
		try {
			pushObject.put("tags", jsonArray);
		} catch (JSONException e) {
		}
		SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "push",
				"key_push_data_json", pushObject.toString());
	}

	/**
	 * Returns a copy so callers cannot change the internal set; a logged-out user always sees an
	 * empty set even if tags are still stored.
	 */
	public synchronized HashSet<String> getCurrentTags() {
		synchronized (tagsSync) {
			return (GlobalConfig.instance().getUserInfo().checkLogin()) ? ((HashSet<String>) this.tags.clone()) : new HashSet<String>();
		}
	}

	/**
	 * Re-sends the current tags to the push SDK; does nothing when the set is empty.
	 */
	public void ensureTagsSetted() {
		synchronized (tagsSync) {
			if (this.tags == null || this.tags.isEmpty())
				return;
			String[] tempTagStrings = this.tags.toArray(new String[this.tags.size()]);
			Tag[] tagsArray = new Tag[tempTagStrings.length];
			for (int i = 0; i < tempTagStrings.length; i++) {
				tagsArray[i] = new Tag();
				tagsArray[i].setName(tempTagStrings[i]);
			}
			com.igexin.sdk.PushManager.getInstance().setTag(GlobalConfig.instance().getApplicationContext(), tagsArray);
		}
	}

	/**
	 * Returns false only when the limit is reached. An already present tag returns true with a
	 * toast and no network call, and otherwise true means the tag was accepted locally while the
	 * server outcome is reported later by ModifyRemindTagTask.
	 */
	public boolean addTagIfNeed(String tag) {
		synchronized (tagsSync) {
			if (this.tags.contains(tag)) {
				UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "已预约相关节目");
				return true;
			}
			// Example: with 30 tags held, 30 >= MAX_NUMBER, so a 31st distinct tag is rejected.
			if (this.tags.size() >= MAX_NUMBER) {
				UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "预约失败,达到预约节目上限.");
				return false;
			}
			// The server request runs in the background while the local set, storage and SDK are
			// updated right away below.
			new ModifyRemindTagTask(ModifyRemindTagTask.TYPE_ADD).execute(tag);

			HashSet<String> lastTags = (HashSet<String>) this.tags.clone();
			this.tags.add(tag);
			savePushData();
			String[] tempTagStrings = this.tags.toArray(new String[this.tags.size()]);
			Tag[] tagsArray = new Tag[tempTagStrings.length];
			for (int i = 0; i < tempTagStrings.length; i++) {
				tagsArray[i] = new Tag();
				tagsArray[i].setName(tempTagStrings[i]);
			}

			if (this.tags == null || this.tags.isEmpty())
				return true;
			// The SDK receives the full tag list, not just the added tag.
			com.igexin.sdk.PushManager.getInstance().setTag(GlobalConfig.instance().getApplicationContext(), tagsArray);
			return true;
		}
	}

	/**
	 * The del request is sent before the local set is checked, so it goes out even for a tag not
	 * held locally, and the method always returns true.
	 */
	public boolean removeTagIfNeed(String tag) {
		new ModifyRemindTagTask(ModifyRemindTagTask.TYPE_DEL).execute(tag);
		synchronized (tagsSync) {
			boolean isDone = false;
			for (Iterator<String> iter = this.tags.iterator(); iter.hasNext();) {
				String tagInSet = iter.next();
				// Scans the whole set with StringUtils.isEquals instead of HashSet.remove, so
				// matching follows that helper's comparison.
				if (StringUtils.isEquals(tag, tagInSet)) {
					iter.remove();

					isDone = true;
				}
			}
			if (isDone) {
				savePushData();
				if (this.tags == null)
					return true;
				// Unlike ensureTagsSetted, this passes an empty array to the SDK when the last tag
				// was removed.
				String[] tempTagStrings = this.tags.toArray(new String[this.tags.size()]);
				Tag[] tagsArray = new Tag[tempTagStrings.length];
				for (int i = 0; i < tempTagStrings.length; i++) {
					tagsArray[i] = new Tag();
					tagsArray[i].setName(tempTagStrings[i]);
				}
				com.igexin.sdk.PushManager.getInstance().setTag(GlobalConfig.instance().getApplicationContext(), tagsArray);
			}
			return true;
		}
	}

	public void initUserRemindDate() {
		new RemindProgramGetTask().execute();
	}

	/**
	 * Returns a copy while logged in, otherwise a new empty list.
	 */
	public ArrayList<ChannelProgramUpgrade> getAllRemindPrograms() {
		synchronized (remindPrograms) {
			return GlobalConfig.instance().getUserInfo().checkLogin() ? ((ArrayList<ChannelProgramUpgrade>) this.remindPrograms.clone())
					: new ArrayList<ChannelProgramUpgrade>();
		}
	}

	/**
	 * Invalid JSON, or a missing "pushtags" or "programs" array, returns before any state changes.
	 * "serverTime" defaults to 0 when absent.
	 */
	public void parseUserRemindData(String jsonStr) {
		// 设置本地临时变量
		long nowSeconds = System.currentTimeMillis() / 1000;
		// 解析源数据
		JSONObject jsObj;
		try {
			jsObj = new JSONObject(jsonStr);
		} catch (Exception e) {
			return;
		}
		JSONArray jsArr1, jsArr2;
		long serverTime;
		try {
			jsArr1 = jsObj.getJSONArray("pushtags");
			jsArr2 = jsObj.getJSONArray("programs");
			serverTime = jsObj.optLong("serverTime");
		} catch (Exception e) {
			return;
		}
		HashSet<String> pushTags = new HashSet<String>();
		for (int i = 0; i < jsArr1.length(); i++) {
			String tag = jsArr1.optString(i);
			// Duplicate entries in "pushtags" collapse to one tag.
			if (pushTags.contains(tag))
				continue;
			pushTags.add(tag);
		}
		synchronized (tagsSync) {
			// 设置tags
			this.tags = pushTags;
			savePushData();
			if (this.tags != null && !this.tags.isEmpty()) {
				String[] tempTagStrings = this.tags.toArray(new String[this.tags.size()]);
				Tag[] tagsArray = new Tag[tempTagStrings.length];
				for (int i = 0; i < tempTagStrings.length; i++) {
					tagsArray[i] = new Tag();
					tagsArray[i].setName(tempTagStrings[i]);
				}
				com.igexin.sdk.PushManager.getInstance().setTag(GlobalConfig.instance().getApplicationContext(), tagsArray);
			}
		}

		ArrayList<ChannelProgramUpgrade> tempRemindPrograms = new ArrayList<ChannelProgramUpgrade>();
		for (int j = 0; j < jsArr2.length(); j++) {
			JSONObject channelProgramUpgradeObject = jsArr2.optJSONObject(j);
			ChannelProgramUpgrade channelProgramUpgrade = new ChannelProgramUpgrade(channelProgramUpgradeObject.optString("playtime"),
					channelProgramUpgradeObject.optString("titleup"));
			channelProgramUpgrade.set_id(channelProgramUpgradeObject.optString("_id"));
			channelProgramUpgrade.setCid(channelProgramUpgradeObject.optString("cid"));
			channelProgramUpgrade.setType(channelProgramUpgradeObject.optString("type"));
			channelProgramUpgrade.setTime(channelProgramUpgradeObject.optString("time"));
			channelProgramUpgrade.setTitleUp(channelProgramUpgradeObject.optString("titleup"));
			channelProgramUpgrade.setTitleDown(channelProgramUpgradeObject.optString("titledown"));
			channelProgramUpgrade.setChannelName(channelProgramUpgradeObject.optString("cname"));
			channelProgramUpgrade.setNormalName(channelProgramUpgradeObject.optString("normalname"));
			channelProgramUpgrade.setLogo(channelProgramUpgradeObject.optString("logo"));
			channelProgramUpgrade.setPushTag(channelProgramUpgradeObject.optString("pushtag"));
			channelProgramUpgrade.setPlayTime(channelProgramUpgradeObject.optLong("playtime"));

			// 设置barids
			JSONArray baridArr = channelProgramUpgradeObject.optJSONArray("baid");
			// Entries of "baid" that getString rejects are skipped; a missing array gives an empty
			// list.
			ArrayList<String> barids = new ArrayList<String>();
			if (baridArr != null) {
				for (int i = 0; i < baridArr.length(); i++) {
					try {
						barids.add(baridArr.getString(i));
					} catch (JSONException e) {
					}
				}
			}
			channelProgramUpgrade.setBarIDs(barids);
			// 根据服务器时间判定是否直播
			if (channelProgramUpgrade.getPlayTime() - serverTime > 0)
				channelProgramUpgrade.setLive(false);
			else
				channelProgramUpgrade.setLive(true);

			tempRemindPrograms.add(channelProgramUpgrade);
		}
		// 赋值
		synchronized (remindPrograms) {
			// The new list is built fully first so readers never see a half-filled list.
			this.remindPrograms = tempRemindPrograms;
		}
	}

	public void updateJPushAlias(String alias) {
		// Binds the given alias through the igexin SDK.
		com.igexin.sdk.PushManager.getInstance().bindAlias(GlobalConfig.instance().getApplicationContext(), alias);
	}

	/**
	 * Fetches the user's bookings with operate=get and the current uid.
	 */
	class RemindProgramGetTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> para = new HashMap<String, String>();
			para.put("operate", "get");
			para.put("uid", GlobalConfig.instance().getUserInfo().getUid());

			return HttpUtil.getRequest("http://www.live-tv.example/program/subscription", para);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty response leaves state unchanged and sends no broadcast.
			if (StringUtils.isNotEmpty(result)) {
				parseUserRemindData(result);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.update_remind_data");
				intent.putExtra("reason", "refresh_remind_data");
				// Listeners for the update_remind_data action can reload their view after the new
				// tags and programs are in place.
				GlobalConfig.instance().getApplicationContext().sendBroadcast(intent);
			}
		}
	}

	/**
	 * Posts an add or del of one tag, chosen by type, and reports the outcome by toast.
	 */
	class ModifyRemindTagTask extends AsyncTask<String, Void, Boolean> {

		public static final int TYPE_ADD = 0;
		public static final int TYPE_DEL = 1;

		private int type;

		public ModifyRemindTagTask(int mtype) {
			this.type = mtype;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (this.type == TYPE_ADD) {
				Map<String, String> para = new HashMap<String, String>();
				para.put("operate", "add");
				para.put("uid", GlobalConfig.instance().getUserInfo().getUid());
				para.put("tag", params[0]);
				String backString = HttpUtil.postRequest("http://www.live-tv.example/program/subscription", para);
				// Success only when the response body equals "true"; any other reply, including an
				// empty one, counts as failure.
				return StringUtils.isEquals(backString, "true");
			} else if (this.type == TYPE_DEL) {
				Map<String, String> para = new HashMap<String, String>();
				para.put("operate", "del");
				para.put("uid", GlobalConfig.instance().getUserInfo().getUid());
				para.put("tag", params[0]);
				String backString = HttpUtil.postRequest("http://www.live-tv.example/program/subscription", para);
				return StringUtils.isEquals(backString, "true");
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// On success, refetching from the server replaces local tags and programs with the
				// server's view.
				initUserRemindDate();
				if (this.type == TYPE_ADD) {
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "已预约相关节目");
				} else if (this.type == TYPE_DEL) {
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "已取消预约相关节目");
				}
			} else {
				if (this.type == TYPE_ADD) {
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "预约失败,请稍后再试。");
				} else if (this.type == TYPE_DEL) {
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "取消预约失败,请稍后再试。");
				}
			}
		}

	}
}
