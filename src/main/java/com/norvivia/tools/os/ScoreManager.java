/*
 * Process-wide singleton for score operations. Adds, deducts and reads go to BalanceManager as
 * strings, and listener registration goes to MonitorManager or DataListenerRegistry. Each of these
 * calls catches Throwable and logs it, so callers get false, 0 or nothing instead of an exception.
 * The scoreOn and rankOn flags are static, so they can be read or set before any instance exists.
 */
package com.norvivia.tools.os;

import android.content.Context;

import com.norvivia.tools.base.common.log.Logger;
import com.norvivia.tools.os.monitor.BalanceManager;
import com.norvivia.tools.os.monitor.MonitorManager;

public class ScoreManager {
	
	private static ScoreManager instance;
	private Context appContext;
	/**
	 * Both flags default to true and are shared by all callers, since they live on the class
	 * rather than on the instance.
	 */
	private static boolean scoreOn = true;
	private static boolean rankOn = true;

	private ScoreManager(Context context) {
		if (context == null) {
			throw new NullPointerException("Context must not be null");
		}
		this.appContext = context.getApplicationContext();

	}

	public static boolean getScoreOn() {
		return scoreOn;
	}

	public static boolean getRankOn() {
		return rankOn;
	}

	public static void setScoreOn(boolean on) {
		scoreOn = on;
	}

	public static void setRankOn(boolean on) {
		rankOn = on;
	}

	/**
	 * Only the first call's context is used. A null context fails with NullPointerException only
	 * while no instance exists; after that, any argument returns the existing instance.
	 */
	public static synchronized ScoreManager getInstance(Context context) {

		if (instance == null) {
			instance = new ScoreManager(context);
		}
		return instance;
	}
	
	public boolean addScore(float score) {

		boolean rst = false;

		try {
			// The float is sent in its String.valueOf form, so 5f arrives as "5.0". A thrown error
			// leaves rst false.
			rst = BalanceManager.getInstance(appContext).addBalance(String.valueOf(score));
		} catch (Throwable e) {
			Logger.error(e);
		}

		return rst;
	}
	
	public float getScore() {

        float rst = 0;

        try {
        	// If the balance string can't be parsed or the lookup throws, the caught error leaves
        	// the result at 0.
        	rst = Float.valueOf(BalanceManager.getInstance(appContext).getBalance());
        } catch (Throwable e) {
                Logger.error(e);
        }

        return rst;
	}
	
	public void addScoreListener(ScoreListener listener) {
		if (listener != null) {
			try {
				MonitorManager.getInstance(appContext).addScoreListener(listener);
			} catch (Throwable e) {
				Logger.error(e);
			}
		}
	}

	public void addDataListener(DataListener listener) {
		if (listener != null) {
			try {
				DataListenerRegistry.getInstance(appContext).addListener(listener);
			} catch (Throwable e) {
				Logger.error(e);
			}
		}
	}

	public boolean deductScore(float score) {
		boolean rst = false;

		try {
			rst = BalanceManager.getInstance(appContext).subtractBalance(String.valueOf(score));
		} catch (Throwable e) {
			Logger.error(e);
		}

		return rst;
	}

	public void removeScoreListener(ScoreListener listener) {
		if (listener != null) {
			try {
				MonitorManager.getInstance(appContext).removeScoreListener(listener);
			} catch (Throwable e) {
				Logger.error(e);
			}
		}
	}

	public void removeDataListener(DataListener listener) {
		if (listener != null) {
			try {
				DataListenerRegistry.getInstance(appContext).removeListener(listener);
			} catch (Throwable e) {
				Logger.error(e);
			}
		}
	}

}
