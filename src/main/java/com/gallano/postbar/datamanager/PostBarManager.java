/*
 * Client-side manager for postbars, which the server calls tags. A process-wide singleton caches
 * the tag list and the hot-topic list; blocking update calls refresh them, and getters hand out
 * clones. Most operations check their arguments on the caller's thread and then start a one-shot
 * worker thread. The worker sends an HTTP request, parses the JSON into a result entity and passes
 * it to the given listener on that worker thread. Opening a topic or replying can first upload
 * pictures as one multipart POST, and a polling thread fetches suggested vote topics every 15
 * minutes until it is stopped.
 */
package com.gallano.postbar.datamanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.gallano.channel.ChannelHelper;
import com.gallano.postbar.datamanager.entityclass.DeleteTopicReplyResult;
import com.gallano.postbar.datamanager.entityclass.DeleteTopicResult;
import com.gallano.postbar.datamanager.entityclass.DoVoteResult;
import com.gallano.postbar.datamanager.entityclass.ExitPostBarResult;
import com.gallano.postbar.datamanager.entityclass.GetSpaceContentResult;
import com.gallano.postbar.datamanager.entityclass.GoodTopicResult;
import com.gallano.postbar.datamanager.entityclass.HotTopics;
import com.gallano.postbar.datamanager.entityclass.JoinPostBarResult;
import com.gallano.postbar.datamanager.entityclass.MsgContent;
import com.gallano.postbar.datamanager.entityclass.MyPostBar;
import com.gallano.postbar.datamanager.entityclass.OpenTopicResult;
import com.gallano.postbar.datamanager.entityclass.PostBarDetail;
import com.gallano.postbar.datamanager.entityclass.PostBars;
import com.gallano.postbar.datamanager.entityclass.ReplyTopicResult;
import com.gallano.postbar.datamanager.entityclass.TopTopicResult;
import com.gallano.postbar.datamanager.entityclass.Topic;
import com.gallano.postbar.datamanager.entityclass.TopicList;
import com.gallano.postbar.datamanager.entityclass.TopicReplyList;
import com.gallano.postbar.datamanager.entityclass.TraceSuggestVoteTopicResult;
import com.gallano.postbar.datamanager.entityclass.UpTopicReplyResult;
import com.gallano.postbar.datamanager.entityclass.UpTopicResult;
import com.gallano.postbar.datamanager.entityclass.UploadPicResult;
import com.gallano.postbar.datamanager.entityclass.VoteInfo;
import com.gallano.postbar.datamanager.listener.DeleteTopicListener;
import com.gallano.postbar.datamanager.listener.DeleteTopicReplyListener;
import com.gallano.postbar.datamanager.listener.DoVoteListener;
import com.gallano.postbar.datamanager.listener.ExitPostBarListener;
import com.gallano.postbar.datamanager.listener.GetPostbarDetailListener;
import com.gallano.postbar.datamanager.listener.GetSpaceTopicsListener;
import com.gallano.postbar.datamanager.listener.GetTopicListListener;
import com.gallano.postbar.datamanager.listener.GetTopicReplyListListener;
import com.gallano.postbar.datamanager.listener.GoodTopicListener;
import com.gallano.postbar.datamanager.listener.JoinPostBarListener;
import com.gallano.postbar.datamanager.listener.OpenTopicListener;
import com.gallano.postbar.datamanager.listener.ReplyTopicListener;
import com.gallano.postbar.datamanager.listener.TopTopicListener;
import com.gallano.postbar.datamanager.listener.TraceSuggestVoteTopicListener;
import com.gallano.postbar.datamanager.listener.UpTopicListener;
import com.gallano.postbar.datamanager.listener.UpTopicReplyListener;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class PostBarManager {

	/**
	 * Upper bound on the pixel count of a decoded non-GIF upload, 360*360 = 129,600 pixels. Both
	 * getimage methods derive their sample size from it, so raising it sends larger JPEG parts.
	 */
	public static final int MAX_PICTURE_SIZE = 360*360;
	/**
	 * Created on the first getInstance call and reused for the life of the process.
	 */
	private static PostBarManager instance;
	/**
	 * Separate message manager, created on first use and independent of the PostBarManager
	 * instance.
	 */
	private static PostBarMessageManager postBarMessageManager;
	/**
	 * Mirrors the stored first-enter flag. It is read once in the constructor and written back
	 * only when setFirstEnter changes it.
	 */
	private boolean isFirst = false;
	/**
	 * Last tag list that updatePostBars parsed with ret 0, or null until the first success. It is
	 * read and replaced only while holding SyncPostbars.
	 */
	private PostBars postBars;
	/**
	 * Last hot-topic list that updateHotTopics parsed with ret 0, or null until then. It is
	 * guarded by SyncHotTopics.
	 */
	private HotTopics hotTopics;
	/**
	 * The one suggest-vote poller that is referenced. startTraceSuggestVoteTopic replaces it and
	 * stopTraceSuggestVoteTopic clears it, both under SyncTraceSuggestVoteTopicThread.
	 */
	private TraceSuggestVoteTopicThread traceSuggestVoteTopicThread;
	/**
	 * Most recent topic-open thread, kept so that a later openTopic or cancelOpenTopic can
	 * interrupt it.
	 */
	private OpenTopicThread openTopicThread;
	/**
	 * Most recent reply thread, kept so that a later replyTopic or cancelReplyTopic can interrupt
	 * it.
	 */
	private ReplyTopicThread replyTopicThread;
	
	/**
	 * One monitor per shared field. Refreshing postbars therefore never waits on a hot-topic
	 * refresh or on the bookkeeping for the worker threads.
	 */
	private Object SyncTraceSuggestVoteTopicThread = new Object();
	private Object SyncPostbars = new Object();
	private Object SyncHotTopics = new Object();
	private Object SyncOpenTopicThread = new Object();
	private Object SyncReplyTopicThread = new Object();
	
	/**
	 * Builds the singleton on first use. The constructor reads preferences through GlobalConfig's
	 * application context, so that context must be available by the first call.
	 */
	public static PostBarManager getInstance(){
		if(instance == null){
			instance = new PostBarManager();
		}
		return instance;
	}
	public static PostBarMessageManager getMessageManager(){
		if(postBarMessageManager == null){
			postBarMessageManager = new PostBarMessageManager();
		}
		return postBarMessageManager;
	}
	/**
	 * With the default true, a fresh install reports isFirstEnter() as true until
	 * setFirstEnter(false) stores the change.
	 */
	private PostBarManager(){
		isFirst = SharedPreferenceUtil.getBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter", "key_POSTBAR_is_first_enter", true);
	}
	
	public boolean isFirstEnter() {
		return isFirst;
	}
	public void setFirstEnter(boolean isFirst) {
		// Skips the preference write when the value is unchanged, so repeated calls with the same
		// flag do nothing.
		if(this.isFirst != isFirst){
			this.isFirst = isFirst;
			SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter", "key_POSTBAR_is_first_enter",this.isFirst);
		}
	}
	/**
	 * Blocking network call, so run it off the main thread. It returns true and replaces the cache
	 * only when the parsed result has ret 0; for any other ret the previous cache stays in place
	 * and false is returned.
	 */
	public boolean updatePostBars(){
		Map<String, String> params = null;
		String fyzb_cookie = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(), "fyzb_cookie", "debug", null);
		// Any stored value under this preference turns on debug=true. Without one, the request
		// goes out with a null parameter map.
		if(fyzb_cookie != null){
			params = new HashMap<String,String>();
			params.put("debug", "true");
		}
		String jsonString = HttpUtil.getRequestStrive("http://api.host.example/gamble/topic/tags", params);
		// Parsing happens outside the lock, so the lock is held only for the reference swap below.
		PostBars _postBars = PostBars.fromJson(jsonString);
		if(_postBars.getRet() == 0){
			synchronized (SyncPostbars) {
				postBars = _postBars;
			}
			return true;
		}
		return false;
		
	}
	/**
	 * Same pattern as updatePostBars: it blocks, asks for n=12 hot topics, and swaps the cache
	 * only on ret 0.
	 */
	public boolean updateHotTopics(){
		Map<String, String> params = new HashMap<String,String>();
		params.put("n", "12");
		String jsonString = HttpUtil.getRequestStrive("http://api.host.example/gamble/topic/hottopic", params);
		HotTopics _hotTopics = HotTopics.fromJson(jsonString);
		if(_hotTopics.getRet() == 0){
			synchronized (SyncHotTopics) {
				hotTopics = _hotTopics;
			}
			return true;
		}
		return false;
	}
	/**
	 * Returns a clone() of the cached list rather than the shared object, or null before the first
	 * successful updatePostBars.
	 */
	public PostBars getPostBars(){
		synchronized (SyncPostbars) {
			return postBars==null?null:postBars.clone();
		}
	}
	public HotTopics getHotTopics(){
		synchronized (SyncHotTopics) {
			return hotTopics==null?null:hotTopics.clone();
		}
	}
	/**
	 * Looks up the role for a postbar in the cached my-postbars list, and the first matching entry
	 * wins. It falls back to "normal" when the id is empty, nothing is cached yet, the list is
	 * null, or no entry matches.
	 */
	public String getRoleByPostbarId(String postbarId){
		synchronized (SyncPostbars) {
			if(StringUtils.isNotEmpty(postbarId)){
				if(postBars != null){
					if(postBars.getMyPostBars() != null){
						ArrayList<MyPostBar> list = postBars.getMyPostBars();
						for(MyPostBar _mypostbar:list){
							if(StringUtils.isEquals(postbarId, _mypostbar.getPostbarId())){
								return _mypostbar.getRole();
							}
						}
					}
				}
			}
			return "normal";
			
		}
	}
	/**
	 * Short form of getTopicList. lastTime 0 and -1 for n and more make GetTopicListThread leave
	 * those parameters out, and the null order sends no order.
	 */
	public void getTopicList(String postbarId,GetTopicListListener getTopicListListener){
		getTopicList(postbarId, 0l, -1,-1, getTopicListListener);
	}
	public void getTopicList(String postbarId,long lastTime, int n, int more,GetTopicListListener getTopicListListener){
		if(StringUtils.isEmpty(postbarId)){
			throw new IllegalArgumentException("getTopicList,postbarId cannot be empty");
		}
		if(getTopicListListener == null){
			throw new IllegalArgumentException("getTopicList,getTopicListListener cannot be null");
		}
		// Bad arguments throw IllegalArgumentException here, on the caller's thread. The listener
		// is only ever called from the started worker thread.
		new GetTopicListThread(null,postbarId, lastTime, n,more, getTopicListListener).start();
	}
	/**
	 * The order is passed to the server. An empty order or "lastTime" sends the timestamp as
	 * lastTime, "ctime" sends it as ctime, and any other order drops the timestamp.
	 */
	public void getTopicList(String order,String postbarId,long lastTime, int n, int more,GetTopicListListener getTopicListListener){
		if(StringUtils.isEmpty(postbarId)){
			throw new IllegalArgumentException("getTopicList,postbarId cannot be empty");
		}
		if(getTopicListListener == null){
			throw new IllegalArgumentException("getTopicList,getTopicListListener cannot be null");
		}
		new GetTopicListThread(order,postbarId, lastTime, n,more, getTopicListListener).start();
	}
	/**
	 * Defaults to reverse=false, with lastTime, n and more left out of the request.
	 */
	public void getTopicReplyList(String from,String tid,GetTopicReplyListListener getTopicReplyListListener){
		getTopicReplyList(from,false,tid, 0l, -1,-1, getTopicReplyListListener);
	}
	public void getTopicReplyList(String from,String tid,long lastTime, int n, int more,GetTopicReplyListListener getTopicReplyListListener){
		getTopicReplyList(from,false,tid, lastTime, n,more, getTopicReplyListListener);
	}
	//得到回复列表
	public void getTopicReplyList(String from,boolean reverse,String tid,long lastTime, int n, int more,GetTopicReplyListListener getTopicReplyListListener){
		// The checks run before any thread starts, so invalid input surfaces as an exception to
		// the caller instead of as a callback that never arrives.
		if(StringUtils.isEmpty(tid)){
			throw new IllegalArgumentException("getTopicReplyList,tid cannot be empty");
		}
		if(getTopicReplyListListener == null){
			throw new IllegalArgumentException("getTopicReplyList,getTopicListListener cannot be null");
		}
		// The worker always sends reverse; it sends from only when it is non-empty.
		new GetTopicReplyListThread(from,reverse, tid, lastTime, n,more, getTopicReplyListListener).start();
	}
	
	/**
	 * On ret 0 the worker broadcasts the refresh-postbars action after calling the listener. The
	 * cached postbars are not changed here.
	 */
	public void joinPostBar(String postbarId,JoinPostBarListener joinPostBarListener){
		if(StringUtils.isEmpty(postbarId)){
			throw new IllegalArgumentException("joinPostBar,postbarId cannot be empty");
		}
		if(joinPostBarListener == null){
			throw new IllegalArgumentException("joinPostBar,joinPostBarListener cannot be null");
		}
		new JoinPostBarThread(postbarId, joinPostBarListener).start();
	}

	/**
	 * Mirrors joinPostBar: it calls the exittag endpoint, and on ret 0 broadcasts the same refresh
	 * action after the listener returns.
	 */
	public void exitPostBar(String postbarId,ExitPostBarListener exitPostBarListener){
		if(StringUtils.isEmpty(postbarId)){
			throw new IllegalArgumentException("exitPostBar,postbarId cannot be empty");
		}
		if(exitPostBarListener == null){
			throw new IllegalArgumentException("exitPostBar,exitPostBarListener cannot be null");
		}
		new ExitPostBarThread(postbarId, exitPostBarListener).start();
	}
	public void upTopic(String tid, UpTopicListener upTopicListener){
		if(StringUtils.isEmpty(tid)){
			throw new IllegalArgumentException("upTopic,tid cannot be empty");
		}
		if(upTopicListener == null){
			throw new IllegalArgumentException("upTopic,upTopicListener cannot be null");
		}
		new UpTopicThread(tid,upTopicListener).start();
	}
	public void upTopicReply(String replyId, UpTopicReplyListener upTopicReplyListener){
		if(StringUtils.isEmpty(replyId)){
			throw new IllegalArgumentException("upTopicReply,replyId cannot be empty");
		}
		if(upTopicReplyListener == null){
			throw new IllegalArgumentException("upTopicReply,upTopicReplyListener cannot be null");
		}
		new UpTopicReplyThread(replyId,upTopicReplyListener).start();
	}
	/**
	 * Only 0 and 1 are accepted for order; any other value throws before a thread is created.
	 */
	public void topTopic(String tid, int order,TopTopicListener topTopicListener){
		if(StringUtils.isEmpty(tid)){
			throw new IllegalArgumentException("orderTopic,tid cannot be empty");
		}
		if(order != 0 && order != 1){
			throw new IllegalArgumentException("orderTopic,order cannot be "+order);
		}
		if(topTopicListener == null){
			throw new IllegalArgumentException("orderTopic,topTopicListener cannot be null");
		}
		new TopTopicThread(tid,order, topTopicListener).start();
	}
	
	
	/**
	 * The flag is sent as the text "true" or "false".
	 */
	public void goodTopic(String tid, boolean good,GoodTopicListener goodTopicListener){
		if(StringUtils.isEmpty(tid)){
			throw new IllegalArgumentException("goodTopic,tid cannot be empty");
		}
		if(goodTopicListener == null){
			throw new IllegalArgumentException("goodTopic,goodTopicListener cannot be null");
		}
		new GoodTopicThread(tid, good,goodTopicListener).start();
	}
	
	
	public void deleteTopic(String tid,DeleteTopicListener deleteTopicListener){
		if(StringUtils.isEmpty(tid)){
			throw new IllegalArgumentException("deleteTopic,tid cannot be empty");
		}
		if(deleteTopicListener == null){
			throw new IllegalArgumentException("deleteTopic,deleteTopicListener cannot be null");
		}
		new DeleteTopicThread(tid, deleteTopicListener).start();
	}
	
	public void deleteTopicReply(String replyId,DeleteTopicReplyListener deleteTopicReplyListener){
		if(StringUtils.isEmpty(replyId)){
			throw new IllegalArgumentException("deleteTopicReply,replyId cannot be empty");
		}
		if(deleteTopicReplyListener == null){
			throw new IllegalArgumentException("deleteTopicReply,deleteTopicReplyListener cannot be null");
		}
		new DeleteTopicReplyThread(replyId, deleteTopicReplyListener).start();
	}
	
	
	/**
	 * Title and content must be non-empty. Pictures and a vote are optional parts of msgContent
	 * and decide which path OpenTopicThread takes.
	 */
	public void openTopic(String postbarId,String title,MsgContent msgContent,OpenTopicListener openTopicListener){
		if(StringUtils.isEmpty(postbarId)){
			throw new IllegalArgumentException("openTopic,postbarId cannot be empty");
		}
		if(StringUtils.isEmpty(title)){
			throw new IllegalArgumentException("openTopic,title cannot be empty");
		}
		if(msgContent == null){
			throw new IllegalArgumentException("openTopic,msgContent cannot be null");
		}
		if(StringUtils.isEmpty(msgContent.getContent())){
			throw new IllegalArgumentException("openTopic,msgContent.getContent() cannot be empty");
		}
		if(openTopicListener == null){
			throw new IllegalArgumentException("openTopic,openTopicListener cannot be null");
		}
		// A new open interrupts the previous one if it is still alive. The interrupt checks in the
		// thread code are in uploadPic: before each file and after each 1 KB chunk.
		synchronized (SyncOpenTopicThread) {
			if(openTopicThread != null && openTopicThread.isAlive()){
				openTopicThread.interrupt();
			}
			openTopicThread = new OpenTopicThread(postbarId, title, msgContent, openTopicListener);
			openTopicThread.start();
		}
		
	}
	/**
	 * Does nothing when no open thread was started or it has finished. The field is kept, so a
	 * later openTopic still checks it.
	 */
	public void cancelOpenTopic(){
		synchronized (SyncOpenTopicThread) {
			if(openTopicThread != null && openTopicThread.isAlive()){
				openTopicThread.interrupt();
			}
		}
	}
	
	/**
	 * Top-level reply. It passes a null replyid, which the worker leaves out of the request.
	 */
	public void replyTopic(String tid,MsgContent msgContent,ReplyTopicListener replyTopicListener){
		if(StringUtils.isEmpty(tid)){
			throw new IllegalArgumentException("replyTopic,tid cannot be empty");
		}
		if(msgContent == null){
			throw new IllegalArgumentException("replyTopic,msgContent cannot be null");
		}
		if(StringUtils.isEmpty(msgContent.getContent())){
			throw new IllegalArgumentException("replyTopic,msgContent.getContent() cannot be empty");
		}
		if(replyTopicListener == null){
			throw new IllegalArgumentException("replyTopic,replyTopicListener cannot be null");
		}
		// Same rule as openTopic: only the latest reply thread is tracked, and starting one
		// interrupts a still-running predecessor.
		synchronized (SyncReplyTopicThread) {
			if(replyTopicThread != null && replyTopicThread.isAlive()){
				replyTopicThread.interrupt();
			}
			replyTopicThread = new ReplyTopicThread(tid, null, msgContent, replyTopicListener);
			replyTopicThread.start();
		}
		
	}
	/**
	 * Reply aimed at a specific reply inside the topic. An empty replyid behaves exactly like the
	 * three-argument form.
	 */
	public void replyTopic(String tid,String replyid,MsgContent msgContent,ReplyTopicListener replyTopicListener){
		if(StringUtils.isEmpty(tid)){
			throw new IllegalArgumentException("replyTopic,tid cannot be empty");
		}
		if(msgContent == null){
			throw new IllegalArgumentException("replyTopic,msgContent cannot be null");
		}
		if(StringUtils.isEmpty(msgContent.getContent())){
			throw new IllegalArgumentException("replyTopic,msgContent.getContent() cannot be empty");
		}
		if(replyTopicListener == null){
			throw new IllegalArgumentException("replyTopic,replyTopicListener cannot be null");
		}
		synchronized (SyncReplyTopicThread) {
			if(replyTopicThread != null && replyTopicThread.isAlive()){
				replyTopicThread.interrupt();
			}
			replyTopicThread = new ReplyTopicThread(tid, replyid, msgContent, replyTopicListener);
			replyTopicThread.start();
		}
		
	}
	
	/**
	 * Interrupts the tracked reply thread only while it is alive. The interrupt takes effect at
	 * uploadPic's checks, which report CANCEL_CODE_USER.
	 */
	public void cancelReplyTopic(){
		synchronized (SyncReplyTopicThread) {
			if(replyTopicThread != null && replyTopicThread.isAlive()){
				replyTopicThread.interrupt();
			}
		}
	}
	
	/**
	 * An empty voteOptionId is rejected as well as a null one.
	 */
	public void doVote(String tid, String voteOptionId, DoVoteListener doVoteListener){
		if(StringUtils.isEmpty(tid)){
			throw new IllegalArgumentException("doVote,tid cannot be empty");
		}
		if(StringUtils.isEmpty(voteOptionId)){
			throw new IllegalArgumentException("doVote,voteOptionId cannot be null");
		}
		if(doVoteListener == null){
			throw new IllegalArgumentException("doVote,doVoteListener cannot be null");
		}
		new DoVoteThread(tid, voteOptionId, doVoteListener).start();
	}
	/**
	 * Runs GetPostbarDetailThread, which is marked deprecated. The listener receives the parsed
	 * PostBarDetail.
	 */
	public void getPostbarDetail(String postbarId,GetPostbarDetailListener getPostbarDetailListener){
		if(StringUtils.isEmpty(postbarId)){
			throw new IllegalArgumentException("getPostbarDetail,postbarId cannot be empty");
		}
		if(getPostbarDetailListener == null){
			throw new IllegalArgumentException("getPostbarDetail,getPostbarDetailListener cannot be null");
		}
		new GetPostbarDetailThread(postbarId, getPostbarDetailListener).start();
	}
	
	/**
	 * Interrupts any previous poller without checking whether it is alive, then starts a new one.
	 * Only one poller is referenced at a time.
	 */
	public void startTraceSuggestVoteTopic(TraceSuggestVoteTopicListener traceSuggestVoteTopicListener){
		if(traceSuggestVoteTopicListener == null){
			throw new IllegalArgumentException("startTraceSuggestVoteTopic,traceSuggestVoteTopicListener cannot be null");
		}
		synchronized (SyncTraceSuggestVoteTopicThread) {
			if(traceSuggestVoteTopicThread != null){
				traceSuggestVoteTopicThread.interrupt();
			}
			traceSuggestVoteTopicThread = new TraceSuggestVoteTopicThread(traceSuggestVoteTopicListener);
			traceSuggestVoteTopicThread.start();
		}
	}
	/**
	 * Sets the field to null after the interrupt, so a later start does not touch the stopped
	 * thread.
	 */
	public void stopTraceSuggestVoteTopic(){
		synchronized (SyncTraceSuggestVoteTopicThread) {
			if(traceSuggestVoteTopicThread != null){
				traceSuggestVoteTopicThread.interrupt();
				traceSuggestVoteTopicThread = null;
			}
		}
	}
	/***
	 * 对传进来的数据列表排序
	 * @param BindingPostbarId  绑定的吧id
	 * @param program 节目名称
	 * @param traceSuggestVoteTopicResult 数据列表
	 * @param typeId 类型id
	 */
	public void SortSuggestVote(String BindingPostbarId,String program,
			TraceSuggestVoteTopicResult traceSuggestVoteTopicResult,int typeId){
		// Sorts the list in place, and only when the result has ret 0 and a non-null list; any
		// other result is left untouched.
		if (traceSuggestVoteTopicResult!=null&&traceSuggestVoteTopicResult.getRet()==0){
			ArrayList<Topic> list=traceSuggestVoteTopicResult.getSuggestVoteTopics();
			if (list!=null){
				// The type id is turned into a name through ChannelHelper.typeIdToTypeName, keyed
				// by its decimal text: typeId 3 looks up "3".
				Collections.sort(list,new SuggestVoteTopicComparator(BindingPostbarId,program,ChannelHelper.typeIdToTypeName.get(String.valueOf(typeId))));
			}
		}
		
	}
	/**
	 * Ranks topics by score, highest first. A topic gets 1000 when its postbar id equals the
	 * target id and 100 when its postbar type equals the type name, plus the hitNum of the program
	 * against its vote title. Example: lhs scores 1000+3 = 1003 and rhs 100+5 = 105, so compare
	 * returns 105-1003 = -898 and lhs sorts first.
	 */
	class SuggestVoteTopicComparator implements Comparator<Topic>{
		private String targetId;
		private String typeName;
		private String targetProgram;
		SuggestVoteTopicComparator(String targetId,String targetProgram,String typeName){
			this.targetId=targetId;
			this.typeName=typeName;
			// Spaces are stripped from the program so they never count as hits. A null program
			// becomes empty, which makes hitNum return 0.
			if (targetProgram!=null){
				this.targetProgram=targetProgram.replaceAll(" ", "");
			}else 
				this.targetProgram="";
			
		}
		@Override
		public int compare(Topic lhs, Topic rhs) {
			int leftvalue=0;
			int rightvalue=0;
			if( StringUtils.isEquals(targetId,lhs.getPostbarId()))
				leftvalue+=1000;
			if( StringUtils.isEquals(targetId,rhs.getPostbarId()))
				rightvalue+=1000; 
			if (StringUtils.isEquals(typeName, lhs.getPostbarType()))
				leftvalue+=100;
			if (StringUtils.isEquals(typeName, rhs.getPostbarType()))
				rightvalue+=100; 
			// Any exception on the way to the vote title, such as a topic with no msgContent or
			// vote info, leaves that side without hit points.
			try
			{
			leftvalue+=hitNum(targetProgram,lhs.getMsgContent().getVoteInfo().getTitle());
			}catch (Exception e)
			{
			}
			try
			{
			rightvalue+=hitNum(targetProgram,rhs.getMsgContent().getVoteInfo().getTitle()); 
			}catch (Exception e)
			{
			}
			// Right minus left makes the higher score compare as smaller, which gives descending
			// order.
			return rightvalue-leftvalue;
		}
		
		// 统计节目名中出现在标题里的字符数
		protected int hitNum(String program,String spaceTitle){
			int value=0;
			if (StringUtils.isEmpty(program)||StringUtils.isEmpty(spaceTitle))
				return value;
			for (int i=0;i<program.length();i++){
				if (spaceTitle.indexOf(program.substring(i, i+1))>=0){
					value++;
				}
			}
		return value;
		}
		
	}
	/**
	 * Hot order does not page by time. Its lastTime is fixed at -1 and is only handed back to the
	 * listener.
	 */
	public void getSpaceContentByHot(String postbarId,String spaceType, int n,GetSpaceTopicsListener getSpaceTopicsListener){
		if (StringUtils.isEmpty(postbarId)){
			throw new IllegalArgumentException("getSpaceContentByHot,postbarId cannot be empty");
		}
		if (StringUtils.isEmpty(spaceType)){
			throw new IllegalArgumentException("getSpaceContentByHot,spaceType cannot be null");
		}
		if (getSpaceTopicsListener == null){
			throw new IllegalArgumentException("getSpaceContentByHot,getSpaceTopicsListener cannot be null");
		}
		new GetSpaceTopicsThread(GetSpaceTopicsThread.ORDER_HOT, -1,postbarId, spaceType, n, getSpaceTopicsListener).start();
	}
	/**
	 * New order pages by lastTime, which is sent to the server and also given back to the
	 * listener.
	 */
	public void getSpaceContentByNew(String postbarId,String spaceType, int n,long lastTime, GetSpaceTopicsListener getSpaceTopicsListener){
		if (StringUtils.isEmpty(postbarId)){
			throw new IllegalArgumentException("getSpaceContentByNew,postbarId cannot be empty");
		}
		if (StringUtils.isEmpty(spaceType)){
			throw new IllegalArgumentException("getSpaceContentByNew,spaceType cannot be null");
		}
		if (getSpaceTopicsListener == null){
			throw new IllegalArgumentException("getSpaceContentByNew,getSpaceTopicsListener cannot be null");
		}
		new GetSpaceTopicsThread(GetSpaceTopicsThread.ORDER_NEW,lastTime, postbarId, spaceType, n, getSpaceTopicsListener).start();
	}

	/**
	 * One-shot fetch of a postbar space's topics. ORDER_HOT and ORDER_NEW pick the endpoint, and
	 * only ORDER_NEW adds lastTime.
	 */
	class GetSpaceTopicsThread extends Thread{
		public final static int ORDER_HOT = 1;
		public final static int ORDER_NEW = 2;
	
		private int order;
		private long lastTime;
		private String postbarId;
		private String spaceType;
		private int n;
		private GetSpaceTopicsListener getSpaceTopicsListener;
		
		public GetSpaceTopicsThread(int order,long lastTime,String postbarId,String spaceType,int n,GetSpaceTopicsListener getSpaceTopicsListener){
			this.order = order;
			this.lastTime = lastTime;
			this.postbarId = postbarId;
			this.spaceType = spaceType;
			this.n = n;
			this.getSpaceTopicsListener = getSpaceTopicsListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("tag", postbarId);
				params.put("type", spaceType);
				params.put("n", String.valueOf(n));
				String jsonResult = null;
				if(order == ORDER_HOT){
					jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/spacehot", params);
				}
				else if(order == ORDER_NEW){
					// Only the time-ordered request carries the paging timestamp.
					params.put("lastTime", String.valueOf(lastTime));
					LogOut.d("url:http://api.host.example/gamble/topic/spacenew"+params);
					jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/spacenew", params);
					LogOut.d("jsonResult:"+jsonResult);
				}
				GetSpaceContentResult getSpaceContentResult = GetSpaceContentResult.fromJson(jsonResult);
				// lastTime is given back with the result so the listener can match it to its
				// request. If the request, parsing or the listener throws, the error is only
				// logged.
				getSpaceTopicsListener.onResult(getSpaceContentResult,lastTime);
			} catch (Exception e) {
				LogOut.trace("GetSpaceTopicsThread,ERROR! ", e);
			}
			LogOut.d("GetSpaceTopicsThread,OVER! ");
		}
	}
	/**
	 * Long-lived poller that delivers a fresh suggest-vote result on each pass until it is
	 * interrupted.
	 */
	class TraceSuggestVoteTopicThread extends Thread{
		
		private TraceSuggestVoteTopicListener traceSuggestVoteTopicListener;
		public TraceSuggestVoteTopicThread(TraceSuggestVoteTopicListener traceSuggestVoteTopicListener){
			this.traceSuggestVoteTopicListener = traceSuggestVoteTopicListener;
		}
		
		@Override
		public void run() {
			try{
				// Each pass fetches, parses and delivers one result, then sleeps 15*60*1000 ms,
				// which is 15 minutes. An interrupt during the sleep ends the loop. An interrupt
				// set during the request, while the flag stays set, makes the next sleep throw at
				// once, which also ends it.
				while (!this.isInterrupted()) {
					String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/suggestvote", null);
					TraceSuggestVoteTopicResult traceSuggestVoteTopicResult = TraceSuggestVoteTopicResult.fromJson(jsonResult);
					traceSuggestVoteTopicListener.onResult(traceSuggestVoteTopicResult);
					try {
						TraceSuggestVoteTopicThread.sleep(15*60*1000);
					} catch (InterruptedException e) {
						break;
					}
				}
			} catch (Exception e) {
				// Any other exception, including one thrown by the listener, ends polling for
				// good. Only a new startTraceSuggestVoteTopic starts it again.
				LogOut.trace("TraceSuggestVoteTopicThread,ERROR! ", e);
			}
			LogOut.d("TraceSuggestVoteTopicThread,OVER! ");
			
		}
	}
	/**
	 * Fetches one postbar's detail, sending the id as tagid, and passes the parsed result on.
	 * Failures are only logged, and the listener is then not called.
	 */
	@Deprecated
	class GetPostbarDetailThread extends Thread{
		
		private String postbarId;
		private GetPostbarDetailListener getPostbarDetailListener;
		
		public GetPostbarDetailThread(String postbarId,GetPostbarDetailListener getPostbarDetailListener){
			this.postbarId = postbarId;
			this.getPostbarDetailListener = getPostbarDetailListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("tagid",postbarId);
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/tagdetail", params);
				PostBarDetail postBarDetail = PostBarDetail.fromJson(jsonResult);
				getPostbarDetailListener.onResult(postBarDetail);
			} catch (Exception e) {
				LogOut.trace("GetPostbarDetailThread,ERROR! ", e);
			}
			LogOut.d("GetPostbarDetailThread,OVER! ");
		}
	}
	/**
	 * Sends tid and voteid as request parameters. When the request or the parsing throws, the
	 * error is logged and the listener is skipped.
	 */
	class DoVoteThread extends Thread{
		
		private String tid;
		private String voteOptionId;
		private DoVoteListener doVoteListener;
		
		public DoVoteThread(String tid,String voteOptionId,DoVoteListener doVoteListener){
			this.tid = tid;
			this.voteOptionId = voteOptionId;
			this.doVoteListener = doVoteListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("tid",tid);
				params.put("voteid",voteOptionId);
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/vote", params);
				DoVoteResult doVoteResult = DoVoteResult.fromJson(jsonResult);
				doVoteListener.onResult(doVoteResult);
			} catch (Exception e) {
				LogOut.trace("DoVoteThread,ERROR! ", e);
			}
			LogOut.d("DoVoteThread,OVER! ");
		}
	}
	/**
	 * Posts a reply, uploading pictures first when msgContent has any. uploadPic sets canceled on
	 * a user cancel, a missing picture or an I/O error, and run checks it after the upload so that
	 * it does not post.
	 */
	class ReplyTopicThread extends Thread{
		
		private String tid,replyid;
		private MsgContent msgContent;
		private ReplyTopicListener replyTopicListener;
		boolean canceled = false;
		
		public ReplyTopicThread(String tid,String replyid,MsgContent msgContent,
				ReplyTopicListener replyTopicListener){
			this.tid = tid;
			this.replyid = replyid;
			this.msgContent = msgContent;
			this.replyTopicListener = replyTopicListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				// Text-only path: no upload, just one POST with tid, the optional replyid and the
				// content.
				if(msgContent.getUrls() == null || msgContent.getUrls().size() == 0){
					params = new HashMap<String, String>();
					params.put("tid",tid);
					if(StringUtils.isNotEmpty(replyid)){
						params.put("replyid",replyid);
					}
					params.put("content", msgContent.getContent());
					String jsonResult = HttpUtil.postRequest("http://api.host.example/gamble/topic/reply", params);
					ReplyTopicResult replyTopicResult = ReplyTopicResult.fromJson(jsonResult);
					replyTopicListener.onResult(replyTopicResult);
				}else{
					LinkedList<String> picUris = msgContent.getUrls();
					// Blocks until every picture is sent and the upload service answers. It
					// returns null on a cancel or an error, and the empty string for a status
					// other than 200.
					String jsonString = uploadPic(picUris, "http://media.host.example/upload/multiuploadimage");
					UploadPicResult uploadPicResult = UploadPicResult.fromJson(jsonString);
					// If uploadPic already cancelled, the listener has had onCancel with the
					// specific code, and this branch then sends CANCEL_CODE_REQUEST_ERROR as well.
					if(uploadPicResult.getRet() == UploadPicResult.RET_REQUEST_ERROR || canceled){
						replyTopicListener.onCancel(ReplyTopicListener.CANCEL_CODE_REQUEST_ERROR);
						
					}else{
						params = new HashMap<String, String>();
						params.put("tid",tid);
						if(StringUtils.isNotEmpty(replyid)){
							params.put("replyid",replyid);
						}
						params.put("content", msgContent.getContent());
						LinkedList<String> urls = uploadPicResult.getUrls();
						// Joins the uploaded picture URLs, each followed by a semicolon: [a, b]
						// becomes "a;b;", and an empty list sends an empty picurls.
						String picparam = "";
						for(String string:urls){
							picparam += string;
							picparam += ";";
						}
						params.put("picurls", picparam);
						String jsonResult = HttpUtil.postRequest("http://api.host.example/gamble/topic/reply", params);
						ReplyTopicResult replyTopicResult = ReplyTopicResult.fromJson(jsonResult);
						replyTopicListener.onResult(replyTopicResult);
					}
				}
			} catch (Exception e) {
				LogOut.trace("ReplyTopicThread,ERROR! ", e);
				// In this thread any exception reaches the listener as CANCEL_CODE_OTHER_ERROR,
				// after it is logged.
				replyTopicListener.onCancel(ReplyTopicListener.CANCEL_CODE_OTHER_ERROR);
			}
			LogOut.d("ReplyTopicThread,OVER! ");
		}
		/**
		 * Sends every picture as one part of a single multipart/form-data POST and returns the
		 * response body. Each part is "--*****", a Content-Disposition named file, a Content-Type,
		 * a blank line, the bytes and a CRLF. GIFs are sent as stored; other images go through
		 * getimage and are re-encoded as JPEG.
		 */
		@SuppressWarnings("deprecation")
		private String uploadPic(LinkedList<String> uploadPics, String actionUrl) 
		{
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			HttpURLConnection con = null;
			DataOutputStream ds = null;
			try 
			{
				URL uri = new URL(actionUrl);
				con = (HttpURLConnection) uri.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type", "multipart/form-data;"
						+ "boundary=" + boundary);
				// Opening the output stream starts the request, so the loop below writes directly
				// into the connection.
				ds = new DataOutputStream(con.getOutputStream());
				int i = 0;
				int sum = uploadPics.size();
				for (String uploadFilePath : uploadPics) 
				{
					// Thread.interrupted() clears the flag as it reads it, so one interrupt
					// produces one user cancel. Checks run before each file and after each 1 KB
					// chunk.
					if(Thread.interrupted()){
						canceled = true;
						replyTopicListener.onCancel(ReplyTopicListener.CANCEL_CODE_USER);
						break;
					}
					if(BasicToolUtil.isGif(uploadFilePath)){
						// A GIF reports a fixed 50 percent once, since its bytes are copied with
						// no running byte count.
						replyTopicListener.onProgress(i, 50, sum);
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; "
								+ "name=\"file\";filename=\"" + "filename.gif"+ "\"" + end);
						ds.writeBytes("Content-Type: image/gif" + end + end);
				
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(uploadFilePath);
						} catch (FileNotFoundException e) {
							// A missing GIF cancels the whole upload. The request is abandoned
							// without the closing boundary and no response is read.
							canceled = true;
							replyTopicListener.onCancel(ReplyTopicListener.CANCEL_CODE_CANNOT_FIND_PICTURE);
							break;
						}
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						try {
							while ((length = fis.read(buffer)) != -1) {
								ds.write(buffer, 0, length);
								if(Thread.interrupted()){
									canceled = true;
									replyTopicListener.onCancel(ReplyTopicListener.CANCEL_CODE_USER);
									// This break leaves only the chunk loop. The part is still
									// ended with a CRLF, and the canceled check further down
									// leaves the file loop.
									break;
								}
							}
							ds.writeBytes(end);
						} finally {
							fis.close();
						}
					}
					else{
						// getimage returns null when the file has no readable size, which cancels
						// the upload with CANCEL_CODE_CANNOT_FIND_PICTURE.
						Bitmap picBitmap = getimage(uploadFilePath);
						if(picBitmap == null){
							canceled = true;
							replyTopicListener.onCancel(ReplyTopicListener.CANCEL_CODE_CANNOT_FIND_PICTURE);
							break;
						}
						replyTopicListener.onProgress(i, 0, sum);
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; "
								+ "name=\"file\";filename=\"" + "filename.jpg"+ "\"" + end);
						ds.writeBytes("Content-Type: image/jpeg" + end + end);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Encodes at JPEG quality 100 into memory first, so the total length is
						// known before any byte is sent and the progress can be computed.
						picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] byteArray = baos.toByteArray();
						int sumlen = byteArray.length,currentlen = 0,currentProgress = 0,temp;
						ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
						baos.close();
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						while ((length = bais.read(buffer)) != -1) 
						{
							ds.write(buffer, 0, length);
							currentlen += length;
							// Percent of this picture sent, reported only when it changes. For
							// 2500 bytes, chunks of 1024 give 40, then 81, then 100.
							temp = currentlen*100/sumlen;
							if(currentProgress != temp){
								currentProgress = temp;
								replyTopicListener.onProgress(i, currentProgress, sum);
							}
							if(Thread.interrupted()){
								canceled = true;
								replyTopicListener.onCancel(ReplyTopicListener.CANCEL_CODE_USER);
								break;
							}
						}
						ds.writeBytes(end);
						bais.close();
					}
					// Ends the file loop after a cancel in either branch above. i counts only
					// finished pictures and is the index passed to onProgress.
					if(canceled){
						break;
					}
					i++;
				}
				if(canceled){
					return null;
				}
				// Closing delimiter that the multipart format needs to mark the end of the last
				// part.
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
				ds.flush();
				String result = "";
				InputStream is = null;
				BufferedReader bin = null;
				// getResponseCode completes the request. Only HTTP 200 reads the body; any other
				// status returns the empty string, which run passes to UploadPicResult.fromJson.
				int status = con.getResponseCode();
				if (HttpURLConnection.HTTP_OK == status) 
				{		
					String encodString = con.getContentEncoding();

					if (encodString != null && encodString.contains("gzip")) 
					{//如果用gzip压缩输出方式
						is = new GZIPInputStream(con.getInputStream());
					} else {
						is = con.getInputStream();
					}
					// Lines are read as UTF-8 and joined with their line breaks dropped.
					bin = new BufferedReader(new InputStreamReader(is,"UTF-8"));
					String line = null;
					while ((line = bin.readLine()) != null) 
					{
						result += line;
					}
					bin.close();
				}
				ds.close();
				return result;
			} catch (Exception e) 
			{
				// Any URL or I/O error counts as a cancel with CANCEL_CODE_OTHER_ERROR, and the
				// method then returns null.
				canceled = true;
				replyTopicListener.onCancel(ReplyTopicListener.CANCEL_CODE_OTHER_ERROR);
			} finally {
				// Runs on every path, including the early return after a cancel, so the stream is
				// closed and the connection is disconnected.
				if(ds != null){
					try {
						ds.close();
					} catch (Exception e) {
					}
				}
				if(con != null){
					con.disconnect();
				}
			}
			return null;
		}
		/**
		 * Decodes a picture at reduced size and turns it upright using its EXIF orientation. It
		 * returns null when the bounds pass reports a zero width or height, for example for a
		 * missing or unreadable file.
		 */
		private Bitmap getimage(String srcPath) {
			int ori = ExifInterface.ORIENTATION_NORMAL;
			try
			{
				// Files without readable EXIF data keep ORIENTATION_NORMAL and are not rotated.
				ExifInterface exif = new ExifInterface(srcPath);
				ori= exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
			}catch (Exception e) {
			}
			Bitmap bitmap = null;
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
			newOpts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

			// Switched back so that the second decodeFile returns pixels, not just outWidth and
			// outHeight.
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			if (w==0||h==0){
				return null;
			}
			// 按像素总数上限计算缩放比
			float ratio = (float) (MAX_PICTURE_SIZE / ((double) w * h));
			// Images already under the cap get ratio 1, and therefore inSampleSize 1.
			if (ratio > 1f)
				ratio = 1f;
			// The sample size is the square root of the area reduction, truncated. 1200x900 =
			// 1,080,000 pixels gives ratio 0.12; 1/0.12 ≈ 8.33 and its root ≈ 2.89, so
			// inSampleSize is 2.
			newOpts.inSampleSize = (int) Math.sqrt(1.0f/ratio);
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			Matrix matrix = new Matrix();
			// Only the 90, 180 and 270 degree cases are rotated, each into a new bitmap built with
			// the matrix. Any other orientation value is returned as decoded.
			if (ori==ExifInterface.ORIENTATION_ROTATE_90){
				matrix.postRotate(90);  
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap  
			            .getWidth(), bitmap.getHeight(), matrix, true); 
			}else if (ori==ExifInterface.ORIENTATION_ROTATE_180){
				matrix.postRotate(180);  
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap  
			            .getWidth(), bitmap.getHeight(), matrix, true); 
			}else if (ori==ExifInterface.ORIENTATION_ROTATE_270){
				matrix.postRotate(270);  
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap  
			            .getWidth(), bitmap.getHeight(), matrix, true); 
			}
			
			return bitmap;
		}
	}
	/**
	 * Opens a new topic with optional vote and pictures. It mirrors ReplyTopicThread, but every
	 * failure, including a cancelled upload, reaches the listener as onResult with
	 * OpenTopicResult.fromJson(null). That comes after any onCancel that uploadPic has sent.
	 */
	class OpenTopicThread extends Thread{
		
		private String postbarId,title;
		private MsgContent msgContent;
		private OpenTopicListener openTopicListener;
		boolean canceled = false;
		
		
		public OpenTopicThread(String postbarId,String title,MsgContent msgContent,
				OpenTopicListener openTopicListener){
			this.postbarId = postbarId;
			this.title = title;
			this.msgContent = msgContent;
			this.openTopicListener = openTopicListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				if(msgContent.getUrls() == null || msgContent.getUrls().size() == 0){
					params = new HashMap<String, String>();
					params.put("tag",postbarId);
					params.put("title", title);
					params.put("content", msgContent.getContent());
					// The vote is turned into JSON. An empty JSON string aborts the open through
					// the catch block below.
					if(msgContent.getVoteInfo() != null){//如果有投票
						VoteInfo vi = msgContent.getVoteInfo();
						String voteJsonString = vi.toJSON();
						if(StringUtils.isNotEmpty(voteJsonString)){
							params.put("voteinfo", voteJsonString);
						}else{
							throw new Exception("VoteInfo.ToJson,Failed");
						}
					}
					String jsonResult = HttpUtil.postRequest("http://api.host.example/gamble/topic/open", params);
					OpenTopicResult openTopicResult = OpenTopicResult.fromJson(jsonResult);
					openTopicListener.onResult(openTopicResult);
				}else{
					params = new HashMap<String, String>();
					params.put("tag",postbarId);
					params.put("title", title);
					params.put("content", msgContent.getContent());
					// Text and vote parameters are built before the upload, so a vote that fails
					// to serialize stops the open before any picture is sent.
					if(msgContent.getVoteInfo() != null){
						VoteInfo vi = msgContent.getVoteInfo();
						String voteJsonString = vi.toJSON();
						if(StringUtils.isNotEmpty(voteJsonString)){
							params.put("voteinfo", voteJsonString);
						}else{
							throw new Exception("VoteInfo.ToJson,Failed");
						}
					}
					LinkedList<String> picUris = msgContent.getUrls();
					String jsonString = uploadPic(picUris, "http://media.host.example/upload/multiuploadimage");
					UploadPicResult uploadPicResult = UploadPicResult.fromJson(jsonString);
					// A failed or cancelled upload becomes an exception, so the catch block
					// reports it the same way as any other failure.
					if(uploadPicResult.getRet() == UploadPicResult.RET_REQUEST_ERROR || canceled){
						throw new Exception("uploadPic,Failed");
					}else{
						LinkedList<String> urls = uploadPicResult.getUrls();
						String picparam = "";
						for(String string:urls){
							picparam += string;
							picparam += ";";
						}
						params.put("picurls", picparam);
						String jsonResult = HttpUtil.postRequest("http://api.host.example/gamble/topic/open", params);
						OpenTopicResult openTopicResult = OpenTopicResult.fromJson(jsonResult);
						openTopicListener.onResult(openTopicResult);
					}
				}
			} catch (Exception e) {
				LogOut.trace("OpenTopicThread,ERROR! ", e);
				// Failure is signalled through onResult with a result parsed from null, not
				// through a cancel code.
				OpenTopicResult openTopicResult = OpenTopicResult.fromJson(null);
				openTopicListener.onResult(openTopicResult);
			}
			LogOut.d("OpenTopicThread,OVER! ");
		}
		/**
		 * Same multipart upload as ReplyTopicThread.uploadPic, but progress and cancels go to
		 * openTopicListener.
		 */
		@SuppressWarnings("deprecation")
		private String uploadPic(LinkedList<String> uploadPics, String actionUrl) 
		{
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			HttpURLConnection con = null;
			DataOutputStream ds = null;
			try 
			{
				URL uri = new URL(actionUrl);
				con = (HttpURLConnection) uri.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type", "multipart/form-data;"
						+ "boundary=" + boundary);
				ds = new DataOutputStream(con.getOutputStream());
				int i = 0;
				int sum = uploadPics.size();
				for (String uploadFilePath : uploadPics) 
				{
					// Consumes the interrupt set by openTopic or cancelOpenTopic and turns it into
					// a user cancel.
					if(Thread.interrupted()){
						canceled = true;
						openTopicListener.onCancel(OpenTopicListener.CANCEL_CODE_USER);
						break;
					}
					if(BasicToolUtil.isGif(uploadFilePath)){
						// A GIF part reports a fixed 50 percent once, as in the reply upload.
						openTopicListener.onProgress(i, 50, sum);
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; "
								+ "name=\"file\";filename=\"" + "filename.gif"+ "\"" + end);
						ds.writeBytes("Content-Type: image/gif" + end + end);
				
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(uploadFilePath);
						} catch (FileNotFoundException e) {
							canceled = true;
							openTopicListener.onCancel(OpenTopicListener.CANCEL_CODE_CANNOT_FIND_PICTURE);
							break;
						}
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						try {
							while ((length = fis.read(buffer)) != -1) {
								ds.write(buffer, 0, length);
								if(Thread.interrupted()){
									canceled = true;
									openTopicListener.onCancel(OpenTopicListener.CANCEL_CODE_USER);
									break;
								}
							}
							ds.writeBytes(end);
						} finally {
							fis.close();
						}
					}
					else{
						// A null here means the bounds pass found no size, so the whole upload is
						// cancelled.
						Bitmap picBitmap = getimage(uploadFilePath);
						if(picBitmap == null){
							canceled = true;
							openTopicListener.onCancel(OpenTopicListener.CANCEL_CODE_CANNOT_FIND_PICTURE);
							break;
						}
						openTopicListener.onProgress(i, 0, sum);
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; "
								+ "name=\"file\";filename=\"" + "filename.jpg"+ "\"" + end);
						ds.writeBytes("Content-Type: image/jpeg" + end + end);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] byteArray = baos.toByteArray();
						int sumlen = byteArray.length,currentlen = 0,currentProgress = 0,temp;
						ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
						baos.close();
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						while ((length = bais.read(buffer)) != -1) 
						{
							ds.write(buffer, 0, length);
							currentlen += length;
							// Per-picture percent, with the same arithmetic as the reply upload:
							// 1024 of 2500 bytes reports 40.
							temp = currentlen*100/sumlen;
							if(currentProgress != temp){
								currentProgress = temp;
								openTopicListener.onProgress(i, currentProgress, sum);
							}
							if(Thread.interrupted()){
								canceled = true;
								openTopicListener.onCancel(OpenTopicListener.CANCEL_CODE_USER);
								break;
							}
						}
						ds.writeBytes(end);
						bais.close();
					}
					if(canceled){
						break;
					}
					i++;
				}
				if(canceled){
					return null;
				}
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
				ds.flush();
				String result = "";
				InputStream is = null;
				BufferedReader bin = null;
				// A status other than 200 yields "", which run parses like any other body.
				int status = con.getResponseCode();
				if (HttpURLConnection.HTTP_OK == status) 
				{		
					String encodString = con.getContentEncoding();

					if (encodString != null && encodString.contains("gzip")) 
					{//如果用gzip压缩输出方式
						is = new GZIPInputStream(con.getInputStream());
					} else {
						is = con.getInputStream();
					}
					bin = new BufferedReader(new InputStreamReader(is,"UTF-8"));
					String line = null;
					while ((line = bin.readLine()) != null) 
					{
						result += line;
					}
					bin.close();
				}
				ds.close();
				return result;
			} catch (Exception e) 
			{
				// Marks the thread as canceled, so run throws "uploadPic,Failed" and reports the
				// failure through onResult.
				canceled = true;
				openTopicListener.onCancel(OpenTopicListener.CANCEL_CODE_OTHER_ERROR);
			} finally {
				if(ds != null){
					try {
						ds.close();
					} catch (Exception e) {
					}
				}
				if(con != null){
					con.disconnect();
				}
			}
			return null;
		}
		/**
		 * Same scaling and rotation as ReplyTopicThread.getimage, capped by MAX_PICTURE_SIZE.
		 */
		private Bitmap getimage(String srcPath) {
			int ori = ExifInterface.ORIENTATION_NORMAL;
			try
			{
				ExifInterface exif = new ExifInterface(srcPath);
				ori= exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
			}catch (Exception e) {
			}
			Bitmap bitmap = null;
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
			newOpts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			if (w==0||h==0){
				return null;
			}
			// 按像素总数上限计算缩放比
			float ratio = (float) (MAX_PICTURE_SIZE / ((double) w * h));
			if (ratio > 1f)
				ratio = 1f;
			// Worked value: 1000x1000 = 1,000,000 pixels gives ratio 0.1296; 1/ratio ≈ 7.72 and
			// its root ≈ 2.78, which truncates to inSampleSize 2.
			newOpts.inSampleSize = (int) Math.sqrt(1.0f/ratio);
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			Matrix matrix = new Matrix();
			if (ori==ExifInterface.ORIENTATION_ROTATE_90){
				matrix.postRotate(90);  
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap  
			            .getWidth(), bitmap.getHeight(), matrix, true); 
			}else if (ori==ExifInterface.ORIENTATION_ROTATE_180){
				matrix.postRotate(180);  
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap  
			            .getWidth(), bitmap.getHeight(), matrix, true); 
			}else if (ori==ExifInterface.ORIENTATION_ROTATE_270){
				matrix.postRotate(270);  
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap  
			            .getWidth(), bitmap.getHeight(), matrix, true); 
			}
			
			return bitmap;
		}
	}

	/**
	 * Deletes one reply, sending its id as rid. Exceptions are logged under the DeleteTopicThread
	 * name, and the listener is then not called.
	 */
	class DeleteTopicReplyThread extends Thread{
		private String replyId;
		private DeleteTopicReplyListener deleteTopicReplyListener;
		
		
		public DeleteTopicReplyThread(String replyId,DeleteTopicReplyListener deleteTopicReplyListener){
			this.replyId = replyId;
			this.deleteTopicReplyListener = deleteTopicReplyListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("rid",replyId);
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/deletereply", params);
				DeleteTopicReplyResult deleteTopicReplyResult = DeleteTopicReplyResult.fromJson(jsonResult);
				deleteTopicReplyListener.onResult(deleteTopicReplyResult);
			} catch (Exception e) {
				LogOut.trace("DeleteTopicThread,ERROR! ", e);
			}
			LogOut.d("DeleteTopicThread,OVER! ");
		}
	}
	/**
	 * Deletes a whole topic by tid. The listener is called only when the request and the parsing
	 * succeed.
	 */
	class DeleteTopicThread extends Thread{
		private String tid;
		private DeleteTopicListener deleteTopicListener;
		
		
		public DeleteTopicThread(String tid,DeleteTopicListener deleteTopicListener){
			this.tid = tid;
			this.deleteTopicListener = deleteTopicListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("tid",tid);
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/deletetopic", params);
				DeleteTopicResult deleteTopicResult = DeleteTopicResult.fromJson(jsonResult);
				deleteTopicListener.onResult(deleteTopicResult);
			} catch (Exception e) {
				LogOut.trace("DeleteTopicThread,ERROR! ", e);
			}
			LogOut.d("DeleteTopicThread,OVER! ");
		}
	}
	/**
	 * Sends the good flag with the topic id so the server can set or clear it.
	 */
	class GoodTopicThread extends Thread{
		private String tid;
		private boolean good;
		private GoodTopicListener goodTopicListener;
		
		
		public GoodTopicThread(String tid,boolean good,GoodTopicListener goodTopicListener){
			this.tid = tid;
			this.good = good;
			this.goodTopicListener = goodTopicListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("tid",tid);
				params.put("good",String.valueOf(good));
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/good", params);
				GoodTopicResult goodTopicResult = GoodTopicResult.fromJson(jsonResult);
				goodTopicListener.onResult(goodTopicResult);
			} catch (Exception e) {
				LogOut.trace("GoodTopicThread,ERROR! ", e);
			}
			LogOut.d("GoodTopicThread,OVER! ");
		}
	}
	/**
	 * Sends the order value that topTopic checked to be 0 or 1.
	 */
	class TopTopicThread extends Thread{
		private String tid;
		private int order;
		private TopTopicListener topicListener;
		
		
		public TopTopicThread(String tid,int order,TopTopicListener topicListener){
			this.tid = tid;
			this.order = order;
			this.topicListener = topicListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("tid",tid);
				params.put("order",String.valueOf(order));
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/top", params);
				TopTopicResult topicResult = TopTopicResult.fromJson(jsonResult);
				topicListener.onResult(topicResult);
			} catch (Exception e) {
				LogOut.trace("TopTopicThread,ERROR! ", e);
			}
			LogOut.d("TopTopicThread,OVER! ");
		}
	}
	/**
	 * Sends one reply id to the upreply endpoint and passes the parsed result to the listener.
	 * Failures are only logged.
	 */
	class UpTopicReplyThread extends Thread{
		
		private String replyId;
		private UpTopicReplyListener upTopicReplyListener;
		
		public UpTopicReplyThread(String replyId,UpTopicReplyListener upTopicReplyListener){
			this.replyId = replyId;
			this.upTopicReplyListener = upTopicReplyListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("replyid",replyId);
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/upreply", params);
				UpTopicReplyResult upTopicReplyResult = UpTopicReplyResult.fromJson(jsonResult);
				upTopicReplyListener.onResult(upTopicReplyResult);
			} catch (Exception e) {
				LogOut.trace("UpTopicReplyThread,ERROR! ", e);
			}
			LogOut.d("UpTopicReplyThread,OVER! ");
		}
	}
	/**
	 * Sends one topic id to the uptopic endpoint and passes the parsed result to the listener.
	 * Failures are only logged.
	 */
	class UpTopicThread extends Thread{
		
		private String tid;
		private UpTopicListener upTopicListener;
		
		public UpTopicThread(String tid,UpTopicListener upTopicListener){
			this.tid = tid;
			this.upTopicListener = upTopicListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("tid",tid);
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/uptopic", params);
				UpTopicResult upTopicResult = UpTopicResult.fromJson(jsonResult);
				upTopicListener.onResult(upTopicResult);
			} catch (Exception e) {
				LogOut.trace("UpTopicThread,ERROR! ", e);
			}
			LogOut.d("UpTopicThread,OVER! ");
		}
	}

	/**
	 * Leaves a postbar. On ret 0, after the listener returns, it broadcasts the refresh-postbars
	 * action through the application context to any registered receiver.
	 */
	class ExitPostBarThread extends Thread{
		private String postbarId;
		private ExitPostBarListener exitPostBarListener;
		public ExitPostBarThread(String postbarId,ExitPostBarListener exitPostBarListener){
			this.postbarId = postbarId;
			this.exitPostBarListener = exitPostBarListener;
		}
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("tag",postbarId);
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/exittag", params);
				ExitPostBarResult exitPostBarResult = ExitPostBarResult.fromJson(jsonResult);
				exitPostBarListener.onResult(exitPostBarResult);
				if(exitPostBarResult.getRet() == 0){//退吧成功,则发广播去更新一下吧信息
					Intent intent = new Intent();
					intent.setAction("android.intent.action.Fyzb_go_refresh_postbars");
					GlobalConfig.instance().getApplicationContext().sendBroadcast(intent);
				}
			} catch (Exception e) {
				LogOut.trace("ExitPostBarThread,ERROR! ", e);
			}
			LogOut.d("ExitPostBarThread,OVER! ");
		}
	}
	/**
	 * Joins a postbar, mirroring ExitPostBarThread: listener first, then the refresh broadcast
	 * only on ret 0.
	 */
	class JoinPostBarThread extends Thread{
		private String postbarId;
		private JoinPostBarListener joinPostBarListener;
		
		public JoinPostBarThread(String postbarId,JoinPostBarListener joinPostBarListener){
			this.postbarId = postbarId;
			this.joinPostBarListener = joinPostBarListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("tag",postbarId);
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/jointag", params);
				JoinPostBarResult joinPostBarResult = JoinPostBarResult.fromJson(jsonResult);
				joinPostBarListener.onResult(joinPostBarResult);
				if(joinPostBarResult.getRet() == 0){//成功加入吧,则发广播去更新一下吧信息
					Intent intent = new Intent();
					intent.setAction("android.intent.action.Fyzb_go_refresh_postbars");
					GlobalConfig.instance().getApplicationContext().sendBroadcast(intent);
				}
			} catch (Exception e) {
				LogOut.trace("JoinPostBarThread,ERROR! ", e);
			}
			LogOut.d("JoinPostBarThread,OVER! ");
		}
	}
	/**
	 * Fetches one page of replies for a topic. lastTime 0 and n or more equal to -1 are left out
	 * of the query.
	 */
	class GetTopicReplyListThread extends Thread{
		private String from;
		private boolean reverse;
		private String tid;
		private long lastTime;
		private int n;
		private int more;
		private GetTopicReplyListListener getTopicReplyListListener;
		
		public GetTopicReplyListThread(String from,boolean reverse,String tid,long lastTime, 
				int n, int more,GetTopicReplyListListener getTopicReplyListListener){
			this.reverse = reverse;
			this.from = from;
			this.tid = tid;
			this.lastTime = lastTime;
			this.n = n;
			this.more = more;
			this.getTopicReplyListListener = getTopicReplyListListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("tid",tid);
				if(lastTime != 0l){
					params.put("lastTime",String.valueOf(lastTime));
				}
				if(n != -1){
					params.put("n",String.valueOf(n));
				}
				if(more != -1){
					params.put("more",String.valueOf(more));
				}
				if(StringUtils.isNotEmpty(from)){
					params.put("from",from);
				}
				params.put("reverse",String.valueOf(reverse));
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/topicreplylist", params);
				TopicReplyList topicReplyList = TopicReplyList.fromJson(jsonResult);
				// The requested lastTime is given back with the result, so a page can be matched
				// to the request that asked for it.
				getTopicReplyListListener.onResult(topicReplyList,lastTime);
			} catch (Exception e) {
				LogOut.trace("GetTopicReplyListThread,ERROR! ", e);
			}
			LogOut.d("GetTopicReplyListThread,OVER! ");
		}
	}
	/**
	 * Fetches one page of topics for a postbar. It uses the same sentinels as the reply list, and
	 * order also decides under which key the timestamp is sent.
	 */
	class GetTopicListThread extends Thread{
		private String order;
		private String postbarId;
		private long lastTime;
		private int n;
		private int more;
		private GetTopicListListener getTopicListListener;
		
		public GetTopicListThread(String order,String postbarId,long lastTime, 
				int n, int more,GetTopicListListener getTopicListListener){
			this.order = order;
			this.postbarId = postbarId;
			this.lastTime = lastTime;
			this.n = n;
			this.more = more;
			this.getTopicListListener = getTopicListListener;
		}
		
		@Override
		public void run() {
			try {
				Map<String, String> params;
				params = new HashMap<String, String>();
				params.put("tag",postbarId);
				if(n != -1){
					params.put("n",String.valueOf(n));
				}
				if(more != -1){
					params.put("more",String.valueOf(more));
				}
				if(StringUtils.isNotEmpty(order)){
					params.put("order", order);
				}
				if(lastTime != 0l){//需要附带时间戳
					// Example: order "ctime" with lastTime 5 sends ctime=5; order "lastTime" or no
					// order sends lastTime=5; any other order sends neither.
					if(StringUtils.isEmpty(order) || StringUtils.isEquals("lastTime", order)){
						params.put("lastTime",String.valueOf(lastTime));
					}else if(StringUtils.isEquals("ctime", order)){
						params.put("ctime",String.valueOf(lastTime));
					}
				}
				String jsonResult = HttpUtil.getRequest("http://api.host.example/gamble/topic/topiclist", params);
				TopicList topicList = TopicList.fromJson(jsonResult);
				// Called only when the request and the parsing succeed. An exception is logged and
				// the listener then hears nothing.
				getTopicListListener.onResult(topicList,lastTime);
			} catch (Exception e) {
				LogOut.trace("GetTopiclistThread,ERROR! ", e);
			}
			LogOut.d("GetTopiclistThread,OVER! ");
		}
	}
}
