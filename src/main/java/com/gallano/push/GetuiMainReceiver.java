/*
 * Handles broadcasts from the Getui push SDK, sends a receipt for each pass-through message, and
 * turns the message's JSON payload into a system notification. onReceive switches on the integer
 * "action" extra. For pass-through data it decodes the payload bytes and hands the text to
 * dealwithCustomMessage. That method flattens the JSON into a string map with parseParams,
 * requires type, title and content, filters out debug-only messages, and then picks a branch by
 * type. Most branches report a stat, check a user push setting and post a notification that opens
 * FyzbMainActivity2 with a branch-specific action and extras. The postbar branches also feed the
 * message manager, and the playbill-subscribe branch checks channel status on a background thread
 * before notifying.
 */
package com.gallano.push;

import air.fyzb3.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.gallano.activity.FyzbMainActivity2;
import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiver keeps no instance state, so each broadcast is handled on its own. Every
 * notification it posts uses notification id 1 and PendingIntent request code 1, so a newer push
 * replaces the one shown before it.
 */
public class GetuiMainReceiver extends BroadcastReceiver {
	
	private static final String TAG = "JPushMainReceiver";
	
	/**
	 * These values are compared with the payload's "type" field through StringUtils.isEquals, so
	 * each must match the server's string exactly as written here, including case and spelling.
	 */
	public static final String TYPE_GAMBLE_GAMBLERESULT = "gambleresult";
	public static final String TYPE_GAMBLE_CHAMPIONSHIP = "championship";
	public static final String TYPE_PLAY_BILL_SUBSCRIBE = "playbillsubscribe";
	public static final String TYPE_PLAY_BILL_RECOMMEND = "playbillrecommond";
	public static final String TYPE_POSTBAR_TOPICREPLY = "topicreply";
	public static final String TYPE_POSTBAR_TOPICUP = "topicup";
	public static final String TYPE_POSTBAR_TOPICREPLY_REPLY = "replyreply";
	public static final String TYPE_POSTBAR_TOPICREPLY_UP = "replyup";
	public static final String TYPE_POSTBAR_TOPICRECOMMEND = "topicrecommend";
	
