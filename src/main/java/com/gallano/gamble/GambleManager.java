/*
 * Keeps the client's cached state for betting matches and runs each network exchange for them on
 * background threads, all through one shared instance created on first use.
 * parseCurrentGambleMatchsJson turns the current-matches response into an ordered match map, a
 * cid-to-match binding map, an option order, and type and league lists, and it swaps each one in
 * whole. Two tracking threads follow either the whole list or one match. Each is replaced by a
 * synchronized switch method, and each either polls every fifteen minutes or, with long polling
 * enabled, reads push messages and forwards them to the registered listener. One-shot operations
 * such as bets, money claims, tickets and championship calls each start a new thread that sends
 * one request and reports a parsed or fallback result to the caller's listener. CurrentUpdateMid
 * must be set before a single-match thread is built, because the thread copies it when it is
 * constructed.
 */
package com.gallano.gamble;

import android.content.Intent;

import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 竞猜业务管理器 单例 
 *
 */
public class GambleManager {
	
	/**
	 * Set by getInstance on first use; later callers all share this one manager and its caches.
	 */
	private  static GambleManager instance;
	
	/**
	 * Thread following the full match list. switchTraceAllGambleState replaces it rather than
	 * reusing it, and interrupts the previous thread first.
	 */
	private  ALLTraceThread   mAllTraceThread ;
	/**
	 * Thread following one match. SwitchToLoginTraceState replaces it, and it is null before
	 * single-match tracking starts and after it is stopped.
	 */
	private  TraceThread mTraceThread=null;
	/**
	 * Id of the match whose updates go to mGambleDataChangeListener. An empty value means none,
	 * and onLogin then skips restarting single-match tracking.
	 */
	private  String CurrentUpdateMid="";
	/**
	 * Copy of the persisted first-enter flag, so reads do not touch preferences.
	 */
	private  boolean isFirstEnter=false;
	
	private String gamblePostbarId;		//竞猜主题的贴吧id
	private String gambleDesc;
	private String activityDesc;
	private int intervalTime;
	
	/**
	 * Each lock object guards the field named after it. Any read or write of that field must take
	 * the same lock, or the swap-in-whole pattern used by the parser loses its meaning.
	 */
	private  Object   SyncgambleBarInfo = new Object();
	private  Object   SyncLeagueTypes = new Object();
	private  Object   SyncBindingMap = new Object();
	private  Object   SyncCurrentUpdateMid = new Object();
	private  Object   SyncGambleDataChangeListener = new Object();
	private  Object   SyncCurrentGambleMatch = new Object();
	
	/**
	 * No-op listener used whenever no caller is listening. Tracking and bet threads can then call
	 * mGambleDataChangeListener without a null check, and stopTraceGambleMatch puts this back.
	 */
	private  final  GambleDataChangeListener   defaultGambleDataChangeListener = new GambleDataChangeListener() {
		
		@Override
		public void onInitializedData(GambleMatch gambleMatch) {
			
		}
		
		@Override
		public void onDoBetResult(int ret, int bettype, int money) {

		}
		
		@Override
		public void onChanged(GamblePushChunk gamblePushChunk) {

		}
	};
	
	/**
	 * Filled by checkNewCloseGambleMatch from the server. Both are reset to 0 when that request or
	 * its parse fails, and by zeroNewCloseGambleMatchRecordNum.
	 */
	private int newCloseNormalRecordNum = 0;
	private int newCloseChampionshipRecordNum = 0;
	
	/**
	 * Reads the persisted flag with a default of true, so an install that never saved it counts as
	 * a first entry. GlobalConfig must already hold the application context.
	 */
	public GambleManager(){
		isFirstEnter = SharedPreferenceUtil.getBoolean(GlobalConfig.instance().getApplicationContext(), 
				"gamble", 
				"key_gamble_is_first_enter", true);
	}
	
	/**
	 * The first call creates the manager, and every later call returns that same object.
	 */
	public static GambleManager getInstance(){
		if(null == instance){
			instance = new GambleManager();
		}
		return instance;
	}
	
