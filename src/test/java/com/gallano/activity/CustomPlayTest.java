package com.gallano.activity;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.activity.player.VideoPlayerActivity2;
import com.gallano.customplay.CustomPlayDataManager;
import com.gallano.filechooser.FileChooserActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PlayerApi;

/** The custom play list, opened by an Intent as its manifest entry allows, and lists imported from files. */
@RunWith(RobolectricTestRunner.class)
public class CustomPlayTest {
	private FyzbCustomPlayActivity screen;

	@Before
	public void setUp() {
		TestApp.server();
		screen = Robolectric.buildActivity(FyzbCustomPlayActivity.class, new Intent()).setup().get();
	}

	/** Imports the file through the import button and the file chooser; gives the dialog's result. */
	private String importFile(String name, String text, String charset) throws Exception {
		Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), text.getBytes(charset));
		if (screen.findViewById(R.id.btn_import) == null || !screen.findViewById(R.id.btn_import).isShown()) {
			screen.findViewById(R.id.iv_createnew).performClick();
		}
		screen.findViewById(R.id.btn_import).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, pick).setup().get();
		ListView files = (ListView) chooser.findViewById(R.id.file_list);
		int row = -1;
		for (int i = 0; i < files.getCount(); i++)
			if (name.equals(files.getItemAtPosition(i)))
				row = i;
		files.performItemClick(null, row, row);
		assertTrue(chooser.isFinishing());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView result = (TextView) dialog.findViewById(R.id.tv_result);
		waitFor(() -> result.getVisibility() == View.VISIBLE);
		dialog.findViewById(R.id.btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return result.getText().toString();
	}

	private List<String> listed() {
		ListView list = (ListView) screen.findViewById(R.id.lv_main);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		return names;
	}

	@Test
	public void listsImportedFromGbkAndUtf8FilesAreListedAndOnePlays() throws Exception {
		assertEquals("成功导入2个频道", importFile("sports.txt", "体育直播,http://live.apphost.example/stream/1001/a.m3u8\n"
				+ "体育直播,http://live.apphost.example/stream/1001/b.m3u8\n"
				+ "CCTV-5 体育,http://live.apphost.example/stream/1004/sd.m3u8\n", "GBK"));
		assertEquals("成功导入1个频道", importFile("games.tv",
				"游戏|英雄联盟赛事,http://live.apphost.example/stream/1004/hd.m3u8\n", "UTF-8"));
		List<String> names = listed();
		assertTrue(names.toString(), names.containsAll(Arrays.asList("体育直播", "CCTV5体育", "英雄联盟赛事")));
		assertEquals("英雄联盟赛事", names.get(0)); // newest first

		ListView list = (ListView) screen.findViewById(R.id.lv_main);
		Thread.sleep(600); // no fast click
		list.getAdapter().getView(names.indexOf("体育直播"), null, list).findViewById(R.id.ll_content).performClick();
		Intent play = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(VideoPlayerActivity2.class.getName(), play.getComponent().getClassName());
		assertEquals("体育直播", CustomPlayDataManager.instance().getCurrentPlayItem().getmName());
		VideoPlayerActivity2 player = Robolectric.buildActivity(VideoPlayerActivity2.class, play).setup().get();
		waitFor(() -> player.findViewById(R.id.progressView).getVisibility() == View.GONE);
		assertEquals("http://live.apphost.example/stream/1001/a.m3u8", PlayerApi.streamed.get(PlayerApi.streamed.size() - 1));
	}

	@Test
	public void aFileWithNoPlayableLineIsRefused() throws Exception {
		assertEquals(screen.getString(R.string.custom_import_failed),
				importFile("notes.txt", "体育直播,ftp://files.example/a\n没有地址的一行\n", "UTF-8"));
	}
}
