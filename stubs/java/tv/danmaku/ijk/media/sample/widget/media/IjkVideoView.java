/*
 * Stand-in for ijkplayer's IjkVideoView widget (a video renderer over the native FFmpeg player,
 * which is not in the project). It opens the URL it is given over HTTP, reads it as an HLS
 * playlist (#EXTM3U; the size from RESOLUTION=WxH) and reports what came back as the real one
 * would: size, the first frame (info 3) and full buffer once the stream is prepared, or an error
 * (IO with the HTTP status, or unsupported for what is not a playlist or not http). It starts on
 * prepared, as ijkplayer does by default, and shows a plain surface: black while idle, dark blue
 * while playing. It decodes no media.
 */
package tv.danmaku.ijk.media.sample.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
	private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

	/** Hardware decoding wanted for the next source. */
	public boolean mCanhwDecode;

	private final IMediaPlayer mPlayer = new IMediaPlayer() {
	};
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final View mSurface;
	private View mBufferingIndicator;
	private IMediaPlayer.OnVideoSizeChangedListener mSizeListener;
	private IMediaPlayer.OnInfoListener mInfoListener;
	private IMediaPlayer.OnBufferingUpdateListener mBufferingListener;
	private IMediaPlayer.OnErrorListener mErrorListener;
	private IMediaPlayer.OnCompletionListener mCompletionListener;
	// Each setVideoPath/stopPlayback starts a new session; results of older ones are dropped.
	private int mSession;
	private boolean mPrepared;
	private boolean mPlaying;
	private boolean mHwUsed;
	private int mAspectRatio;

	public IjkVideoView(Context context) {
		this(context, null);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurface = new View(context);
		mSurface.setBackgroundColor(Color.BLACK);
		addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setVideoPath(final String path) {
		final int session = ++mSession;
		mPrepared = false;
		setPlaying(false);
		if (mBufferingIndicator != null) {
			mBufferingIndicator.setVisibility(View.VISIBLE);
		}
		new Thread("IjkVideoView-open") {
			@Override
			public void run() {
				open(session, path);
			}
		}.start();
	}

	private void open(int session, String path) {
		int what = IMediaPlayer.MEDIA_ERROR_IO;
		int extra = 0;
		try {
			URL url = new URL(path);
			if (!url.getProtocol().startsWith("http")) {
				what = IMediaPlayer.MEDIA_ERROR_UNSUPPORTED;
			} else {
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				extra = c.getResponseCode();
				if (extra == HttpURLConnection.HTTP_OK) {
					String body = read(c.getInputStream());
					if (body.startsWith("#EXTM3U")) {
						Matcher m = RESOLUTION.matcher(body);
						boolean sized = m.find();
						prepared(session, sized ? Integer.parseInt(m.group(1)) : 0, sized ? Integer.parseInt(m.group(2)) : 0);
						return;
					}
					what = IMediaPlayer.MEDIA_ERROR_UNSUPPORTED;
				}
			}
		} catch (Exception e) {
			what = IMediaPlayer.MEDIA_ERROR_IO;
		}
		error(session, what, extra);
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

	private void prepared(final int session, final int width, final int height) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (session != mSession) {
					return;
				}
				mPrepared = true;
				mHwUsed = mCanhwDecode;
				setPlaying(true);
				if (mBufferingIndicator != null) {
					mBufferingIndicator.setVisibility(View.GONE);
				}
				if (mSizeListener != null) {
					mSizeListener.onVideoSizeChanged(mPlayer, width, height, 1, 1);
				}
				if (mInfoListener != null) {
					mInfoListener.onInfo(mPlayer, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
				}
				if (mBufferingListener != null) {
					mBufferingListener.onBufferingUpdate(mPlayer, 100);
				}
			}
		});
	}

	private void error(final int session, final int what, final int extra) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (session == mSession && mErrorListener != null) {
					mErrorListener.onError(mPlayer, what, extra);
				}
			}
		});
	}

	private void setPlaying(boolean playing) {
		mPlaying = playing;
		mSurface.setBackgroundColor(playing ? Color.rgb(0x20, 0x30, 0x50) : Color.BLACK);
	}

	public void start() {
		if (mPrepared) {
			setPlaying(true);
		}
	}

	public void pause() {
		setPlaying(false);
	}

	public void stopPlayback() {
		mSession++;
		mPrepared = false;
		setPlaying(false);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public float getFrameDrop() {
		return 0f;
	}

	public boolean MediaCodecUsed() {
		return mHwUsed;
	}

	public void setCurrentAspectRatio(int aspectRatio) {
		mAspectRatio = aspectRatio;
		requestLayout();
	}

	public void setMediaController(MediaController controller) {
	}

	public void setMediaBufferingIndicator(View indicator) {
		mBufferingIndicator = indicator;
	}

	public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
		mSizeListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mInfoListener = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		mBufferingListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mErrorListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mCompletionListener = l;
	}
}
