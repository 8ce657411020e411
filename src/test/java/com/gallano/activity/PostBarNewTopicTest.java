package com.gallano.activity;

import static com.gallano.TestApp.next;
import static com.gallano.TestApp.tap;
import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.postbar.datamanager.entityclass.Topic;
import com.gallano.postbar.photo.PhotoActivity;
import com.gallano.postbar.photo.PhotoAlbumActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;
import stubserver.PostBarApi;

/** The forum's second part: new topics with photos and a vote, the photo viewer, GIFs, the video space. */
@RunWith(RobolectricTestRunner.class)
public class PostBarNewTopicTest {
	/** The device's photos: Robolectric has no MediaStore provider, so the picker queries this table. */
	public static class Photos extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key, _display_name, latitude, longitude, bucket_id,"
					+ " bucket_display_name, _data, date_added integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			return db.query("images", columns, where, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	private Application app;

	@Before
	public void setUp() {
		TestApp.server();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A camera photo of w x h pixels in the MediaStore, taken at the given second. */
	private void photo(String name, int w, int h, long taken) throws Exception {
		File file = new File(app.getExternalFilesDir("DCIM"), name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366AA);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.BUCKET_ID, "camera");
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		row.put(MediaStore.Images.Media.DATE_ADDED, taken);
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}