	public boolean isFirstEnter() {
		return isFirstEnter;
	}

	
	/**
	 * Writes to preferences only when the value actually changes, so repeated calls with the same
	 * value cause no disk write.
	 */
	public void setIsFirstEnter(boolean isfirst){
		if(isfirst != isFirstEnter){
			isFirstEnter = isfirst;
			SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), 
							"gamble", 
							"key_gamble_is_first_enter", 
							isFirstEnter);
		}
	}

	/**
	 * Receives single-match data and bet results. It is swapped under SyncGambleDataChangeListener
	 * and every call to it below takes the same lock, so a listener change waits until a callback
	 * in progress returns.
	 */
	private GambleDataChangeListener   mGambleDataChangeListener = defaultGambleDataChangeListener ;	//监听
	
	/**当前应该接受更新的竞猜比赛信息*/
	private   GambleMatch       currentGambleMatch = new GambleMatch();
	
	private   GambleClassifyManager  mGambleClassifyManager = new GambleClassifyManager();
	
	public  GambleClassifyManager getGambleClassifyManager(){
		return mGambleClassifyManager;
	}
	
	/**
	 * Maps match id to match, in the display order built by parseCurrentGambleMatchsJson. Each
	 * parse replaces it whole, and TraceThread removes a match from it when a push marks that
	 * match as over.
	 */
	private   LinkedHashMap<String,GambleMatch>  gambleMatchs = new LinkedHashMap<String,GambleMatch>();		//竞猜比赛信息
	/**
	 * Option ids from the server. GambleHandicapComparator is built from this list to sort
	 * handicaps.
	 */
	private     ArrayList<String>        order = new ArrayList<String>();		//当前活动比赛选项排序结果
	private   ArrayList<String>	   gambleTypes = new ArrayList<String>();		//当前竞猜活动的所有类型
	/**
	 * Stays null until the first parse that gets past the root JSON. Until then
	 * getGambleLeagueTypes returns null.
	 */
	private   ArrayList<String>	   leagueTypes;		//当前有竞猜的所有联赛

	/**
	 * Maps a cid to the id of a running instant match. generateBindingMap replaces it whole.
	 */
	private  HashMap<String,String>  mBindingGambleHashMap = new HashMap<String,String>();
		
	

	/**
	 * Returns a shallow copy of the map. Callers can iterate it while a parse swaps the field, but
	 * the GambleMatch objects inside are the same ones the cache holds.
	 */
	public  LinkedHashMap<String,GambleMatch>  getGambleMatchs(){
		synchronized (gambleMatchs){
			return gambleMatchs!=null?(LinkedHashMap<String,GambleMatch>)gambleMatchs.clone():null;	
		}
		
	}

	/**
	 * Builds a fresh cid-to-match-id map from the matches in map order, then installs it under
	 * SyncBindingMap.
	 */
	private void generateBindingMap(LinkedHashMap<String,GambleMatch> matchsHashMap){
		
		// A null or empty input returns early, so the bindings from the previous parse stay in
		// place rather than being cleared.
		if(matchsHashMap == null ||matchsHashMap.size() ==0){
			return ;
		}
		// Copies the values so the loop does not walk the caller's map while holding the binding
		// lock.
		LinkedList<GambleMatch>	matchlist = new LinkedList<GambleMatch>(matchsHashMap.values());
		synchronized (SyncBindingMap) {
			
			mBindingGambleHashMap =new LinkedHashMap<String, String>();
			
			for(GambleMatch gambleMatch : matchlist){
				// Only matches whose status is "running" and whose gamble type is "instant" bind
				// their cids. All others are skipped.
				if(StringUtils.isEquals(gambleMatch.getStatus(), "running")
						&&StringUtils.isEquals(gambleMatch.getGambleType(), "instant")){
					
					ArrayList<String>		cids = gambleMatch.getCids();
					
					if(cids==null||cids.size()==0){
						continue;
					}
					
					// put overwrites, so when two matches list the same cid the later match in map
					// order wins. Example: if match A has [c1] and match B has [c1, c2], the
					// result is c1→B and c2→B.
					for(String cid : cids){
						try {
							mBindingGambleHashMap.put(cid, gambleMatch.get_id());
						} catch (Exception e) {
								
						}
					}
					
			
				}
			}
		}
	
	}

	/**
	 * Returns null for an empty cid, for an empty or null map, and for a cid with no binding.
	 */
	public  String  getBindingGambleMatchId(String cid){

		synchronized (SyncBindingMap) {
		
			return mBindingGambleHashMap!=null&&mBindingGambleHashMap.size()!=0&&!StringUtils.isEmpty(cid)?mBindingGambleHashMap.get(cid):null;
		}
	}
	
	/**
	 * The id lookup and the match lookup take two different locks. An id from the binding map can
	 * therefore name a match that gambleMatchs no longer holds, and this returns null.
	 */
	public GambleMatch   getBindingGambleMatch(String cid){
		String mid = getBindingGambleMatchId(cid);
		if(mid == null){
			return null;
		}
		synchronized (gambleMatchs) {
			return gambleMatchs.get(mid);	
		}
		
		
	}
	
	

	/**
	 * 获得本届竞猜所有游戏类型
	 * @return
	 */
	public ArrayList<String>   getGambleTypes(){
		
		// Returns a copy, so callers cannot change the list that a parse swaps in.
		synchronized (gambleTypes) {
			return (ArrayList<String>) gambleTypes.clone();
		}
	}
	
	/**
	 * Returns null only before the first parse; after that it is a copy that may be empty.
	 */
	public ArrayList<String> getGambleLeagueTypes(){
		synchronized (SyncLeagueTypes) {
			return  leagueTypes==null?null:(ArrayList<String>)leagueTypes.clone();
		}
	}
	
	/**
	 * Blocks on the network request and then parses the response. A stored debug preference under
	 * fyzb_cookie adds debug=true to the request; only whether that value exists matters, not what
	 * it is.
	 */
	public  boolean updateCurrentGambleMatchs(){
		Map<String,String>  params = null;
		String debugHeader = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(), "fyzb_cookie", "debug", null);
		if(debugHeader!=null){
			params = new HashMap<String, String>();
			params.put("debug", "true");
		}		
		String current = HttpUtil.getRequestStrive("http://control.gamble.example/gamble/gamblematch/currentv2",params);
		return parseCurrentGambleMatchsJson(current);
	}
	
	/**
	 * Blocks while it fetches the two counts. It then sends the broadcast whether or not the
	 * request succeeded, so receivers should read the getters, which hold 0 after a failure.
	 */
	public void checkNewCloseGambleMatch(){
		
		String num = HttpUtil.getRequest("http://control.gamble.example/gamble/gamblematch/overnumber",null);
		
		try {
			JSONObject jsonObject = new JSONObject(num);
			newCloseNormalRecordNum = jsonObject.getInt("recrodNumber");
			newCloseChampionshipRecordNum = jsonObject.getInt("matchNumber");
		}catch (Exception e){

			LogOut.trace("getNewCloseGambleMatchRecordNumber,ERROR!", e);
			newCloseNormalRecordNum = 0;
			newCloseChampionshipRecordNum = 0;
		}
		
		Intent i = new Intent();
		i.setAction("android.intent.action.Fyzb_gamble_has_new_close_gamble_match_record");

		GlobalConfig.instance().getApplicationContext().sendBroadcast(i);
		
	}

	/**
	 * 获取未开竞猜比率的比赛个数
	 * 注意调用前更新数据
	 * @return  大于0时表示有未开界的比赛
	 */
	public int getNewCloseGambleMatchRecordNum(){
		
		// Sum of both kinds. Example: 2 normal records and 1 championship record give 3, and any
		// value above 0 means there is something new.
		return newCloseNormalRecordNum+ newCloseChampionshipRecordNum;
	}
	
	public int getNewCloseNormalRecordNum(){
		
		return newCloseNormalRecordNum;
	}
	
	public int getNewCloseChampionshipRecordNum(){
		
		return newCloseChampionshipRecordNum;
	}
	
	/**
	 *将各个比赛条目设置为0
	 */
	public void zeroNewCloseGambleMatchRecordNum(){
		newCloseNormalRecordNum = 0;
		newCloseChampionshipRecordNum = 0;
	}
	
	/**
	 * Read without a lock, unlike the post bar fields below.
	 */
	public String getActivityDesc() {
		return activityDesc;
	}
	public String getGamblePostbarId() {
		// Takes SyncgambleBarInfo, the lock under which the parser sets this field together with
		// gambleDesc.
		synchronized (SyncgambleBarInfo) {
			return gamblePostbarId;
		}
	}
	public String getGambleDesc() {
		synchronized (SyncgambleBarInfo) {
			return gambleDesc;
		}
	}
	
	/**
	 * Each parse that gets past the root JSON overwrites this with the response's intervalTime, or
	 * with 0 when that key is absent. A value from setIntervalTime therefore lasts only until the
	 * next parse.
	 */
	public int getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}


	/**
	 * @return true  解析并更新成功
	 * false时不可直接使用类中竞猜数据
	 */
	 public  boolean    parseCurrentGambleMatchsJson(String  jsonString){
		 
			 // Only an unparsable root makes this return false. Every later section is parsed in
			 // its own try block, so a missing or malformed key skips just that section, leaving
			 // its field as described below, and the method still returns true.
			 boolean  ret  =false;
			 JSONObject  rootJsonObject  =null;
			 try {
				 rootJsonObject= new JSONObject(jsonString);
			} catch (Exception e1) {
				return  ret;
			}
			
			// A missing desc key leaves activityDesc at its previous value.
			try {
				activityDesc  = rootJsonObject.getString("desc");
			} catch (Exception e1) {
			}
			
			 // Final order: suggested matches first, then the main list, with ended matches placed
			 // as described at the long-match check.
			 LinkedHashMap<String,GambleMatch>  tempgambleMatchs = new LinkedHashMap<String,GambleMatch>();
			 LinkedHashMap<String,GambleMatch>  suggestGambleMatchs = null;
			 LinkedHashMap<String,GambleMatch>  tempoverGambleMatchs  = null;
			 
			 try {
				 // The map is created before the array lookup, so a missing key leaves it empty
				 // rather than null, and putAll below never receives null. A null from
				 // GambleMatch.parseJson skips that element. A throw stops the loop but keeps the
				 // elements already added.
				 suggestGambleMatchs = new  LinkedHashMap<String,GambleMatch>();
				 JSONArray suggestGambleMatchsJsonArray =   rootJsonObject.getJSONArray("suggestMatchs");  
				 int  len = suggestGambleMatchsJsonArray.length();
				 for(int  i = 0;i<len;i++){
					 GambleMatch	 temGambleMatch = GambleMatch.parseJson(suggestGambleMatchsJsonArray.getJSONObject(i), false);
					 if(temGambleMatch != null){
						 suggestGambleMatchs.put(temGambleMatch.get_id(), temGambleMatch);
					 }
				 }
			} catch (Exception e) { 
			}
			 
			 try {
				 // Same pattern as the suggested matches: empty when the key is missing, and
				 // partial when an element throws.
				 tempoverGambleMatchs  = new  LinkedHashMap<String,GambleMatch>();
				 JSONArray  overGambleMatchsJsonArray =   rootJsonObject.getJSONArray("overGambleMatchs"); 
				 int  len = overGambleMatchsJsonArray.length();
				 for(int  i = 0;i<len;i++){
					 GambleMatch	 temGambleMatch = GambleMatch.parseJson(overGambleMatchsJsonArray.getJSONObject(i), false);
					 if(temGambleMatch != null){
						 tempoverGambleMatchs.put(temGambleMatch.get_id(), temGambleMatch);
					 }
				 }
			} catch (Exception e) { 
			}
			 
			 try {
				 // A LinkedHashMap keeps a key's first position when the key is put again. A match
				 // in both suggestMatchs and gambleMatchs therefore stays at its suggested
				 // position but holds the object from gambleMatchs. If the gambleMatchs key is
				 // missing, the throw here leaves only the suggested matches, and the ended
				 // matches are never added.
				 tempgambleMatchs.putAll(suggestGambleMatchs);
				 JSONArray  gambleMatchsJsonArray =   rootJsonObject.getJSONArray("gambleMatchs"); 
				  int  len = gambleMatchsJsonArray.length();
				 for(int  i = 0;i<len;i++){
					 GambleMatch	 temGambleMatch = GambleMatch.parseJson(gambleMatchsJsonArray.getJSONObject(i), false);
					 if(temGambleMatch != null){
						 if(tempoverGambleMatchs != null){
							 // The ended matches are inserted once, just before the first long
							 // match whose stop day is later than tomorrow. Setting the map to
							 // null then prevents a second insertion and skips the fallback below.
							 // If no such long match exists, the ended matches go at the end.
							 if(StringUtils.isEquals("long", temGambleMatch.getGambleType())){
								 //长线竞猜结束日期晚于明天时，先插入已结束的竞猜
								 long gameDay = ((temGambleMatch.getMatchInfo().getStopTime()/1000)/3600 + 8)/24;
								 // Both values are whole-day counts taken after adding 8 hours to
								 // the hour count, and curDay is one past today. Example: a stop
								 // time of 172800000 ms gives 172800 s, 48 h, 56 and day 2. At 0
								 // ms, 8 h gives day 0, so curDay is 1, and 2 > 1 inserts the
								 // ended matches first.
								 long curDay = 1+((System.currentTimeMillis()/1000)/3600 + 8)/24;
								 if (gameDay > curDay) {
									 tempgambleMatchs.putAll(tempoverGambleMatchs);
									 tempoverGambleMatchs = null;
								 }
							 }
						 }
						 tempgambleMatchs.put(temGambleMatch.get_id(),temGambleMatch);
					 }
				 }
				 
				 // Reached only when no long match triggered the insertion above.
				 if( tempoverGambleMatchs != null){
					 tempgambleMatchs.putAll(tempoverGambleMatchs);
				 }
				 
			} catch (Exception e) { 
			}
			 
			 // Replaces the field rather than changing the old map, so copies already returned by
			 // getGambleMatchs stay as they were.
			 synchronized (gambleMatchs) {
				 gambleMatchs = tempgambleMatchs;
			}
			 
			// Built from the new map. An empty result keeps the old bindings, because
			// generateBindingMap returns early in that case.
			generateBindingMap(tempgambleMatchs);
			 
			try {
				// When order is missing or malformed, both order and the comparator keep their
				// previous values.
				JSONArray orderJsonArray =  rootJsonObject.getJSONArray("order"); 
				ArrayList<String>  tempOrder = new ArrayList<String>();
				int  len = orderJsonArray.length();
				for(int i = 0;i< len;i++){
					tempOrder.add(orderJsonArray.getString(i));
				}
				synchronized (order) {
					order = tempOrder;
				}
				// Built from the list just installed, so later option sorting follows the latest
				// server order.
				GambleHandicapComparator = new GambleMatchComparator(order);
			} catch (Exception e) {
			}
			 
			 // Created before the lookup, so a missing types key installs an empty list. This
			 // differs from order, which keeps its old value.
			 ArrayList<String>  temptypes = new ArrayList<String>();
			 try {
				 JSONArray   typesArray = rootJsonObject.getJSONArray("types");
				 int  len = typesArray.length();
				 for(int i = 0;i<len;i++){
					 temptypes.add(typesArray.getString(i));
				 }
			} catch (Exception e) { 
			}
			 
			try {
				// Both fields are set in one locked block. If gambleDesc is missing,
				// gamblePostbarId is already updated while gambleDesc keeps its old value. If
				// gambleTag is missing, both stay old.
				synchronized (SyncgambleBarInfo) {
					gamblePostbarId = rootJsonObject.getString("gambleTag");
					gambleDesc = rootJsonObject.getString("gambleDesc");
				}
			}catch (Exception e){
			
			}
			// A missing leagueTypes key installs an empty list, not null.
			ArrayList<String> templeagueTypes = new ArrayList<String>();
			try {
				JSONArray   leagueTypestypesArray = rootJsonObject.getJSONArray("leagueTypes");
				int  len = leagueTypestypesArray.length();
				for(int i = 0;i<len;i++){
					templeagueTypes.add(leagueTypestypesArray.getString(i));
				}
			} catch (Exception e) {
			}

			intervalTime = rootJsonObject.optInt("intervalTime", 0);	//从json获取刷新间隔时间

			synchronized (SyncLeagueTypes){
				leagueTypes=templeagueTypes;
			}
			
			synchronized (gambleTypes) {
				gambleTypes = temptypes;
				
				ret = true;
			}
			
			return ret;
			
	 }
	 
	 
	/**
	 * Set by startTraceAllGambleMatch and cleared by stopTraceAllGambleMatch. onLogin restarts
	 * list tracking only while this is true.
	 */
	private  boolean  startTraced = false;
	 
	 /**
	  * Null until a response with a readable order array has been parsed. orderOptions does
	  * nothing while it is null.
	  */
	 private GambleMatchComparator GambleHandicapComparator = null;

	 private  Object   syncAllGambleMatchChangeListener = new Object();
	 /**
	  * Set by startTraceAllGambleMatch and not cleared on stop. ALLTraceThread calls it under
	  * syncAllGambleMatchChangeListener.
	  */
	 private  AllGambleMatchChangeListener mAllGambleMatchChangeListener;		//接受应该更新的数据的对象
	 /**
	  * 竞猜列表监听异步启动入口，启动后通过回调 AllGambleMatchChangeListener.onReceiveData持续获取各类型竞猜信息
	  * @param allGambleMatchChangeListener
	  */
	 public void startTraceAllGambleMatch(AllGambleMatchChangeListener allGambleMatchChangeListener){
		
		 // Rejects null up front, because ALLTraceThread calls this listener without checking it.
		 if (allGambleMatchChangeListener == null) {
			throw  new IllegalArgumentException("startTraceAllGambleMatch,allGambleMatchChangeListener cannot be empty");
		}
		startTraced = true;
		 
		 synchronized (syncAllGambleMatchChangeListener) {	
			 mAllGambleMatchChangeListener	 =  allGambleMatchChangeListener;
		 }
		
		 // A logged-in user gets the push-driven loop, and anyone else gets the fifteen-minute
		 // poll. A second call restarts the thread and installs the new listener.
		 if(GlobalConfig.instance().getUserInfo().checkLogin()){
			 switchTraceAllGambleState(true,true);
		 }else{
			 switchTraceAllGambleState(true,false);
		 }
		 
	 }
	 
	 /**
	  * Synchronized on the manager, so start and stop calls are handled one at a time. interrupt
	  * only sets a flag: the old thread exits at its next isInterrupted check or sleep, and a
	  * request already in flight still completes.
	  */
	 private  synchronized  void switchTraceAllGambleState(boolean isOpen,boolean enableLongPolling){
			if(isOpen){
				if( mAllTraceThread != null){
					mAllTraceThread.interrupt();
				}
				mAllTraceThread = new   ALLTraceThread(enableLongPolling);
				mAllTraceThread.start();
			}else{
				if(mAllTraceThread != null){
					mAllTraceThread.interrupt();
					mAllTraceThread = null;
				}
			}

			
	}
	 
	 /**
	  * Clears startTraced before stopping, so a later onLogin does not restart list tracking.
	  */
	 public void stopTraceAllGambleMatch(){
		 startTraced = false;
		 switchTraceAllGambleState(false,false);
	 }
	 
	 
	 /**
	  * 对一场竞猜启动监听
	  * 业务流程:
	  * 		1.静态请求一次信息后初始化应该更新的对象
	  *		2.启用长连接时不断从服务器获取push消息,并通知监听者
	  * 		3.若接收到的消息类型为"over"，则从竞猜列表中移除该竞猜
	  * @param mid	竞猜id
	  * @param gambleDataChangeListener	监听将应该更新的数据的对象
	  * @return 	true	启动成功，false	监听为空
	  */
	 public  boolean startTraceGambleMatch(String mid,GambleDataChangeListener gambleDataChangeListener){
		 // An empty but non-null id passes through this call, and tracking then proceeds with that
		 // id.
		 if (StringUtils.isEmpty(mid)) {
			 // mid为null时抛出空指针异常
			 mid.toString();
		 }
		 if (gambleDataChangeListener == null) {
			
			 return false;
		 
		 }else{
			 
			// Must be set before the switch below, because SwitchToLoginTraceState passes
			// CurrentUpdateMid to the new TraceThread's constructor.
			synchronized (SyncCurrentUpdateMid){
				CurrentUpdateMid = mid;
			}
			
			boolean  enableLongPolling = true;
			synchronized (SyncGambleDataChangeListener) {	
				mGambleDataChangeListener	=  gambleDataChangeListener;
				enableLongPolling = true;
			}
			

			// Long matches always use the fifteen-minute poll. Example: a cached type of "long"
			// gives false, so the poll is used even for a logged-in user. If the id is not cached,
			// get returns null, the call throws, and the catch keeps long polling enabled.
			try {
				synchronized (gambleMatchs) {
					GambleMatch onChangeMatch = gambleMatchs.get(mid);
					enableLongPolling = StringUtils.notEquals("long", onChangeMatch.getGambleType());
				}
			}catch (Exception e){

			}
			if(GlobalConfig.instance().getUserInfo().checkLogin()&&enableLongPolling){
				 SwitchToLoginTraceState(true,true);
			 }else{
				 SwitchToLoginTraceState(true,false);
			 }
			return true;
		 }
	 }
	 
	 /**
	  * 登录后以长连接方式重启监听
	  *
	  */
	 public  void onLogin(){


		 // Restarts single-match tracking only while a match id is set, and upgrades it to long
		 // polling unless the cached match is long. This method does not check the login state
		 // itself.
		 if(StringUtils.isNotEmpty(CurrentUpdateMid)){
			 boolean  enableLongPolling = true;
			 try {
				 synchronized (gambleMatchs) {
					 enableLongPolling = StringUtils.notEquals("long", gambleMatchs.get(CurrentUpdateMid).getGambleType());
				 }
			 }catch (Exception e){
			 }
			 SwitchToLoginTraceState(true,enableLongPolling);
		 }
		 // List tracking restarts with long polling only if it was started and not stopped.
		 if(startTraced){
			 switchTraceAllGambleState(true,true);
		 }


	 }
	 
	 
	 
	/**
	 * Sorts handicaps by the position of their id in the server's order list. Example: with order
	 * ["a","b","c"], compare(c, a) is 2 - 0 = 2, so c sorts after a. An id missing from the list
	 * makes get return null, unboxing throws, and the pair counts as equal.
	 */
	class GambleMatchComparator  implements  Comparator<GambleHandicap>{
		
		Map<String,Integer> compareMap;
		
		GambleMatchComparator(ArrayList<String> orders){
			int  len = orders.size();
			compareMap = new HashMap<String,Integer>();
			for(int  i = 0;i<len;i++){
				compareMap.put(orders.get(i), i);
			}
		}

		@Override
		public int compare(GambleHandicap lhs, GambleHandicap rhs) {
			int  result = 0;
			try {
				result=compareMap.get(lhs.getId())-compareMap.get(rhs.getId());
			} catch (Exception e) {
			}
			return result;
		}
		
	}
	
	/**
	 * Collections.sort reorders, in place, the list that getOptions returned, using the current
	 * comparator. A null match, null options or a missing comparator leave it untouched.
	 */
	private  void    orderOptions(GambleMatch gambleMatch){
		if(gambleMatch !=null){
			ArrayList<GambleHandicap>  gambleHandicaps	 =	gambleMatch.getOptions();
			if(GambleHandicapComparator  != null&&gambleHandicaps!=null){
				 Collections.sort(gambleHandicaps,GambleHandicapComparator);
			}
		}
	 }
	
	  /* 切换后台监听状态 ,openOrClose 为真表示切换为开启状态,删除当前线程后重启	*/
	  public  synchronized void SwitchToLoginTraceState(boolean openOrClose,boolean enableLongPolling){	
		  
			// Same restart pattern as the list thread. The new thread captures CurrentUpdateMid at
			// this moment, so a later change to that field does not reach it.
			if(openOrClose){
				if(mTraceThread != null){
					mTraceThread.interrupt();
				}
				mTraceThread = new   TraceThread(CurrentUpdateMid,enableLongPolling);
				mTraceThread.start(); 
			}else{
				if(mTraceThread != null){
					mTraceThread.interrupt();
					mTraceThread  = null;
				}
			}
			
	}
	  
	  
	  /**
	   * Stops the thread first, then clears the id and restores the no-op listener. A callback
	   * from the interrupted thread that runs after the swap reaches the no-op listener.
	   */
	  public void stopTraceGambleMatch(){
		  SwitchToLoginTraceState(false,false);
		  synchronized (SyncCurrentUpdateMid) {
			  CurrentUpdateMid = "";
		}
		  synchronized (SyncGambleDataChangeListener) {	
			  mGambleDataChangeListener	  =    defaultGambleDataChangeListener;
		}
	  }
	 
	 /**
	  * Follows one match id, fixed when the thread is constructed.
	  */
	 private class TraceThread  extends   Thread{

		/**
		 * The last push handled. Its timestamp is compared with each new push to drop repeats.
		 */
		private GamblePushChunk      mGamblePushChunk;
		private  boolean     enableLongPolling;
		private  String  mid;

		public   TraceThread(String _mid,boolean _enableLongPolling){
			mid = _mid;
			enableLongPolling=_enableLongPolling;
		}
		
		@Override
		public void run() {
			// Without long polling, the thread fetches the match info every 15 minutes, stores a
			// clone in currentGambleMatch, and reports the match through onInitializedData.
			// Options are not reordered in this branch.
			if(!enableLongPolling){
				boolean  firstLoad = true;
				while(true){
					try {
						if(this.isInterrupted()){
							break;
						}
						Map<String,String>  params = new HashMap<String,String>();
						params.put("mid", mid);
						GambleMatch newGambleMatch = GambleMatch.parseJson(HttpUtil.getRequestStrive("http://control.gamble.example/gamble/gamblematch/info",params),true);
						// The second check drops a result that arrives after the thread was
						// interrupted, so a replaced thread does not report data.
						if(this.isInterrupted()){
							break;
						}
						if(newGambleMatch != null){
							synchronized (SyncCurrentGambleMatch) {
								currentGambleMatch =  (GambleMatch)newGambleMatch.clone();
							}
						}
						// A failed refresh keeps the match shown; only a failed first load reports null.
						if(newGambleMatch != null || firstLoad){
							synchronized (SyncGambleDataChangeListener) {
								mGambleDataChangeListener.onInitializedData(newGambleMatch);
							}
						}
						firstLoad = false;
					} catch (Exception e) {
						// Any exception ends the loop for good. Tracking resumes only when a
						// switch call builds a new thread.
						LogOut.trace("TraceThread,ERROR! ,enableLongPolling"+enableLongPolling, e);
						break;
					}
					try {
						// 15分钟
						sleep(1000*60*15);
					} catch (Exception e) {
						// An interrupt during the sleep throws and ends the thread.
						break;
					}
				}
			}else{
				// With long polling, one full fetch first initializes the listener, which receives
				// null if that fetch fails. The push loop then starts.
				try {
					Map<String,String>  params = new HashMap<String,String>();
					params.put("mid", mid);
					GambleMatch newGambleMatch	= GambleMatch.parseJson(HttpUtil.getRequestStrive("http://control.gamble.example/gamble/gamblematch/info",params),true);
					if(newGambleMatch != null){
						synchronized (SyncCurrentGambleMatch) {
							currentGambleMatch =  (GambleMatch)newGambleMatch.clone();
						}
					}
					// Sorting happens after the clone has been stored in currentGambleMatch.
					orderOptions(newGambleMatch);
					synchronized (SyncGambleDataChangeListener) {
						mGambleDataChangeListener.onInitializedData(newGambleMatch);
					}
					
					Map<String,String>  params2 = new HashMap<String,String>();
					params2.put("id", mid);
					String polling;
					// Each round waits on the push endpoint with id=mid and then sleeps for one
					// second. An empty response just leads to the next round.
					while (!this.isInterrupted()) {
						polling = HttpUtil.getLongPolling("http://push.gamble.example/push/sub", params2);
						if(StringUtils.isNotEmpty(polling)){
							if(this.isInterrupted()){
								break;
							}
							GamblePushChunk   gamblePushChunk ;
							synchronized (SyncCurrentGambleMatch) {
								// Parsed against currentGambleMatch under its lock, so a bet
								// result replacing that match cannot interleave with the parse.
								gamblePushChunk = GamblePushChunk.parseJson(polling,currentGambleMatch);
							}
							// Only a push whose timestamp differs from the last one handled is
							// processed. Example: timestamps 100, 100, 101 give two onChanged
							// calls.
							if(mGamblePushChunk == null||mGamblePushChunk.getTimestamp()!=gamblePushChunk.getTimestamp()){
								mGamblePushChunk = gamblePushChunk;
								
								// The branch taken when the type is not reported as different from
								// "over" removes the current match from the cached list. Any other
								// type reorders the options of the match carried by the chunk.
								if(!StringUtils.notEquals(mGamblePushChunk.getT(), "over")){
									synchronized (gambleMatchs){
										gambleMatchs.remove(currentGambleMatch.get_id());
									}
								}else{
									orderOptions(mGamblePushChunk.getGambleMatch());
								}
								
								synchronized (SyncGambleDataChangeListener) {
									mGambleDataChangeListener.onChanged(mGamblePushChunk);
			                    }
								
							}
						}

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							break;
						}
					}
				} catch (Exception e) {
					// Any exception inside the loop ends the thread; it is logged and not
					// rethrown.
					LogOut.trace("TraceThread,ERROR! ,enableLongPolling"+enableLongPolling, e);
				}
			}

			LogOut.d("mid="+mid+"TraceThread,OVER! ");
		}

		
	}
	 
	/**
	 * Follows the whole match list and hands the listener a clone of it after each fetch or push.
	 */
	private class   ALLTraceThread  extends   Thread{
		
		private  boolean     enableLongPolling;
		
		private  Map<String,String>  params;
		/**
		 * Timestamp of the last home push handled. It starts at 0, so the first push with any
		 * other timestamp is processed.
		 */
		private  long	lastTimeStamp;
		private  GamblePushChunk      mGamblePushChunk;
		/**
		 * Latest parsed list. It is null after a failed fetch, which in the long-polling branch
		 * pauses push reading until a refetch succeeds.
		 */
		private  AllGambleMatch	allGambleMatch;


		public   ALLTraceThread(boolean _enableLongPolling){
			enableLongPolling =  _enableLongPolling;
			lastTimeStamp = 0 ;
			// The same debug preference check as updateCurrentGambleMatchs; params stays null
			// without it.
			String debugHeader = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(), "fyzb_cookie", "debug", null);
			if(debugHeader!=null){
				params = new HashMap<String, String>();
				params.put("debug", "true");
			}
		}
		
		@Override
		public void run() {
			String current;
			String   polling;
			
			long	lastupdateTime = 0;
			
			// Poll branch: fetch every 15 minutes and pass a clone, or null, to the listener
			// unless the thread was interrupted during the request.
			if  (!enableLongPolling){
				while(true){
					if(this.isInterrupted()){
						break;
					}
					if(params!=null){
						current = HttpUtil.getRequestStrive("http://control.gamble.example/gamble/gamblematch/currentv2",params);
					}else{
						current = HttpUtil.getRequestStrive("http://control.gamble.example/gamble/gamblematch/currentv2",null);
					}
					allGambleMatch = AllGambleMatch.parseJson(current);
					if(!this.isInterrupted()){
						synchronized (syncAllGambleMatchChangeListener) {
							if(allGambleMatch != null)
								mAllGambleMatchChangeListener.onReceiveData(allGambleMatch.clone());
							else
								mAllGambleMatchChangeListener.onReceiveData(null);
						}
					}
					try {
						// 15分钟
						sleep(1000*60*15);
					} catch (InterruptedException e) {
						break;
					}
				}
			}else{
				while (true) {
					
					if(this.isInterrupted()){
						break;
					}
				
					// lastupdateTime starts at 0, so the first round always fetches. After that,
					// the list is refetched every 15 minutes, or once 5 minutes have passed if the
					// last fetch left the list null.
					if(System.currentTimeMillis()-lastupdateTime >300000&&(System.currentTimeMillis()-lastupdateTime>900000||allGambleMatch == null)){		//超过5分钟且(超过15分钟或列表为空)时获取一次全部竞猜活动
						if(params!=null){
							current = HttpUtil.getRequestStrive("http://control.gamble.example/gamble/gamblematch/currentv2",params);
						}else{
							current = HttpUtil.getRequestStrive("http://control.gamble.example/gamble/gamblematch/currentv2",null);
						}
						allGambleMatch = AllGambleMatch.parseJson(current);
						if(!this.isInterrupted()){
							synchronized (syncAllGambleMatchChangeListener) {
								if(allGambleMatch != null)
									mAllGambleMatchChangeListener.onReceiveData(allGambleMatch.clone());
								else
									mAllGambleMatchChangeListener.onReceiveData(null);
							}
						}
						// Recorded even when the fetch failed, so a failed fetch is not retried
						// until the five-minute bound has passed.
						lastupdateTime = System.currentTimeMillis();
					}
					
					// 已经清空竞猜列表了，此时没有推流
					if (allGambleMatch == null) {
						// Two sleeps of 180001 ms push the elapsed time past 300000. With the list
						// still null, the next round then refetches, about six minutes after the
						// failure.
						try {
							sleep(1000*60*3 + 1);
						} catch (InterruptedException e) {
							break;
						}
						continue;
					}
					
					// Blocks until HttpUtil returns, then checks whether the thread was
					// interrupted while waiting.
					polling = HttpUtil.getLongPolling("http://push.gamble.example/push/sub?id=home",null);
					
					if(this.isInterrupted()){
						break;
					}

					String  mid=null;
					try {
						// If the text is not JSON or lacks timestamp or mid, the exception is
						// swallowed and mid stays null. No match is then picked below, but the
						// listener still receives the current list.
						JSONObject jsonObject1 =  new JSONObject(polling);
						// A repeated timestamp skips notification, sleeps for one second, and
						// waits for the next push.
						if(jsonObject1.getLong("timestamp")==lastTimeStamp){
							try {
								Thread.sleep(1000);

							} catch (InterruptedException e) {
								break;
							}
							continue;
						}else{
							lastTimeStamp = jsonObject1.getLong("timestamp");
						}
						mid = jsonObject1.getString("mid");
					} catch (Exception e) {
					}
					
					// The payload goes to GamblePushChunk.parseJson together with the match whose
					// id equals mid. Its return value is not kept.
					if( allGambleMatch.getGambleMatchs()!=null){
						for(GambleMatch gamblematch : allGambleMatch.getGambleMatchs()){
							if(StringUtils.isEquals(gamblematch.get_id(), mid)){
								GamblePushChunk.parseJson(polling,gamblematch);
							}
						}
					}
					
					if( this.isInterrupted()){
						break;
					}
					
					// A clone is handed out, so the listener receives a separate object from the
					// one this thread keeps passing to GamblePushChunk.parseJson.
					synchronized (syncAllGambleMatchChangeListener) {
						if(allGambleMatch != null)
							mAllGambleMatchChangeListener.onReceiveData(allGambleMatch.clone());
						else
							mAllGambleMatchChangeListener.onReceiveData(null);
					}
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			
		}
		
	}
	 
	 /**
	  * This overload has no per-call listener, so the result reaches only
	  * mGambleDataChangeListener.
	  */
	 public void doBet(String mid,String  optype,int  rate,String  opid,int  count,int  mtype){
			new   DoBetThread(GambleDoBetResult.DO_BET_TYPE_NORMAL,mid,null,optype,rate,opid,count,mtype,null).start();	
	 }
	 
	 public void doBet(String mid,String  optype,int  rate,String  opid,int  count, int  mtype, GambleDoBetResultListener gambleDoBetResultListener){
			new   DoBetThread(GambleDoBetResult.DO_BET_TYPE_NORMAL,mid,null,optype,rate,opid,count,mtype,gambleDoBetResultListener).start();	
	}
	 
	 /**
	  * Shared by normal and championship bets. type selects the endpoint and is passed back to the
	  * listeners as bettype.
	  */
	 private  class   DoBetThread  extends Thread{
		 
		private  int     type; 
		private  String  mid;
		private  String  ChampionshipId;
		private  String  optype;
		private  int     rate;
		private  String  opid;
		private  int     count;
		private  int     mtype;
		
		private  GambleDoBetResultListener    gambleDoBetResultListener;

		public DoBetThread(int _type,String mid,String _ChampionshipId,String  optype,int  rate, String  opid, int  count,int  mtype ,GambleDoBetResultListener gambleDoBetResultListener){
			this.type = _type;
			this.mid  =  mid;
			this.ChampionshipId = _ChampionshipId;
			this.optype = optype;
			this.rate	= rate;
			this.opid = opid;
			this.count = count;
			this.mtype = mtype;
			this.gambleDoBetResultListener  = gambleDoBetResultListener;
		}

		@Override
		public void run() {
			try {

				// All three ids are required. If any is empty, both listeners get
				// RESULT_PARAM_WRONG with money 0 and no request is sent.
				if(StringUtils.isEmpty(this.mid)||StringUtils.isEmpty(this.optype)||StringUtils.isEmpty(this.opid)){
					if(this.gambleDoBetResultListener != null){
						this.gambleDoBetResultListener.onDoBetResult(GambleDoBetResult.RESULT_PARAM_WRONG,this.type,0);
					}
					synchronized (SyncGambleDataChangeListener){
						mGambleDataChangeListener.onDoBetResult(GambleDoBetResult.RESULT_PARAM_WRONG,this.type,0);
					}
					return;
				}
				
				// Example: a rate of 0, a count of 0 or an mtype of 2 each give RESULT_PARAM_WRONG
				// with money 0, without a request.
				if(rate<=0||count<=0||(mtype!=0&&mtype!=1)){
					
					if(this.gambleDoBetResultListener != null){
						this.gambleDoBetResultListener.onDoBetResult(GambleDoBetResult.RESULT_PARAM_WRONG,this.type,0);
					}
					synchronized (SyncGambleDataChangeListener){
						mGambleDataChangeListener.onDoBetResult(GambleDoBetResult.RESULT_PARAM_WRONG,this.type,0);
					}
					return;
				
				}
				
				Map<String,String>   params = new HashMap<String,String>();
				params.put("mid", this.mid);
				params.put("optype", this.optype);
				params.put("rate", String.valueOf(this.rate));
				params.put("opid", this.opid);
				params.put("count", String.valueOf(this.count));
				params.put("mtype", String.valueOf(this.mtype));
				
				String ret;
				// Championship bets add championid and go to the championship endpoint. Every
				// other type goes to the normal one.
				if(this.type == GambleDoBetResult.DO_BET_TYPE_CHAMPIONSHIP){
					params.put("championid", this.ChampionshipId);
					ret = HttpUtil.getRequest("http://control.gamble.example/gamble/championship/bet",params);	
				}else{
					ret = HttpUtil.getRequest("http://control.gamble.example/gamble/gamblematch/bet",params);
				}
				
				GambleDoBetResult result = GambleDoBetResult.parseJson(ret);
				
				// An unparsable response is reported to both listeners as RESULT_REQUEST_ERROR
				// with money 0.
				if(result == null){
					if(this.gambleDoBetResultListener != null){
						this.gambleDoBetResultListener.onDoBetResult(GambleDoBetResult.RESULT_REQUEST_ERROR,this.type,0);
					}
					synchronized (SyncGambleDataChangeListener){
						mGambleDataChangeListener.onDoBetResult(GambleDoBetResult.RESULT_REQUEST_ERROR,this.type,0);
					}
				}else{
					if(this.gambleDoBetResultListener != null){
						this.gambleDoBetResultListener.onDoBetResult(result.getRet(),this.type,result.getMoney());
					}
					synchronized (SyncGambleDataChangeListener){
						mGambleDataChangeListener.onDoBetResult(result.getRet(),this.type,result.getMoney());
					}
				}
				
				// When the response carries a match, it is sorted, then stored as a clone in
				// currentGambleMatch so that later pushes on the tracking thread parse against it.
				// The listener also receives it as freshly initialized data.
				if(result != null && result.getmGambleMatch() != null){
					orderOptions(result.getmGambleMatch());
					synchronized (SyncCurrentGambleMatch) {
						currentGambleMatch = (GambleMatch) result.getmGambleMatch().clone();
						
					}
					synchronized (SyncGambleDataChangeListener){
						mGambleDataChangeListener.onInitializedData(result.getmGambleMatch());
					}
				}
				
				
			} catch (Exception e) {
				// Exceptions thrown by either listener also land here and are only logged.
				LogOut.trace("DoBetThread,ERROR! ",e);
			}
			LogOut.d("DoBetThread,OVER! ");
		}
		 
	 }
	 
	 
	 public void getMoney(String recordid, GambleGetMoneyResultListener gambleGetMoneyResultListener){
		 new   GetMoneyThread(recordid,gambleGetMoneyResultListener).start();
	 }
	 private  class   GetMoneyThread  extends Thread{

			private  String  rid;
			private  GambleGetMoneyResultListener gambleGetMoneyResultListener;

			public GetMoneyThread(String recordid,GambleGetMoneyResultListener gambleGetMoneyResultListener){
				this.rid = recordid;
				this.gambleGetMoneyResultListener = gambleGetMoneyResultListener;
			}

			@Override
			public void run() {
				try {
					// An empty record id gives RESULT_REQUEST_ERROR with 0 gained and no request.
					// A null listener makes onResult throw, which is caught and logged below.
					if(StringUtils.isEmpty(this.rid)){
						GambleGetMoneyResult gambleGetMoneyResult  = new GambleGetMoneyResult();
						gambleGetMoneyResult.setRet(GambleGetMoneyResult.RESULT_REQUEST_ERROR);
						gambleGetMoneyResult.setGet(0);
						this.gambleGetMoneyResultListener.onResult(gambleGetMoneyResult);
						return;
					}
					
					Map<String,String>   params = new HashMap<String,String>();
					params.put("recordid", rid);
					
					String ret  = HttpUtil.getRequest("http://control.gamble.example/gamble/gamblematch/getmoney",params);
					GambleGetMoneyResult gambleGetMoneyResult  = GambleGetMoneyResult.parseJson(ret);
					
					// An unparsable response becomes the same error result as an empty id.
					if(gambleGetMoneyResult == null){
						gambleGetMoneyResult  = new GambleGetMoneyResult();
						gambleGetMoneyResult.setRet(GambleGetMoneyResult.RESULT_REQUEST_ERROR);
						gambleGetMoneyResult.setGet(0);
						gambleGetMoneyResultListener.onResult(gambleGetMoneyResult);
					}else{
						gambleGetMoneyResultListener.onResult(gambleGetMoneyResult);
					}
				} catch (Exception e) {
					LogOut.trace("GetMoneyThread,ERROR! ",e);
				}
				LogOut.d("GetMoneyThread,OVER! ");

			}
		}
	 
	 /**
	  * 领取游币
	  * @param gambleGetFreeMoneyResultListener
	  */
	 public void getFreeMoney(GambleGetFreeMoneyResultListener gambleGetFreeMoneyResultListener){
		 new   GetFreeMoneyThread(gambleGetFreeMoneyResultListener).start();
	 }
	 private  class   GetFreeMoneyThread  extends Thread{

			private  GambleGetFreeMoneyResultListener gambleGetFreeMoneyResultListener;

			public GetFreeMoneyThread(GambleGetFreeMoneyResultListener gambleGetFreeMoneyResultListener){
				this.gambleGetFreeMoneyResultListener = gambleGetFreeMoneyResultListener;
			}

			@Override
			public void run() {
				try {
					
					Map<String,String>   params = new HashMap<String,String>();
					// The request carries the current time in milliseconds, the platform and the
					// device id.
					params.put("time", String.valueOf(System.currentTimeMillis()));
					params.put("from", GlobalConfig.instance().getPlatform());
					params.put("deviceId", GlobalConfig.instance().getDeviceID());
					
					String ret  = HttpUtil.getRequest("http://control.gamble.example/gamble/money/newget",params);
					GambleGetFreeMoneyResult gambleGetFreeMoneyResult  = GambleGetFreeMoneyResult.parseJson(ret);
					
					if(gambleGetFreeMoneyResult == null){
						gambleGetFreeMoneyResult  = new GambleGetFreeMoneyResult();
						// This fallback uses GambleGetMoneyResult's error code for this result
						// type too.
						gambleGetFreeMoneyResult.setRet(GambleGetMoneyResult.RESULT_REQUEST_ERROR);
						gambleGetFreeMoneyResultListener.onResult(gambleGetFreeMoneyResult);
					}else{
						gambleGetFreeMoneyResultListener.onResult(gambleGetFreeMoneyResult);
					}
				} catch (Exception e) {
					LogOut.trace("GetFreeMoneyThread,ERROR! ",e);
				}
				LogOut.d("GetFreeMoneyThread,OVER! ");

			}
		}
	 
	 
	 /**
	  * 检查是否可以领取游币
	  * 
	  * @param gambleCheckCanGetFreeMoneyResultListener
	  */
	 public void checkCanGetFreeMoney(GambleCheckCanGetFreeMoneyResultListener gambleCheckCanGetFreeMoneyResultListener){
		 new   CheckCanGetFreeMoneyThread(gambleCheckCanGetFreeMoneyResultListener).start();;
	 }
	 
	 private  class   CheckCanGetFreeMoneyThread  extends Thread{

			private  GambleCheckCanGetFreeMoneyResultListener gambleCheckCanGetFreeMoneyResultListener;

			public CheckCanGetFreeMoneyThread(GambleCheckCanGetFreeMoneyResultListener gambleCheckCanGetFreeMoneyResultListener){
				this.gambleCheckCanGetFreeMoneyResultListener = gambleCheckCanGetFreeMoneyResultListener;
			}

			@Override
			public void run() {
				try {		
					Map<String,String>   params = new HashMap<String,String>();
					// Only the platform is sent for this check.
					params.put("from", GlobalConfig.instance().getPlatform());
					
					String ret  = HttpUtil.getRequest("http://control.gamble.example/gamble/money/checkget",params);
					GambleCheckCanGetFreeMoneyResult gambleCheckCanGetFreeMoneyResult  = GambleCheckCanGetFreeMoneyResult.parseJson(ret);
					
					if(gambleCheckCanGetFreeMoneyResult == null){
						gambleCheckCanGetFreeMoneyResult  = new GambleCheckCanGetFreeMoneyResult();
						gambleCheckCanGetFreeMoneyResult.setRet(GambleGetMoneyResult.RESULT_REQUEST_ERROR);
						gambleCheckCanGetFreeMoneyResultListener.onResult(gambleCheckCanGetFreeMoneyResult);
					}else{
						gambleCheckCanGetFreeMoneyResultListener.onResult(gambleCheckCanGetFreeMoneyResult);
					}
				} catch (Exception e) {
					LogOut.trace("CheckCanGetFreeMoneyThread,ERROR! ",e);
				}
				LogOut.d("CheckCanGetFreeMoneyThread,OVER! ");

			}
		}
	 
	 /**
	  * 观赛券
	  * 游币兑换观赛券
	  * @param gambleGetTicketsResultListener
	  */
	 public void getTicketsMoney(int gold,GambleGetTicketsResultListener gambleGetTicketsResultListener){
		 new   GetTicketThread(gold,gambleGetTicketsResultListener).start();
	 }
	 
	 private  class   GetTicketThread extends Thread{

			private  GambleGetTicketsResultListener gambleGetTicketsResultListener;
			private  int  gold;

			public GetTicketThread(int gold,GambleGetTicketsResultListener gambleGetTicketsResultListener){
				this.gambleGetTicketsResultListener = gambleGetTicketsResultListener;
				this.gold = gold;
			}

			@Override
			public void run() {
				try {
					
					Map<String,String>   params = new HashMap<String,String>();
					// The amount to exchange is sent as a decimal string.
					params.put("gold", String.valueOf(this.gold));
					params.put("deviceId", GlobalConfig.instance().getDeviceID());
					
					String ret  = HttpUtil.getRequest("http://control.gamble.example/gamble/ticket/get",params);
					GambleGetTicketsResult gambleGetTicketsResult  = GambleGetTicketsResult.parseJson(ret);
					
					if(gambleGetTicketsResult == null){
						gambleGetTicketsResult  = new GambleGetTicketsResult();
						gambleGetTicketsResult.setRet(GambleGetMoneyResult.RESULT_REQUEST_ERROR);
						gambleGetTicketsResultListener.onResult(gambleGetTicketsResult);
					}else{
						gambleGetTicketsResultListener.onResult(gambleGetTicketsResult);
					}

				} catch (Exception e) {
					LogOut.trace("GetTicketThread,ERROR! ",e);
				}
				LogOut.d("GetTicketThread,OVER! ");

			}
		}
	 
	 
	 /**
	  * 检查观赛券状态
	  * @param _gambleGetTicketStateListener
	  */
	 public void getTicketsState(GambleGetTicketsStateListener _gambleGetTicketStateListener){
		 new   GetTicketStateThread(_gambleGetTicketStateListener).start();
	 }
	 
	 private  class   GetTicketStateThread extends Thread{

			private  GambleGetTicketsStateListener gambleGetTicketsStateListener;

			public GetTicketStateThread(GambleGetTicketsStateListener _gambleGetTicketsStateListener){
				this.gambleGetTicketsStateListener = _gambleGetTicketsStateListener;
			}

			@Override
			public void run() {
				try {
					
					String ret  = HttpUtil.getRequest("http://control.gamble.example/gamble/ticket/check",null);
					GambleGetTicketsState gambleGetTicketsState = GambleGetTicketsState.parseJson(ret);
					
					if(gambleGetTicketsState == null){
						// This fallback is default-constructed with no ret set, unlike the other
						// fallbacks in this class.
						gambleGetTicketsState  = new GambleGetTicketsState();
						gambleGetTicketsStateListener.onResult(gambleGetTicketsState);
					}else{
						gambleGetTicketsStateListener.onResult(gambleGetTicketsState);
					}
				} catch (Exception e) {
					LogOut.trace("GetTicketStateThread,ERROR! ",e);
				}
				LogOut.d("GetTicketStateThread,OVER! ");

			}
		}
	 
	 /**
	  * 
	  * @param gid
	  * @param _gambleOverRankResultListener
	  */
	 public void getGambleOverRankResult(String gid, GambleOverRankResultListener _gambleOverRankResultListener){
		 // Passes a null uid, so no uid parameter is sent.
		 new   GetGambleOverRankResultThread(gid,null,_gambleOverRankResultListener).start();;
	 }
	 
	 /**
	  * 
	  * @param gid
	  * @param uid
	  * @param _gambleOverRankResultListener
	  */
	 public void getGambleOverRankResult(String gid,String uid, GambleOverRankResultListener _gambleOverRankResultListener){
		 new   GetGambleOverRankResultThread(gid,uid,_gambleOverRankResultListener).start();;
	 }
	 
	 /**
	  * FAQ
	  * 
	  * @param gamblefaqListener 外部传递进来的监听，不可为空
	  */
	 public void getGambleFAQ(GambleFAQListener gamblefaqListener){
		 new  GetGambleFAQThread(gamblefaqListener).start();
	 }
	 
	 private  class   GetGambleOverRankResultThread  extends Thread{

			private  GambleOverRankResultListener gambleOverRankResultListener;
			private  String  gid;
			private  String  uid;

			public GetGambleOverRankResultThread(String gid,String uid, GambleOverRankResultListener gambleOverRankResultListener){
				this.gambleOverRankResultListener = gambleOverRankResultListener;
				this.gid = gid;
				this.uid = uid;
			}

			@Override
			public void run() {
				try {
					Map<String,String>   params = new HashMap<String,String>();
					params.put("gid", gid);

					// uid is added only when it is non-empty, so the two overloads differ only in
					// that parameter.
					if(StringUtils.isNotEmpty(uid)){
						params.put("uid", uid);
					}
					

					
					String ret  = HttpUtil.getRequest("http://control.gamble.example/gamble/record/resultmobilev2",params);
					GambleOverRankResult gambleOverRankResult = GambleOverRankResult.parseJson(ret);
					
					if(gambleOverRankResult == null){
						gambleOverRankResult = new GambleOverRankResult();
						// The fallback ret here is -1234, while the FAQ, championship and join
						// fallbacks use 1.
						gambleOverRankResult.setRet(-1234);
						gambleOverRankResultListener.onResult(gambleOverRankResult);
					}else{
						gambleOverRankResultListener.onResult(gambleOverRankResult);
					}
				
				} catch (Exception e) {
					LogOut.trace("GetGambleOverRankResultThread,ERROR! ",e);
				}
				LogOut.d("GetGambleOverRankResultThread,OVER! ");

			}
	}
	 
	 
	 private  class  GetGambleFAQThread extends  Thread{

		 private  GambleFAQListener gambleFAQListener;
		 
		 public   GetGambleFAQThread(GambleFAQListener _gambleFAQListener){
			 gambleFAQListener =  _gambleFAQListener;
		 }
		
		@Override
		public void run() {
			try {
								
				String ret  = HttpUtil.getRequest("http://game.mobile.example/product/game/faq.php",null);
				GambleFAQ gambleFAQ = GambleFAQ.parseJson(ret);
				
				if(gambleFAQ == null){
					gambleFAQ = new GambleFAQ();
					// An unparsable FAQ response is reported with ret 1.
					gambleFAQ.setRet(1);
					gambleFAQListener.onResult(gambleFAQ);
				}else{
					gambleFAQListener.onResult(gambleFAQ);
				}			
			} catch (Exception e) {
				LogOut.trace("GetGambleFAQThread,ERROR! ",e);
			}
			LogOut.d("GetGambleFAQThread,OVER! ");
		}
		 
	 }

	 public void getGambleMyChampionshipInfo(String mid,String ChampionshipId, GambleMyChampionshipInfoListener _gambleMyChampionshipInfoListener){
		 new   GetMyChampionshipInfoThread(mid,ChampionshipId,_gambleMyChampionshipInfoListener).start();
	 }
	 
	 
	 private  class   GetMyChampionshipInfoThread  extends Thread{

			private  GambleMyChampionshipInfoListener gambleMyChampionshipInfoListener;
			private  String  mid;
			private  String  ChampionshipId;

			public GetMyChampionshipInfoThread(String mid,String ChampionshipId,GambleMyChampionshipInfoListener gambleMyChampionshipInfoListener){
				this.mid = mid;
				this.gambleMyChampionshipInfoListener  =gambleMyChampionshipInfoListener;
				this.ChampionshipId = ChampionshipId;
			}

			@Override
			public void run() {
				try {
					Map<String,String>   params = new HashMap<String,String>();
					params.put("mid", mid);
					params.put("championid", ChampionshipId);
					String ret  = HttpUtil.getRequest("http://control.gamble.example/gamble/championship/myinfo",params);
					GambleMyChampisonshipInfo gambleMyChampisonInfo = GambleMyChampisonshipInfo.parseJson(ret);
					
					if(gambleMyChampisonInfo == null){
						gambleMyChampisonInfo = new GambleMyChampisonshipInfo();
						// An unparsable response is reported with ret 1.
						gambleMyChampisonInfo.setRet(1);
						gambleMyChampionshipInfoListener.onResult(gambleMyChampisonInfo);
					}else {
						gambleMyChampionshipInfoListener.onResult(gambleMyChampisonInfo);
					}
					
				} catch (Exception e) {
					LogOut.trace("GetMyChampionshipInfoThread,ERROR! ",e);
				}
				LogOut.d("GetMyChampionshipInfoThread,OVER! ");

			}
		}
	 
	 public void getGambleChampionshipConfig(String mid, GambleChampionshipConfigListener _gambleChampionshipConfigListener){
		 new   GetChampionshipConfigThread(mid,_gambleChampionshipConfigListener).start();;
	 }
		 
	private  class   GetChampionshipConfigThread  extends Thread{

			private  GambleChampionshipConfigListener gambleChampionshipConfigListener;
			private  String  mid;

			public GetChampionshipConfigThread(String mid,GambleChampionshipConfigListener gambleChampionshipConfigListener){
				this.gambleChampionshipConfigListener = gambleChampionshipConfigListener;
				this.mid  =  mid;
			}

			@Override
			public void run() {
				try {
					
					Map<String,String>   params = new HashMap<String,String>();
					params.put("mid", mid);
					String ret  = HttpUtil.getRequest("http://control.gamble.example/gamble/championship/config",params);
					GambleChampionshipConfig gambleChampionshipConfig = GambleChampionshipConfig.parseJson(ret);
					
					if(gambleChampionshipConfig == null){
						gambleChampionshipConfig = new GambleChampionshipConfig();
						// An unparsable response is reported with ret 1.
						gambleChampionshipConfig.setRet(1);
						gambleChampionshipConfigListener.onResult(gambleChampionshipConfig);
					}else {
						gambleChampionshipConfigListener.onResult(gambleChampionshipConfig);
					}
					
				} catch (Exception e) {
					LogOut.trace("GetChampionshipConfigThread,ERROR! ",e);
				}
				LogOut.d("GetChampionshipConfigThread,OVER! ");

			}
		}
	 
	public void doChampionshipBet(String mid,String  ChampionshipId,String  optype,int  rate,String  opid,int  count,int  mtype,GambleDoBetResultListener gambleDoBetResultListener){
		// Reuses DoBetThread with the championship type, so validation and listener handling match
		// normal bets.
		new DoBetThread(GambleDoBetResult.DO_BET_TYPE_CHAMPIONSHIP,mid,ChampionshipId,optype, rate, opid, count,mtype, gambleDoBetResultListener).start() ;
	}
	
	 public void getChampionshipTicket(String recordid,GambleGetChampisonshipTicketResultListener gambleGetChampisonshipTicketResultListener){
		 new   GetChampionshipTicketThread(recordid,gambleGetChampisonshipTicketResultListener).start();
	 }
	 private  class   GetChampionshipTicketThread  extends Thread{

			private  String  rid;
			private  GambleGetChampisonshipTicketResultListener gambleGetChampisonshipTicketResultListener;

			public GetChampionshipTicketThread(String recordid,GambleGetChampisonshipTicketResultListener gambleGetChampisonshipTicketResultListener){
				this.rid = recordid;
				this.gambleGetChampisonshipTicketResultListener = gambleGetChampisonshipTicketResultListener;
			}

			@Override
			public void run() {
				try {
					// Same rules as GetMoneyThread: an empty record id gives RESULT_REQUEST_ERROR
					// with 0 gained and no request.
					if(StringUtils.isEmpty(this.rid)){
						GambleGetChampisonshipTicketResult gambleGetChampisonshipTicketResult  = new GambleGetChampisonshipTicketResult();
						gambleGetChampisonshipTicketResult.setRet(GambleGetMoneyResult.RESULT_REQUEST_ERROR);
						gambleGetChampisonshipTicketResult.setGet(0);
						gambleGetChampisonshipTicketResultListener.onResult(gambleGetChampisonshipTicketResult);
						return;
					}
					
					Map<String,String>   params = new HashMap<String,String>();
					params.put("recordid", rid);
					
					String ret  = HttpUtil.getRequest("http://control.gamble.example/gamble/championship/get",params);
					GambleGetChampisonshipTicketResult gambleGetChampisonshipTicketResult  = GambleGetChampisonshipTicketResult.parseJson(ret);
					
					if(gambleGetChampisonshipTicketResult == null){
						gambleGetChampisonshipTicketResult  = new GambleGetChampisonshipTicketResult();
						gambleGetChampisonshipTicketResult.setRet(GambleGetMoneyResult.RESULT_REQUEST_ERROR);
						gambleGetChampisonshipTicketResult.setGet(0);
						gambleGetChampisonshipTicketResultListener.onResult(gambleGetChampisonshipTicketResult);
					}else{
						gambleGetChampisonshipTicketResultListener.onResult(gambleGetChampisonshipTicketResult);
					}
				} catch (Exception e) {
					
					LogOut.trace("GetChampionshipTicketThread,ERROR! ",e);
				}
				LogOut.d("GetChampionshipTicketThread,OVER! ");

			}
		}
	 
	 public void   JoinChampionship(String  mid,String ChampionshipId,GambleJoinChampionshipResultListener gambleJoinChampionshipResultListener){
		 new   JoinChampionshipThread(mid,ChampionshipId,gambleJoinChampionshipResultListener).start();;
	 }

	 
	 private  class   JoinChampionshipThread  extends Thread{

			private  String  mid;
			private  String  ChampionshipId;
			private  GambleJoinChampionshipResultListener gambleJoinChampionshipResultListener;

			public  JoinChampionshipThread(String  mid,String ChampionshipId,GambleJoinChampionshipResultListener gambleJoinChampionshipResultListener){
				this.mid = mid;
				this.ChampionshipId = ChampionshipId;
				this.gambleJoinChampionshipResultListener = gambleJoinChampionshipResultListener;
			}

			@Override
			public void run() {
				try {
					// If either id is empty, the thread reports ret 1 without sending a request.
					if(StringUtils.isEmpty(this.mid)||StringUtils.isEmpty(ChampionshipId)){
						GambleJoinChampionshipResult gambleJoinChampionshipResult  = new GambleJoinChampionshipResult();
						gambleJoinChampionshipResult.setRet(1);
						gambleJoinChampionshipResultListener.onResult(gambleJoinChampionshipResult);
						return;
					}
					
					Map<String,String>   params = new HashMap<String,String>();
					params.put("mid", mid);
					params.put("championid", ChampionshipId);
					
					String ret  = HttpUtil.getRequest("http://control.gamble.example/gamble/championship/joinv2",params);
					GambleJoinChampionshipResult gambleJoinChampionshipResult  = GambleJoinChampionshipResult.parseJson(ret);
					
					if(gambleJoinChampionshipResult == null){
						gambleJoinChampionshipResult  = new GambleJoinChampionshipResult();
						// An unparsable response is reported with the same ret 1 as missing ids.
						gambleJoinChampionshipResult.setRet(1);
						gambleJoinChampionshipResultListener.onResult(gambleJoinChampionshipResult);
					}else{
						gambleJoinChampionshipResultListener.onResult(gambleJoinChampionshipResult);
					}
				} catch (Exception e) {
					LogOut.trace("JoinChampionshipThread,ERROR! ",e);
				}
				LogOut.d("JoinChampionshipThread,OVER! ");

			}
		}
 
}
