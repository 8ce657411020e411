/*
 * Hosts the custom-play screen, which shows either a channel list or a create-new view, each
 * driven by its own proxy. The int field state records which view is active and decides what the
 * two title-bar buttons and the back key do. While the list is in delete mode, callbacks from the
 * list proxy report how much is selected, and the buttons are relabelled to match. Files are
 * picked through an in-app file chooser and then passed to an import dialog. When playback returns
 * with a delete result, the named channel is removed from the shared data manager.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallano.customplay.CustomPlayCreateNewProxy;
import com.gallano.customplay.CustomPlayDataManager;
import com.gallano.customplay.CustomPlayListProxy;
import com.gallano.customplay.EmptyListCallBack;
import com.gallano.customplay.ImportCustomPlayFileDialog;
import com.gallano.customplay.SelectedStateChangeCallBack;
import com.gallano.filechooser.FileChooserActivity;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.util.UIUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class FyzbCustomPlayActivity extends FyzbBaseActivity {

	public static final int REQUEST_PLAY_CHANNEL = 0x10;
	public static final int RESULT_DELETE_CHANNEL = 0x20;
	public static final String CHANNEL_NAME_TO_DELETE = "channel_name";
	/**
	 * View states. EMPTYIN is the create-new view reached because there were no channels, so back
	 * leaves the activity. CREATE_NEW is the same view opened from the list, so back returns to
	 * the list.
	 */
	private static int STATE_CREATE_NEW_EMPTYIN = -1;
	private static int STATE_LIST = 0;
	private static int STATE_LIST_DELETE = 1;
	private static int STATE_CREATE_NEW = 2;
	// 删除模式下的选中状态
	private static final int STATE_SELECTED_EMPTY = 11; // 全部未选中
	private static final int STATE_SELECTED_HALF = 12; // 部分选中
	private static final int STATE_SELECTED_FULL = 13; // 全部选中
	public View mTitleBar;
	private Button mBtnLeft;
	private Button mBtnRight;
	/**
	 * Holds one of the STATE_ values above. Every button handler and onBackPressed branches on it.
	 */
	private int state;
	private CustomPlayCreateNewProxy mCreateNewProxy;
	private CustomPlayListProxy mListProxy;
	private int REQUEST_CODE_FOR_TXT = 17;
	private int REQUEST_CODE_FOR_TXT_INTERNAL = 18;

	/**
	 * Meaningful only while state is STATE_LIST_DELETE. SwitchDeleteMode(true) sets it, and the
	 * selection callbacks update it.
	 */
	private int selectState = STATE_SELECTED_EMPTY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_customplay);

		mTitleBar = findViewById(R.id.fyzb_title_bar);

		((TextView) findViewById(R.id.fyzb_title_bar_title)).setText(R.string.tab_customplay);

		mBtnLeft = (Button) findViewById(R.id.fyzb_title_btn_left);
		mBtnLeft.setBackgroundResource(R.drawable.fyzb_btn_back_inverse);
		mBtnLeft.setPadding(0, 0, 0, 0);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In delete mode the left button toggles the selection. An empty or partial
				// selection becomes a full selection, and a full selection is cleared. In any
				// other state the button acts as back.
				if (state == STATE_LIST_DELETE) {
					switch (selectState) {
					case STATE_SELECTED_EMPTY:
					case STATE_SELECTED_HALF:
						SelectedAll(true);
						break;
					case STATE_SELECTED_FULL:
						SelectedAll(false);
						break;
					default:
						break;
					}
				} else {
					onBackPressed();
				}
			}
		});

		mBtnRight = (Button) findViewById(R.id.fyzb_title_btn_right);
		mBtnRight.setText(R.string.button_edit);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In delete mode with nothing selected, the button only cancels. With some or all
				// items selected, it deletes them first and then leaves delete mode. From the list
				// it enters delete mode. The create-new states fall through and do nothing.
				if (state == STATE_LIST_DELETE) {
					switch (selectState) {
					case STATE_SELECTED_EMPTY:
						SwitchDeleteMode(false);
						break;
					case STATE_SELECTED_HALF:
					case STATE_SELECTED_FULL:
						DoDelete();
						SwitchDeleteMode(false);
						break;
					default:
						break;
					}
				} else if (state == STATE_LIST) {
					mBtnRight.setText(R.string.button_complete);
					SwitchDeleteMode(true);
				}
			}
		});

		// 列表为空时切换到新建界面
		EmptyListCallBack emptycallback = new EmptyListCallBack() {
			@Override
			public void IntoEmpty() {
				mBtnRight.setText(R.string.button_edit);
				// The order matters here. Leaving delete mode turns STATE_LIST_DELETE back into
				// STATE_LIST, which ShowCreateNewView requires before it will swap views. Only
				// after that is state marked EMPTYIN, so that back then exits the activity.
				SwitchDeleteMode(false);
				ShowCreateNewView();
				state = STATE_CREATE_NEW_EMPTYIN;
			}
		};

		// Relabels the buttons from the selection count. With none selected the right button
		// offers cancel; with some or all selected it offers delete. The left button offers
		// select-all, or undo when everything is selected.
		SelectedStateChangeCallBack selectcallback = new SelectedStateChangeCallBack() {

			@Override
			public void intoEmpty() {

				if (mBtnRight != null)
					mBtnRight.setText(R.string.button_cancel);
				if (mBtnLeft != null) {
					// Background 0 removes the back-arrow drawable, so the button shows a text
					// label instead.
					mBtnLeft.setBackgroundResource(0);
					mBtnLeft.setPadding(0, 0, 0, 0);
					mBtnLeft.setText(R.string.button_select_all);
				}
				selectState = STATE_SELECTED_EMPTY;
			}

			@Override
			public void intoHalf() {
				mBtnRight.setText(R.string.button_delete);
				mBtnLeft.setBackgroundResource(0);
				mBtnLeft.setPadding(0, 0, 0, 0);
				mBtnLeft.setText(R.string.button_select_all);
				selectState = STATE_SELECTED_HALF;
			}

			@Override
			public void intoFull() {
				mBtnRight.setText(R.string.button_delete);
				mBtnLeft.setBackgroundResource(0);
				mBtnLeft.setPadding(0, 0, 0, 0);
				mBtnLeft.setText(R.string.button_undo);
				selectState = STATE_SELECTED_FULL;
			}
		};

		// Picks the starting view from the stored data. The proxy given true corresponds to the
		// starting view. The edit button is hidden when starting in create-new, since there is
		// nothing to edit.
		if (CustomPlayDataManager.instance().isEmpty()) {
			mListProxy = new CustomPlayListProxy(this, false, emptycallback, selectcallback);
			mCreateNewProxy = new CustomPlayCreateNewProxy(this, true);
			mBtnRight.setVisibility(View.GONE);
			state = STATE_CREATE_NEW_EMPTYIN;
		} else {
			mListProxy = new CustomPlayListProxy(this, true, emptycallback, selectcallback);
			mCreateNewProxy = new CustomPlayCreateNewProxy(this, false);
			mBtnRight.setVisibility(View.VISIBLE);
			state = STATE_LIST;
		}

		// Paired with onEventEnd in onDestroy.
		FyzbStatProxy.instance().onEventStart(this, StatEnum.STANDING_PAGE, "customplay");
	}

	/**
	 * Acts only from STATE_LIST; calls in any other state are ignored.
	 */
	public void ShowCreateNewView() {
		if (state == STATE_LIST) {
			
			mListProxy.hideView(false);
			mCreateNewProxy.showView(false);
			
			state = STATE_CREATE_NEW;
			mBtnRight.setVisibility(View.GONE);
		}
	}

	public void ShowListView() {
		// The two create-new entry states pass different flags to the proxies when switching back.
		// In both cases the result is STATE_LIST with the edit button visible.
		if (state == STATE_CREATE_NEW_EMPTYIN) {
			mListProxy.showView(false);
			mCreateNewProxy.hideView(false);
			state = STATE_LIST;
			mBtnRight.setVisibility(View.VISIBLE);
		} else if (state == STATE_CREATE_NEW) {
			mListProxy.showView(true);
			mCreateNewProxy.hideView(true);
			state = STATE_LIST;
			mBtnRight.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Entering delete mode always starts with nothing selected. Leaving it restores the back arrow
	 * and the edit label. State is left unchanged if a create-new view is active, which IntoEmpty
	 * relies on. The proxy is toggled only when its mode differs from isIn, so repeated calls are
	 * harmless.
	 */
	public void SwitchDeleteMode(boolean isIn) {
		if (mListProxy != null) {
			if (isIn) {
				FyzbStatProxy.instance().onEvent(this, StatEnum.CUSTOMPLAY, "list_modify");
				state = STATE_LIST_DELETE;
				mBtnRight.setText(R.string.button_cancel);
				mBtnLeft.setBackgroundResource(0);
				mBtnLeft.setPadding(0, 0, 0, 0);
				mBtnLeft.setText(R.string.button_select_all);
				selectState = STATE_SELECTED_EMPTY;
			} else {
				mBtnLeft.setBackgroundResource(R.drawable.fyzb_btn_back_inverse);
				mBtnLeft.setPadding(0, 0, 0, 0);
				mBtnLeft.setText("");
				mBtnRight.setText(R.string.button_edit);
				if (state != STATE_CREATE_NEW_EMPTYIN && state != STATE_CREATE_NEW) {
					state = STATE_LIST;
				}
			}
			if (mListProxy.isInDeleteMode() != isIn) {
				mListProxy.SwitchDeleteMode(isIn);
			}
		}
	}

	/**
	 * Both helpers below forward only when the list proxy reports it is in delete mode.
	 */
	private void DoDelete() {
		if (mListProxy.isInDeleteMode()) {
			mListProxy.DoDelete();
		}
	}

	private void SelectedAll(boolean selected) {
		if (mListProxy.isInDeleteMode()) {
			mListProxy.SelectedAll(selected);
		}
	}

	@Override
	public void onBackPressed() {
		// From EMPTYIN or LIST, back finishes with a slide-right transition. From CREATE_NEW it
		// returns to the list, and from delete mode it only leaves delete mode.
		if (state == STATE_CREATE_NEW_EMPTYIN) {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else if (state == STATE_CREATE_NEW) {
			ShowListView();
		} else if (state == STATE_LIST_DELETE) {
			SwitchDeleteMode(false);
		} else if (state == STATE_LIST) {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	@Override
	protected void onDestroy() {
		// Both proxies are released before the standing-page stat ends. Both are always created in
		// onCreate.
		mListProxy.onDestory();
		mCreateNewProxy.onDestory();
		FyzbStatProxy.instance().onEventEnd(this, StatEnum.STANDING_PAGE, "customplay");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 处理文件的导入
	public void importFile() {
		useInternalFileChooser();
	}

	/**
	 * The chooser is limited to .txt and .tv files, in lower and upper case. Any exception while
	 * starting it is reported with a toast.
	 */
	private void useInternalFileChooser() {
		try {
			Intent i = new Intent(this, FileChooserActivity.class);
			ArrayList<String> extensions = new ArrayList<String>();
			extensions.add(".txt");
			extensions.add(".tv");
			extensions.add(".TV");
			extensions.add(".TXT");
			i.putStringArrayListExtra("filterFileExtension", extensions);

			startActivityForResult(i, REQUEST_CODE_FOR_TXT_INTERNAL);
		} catch (Exception e) {
			UIUtils.showToast(this, R.string.custom_no_filemanager);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The two request codes deliver the path differently. For REQUEST_CODE_FOR_TXT it comes as
		// the path part of the result's data URI. For the internal chooser it comes in the
		// "fileSelected" extra. A cancelled result or a parse failure leaves sPath null, and no
		// dialog is shown.
		if (REQUEST_CODE_FOR_TXT == requestCode || REQUEST_CODE_FOR_TXT_INTERNAL == requestCode) {
			String sPath = null;
			if (RESULT_OK == resultCode) {
				if (REQUEST_CODE_FOR_TXT == requestCode) {
					String URIname = data.getDataString();
					try {
						sPath = new URI(URIname).getPath();
					} catch (URISyntaxException e) {
					}
				}

				if (REQUEST_CODE_FOR_TXT_INTERNAL == requestCode) {
					sPath = null;
					try {
						sPath = data.getExtras().getString("fileSelected");
					} catch (Exception e) {
					}
				}
			}

			if (sPath != null) {
				// 弹出dialog，选择导入
				ImportCustomPlayFileDialog importdialog;
				// Above API level 11 the dialog is built with the app's dialog theme.
				if (Build.VERSION.SDK_INT > 11) {
					importdialog = new ImportCustomPlayFileDialog(FyzbCustomPlayActivity.this, R.style.Theme_Fyzb_Dialog, sPath);
				} else {
					importdialog = new ImportCustomPlayFileDialog(FyzbCustomPlayActivity.this, sPath);
				}
				importdialog.setTitle(R.string.custom_import_file);
				importdialog.show();
				// After the dialog closes, if any channels now exist, the list is shown.
				// ShowListView acts only from a create-new state, so a dismiss while the list is
				// already showing changes nothing.
				importdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

						if (!CustomPlayDataManager.instance().isEmpty()) {
							ShowListView();
						}

					}
				});
			}
		} else if (REQUEST_PLAY_CHANNEL == requestCode) {
			// 从播放界面返回，是否删除了播放的频道。
			if (RESULT_DELETE_CHANNEL == resultCode) {
				// delete the channel

				String channelName = data.getExtras().getString(CHANNEL_NAME_TO_DELETE);

				// The channel name comes from the CHANNEL_NAME_TO_DELETE extra of the playback
				// result. The channel is removed from the shared data, and then the list proxy is
				// told to refresh.
				CustomPlayDataManager.instance().removeItem(channelName);
				mListProxy.updataData();

			}
		}

	}
}
