package com.gallano.activity.settings;

import air.fyzb3.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gallano.activity.CheckClientUpdateCallBack;
import com.gallano.activity.FyzbBaseActivity;
import com.gallano.ui.CheckClientUpdateDialog;
import com.gallano.update.Updater;
import com.gallano.util.FyzbSettings;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.UIUtils;

import java.io.File;

/**
 * 设置: a switch for each value FyzbSettings keeps, the danmaku region and speed (a tap takes the
 * next choice), the update check and logout. A new version chosen in the update dialog is
 * downloaded to GlobalConfig.getUpdateClientFile() and handed to the installer.
 */
public class FyzbSettingsActivity extends FyzbBaseActivity implements CheckClientUpdateCallBack,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private static final int[] SWITCHES = { R.id.settings_player_ratio, R.id.settings_only_wifi,
			R.id.settings_auto_refresh_img, R.id.settings_auto_refresh_channellist, R.id.settings_hardware_decode,
			R.id.settings_zhangyu_play, R.id.settings_push_playbill, R.id.settings_push_playrecommend,
			R.id.settings_push_gamble, R.id.settings_push_postbar, R.id.settings_danmaku_display,
			R.id.settings_danmaku_bigtext, R.id.settings_danmaku_nickname, R.id.settings_danmaku_shadow };

	private final FyzbSettings settings = FyzbSettings.instance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		((TextView) findViewById(R.id.fyzb_title_bar_title)).setText(R.string.settings_title);
		findViewById(R.id.fyzb_title_btn_left).setOnClickListener(this);
		for (int id : SWITCHES) {
			CheckBox box = (CheckBox) findViewById(id);
			box.setChecked(isOn(id));
			box.setOnCheckedChangeListener(this);
		}
		for (int id : new int[] { R.id.settings_danmaku_region, R.id.settings_danmaku_speed,
				R.id.settings_check_update, R.id.settings_logout }) {
			findViewById(id).setOnClickListener(this);
		}
		((TextView) findViewById(R.id.settings_check_update)).setText(getString(R.string.settings_check_update,
				GlobalConfig.instance().getClientVersion()));
		showChoices();
	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.settings_logout).setVisibility(
				GlobalConfig.instance().getUserInfo().checkLogin() ? View.VISIBLE : View.GONE);
	}

	private boolean isOn(int id) {
		switch (id) {
			case R.id.settings_player_ratio: return settings.isPlayer_enableFullScreen();
			case R.id.settings_only_wifi: return settings.isPlayer_enableOnlyInWifiPlay();
			case R.id.settings_auto_refresh_img: return settings.isAutoRefreshImg();
			case R.id.settings_auto_refresh_channellist: return settings.isAutoRefreshChannellist();
			case R.id.settings_hardware_decode: return settings.isMediaCodecEnable();
			case R.id.settings_zhangyu_play: return settings.isEnableZhangyuPlay();
			case R.id.settings_push_playbill: return settings.isPush_enablePlaybill();
			case R.id.settings_push_playrecommend: return settings.isPush_enablePlayrecommend();
			case R.id.settings_push_gamble: return settings.isPush_enableGamble();
			case R.id.settings_push_postbar: return settings.isPush_enablePostbar();
			case R.id.settings_danmaku_display: return settings.isDanmaku_enableDisplay();
			case R.id.settings_danmaku_bigtext: return settings.isDanmaku_enableBigText();
			case R.id.settings_danmaku_nickname: return settings.isDanmaku_enableNickname();
			default: return settings.isDanmaku_enableShadow();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean on) {
		switch (box.getId()) {
			case R.id.settings_player_ratio: settings.setPlayer_enableFullScreen(on); break;
			case R.id.settings_only_wifi: settings.setPlayer_enableOnlyInWifiPlay(on); break;
			case R.id.settings_auto_refresh_img: settings.setAutoRefreshImg(on); break;
			case R.id.settings_auto_refresh_channellist: settings.setAutoRefreshChannellist(on); break;
			// the user's switch is this device's; the global one is the player kernel's
			case R.id.settings_hardware_decode: settings.setUseMediaCodec_local(on); break;
			case R.id.settings_zhangyu_play: settings.setEnableZhangyuPlay(on); break;
			case R.id.settings_push_playbill: settings.setPush_enablePlaybill(on); break;
			case R.id.settings_push_playrecommend: settings.setPush_enablePlayrecommend(on); break;
			case R.id.settings_push_gamble: settings.setPush_enableGamble(on); break;
			case R.id.settings_push_postbar: settings.setPush_enablePostbar(on); break;
			case R.id.settings_danmaku_display: settings.setDanmaku_enableDisplay(on); break;
			case R.id.settings_danmaku_bigtext: settings.setDanmaku_enableBigText(on); break;
			case R.id.settings_danmaku_nickname: settings.setDanmaku_enableNickname(on); break;
			case R.id.settings_danmaku_shadow: settings.setDanmaku_enableShadow(on); break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fyzb_title_btn_left:
				finish();
				break;
			case R.id.settings_danmaku_region:
				settings.setDanmaku_dispalyRegion_Index((settings.getDanmaku_dispalyRegion_Index() + 1)
						% getResources().getStringArray(R.array.danmakudisplayregion).length);
				showChoices();
				break;
			case R.id.settings_danmaku_speed:
				settings.setDanmaku_textSpeed_Index((settings.getDanmaku_textSpeed_Index() + 1)
						% getResources().getStringArray(R.array.danmakuspeed).length);
				showChoices();
				break;
			case R.id.settings_check_update:
				new CheckClientUpdateDialog(this, this).show();
				break;
			case R.id.settings_logout:
				GlobalConfig.instance().getUserInfo().logout();
				v.setVisibility(View.GONE);
				break;
		}
	}

	private void showChoices() {
		((TextView) findViewById(R.id.settings_danmaku_region)).setText(getString(R.string.settings_danmaku_region,
				settings.getDanmaku_dispalyRegion()));
		((TextView) findViewById(R.id.settings_danmaku_speed)).setText(getString(R.string.settings_danmaku_speed,
				settings.getDanmaku_textSpeed()));
	}

	/** "Update" in the dialog: the new version's file, then the installer. */
	@Override
	public void onCheckStart() {
		final Updater updater = GlobalConfig.instance().getUpdater();
		final String file = GlobalConfig.instance().getUpdateClientFile();
		UIUtils.showToast(this, R.string.settings_update_downloading);
		new Thread() {
			@Override
			public void run() {
				final boolean done = HttpUtil.download(updater.getUrl(), file);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!done) {
							UIUtils.showToast(getApplicationContext(), R.string.settings_update_failed);
							return;
						}
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						install.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
						getApplicationContext().startActivity(install);
					}
				});
			}
		}.start();
	}

	@Override
	public void onCheckComplete() {
	}
}