	private static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands a finished screen's result to the screen that started it, as the system does. */
	private static void back(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static ListView list(Activity a, int id) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++)
			out.add(((Topic) rows(list).getItem(i)).getTitle());
		return out;
	}

	private static byte[] get(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void aSignedInUserWritesATopicWithTwoPickedPhotosAndAVote() throws Exception {
		TestApp.signIn();
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		photo("p1.jpg", 800, 600, 1000);
		photo("p2.jpg", 640, 480, 2000);
		photo("p3.jpg", 320, 240, 3000);
		FyzbPostBarTopicesActivity bar = Robolectric.buildActivity(FyzbPostBarTopicesActivity.class,
				new Intent(app, FyzbPostBarTopicesActivity.class).putExtra("postbarId", "3")).setup().get();
		final ListView topics = list(bar, R.id.plv_topics);
		waitFor(() -> titles(topics).size() > 0);
		click(bar.findViewById(R.id.fyzb_title_btn_right));
		FyzbPostBarNewTopicActivity screen = next(bar, FyzbPostBarNewTopicActivity.class);
		String title = "我的照片 " + System.nanoTime();
		((TextView) screen.findViewById(R.id.new_topic_name)).setText(title);
		((TextView) screen.findViewById(R.id.new_topic_content)).setText("昨晚现场拍的");

		// the picture panel, then the album: one photo ticked in the grid, one in the full view
		click(screen.findViewById(R.id.new_topic_camera));
		click(screen.findViewById(R.id.new_topic_add_pic));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.add_from_album));
		PhotoAlbumActivity albums = next(screen, PhotoAlbumActivity.class);
		click(albums.findViewById(R.id.fyzb_title_btn_right));
		ListView albumList = (ListView) albums.findViewById(R.id.album_listview);
		assertEquals("Camera ( 3 )", ((TextView) albumList.getAdapter().getView(0, null, albumList)
				.findViewById(R.id.photoalbum_item_name)).getText().toString());
		albumList.performItemClick(null, 0, 0);
		PhotoActivity grid = next(albums, PhotoActivity.class);
		AdapterView<?> photos = (AdapterView<?>) grid.findViewById(R.id.photo_gridview);
		click(photos.getAdapter().getView(0, null, photos).findViewById(R.id.selected_flag)); // p3, the newest
		click(photos.getAdapter().getView(2, null, photos).findViewById(R.id.item_image));
		FyzbPostbarSelectPicViewActivity full = next(grid, FyzbPostbarSelectPicViewActivity.class);
		click(full.findViewById(R.id.selected_flag)); // p1
		assertEquals("完成\n2/10", ((TextView) full.findViewById(R.id.selected_ok_btn)).getText().toString());
		click(full.findViewById(R.id.selected_ok_btn));
		back(grid, full);
		click(grid.findViewById(R.id.selected_ok_btn));
		back(albums, grid);
		click(albums.findViewById(R.id.selected_ok_btn));
		back(screen, albums);
		assertEquals("2", ((TextView) screen.findViewById(R.id.postbar_new_topic_pic_num)).getText().toString());

		// a vote with two options, saved, then the topic sent
		click(screen.findViewById(R.id.new_topic_compete));
		ListView vote = (ListView) screen.findViewById(R.id.compete_listview);
		String[] entries = { "拍得怎么样", "好", "一般" };
		for (int i = 0; i < entries.length; i++)
			((TextView) vote.getAdapter().getView(i, null, vote).findViewById(R.id.voting_content)).setText(entries[i]);
		click(screen.findViewById(R.id.fyzb_title_btn_right));
		assertEquals("投票内容保存成功！", ShadowToast.getTextOfLatestToast());
		int uploads = PostBarApi.uploads.size();
		click(screen.findViewById(R.id.fyzb_title_btn_right));
		waitFor(() -> screen.isFinishing());
		assertEquals("发帖成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(uploads + 2, PostBarApi.uploads.size());

		// the bar's list is read again: the topic with its pictures (as uploaded, served) and its vote
		back(bar, screen);
		waitFor(() -> titles(topics).contains(title));
		int at = titles(topics).indexOf(title);
		View row = rows(topics).getView(at, null, topics);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_image_icon).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_vote).getVisibility());
		Topic topic = (Topic) rows(topics).getItem(at);
		assertEquals("拍得怎么样", topic.getMsgContent().getVoteInfo().getTitle());
		assertEquals(2, topic.getMsgContent().getVoteInfo().getVoteOptions().size());
		List<Integer> widths = new ArrayList<Integer>();
		for (String url : topic.getMsgContent().getUrls()) {
			byte[] b = get(url);
			widths.add(BitmapFactory.decodeByteArray(b, 0, b.length).getWidth());
		}
		assertEquals(Arrays.asList(320, 800), widths);
	}

	@Test
	public void aTitleOrContentTooShortIsRefused() throws Exception {
		FyzbPostBarNewTopicActivity screen = Robolectric.buildActivity(FyzbPostBarNewTopicActivity.class,
				new Intent(app, FyzbPostBarNewTopicActivity.class).putExtra("postbarId", "3")).setup().get();
		((TextView) screen.findViewById(R.id.new_topic_content)).setText("内容够长了");
		click(screen.findViewById(R.id.fyzb_title_btn_right));
		assertEquals("请输入话题标题！", ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.new_topic_name)).setText("标题");
		((TextView) screen.findViewById(R.id.new_topic_content)).setText(" 好 ");
		click(screen.findViewById(R.id.fyzb_title_btn_right));
		assertEquals("帖子内容不能少于2字哦！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertFalse(screen.isFinishing());
	}

	/** The topic page of v1 (a picture and a GIF), its index-th picture tapped: the full-screen viewer. */
	private FyzbPostBarPhotoViewActivity viewer(int index) throws Exception {
		final FyzbPostBarTopicRepliesActivity topic = Robolectric.buildActivity(FyzbPostBarTopicRepliesActivity.class,
				new Intent(app, FyzbPostBarTopicRepliesActivity.class).putExtra("tid", "v1").putExtra("from", "videoNew")).setup().get();
		final ViewGroup pictures = (ViewGroup) topic.findViewById(R.id.fyzb_topic_content_pictures);
		waitFor(() -> pictures.getChildCount() == 2);
		click(pictures.getChildAt(index).findViewById(R.id.postbar_fit_width_image));
		return next(topic, FyzbPostBarPhotoViewActivity.class);
	}

	private static File[] saved() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "Pictures/fyzbDownload").listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void aPhotoOpensFullScreenAndIsSaved() throws Exception {
		FyzbPostBarPhotoViewActivity viewer = viewer(0);
		tap(viewer.findViewById(R.id.tv_save));
		assertTrue(ShadowToast.showedToast("即将保存第1张图片..."));
		waitFor(() -> saved().length == 1);
		assertTrue(saved()[0].getName().endsWith(".jpg"));
		assertEquals(160, BitmapFactory.decodeFile(saved()[0].getPath()).getWidth());
		assertEquals("图片已保存在" + saved()[0].getAbsolutePath() + "目录下!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGifIsShownFullScreenAndSavedAsServed() throws Exception {
		FyzbPostBarPhotoViewActivity viewer = viewer(1);
		final GifImageView gif = (GifImageView) viewer.findViewById(R.id.giv_item);
		waitFor(() -> gif.getDrawable() != null);
		assertEquals(120, ((BitmapDrawable) gif.getDrawable()).getBitmap().getWidth());
		tap(viewer.findViewById(R.id.tv_save));
		waitFor(() -> saved().length == 1);
		assertArrayEquals(get("http://media.host.example/upload/img/interview.gif"), Files.readAllBytes(saved()[0].toPath()));
	}

	@Test
	public void theVideoSpaceListsTheServersVideoTopics() throws Exception {
		FyzbPostBarVideoActivity space = Robolectric.buildActivity(FyzbPostBarVideoActivity.class,
				new Intent(app, FyzbPostBarVideoActivity.class).putExtra("name", "video").putExtra("postbarId", "2")).setup().get();
		assertEquals("视频", ((TextView) space.findViewById(R.id.fyzb_title_bar_title)).getText().toString());
		ViewGroup pages = (ViewGroup) space.findViewById(R.id.vp_content);
		final ListView newest = (ListView) ((PullToRefreshBase<?>) pages.getChildAt(0)).getRefreshableView();
		final ListView hot = (ListView) ((PullToRefreshBase<?>) pages.getChildAt(1)).getRefreshableView();
		waitFor(() -> titles(newest).size() == 2 && titles(hot).size() == 2);
		assertEquals(Arrays.asList("选手赛后采访", "决赛精彩集锦"), titles(newest));
		assertEquals(Arrays.asList("决赛精彩集锦", "选手赛后采访"), titles(hot));
		assertEquals(Arrays.asList("播放：5230次", "播放：1210次"), TestApp.texts(rows(hot), hot, R.id.tv_video_visit));

		newest.performItemClick(null, 1, 1);
		Intent opened = shadowOf(space).getNextStartedActivity();
		assertEquals(FyzbPostBarTopicRepliesActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("v2", opened.getStringExtra("tid"));
	}
}
