/*
 * Handles the main command sent from ActionScript: args[0] selects an action and args[1] carries
 * its argument. The "statstart", "toast" and "getstring" commands return early. Other commands
 * reset the playing and ignore-activate flags in GlobalConfig. They then build the favourites
 * string from the id and name arrays in args[3] and args[4] and write it to a private file. Next,
 * initLoading starts background downloads that fill FyzbMainActivity.zbData and allChData, and
 * FyzbMainActivity is started. The static fields of FyzbMainActivity are the shared state that
 * other screens read later.
 */
package com.app.anenativeapp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.base.GlobalConfig;
import com.base.HttpUtil;
import com.base.JSONUtil;
import com.log.LogOut;
import com.talrabex.EventManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

/**
 * That file is an extension. as3 would call the function with customer 
 * parameters.
 * we should initialize all data needed by as3 program, in this function.
 *
 */
public class ANENativeFunction1 implements FREFunction {
	
	public static String recv = "";
	/**
	 * Address of the online-channel feed that initLoading downloads into FyzbMainActivity.zbData.
	 */
	public static String zbUrl = "http://channel.example/service/getChannelOnline.do?s=0&n=500&platform=android&partner=fyzb3";
	/**
	 * Address of the full channel list that initLoading downloads into FyzbMainActivity.allChData,
	 * which DaquanActivity polls for.
	 */
	public static String allChUrl = "http://channel.example/channellist?platform=android&partner=fyzb3";
	public static Timer tm = null;
	public static int pre = 0;
	public static int cur = 0;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FyzbMainActivity.freContext = context;
		FREObject result = null;
		
		String cmd = "";
		String appid = "";
		// Any failure here leaves cmd and appid as "", so no named branch matches and the call
		// goes on to the common path below.
		try {
			cmd = args[0].getAsString();
			appid = args[1].getAsString();
			args[2].getAsString();
		} catch (Exception e) {
		}
		
		// Only statstart, toast and a successful getstring return early; playback, init, a failed
		// getstring and unknown commands all continue to the shared setup.
		if (cmd.equals("playback")) {
			EventManager.manageEvent(context.getActivity(), 3, -1);
		} else if (cmd.equals("statstart")) {
			try {
				StatService.setOn(context.getActivity(), 1);
			} catch (Exception e) {
			}
			StatService.setLogSenderDelayed(10);
			try {
				StatService.setSendLogStrategy(context.getActivity(),
						SendStrategyEnum.APP_START, 1, false);
			} catch (Exception e) {
			}
			
			return result;
		} else if(cmd.equals("toast")){
			Toast.makeText(context.getActivity(), appid, Toast.LENGTH_SHORT).show();
			return result;
		} else if (cmd.equals("getstring")) {
			try {
				result = FREObject.newObject(GlobalConfig.instance().getString(appid));
				return result;
			} catch (Exception e) {
			}
		} else if (cmd.equals("init")) {
			// GlobalConfig is initialised with the context before the app id is stored in it.
			GlobalConfig.instance().init(context);
			GlobalConfig.instance().setAppID(appid);
			FyzbMainActivity.backTag = cmd;
			FyzbMainActivity.appID = appid;
			FyzbMainActivity.curVersion = GlobalConfig.instance().getClientVersion();
		}

		// Every call that reaches the common path clears both flags, which ANF_IgnoreActivate and
		// ANF_IsPlaying later read and set.
		GlobalConfig.instance().setIgnoreActivate(false);
		GlobalConfig.instance().setPlaying(false);

		// These casts run outside any try, so the common path needs at least five arguments, with
		// arrays at positions 3 and 4.
		FREArray cids =  (FREArray) args[3];
		FREArray cnames = (FREArray) args[4];
		try {
			// Example: ids [5, 7] with names ["A", "B"] give "favorite|5,A|7,B"; if reading an
			// element fails partway through, the part built so far is kept.
			FyzbMainActivity.favInfo = "favorite";
			for (int i=0; i< cids.getLength(); i++){
				FREObject cid = cids.getObjectAt(i);
				FREObject name = cnames.getObjectAt(i);
				FyzbMainActivity.favInfo = FyzbMainActivity.favInfo	+ "|" +  cid.getAsString() + "," + name.getAsString();
			}
		} catch (Exception e) {
		}
		
		FileOutputStream fout = null;
		try {
			// MODE_PRIVATE replaces the earlier contents of "favInfo", so the file always holds
			// only the latest favourites string.
			fout = context.getActivity().getApplicationContext().openFileOutput("favInfo",
					Context.MODE_PRIVATE);
			fout.write(FyzbMainActivity.favInfo.getBytes());
		} catch (Exception localException) {
		} finally {
			if(fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
				}
			}
		}
		
		try {
			// The reply echoes the command, e.g. "init" gives "hello init".
			result = FREObject.newObject("hello " + args[0].getAsString());
			LogOut.log("ANENativeFunction1", "FREObject.newObject");

		} catch (Exception e) {
		}
		
		// Downloads start before the activity launches, so the data may already be there when
		// screens such as DaquanActivity poll for it.
		initLoading();
		
		if(Build.VERSION.SDK_INT < 11){
			Intent intent = new Intent(context.getActivity(), FyzbMainActivity.class);
			context.getActivity().startActivity(intent);
		}else{
			Intent intent = new Intent(context.getActivity(), FyzbMainActivity.class);
			context.getActivity().startActivity(intent);
		}
		return result;
	}
	
	/**
	 * For each of zbData and allChData that is still "" (compared by reference), starts a thread
	 * that keeps downloading until the body parses as a JSON array and then stores it in that
	 * static field.
	 */
	public void initLoading(){
		if(FyzbMainActivity.zbData == ""){
			new Thread(){
				public void run() {
					String tmpString = HttpUtil.downloadDataWIthGzip(zbUrl);
					
					// Retry delay doubles after each failure with no upper bound: 3 s, 6 s, 12 s,
					// 24 s and so on.
					long wTime = 3000;
					while(JSONUtil.isValidJSONArray(tmpString) == false) {
						LogOut.log("ANENativeFunction1", "load failed:" + zbUrl);
						try {
							sleep(wTime);
						} catch (InterruptedException e) {
						}
						wTime *= 2;
						tmpString = HttpUtil.downloadDataWIthGzip(zbUrl);
					}
					// The shared field is assigned only after validation, so readers see either ""
					// or a valid JSON array.
					FyzbMainActivity.zbData = tmpString;
				};
			}.start();
		}
		if(FyzbMainActivity.allChData == ""){
			new Thread(){
				public void run() {
					String tmpString = HttpUtil.downloadDataWIthGzip(allChUrl);
					
					long wTime = 3000;
					while(JSONUtil.isValidJSONArray(tmpString) == false) {
						LogOut.log("ANENativeFunction1", "load failed:" + allChUrl);
						try {
							sleep(wTime);
						} catch (InterruptedException e) {
						}
						wTime *= 2;
						tmpString = HttpUtil.downloadDataWIthGzip(allChUrl);
					}
					FyzbMainActivity.allChData = tmpString;
				};
			}.start();
		}
	}
}