	/**
	 * A message of this type produces only a stat report and never a notification.
	 */
	public static final String TYPE_PUSH_TEST = "pushTest";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
        // Code 10001 carries pass-through data and code 10002 carries the client id; any other
        // action is ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = com.igexin.sdk.PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                // The receipt result is only logged; the payload below is processed whether the
                // feedback call succeeded or not.
                LogOut.d("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // The bytes are decoded with the platform default charset, so the server must
                    // send text that this charset decodes correctly.
                    String data = new String(payload);
                    // The title argument is always null here; the method never reads it and takes
                    // the notification title from the payload's "title" key instead.
                    dealwithCustomMessage(context, null, data);
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                bundle.getString("clientid");
                break;

            default:
                break;
        }
	}
	
    /**
     * Gets its result as side effects only: stat reports, broadcasts and notifications. The
     * message is dropped silently at each gate: unparsable JSON, a missing required field, a debug
     * message on a non-debug device, an unknown type or a disabled setting.
     */
    private void dealwithCustomMessage(Context context, String title, String msgContent) {
    	
		// parseParams returns null for malformed JSON, which skips everything below, including the
		// stat reports.
		Map<String, String> paramsMap = parseParams(msgContent);
		if(paramsMap != null){
			String type = paramsMap.get("type");
			String pushTitle = paramsMap.get("title");
			String content = paramsMap.get("content");
			// Type, title and content must all be non-empty; a payload missing any of them
			// produces nothing.
			if(!StringUtils.isEmpty(type) && !StringUtils.isEmpty(pushTitle) && !StringUtils.isEmpty(content)){

				String debug = paramsMap.get("debug");
				// A message whose "debug" value is the string "true" is handled only when a
				// "debug" entry exists in the "fyzb_cookie" preferences. Any other debug value, or
				// none at all, passes. For example, debug="true" with no such preference drops the
				// message, while debug="false" is processed on every device.
				if(!StringUtils.isEquals("true", debug) || SharedPreferenceUtil.getString(context, "fyzb_cookie", "debug", null) != null){
					if(StringUtils.isEquals(type, TYPE_GAMBLE_GAMBLERESULT)){
						// In both gamble branches the setting gates the stat report as well as the
						// notification, so a disabled setting leaves no trace.
						if(GlobalConfig.instance().getFyzbSettings().isPush_enableGamble()){
							FyzbStatService.onAppReport("pushRcv_gbNormal");
							
							com.gallano.stat.FyzbStatProxy.instance().onEvent(context, StatEnum.JPUSH, "jpush_type_gambleresult_receive");
							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							Intent notifyIntent = new Intent(context, FyzbMainActivity2.class);
							notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							notifyIntent.setAction("android.intent.action.Fyzb_open_mybet_normal");
							// FLAG_CANCEL_CURRENT cancels any existing PendingIntent that matches
							// this request code and an equal intent (extras are not compared). The
							// new PendingIntent therefore always carries the current extras rather
							// than stale ones.
							PendingIntent appIntent = PendingIntent.getActivity(context, 1,  notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
							NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
							mBuilder.setContentTitle(pushTitle)
									.setContentText(content)
									.setSmallIcon(R.drawable.appicon)
									.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon))
									.setDefaults(Notification.DEFAULT_ALL)
									.setContentIntent(appIntent)
									.setAutoCancel(true)
									.setTicker(content);
							// Id 1 is shared by every branch, so this replaces whatever push
							// notification is currently shown instead of stacking a new one.
							notificationManager.notify(1, mBuilder.build());
						}
					}else if(StringUtils.isEquals(type, TYPE_GAMBLE_CHAMPIONSHIP)){	
						if(GlobalConfig.instance().getFyzbSettings().isPush_enableGamble()){
							FyzbStatService.onAppReport("pushRcv_gbChamp");
							com.gallano.stat.FyzbStatProxy.instance().onEvent(context, StatEnum.JPUSH, "jpush_type_championship_receive");
							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							Intent notifyIntent = new Intent(context, FyzbMainActivity2.class);
							notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							notifyIntent.setAction("android.intent.action.Fyzb_open_mybet_champion");
							PendingIntent appIntent = PendingIntent.getActivity(context, 1,  notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
							NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
							mBuilder.setContentTitle(pushTitle)
									.setContentText(content)
									.setSmallIcon(R.drawable.appicon)
									.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon))
									.setDefaults(Notification.DEFAULT_ALL)
									.setContentIntent(appIntent)
									.setAutoCancel(true)
									.setTicker(content);
							notificationManager.notify(1, mBuilder.build());
						}
					}
					
					else if(StringUtils.isEquals(type, TYPE_PLAY_BILL_SUBSCRIBE)){	//播放单定阅通知
						if(GlobalConfig.instance().getFyzbSettings().isPush_enablePlaybill()){
							
							// The value is final because the anonymous thread below reads it after
							// this method has returned.
							final String cid = paramsMap.get("cid");
							if(!StringUtils.isEmpty(cid)){
								
								// The work runs on a new thread because it may make a blocking
								// HTTP request. onReceive returns before the status check
								// finishes, and the notification is posted from this thread using
								// the receiver's context.
								new Thread(){
									
									// UNKNOW means nothing decided yet, FORBID means suppress, and
									// CANSHOW means post the notification. Only the server
									// response can set CANSHOW.
									private final int CANSHOW = 1, UNKNOW = 0, FORBID = -1;
									
									@Override
									public void run(){
										int canShow = UNKNOW; 
										
										try{ //本地数据
											// The stored user data is read as a JSON object. The
											// default value "" is not valid JSON, so a missing
											// entry throws and is swallowed, leaving the state
											// UNKNOW.
											String userData = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(), "fyzb_user_data", "user_data_config", "");
											JSONObject userData_json = new JSONObject(userData);
											if(userData_json.has("newfcids")){
												JSONArray newfcids_array = userData_json.getJSONArray("newfcids");
												// The loop has no break, and a later matching entry
												// with an odd type does not reset FORBID, so any
												// even-typed match for this cid decides.
												for(int i = 0; i < newfcids_array.length(); i ++){
													if(cid.equals(newfcids_array.getJSONObject(i).getString("cid"))){
														int type = newfcids_array.getJSONObject(i).getInt("type");
														// An even type forbids the channel locally. For
														// example, type 2 sets FORBID, while type 3 leaves
														// UNKNOW so the server is still consulted.
														if(type % 2 == 0){	
															canShow = FORBID;
														}
													}
												}
											}
										}catch(Exception e){}
										
										// The server is asked only when the local data did not
										// forbid the channel; a local FORBID skips the network
										// call entirely.
										if(canShow == UNKNOW){
											String hotStr = HttpUtil.getRequest("http://api.service.example/channelmanager/mobile/status?platform=android&device=android&cids=" + cid, null);
							        		if(StringUtils.isNotEmpty(hotStr)){								        		
							        			try { //请求状态接口
							        				// The response is expected to be a JSON array of
							        				// objects with "cid", "forbid" and "status" fields.
							        				// Malformed JSON or a missing field throws, the
							        				// exception is swallowed, and the state stays where
							        				// it was.
							        				JSONArray ja = new JSONArray(hotStr);
							        				for (int i = 0; i < ja.length(); i++) {
							        					JSONObject jo = ja.getJSONObject(i);
							        					// The first entry whose cid matches decides the
							        					// result and ends the loop. forbid=true gives
							        					// FORBID, status=true gives CANSHOW, and
							        					// status=false leaves UNKNOW.
							        					if(jo.getString("cid").equals(cid)){
							        						if(jo.getBoolean("forbid")){
							        							canShow = FORBID;
							        							break;
							        						}else{	
							        							if(jo.getBoolean("status"))
							        								canShow = CANSHOW;
							        							break;
							        						}
							        					}
							        				}  
							        			} catch (Exception e) {} 					        			
							        		}
							        	}			        
							        					       
							        	// A forbidden or still-unknown channel only reports a
							        	// stat; a notification is posted only for CANSHOW.
							        	if(canShow == FORBID){ 	//频道禁止
							        		FyzbStatService.onAppReport("pushRcv_pbSubFrbd");
							        		
							        	}else if(canShow == UNKNOW){	//频道状态未知
							        		FyzbStatService.onAppReport("pushRcv_pbSubBad");		
							        	}else{
							        		
							        		FyzbStatService.onAppReport("pushRcv_pbSub");
							        		
											com.gallano.stat.FyzbStatProxy.instance().onEvent(context, StatEnum.JPUSH, "jpush_type_play_bill_subscribe_receive");
											NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
											Intent notifyIntent = new Intent(context, FyzbMainActivity2.class);
											notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											// The channel id travels under the "id" extra, the
											// same key the recommend branch uses.
											notifyIntent.putExtra("id", cid);
											notifyIntent.setAction("android.intent.action.Fyzb_open_select_vsource_subscription");
											PendingIntent appIntent = PendingIntent.getActivity(context, 1,  notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
											NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
											mBuilder.setContentTitle(pushTitle)
													.setContentText(content)
													.setSmallIcon(R.drawable.appicon)
													.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon))
													.setDefaults(Notification.DEFAULT_ALL)
													.setContentIntent(appIntent)
													.setAutoCancel(true)
													.setTicker(content);
											notificationManager.notify(1, mBuilder.build());
							        	}
									}
								}.start();
							}	
						}
					
					}else if(StringUtils.isEquals(type, TYPE_PLAY_BILL_RECOMMEND)){
						// Unlike the subscribe branch, a recommendation needs only a non-empty
						// cid; it is not checked against local data or the status service.
						if(GlobalConfig.instance().getFyzbSettings().isPush_enablePlayrecommend()){
							String cid = paramsMap.get("cid");
							if(!StringUtils.isEmpty(cid)){
								
								FyzbStatService.onAppReport("pushRcv_pbRcmd");								
								
								com.gallano.stat.FyzbStatProxy.instance().onEvent(context, StatEnum.JPUSH, "jpush_type_play_bill_recommend_receive");
								NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								Intent notifyIntent = new Intent(context, FyzbMainActivity2.class);
								notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								notifyIntent.putExtra("id", cid);
								notifyIntent.setAction("android.intent.action.Fyzb_open_select_vsource_recommend");
								PendingIntent appIntent = PendingIntent.getActivity(context, 1,  notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
								NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
								mBuilder.setContentTitle(pushTitle)
										.setContentText(content)
										.setSmallIcon(R.drawable.appicon)
										.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon))
										.setDefaults(Notification.DEFAULT_ALL)
										.setContentIntent(appIntent)
										.setAutoCancel(true)
										.setTicker(content);
								notificationManager.notify(1, mBuilder.build());
							}
						}
					}else if(StringUtils.isEquals(type, TYPE_POSTBAR_TOPICREPLY)){		//帖吧回复
						
						// In each postbar branch the stat report is sent before the settings
						// check, so it is counted even when postbar notifications are turned off.
						FyzbStatService.onAppReport("pushRcv_barRe");
						
						// The whole parameter map goes to the message manager. When that call
						// returns non-null, an in-app broadcast is sent, and this happens whether
						// or not the postbar notification setting is enabled.
						if(PostBarManager.getMessageManager().incomingMessage(paramsMap) != null){
							Intent intent = new Intent();
							intent.setAction("android.intent.action.Fyzb_incoming_message");
							context.sendBroadcast(intent);
						}
						
						if(GlobalConfig.instance().getFyzbSettings().isPush_enablePostbar()){
							String tid = paramsMap.get("tid");
							if(!StringUtils.isEmpty(tid)){
								
								String Floor = paramsMap.get("replyFloor");
								// The floor defaults to 0. A non-numeric value is ignored, so "12"
								// gives 12 while "abc" or a missing value gives 0.
								int replyFloor = 0;
								if(StringUtils.isNotEmpty(Floor)){
									try{
										replyFloor = Integer.valueOf(Floor);
									}catch(Exception e){
										
									}
								}
								
								com.gallano.stat.FyzbStatProxy.instance().onEvent(context, StatEnum.JPUSH, "jpush_type_postbar_topic_reply_receive");
								NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								Intent notifyIntent = new Intent(context, FyzbMainActivity2.class);
								notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								notifyIntent.putExtra("tid", tid);
								// This branch always adds "replyFloor", even when it is 0. The
								// reply-reply and reply-up branches add it only when it is
								// non-zero.
								notifyIntent.putExtra("replyFloor", replyFloor);
								notifyIntent.setAction("android.intent.action.Fyzb_open_topicreply");
								PendingIntent appIntent = PendingIntent.getActivity(context, 1,  notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
								NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
								mBuilder.setContentTitle(pushTitle)
										.setContentText(content)
										.setSmallIcon(R.drawable.appicon)
										.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon))
										.setDefaults(Notification.DEFAULT_ALL)
										.setContentIntent(appIntent)
										.setAutoCancel(true)
										.setTicker(content);
								notificationManager.notify(1, mBuilder.build());
							}
						}
						
					}else if(StringUtils.isEquals(type, TYPE_POSTBAR_TOPICUP)){		//帖吧主题点赞	
						
						FyzbStatService.onAppReport("pushRcv_barUp");
						
						if(PostBarManager.getMessageManager().incomingMessage(paramsMap) != null){
							Intent intent = new Intent();
							intent.setAction("android.intent.action.Fyzb_incoming_message");
							context.sendBroadcast(intent);
						}
						
						if(GlobalConfig.instance().getFyzbSettings().isPush_enablePostbar()){
							String tid = paramsMap.get("tid");
							if(!StringUtils.isEmpty(tid)){
								
								com.gallano.stat.FyzbStatProxy.instance().onEvent(context, StatEnum.JPUSH, "jpush_type_postbar_topic_up_receive");
								NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								Intent notifyIntent = new Intent(context, FyzbMainActivity2.class);
								notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								notifyIntent.putExtra("tid", tid);
								notifyIntent.setAction("android.intent.action.Fyzb_open_topicreply");
								PendingIntent appIntent = PendingIntent.getActivity(context, 1,  notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
								NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
								mBuilder.setContentTitle(pushTitle)
										.setContentText(content)
										.setSmallIcon(R.drawable.appicon)
										.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon))
										.setDefaults(Notification.DEFAULT_ALL)
										.setContentIntent(appIntent)
										.setAutoCancel(true)
										.setTicker(content);
								notificationManager.notify(1, mBuilder.build());
							}
						}
						
					}else if(StringUtils.isEquals(type, TYPE_POSTBAR_TOPICREPLY_REPLY)){	//帖吧回复回复
						
						FyzbStatService.onAppReport("pushRcv_barreplyReply");
						
						if(PostBarManager.getMessageManager().incomingMessage(paramsMap) != null){
							Intent intent = new Intent();
							intent.setAction("android.intent.action.Fyzb_incoming_message");
							context.sendBroadcast(intent);
						}
						
						if(GlobalConfig.instance().getFyzbSettings().isPush_enablePostbar()){
							// Here the floor is parsed before the tid check, so the parsing is
							// wasted when the tid turns out to be empty; the result does not
							// change.
							String replyFloor_s = paramsMap.get("replyFloor");
							int replyFloor = 0;
							if(StringUtils.isNotEmpty(replyFloor_s)){
								try{
									replyFloor = Integer.valueOf(replyFloor_s);
								}catch(Exception e){
									
								}
							}
							
							String tid = paramsMap.get("tid");
							if(!StringUtils.isEmpty(tid)){
								
								com.gallano.stat.FyzbStatProxy.instance().onEvent(context, StatEnum.JPUSH, "jpush_type_postbar_topic_reply_reply_receive");
								NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								Intent notifyIntent = new Intent(context, FyzbMainActivity2.class);
								notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								notifyIntent.putExtra("tid", tid);
								// Leaving the extra out when the floor is 0 lets the opened screen
								// see an absent key rather than an explicit 0.
								if(replyFloor != 0){
									notifyIntent.putExtra("replyFloor", replyFloor);
								}
								notifyIntent.setAction("android.intent.action.Fyzb_open_topicreply");
								PendingIntent appIntent = PendingIntent.getActivity(context, 1,  notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
								NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
								mBuilder.setContentTitle(pushTitle)
										.setContentText(content)
										.setSmallIcon(R.drawable.appicon)
										.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon))
										.setDefaults(Notification.DEFAULT_ALL)
										.setContentIntent(appIntent)
										.setAutoCancel(true)
										.setTicker(content);
								notificationManager.notify(1, mBuilder.build());
							}
						}
						
					}else if(StringUtils.isEquals(type, TYPE_POSTBAR_TOPICREPLY_UP)){		//帖吧回复点赞贴吧

						FyzbStatService.onAppReport("pushRcv_barreplyUp");
						
						if(PostBarManager.getMessageManager().incomingMessage(paramsMap) != null){
							Intent intent = new Intent();
							intent.setAction("android.intent.action.Fyzb_incoming_message");
							context.sendBroadcast(intent);
						}
						
						if(GlobalConfig.instance().getFyzbSettings().isPush_enablePostbar()){
							String tid = paramsMap.get("tid");
							if(!StringUtils.isEmpty(tid)){
								
								// Parsing follows the same rules as the other postbar branches: a
								// non-numeric or missing floor leaves 0, and 0 is not attached to
								// the intent.
								String replyFloor_s = paramsMap.get("replyFloor");
								int replyFloor = 0;
								if(StringUtils.isNotEmpty(replyFloor_s)){
									try{
										replyFloor = Integer.valueOf(replyFloor_s);
									}catch(Exception e){
										
									}
								}
								
								com.gallano.stat.FyzbStatProxy.instance().onEvent(context, StatEnum.JPUSH, "jpush_type_postbar_topic_reply_up_receive");
								NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								Intent notifyIntent = new Intent(context, FyzbMainActivity2.class);
								notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								notifyIntent.putExtra("tid", tid);
								if(replyFloor != 0){
									notifyIntent.putExtra("replyFloor", replyFloor);
								}
								notifyIntent.setAction("android.intent.action.Fyzb_open_topicreply");
								PendingIntent appIntent = PendingIntent.getActivity(context, 1,  notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
								NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
								mBuilder.setContentTitle(pushTitle)
										.setContentText(content)
										.setSmallIcon(R.drawable.appicon)
										.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon))
										.setDefaults(Notification.DEFAULT_ALL)
										.setContentIntent(appIntent)
										.setAutoCancel(true)
										.setTicker(content);
								notificationManager.notify(1, mBuilder.build());
							}
						}
						
					}else if(StringUtils.isEquals(type, TYPE_POSTBAR_TOPICRECOMMEND)){		//帖吧推荐贴子
						
						FyzbStatService.onAppReport("pushRcv_barTopicRcmd");
						
						// A recommended topic goes through the message manager like replies and
						// likes do, so it can also trigger the in-app incoming-message broadcast.
						if(PostBarManager.getMessageManager().incomingMessage(paramsMap) != null){
							Intent intent = new Intent();
							intent.setAction("android.intent.action.Fyzb_incoming_message");
							context.sendBroadcast(intent);
						}
						
						if(GlobalConfig.instance().getFyzbSettings().isPush_enablePostbar()){
							String tid = paramsMap.get("tid");
							if(!StringUtils.isEmpty(tid)){
								
								com.gallano.stat.FyzbStatProxy.instance().onEvent(context, StatEnum.JPUSH, "jpush_type_postbar_topic_recommend_receive");
								NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								Intent notifyIntent = new Intent(context, FyzbMainActivity2.class);
								notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								notifyIntent.putExtra("tid", tid);
								// Every postbar notification opens the same topic-reply action and
								// differs only in its tid and optional replyFloor extras.
								notifyIntent.setAction("android.intent.action.Fyzb_open_topicreply");
								PendingIntent appIntent = PendingIntent.getActivity(context, 1,  notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
								NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
								mBuilder.setContentTitle(pushTitle)
										.setContentText(content)
										.setSmallIcon(R.drawable.appicon)
										.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon))
										.setDefaults(Notification.DEFAULT_ALL)
										.setContentIntent(appIntent)
										.setAutoCancel(true)
										.setTicker(content);
								notificationManager.notify(1, mBuilder.build());
							}
						}
						
					}else if(StringUtils.isEquals(type, TYPE_PUSH_TEST)){		//服务器push测试
						// Only a stat is reported, so the server can confirm delivery without
						// showing anything to the user.
						FyzbStatService.onAppReport("pushRcv_gtTest");
					}
				}
			}
		}
    }

	/**
	 * Flattens only the top-level keys of the JSON object into a string map. getString converts
	 * non-string values to text, so the number 12 becomes "12" and a nested object becomes its
	 * JSON text. Any JSONException returns null rather than a partial map, and an empty object
	 * returns an empty map, which then fails the required-field check.
	 */
	private Map<String, String> parseParams(String msg){
		Map<String, String> result = null;
		try {
			JSONObject jo = new JSONObject(msg);
			@SuppressWarnings("unchecked")
			Iterator<String> keys = jo.keys();
			String key;
			String value;
			// The map is created only after the text has parsed as a JSON object, so a parse
			// failure never leaves a half-filled map behind.
			result = new HashMap<String, String>();
			while(keys.hasNext()){
				key = keys.next();
				value = jo.getString(key);
				result.put(key, value);
			}
		} catch (JSONException e) {
			result = null;
		}
		return result;
	}
	
}
