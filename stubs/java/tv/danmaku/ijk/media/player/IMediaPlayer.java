/*
 * Stand-in for ijkplayer's IMediaPlayer (the FFmpeg-based player library, whose native part is not
 * in the project): the event codes and listener interfaces the app's players use.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
	int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	int MEDIA_INFO_BUFFERING_START = 701;
	int MEDIA_INFO_BUFFERING_END = 702;

	int MEDIA_ERROR_UNKNOWN = 1;
	int MEDIA_ERROR_IO = -1004;
	int MEDIA_ERROR_UNSUPPORTED = -1010;

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
