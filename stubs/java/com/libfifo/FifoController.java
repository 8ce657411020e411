/*
 * Stand-in for libfifo, the native stream kernel of the player, which is not in the project. The
 * real kernel resolves a channel to a stream and relays it. This one asks the play-url service
 * (resource.player.example/android/player/playurl.php?cid=) for the channel's addresses on a
 * thread and hands the first one to FifoEventHandler's handler as the kernel did: 1 (connected),
 * 2 (channel property read), then 0 with the Bundle playUrl / rtmp / hwd_enable (the answer's
 * hwd_enable: whether the channel may be decoded in hardware, false when absent); 256 when the
 * channel has no address. closeFifo and setExitPlay(true) drop a result still on its way. The play
 * time (getCurrentPlayTime, what danmaku are stamped with) is the live edge, the clock's time in ms.
 */
package com.libfifo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FifoController {
	public static boolean debugState = false;

	private static final String PLAY_URL = "http://resource.player.example/android/player/playurl.php?cid=";
	private static volatile int session;
	private static volatile boolean exitPlay;
	private static volatile int playerState;

	public static String getFifoVersion() {
		return "stub-1.0";
	}

	public static void setExitPlay(boolean exit) {
		exitPlay = exit;
	}

	public static void setDebug(boolean debug) {
	}

	/** The kernel's licence key; this one needs none. */
	public static void getKey(Context context) {
	}

	public static String getFifoFilePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/fifo";
	}

	public static void createFifo(String fifoPath, String cid) {
		open(cid);
	}

	public static void createFifo2(String cid) {
		open(cid);
	}

	public static void closeFifo() {
		session++;
	}

	/** The time of the stream being played, in ms: this kernel buffers nothing, so it is now. */
	public static double getCurrentPlayTime() {
		return System.currentTimeMillis();
	}

	/** The player reports it is stalled (card) or playing; the kernel keeps the state. */
	public static void setPlayerCard() {
		playerState = 3;
	}

	public static void setPlayerPlay() {
		playerState = 2;
	}

	private static void open(final String cid) {
		final int s = ++session;
		new Thread("fifo-" + cid) {
			@Override
			public void run() {
				post(s, 1, null);
				String url = null;
				boolean hwd = false;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(PLAY_URL + URLEncoder.encode(cid, "UTF-8")).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
						JSONObject json = new JSONObject(read(c.getInputStream()));
						post(s, 2, null);
						url = json.getJSONArray("playurl").getJSONObject(0).getString("url");
						hwd = json.optBoolean("hwd_enable", false);
					}
				} catch (Exception e) {
					url = null;
				}
				if (url == null) {
					post(s, 256, null);
					return;
				}
				Bundle b = new Bundle();
				b.putString("playUrl", url);
				b.putString("rtmp", url);
				b.putBoolean("hwd_enable", hwd);
				post(s, 0, b);
			}
		}.start();
	}

	private static void post(int s, int what, Bundle data) {
		Handler h = FifoEventHandler.getInstance().fifoHandler;
		if (s != session || exitPlay || h == null) {
			return;
		}
		Message m = h.obtainMessage(what);
		if (data != null) {
			m.setData(data);
		}
		h.sendMessage(m);
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
