/*
 * Builds a new post-bar topic from a title, body text, up to ten photos and an optional vote, then
 * submits it through PostBarManager.openTopic and reports upload progress and results. The screen
 * has two modes held in curFlag: editing shows the text and photo panel, voting shows the vote
 * list, and switchEditState flips between them and relabels the right title button. Selected
 * photos live in PostbarPhotoManager and are copied into photoSelectedList with one extra
 * placeholder entry appended at the end, which HListViewAdapter draws as the add-photo tile. Vote
 * entries live in votingItems, where index 0 is the vote topic and later indexes are options,
 * edited in place by VotingListAdapter rows. One ClickListener instance handles every button,
 * including buttons inside dialogs and list rows, by switching on the view id.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.postbar.PostbarPhotoManager;
import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.postbar.datamanager.entityclass.MsgContent;
import com.gallano.postbar.datamanager.entityclass.OpenTopicResult;
import com.gallano.postbar.datamanager.listener.OpenTopicListener;
import com.gallano.postbar.photo.PhotoAlbumActivity;
import com.gallano.postbar.photo.PhotoItem;
import com.gallano.ui.FyzbMarqueeTextView;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FyzbPostBarNewTopicActivity extends FyzbBaseActivity {
	/**
	 * Minimum trimmed body length checked when posting; a one-character body such as "a" is
	 * rejected with a toast.
	 */
	private static final int NEW_TOPIC_CONTENT_MIN_LEN=2;
	/**
	 * Upper bound on trimmed body length, enforced live by the body TextWatcher and shown in the
	 * "n/3000" counter.
	 */
	private static final int NEW_TOPIC_CONTENT_MAX_LEN=3000;
	/**
	 * curFlag value for the text-and-photo panel; FLAG_VOTING is the value for the vote list
	 * panel.
	 */
	private static final int FLAG_EDITING = 100;
	private static final int FLAG_VOTING = 200;
	/**
	 * Output path of the current camera capture, set just before the camera intent starts and read
	 * back in onActivityResult.
	 */
	private String currentTakePicPath="";
	private String postBarID="";
	private Button fyzb_title_btn_left;
	private TextView postNewTopicBtn;
	private TextView new_topic_add_pic;
	private ImageView new_topic_camera;
	private ImageView new_topic_compete;
	private InputMethodManager imm;
	private EditText new_topic_name;
	private EditText new_topic_content;
	private ClickListener clickListener;
	private FocusListener focusListener;
	private RelativeLayout new_topic_pic_content;
	private HListView hlv_selected_photo;
	/**
	 * Mirrors the manager's selected photos plus one trailing placeholder, so size() - 1 is the
	 * real photo count and size() > 1 means at least one photo is attached.
	 */
	private List<PhotoItem> photoSelectedList;
	private HListViewAdapter hListViewAdapter;
	private PhotoItem defaultPhoto;
	private AlertDialog pisDig;
	private AlertDialog progressDig; 
	private TextView progress_detials;
	private ProgressBar sending_topic_progress;
	private TextView cancel_sending_btn;
	private TextView select_pic_num;
	private TextView new_topic_left_can_input;
	
	
	/**
	 * Last upload progress values shown in the sending dialog; -1 means nothing has been reported
	 * yet, and onProgress compares against them to skip small updates.
	 */
	private int mCurrentPic=-1;
	private int mCurrentPicProgress=-1;
	private int mSumPic=-1;
	
	private LinearLayout postbar_new_topic_content;
	private LinearLayout postbar_new_topic_compete;
	private TextView postbar_new_topic_voting_add_item;
	private ListView compete_listview;
	
	private VotingListAdapter votingListAdapter;
	
	/**
	 * Vote entries: index 0 is the topic, indexes 1 and up are options; rows store trimmed text
	 * here as the user types.
	 */
	private ArrayList<String> votingItems;
	
	/**
	 * Which panel is showing; onBackPressed and the right title button behave differently per
	 * mode.
	 */
	private int curFlag=FLAG_EDITING;
	
	private ImageView clear_voting_btn;
	private TextView voting_num;
	private FyzbMarqueeTextView postbar_voting_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_postbar_new_topic);
		votingItems=new ArrayList<String>();
		// Post-bar id passed in by the caller and forwarded unchanged to openTopic.
		postBarID = this.getIntent().getStringExtra("postbarId");
		clickListener = new ClickListener();
		focusListener = new FocusListener();
		postNewTopicBtn = (TextView) this.findViewById(R.id.fyzb_title_btn_right);
		new_topic_left_can_input=(TextView) this.findViewById(R.id.new_topic_left_can_input);
		postbar_new_topic_content=(LinearLayout) this.findViewById(R.id.postbar_new_topic_content);
		postbar_new_topic_compete=(LinearLayout) this.findViewById(R.id.postbar_new_topic_compete);
		new_topic_compete=(ImageView) this.findViewById(R.id.new_topic_compete);
		postbar_new_topic_voting_add_item=(TextView) this.findViewById(R.id.postbar_new_topic_voting_add_item);
		new_topic_compete.setOnClickListener(clickListener);
		postbar_new_topic_voting_add_item.setOnClickListener(clickListener);
		compete_listview=(ListView) this.findViewById(R.id.compete_listview);
		//初始投票主题，投票选项1、2
		votingItems.add("");
		votingItems.add("");
		votingItems.add("");
		votingListAdapter=new VotingListAdapter();
		compete_listview.setAdapter(votingListAdapter);
		votingListAdapter.notifyDataSetChanged();
		
		// The placeholder is appended right after loading so the photo strip always ends with the
		// add-photo tile, matching updateSelectedPhotoField.
		photoSelectedList = PostbarPhotoManager.instance().getSelectedPhotoItems();
		select_pic_num=(TextView) this.findViewById(R.id.postbar_new_topic_pic_num);
		voting_num=(TextView) this.findViewById(R.id.postbar_new_topic_voting_num);
		postbar_voting_title=(FyzbMarqueeTextView) this.findViewById(R.id.postbar_voting_title);
		clear_voting_btn=(ImageView) this.findViewById(R.id.clear_voting_btn);
		clear_voting_btn.setOnClickListener(clickListener);
		
		defaultPhoto = new PhotoItem();
		photoSelectedList.add(defaultPhoto);
		fyzb_title_btn_left = (Button) this.findViewById(R.id.fyzb_title_btn_left);
		new_topic_add_pic = (TextView) this.findViewById(R.id.new_topic_add_pic);
		new_topic_camera = (ImageView) this.findViewById(R.id.new_topic_camera);
		new_topic_pic_content = (RelativeLayout) this.findViewById(R.id.new_topic_pic_content);
		new_topic_name = (EditText) this.findViewById(R.id.new_topic_name);
		new_topic_content = (EditText) this.findViewById(R.id.new_topic_content);
		hlv_selected_photo = (HListView) this.findViewById(R.id.hlv_selected_photo);
		hListViewAdapter = new HListViewAdapter();
		hlv_selected_photo.setAdapter(hListViewAdapter);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		postNewTopicBtn.setOnClickListener(clickListener);
		fyzb_title_btn_left.setOnClickListener(clickListener);
		new_topic_add_pic.setOnClickListener(clickListener);
		new_topic_camera.setOnClickListener(clickListener);
		new_topic_name.setOnClickListener(clickListener);
		new_topic_content.setOnClickListener(clickListener);
		new_topic_name.setOnFocusChangeListener(focusListener);
		new_topic_content.setOnFocusChangeListener(focusListener);
		// Keeps the character counter in step with the body and trims text that goes past the
		// maximum.
		new_topic_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Length is measured on trimmed text, so leading or trailing whitespace does not
				// count toward the limit.
				if(s.toString().trim().length()>NEW_TOPIC_CONTENT_MAX_LEN){
					UIUtils.showToast(getApplicationContext(), "帖子内容不能超过3000字哦！");
					// Replacing the text fires afterTextChanged again; the new trimmed length is
					// exactly 3000, so that second pass takes the else branch. Pasting 3005
					// characters leaves the first 3000 with the cursor at the end.
					new_topic_content.setText(s.toString().trim().substring(0, NEW_TOPIC_CONTENT_MAX_LEN));
					new_topic_left_can_input.setText(NEW_TOPIC_CONTENT_MAX_LEN+"/"+NEW_TOPIC_CONTENT_MAX_LEN);
					new_topic_content.setSelection(NEW_TOPIC_CONTENT_MAX_LEN);
				}else{
					new_topic_left_can_input.setText(s.toString().trim().length()+"/"+NEW_TOPIC_CONTENT_MAX_LEN);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the strip from the manager each time the screen returns, which picks up photos
		// chosen in the album screen.
		updateSelectedPhotoField();
	}
	/**
	 * Shows the album/camera chooser; both options are wired to clickListener, which dismisses
	 * this dialog through the pisDig field before acting.
	 */
	private void showAddPicDialog() {
		pisDig = new AlertDialog.Builder(this)
				.create();
		pisDig.show();
		Window win = pisDig.getWindow();
		// 一定要设置Content，所有弹出框的关闭，最后都是通过dialog.dismiss方法
		win.setContentView(R.layout.postbar_add_pic_dialog);
		TextView add_from_album = (TextView) win.findViewById(R.id.add_from_album);
		TextView add_from_camera = (TextView) win.findViewById(R.id.add_from_camera);
		add_from_album.setOnClickListener(clickListener);
		add_from_camera.setOnClickListener(clickListener);
		pisDig.setCancelable(true);
		pisDig.setCanceledOnTouchOutside(true);
	}

	
	/**
	 * Opens a non-cancelable progress dialog so only the cancel button inside it can stop sending;
	 * the progress bar is shown only when photos are being uploaded.
	 */
	private void showSendingPorgressDialog(boolean hasProgress){
		progressDig = new AlertDialog.Builder(this).create();
		progressDig.show();
		Window win = progressDig.getWindow();
		win.setContentView(R.layout.postbar_sending_progress_dialog);
		sending_topic_progress =(ProgressBar) win.findViewById(R.id.sending_topic_progress); 
		progress_detials=(TextView) win.findViewById(R.id.progress_detials);
		sending_topic_progress.setVisibility(hasProgress?View.VISIBLE:View.INVISIBLE);
		cancel_sending_btn=(TextView) win.findViewById(R.id.cancel_sending_btn);
		cancel_sending_btn.setOnClickListener(clickListener);
		progressDig.setCancelable(false);
		progressDig.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Chooses between the photo strip and the plain add-picture button based on whether any real
	 * photo is selected beyond the placeholder.
	 */
	private void switchAddPicField() {
		if (photoSelectedList.size() > 1) {
			hlv_selected_photo.setVisibility(View.VISIBLE);
			new_topic_add_pic.setVisibility(View.GONE);
		} else {
			hlv_selected_photo.setVisibility(View.GONE);
			new_topic_add_pic.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A RESULT_OK result is handled as a finished camera capture; result code 100001 only
		// refreshes the photo strip from the manager.
		switch (resultCode) {
		case RESULT_OK:
			// The path is captured now into a final local, so the scan callback looks up exactly
			// the file this capture wrote.
			final String destFile = currentTakePicPath;
			// The new file is scanned into the media store first so that the photo manager can
			// find it by path before it is added to the selection.
			MediaScannerConnection.scanFile(this, new String[]{destFile}, null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
					// The scan callback is not run on the UI thread, so the selection change and
					// strip refresh are posted to it.
					FyzbPostBarNewTopicActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PhotoItem item = PostbarPhotoManager.instance().getPhotoItemByURI(destFile);
							if(item!=null){
								PostbarPhotoManager.instance().addSelectedPhotoItem(item);
								PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
								updateSelectedPhotoField();
							}else{
								UIUtils.showToast(getApplicationContext(), "获取照片失败,请稍后再试.");
							}
						}
					});
					// Runs on the scan callback thread after the UI work has been posted.
					PostbarPhotoManager.instance().refreshAlbums();
				}
			});
			break;
		case 100001:
			updateSelectedPhotoField();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In editing mode an empty draft leaves at once; a draft with title, body or any photo
		// asks for confirmation first.
		if(curFlag==FLAG_EDITING){
			if(!StringUtils.isNotEmpty(this.new_topic_name.getText().toString().trim())
					&&!StringUtils.isNotEmpty(this.new_topic_content.getText().toString().trim())
					&&this.photoSelectedList.size()<=1){
				// Clears both the confirmed and temporary photo selections in the shared manager
				// so the next new topic starts empty.
				PostbarPhotoManager.instance().clearSelectedPhotoItems();
				PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
				PostbarPhotoManager.instance().syncSelectedPhotoItems();
				super.onBackPressed();
			}else{
				AlertDialog.Builder builder;
				// Newer platform levels get the app's dialog theme; older ones fall back to the
				// default builder.
				if(Build.VERSION.SDK_INT>11){
					builder = new AlertDialog.Builder(this,R.style.Theme_Fyzb_AlertDialog);
				}else{
					builder = new AlertDialog.Builder(this);
				}
				builder.setTitle("提示").setMessage( "未保存的内容将丢失，是否确认返回？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
								PostbarPhotoManager.instance().clearSelectedPhotoItems();
								PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
								PostbarPhotoManager.instance().syncSelectedPhotoItems();
								FyzbPostBarNewTopicActivity.this.finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}).setCancelable(true);

				AlertDialog dialog = builder.create();
				if (dialog != null && dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (Exception ex) {
					}
				}
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.show();
			}
		}else{
			// In voting mode any non-blank entry counts as unsaved vote content that needs
			// confirmation before it is discarded.
			boolean flag=false;
			for(int i=0;i<votingItems.size();i++){
				if(StringUtils.isNotEmpty(votingItems.get(i).trim())){
					flag=true;
				}
			}
			if(flag){
				AlertDialog.Builder builder;
				if(Build.VERSION.SDK_INT>11){
					builder = new AlertDialog.Builder(this,R.style.Theme_Fyzb_AlertDialog);
				}else{
					builder = new AlertDialog.Builder(this);
				}
				builder.setTitle("提示").setMessage( "未保存的内容将丢失，是否确认返回？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
								// Discarding a vote returns to the editing panel and resets the
								// list to three blank entries.
								switchEditState(FLAG_EDITING);
								clearVotingItems();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}).setCancelable(true);

				AlertDialog dialog = builder.create();
				if (dialog != null && dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (Exception ex) {
					}
				}
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.show();
			}else{
				switchEditState(FLAG_EDITING);
				clearVotingItems();
			}
		}
		
	}
	
	/**
	 * Values other than the two flags leave the screen unchanged.
	 */
	private void switchEditState(int flag){
		if(flag==FLAG_EDITING){
			this.postbar_new_topic_compete.setVisibility(View.GONE);
			this.postbar_new_topic_content.setVisibility(View.VISIBLE);
			this.postNewTopicBtn.setText("发表");
			curFlag=FLAG_EDITING;	
		}else if(flag==FLAG_VOTING){
			this.postbar_new_topic_compete.setVisibility(View.VISIBLE);
			this.postbar_new_topic_content.setVisibility(View.GONE);
			this.postNewTopicBtn.setText("保存");
			curFlag=FLAG_VOTING;
		}
	}
	/**
	 * Shared handler for title buttons, panel toggles, dialog buttons and list-row buttons,
	 * selected by view id.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fyzb_title_btn_left:
				// Marks the result as cancelled before the normal back handling, which may still
				// show a confirmation dialog.
				FyzbPostBarNewTopicActivity.this.setResult(RESULT_CANCELED);
				onBackPressed();
				break;
			case R.id.fyzb_title_btn_right:
				// In editing mode this button posts the topic; in voting mode the same button
				// saves the vote and returns to editing.
				if(curFlag==FLAG_EDITING){
					if (StringUtils.isEmpty(new_topic_name.getText().toString().trim())) {
						UIUtils.showToast(getApplicationContext(), "请输入话题标题！");
					} else if (StringUtils.isEmpty(new_topic_content.getText().toString().trim())) {
						UIUtils.showToast(getApplicationContext(), "请输入话题内容！");
					} else if (new_topic_content.getText().toString().trim().length()<NEW_TOPIC_CONTENT_MIN_LEN) {
						UIUtils.showToast(getApplicationContext(), "帖子内容不能少于"+NEW_TOPIC_CONTENT_MIN_LEN+"字哦！");
					} else {
						// The placeholder entry means size() > 1 exactly when there is at least
						// one photo to upload.
						showSendingPorgressDialog(photoSelectedList.size()>1);
						LinkedList<String> uris= new LinkedList<String>(); 
						// Stops one short of the end to leave out the trailing placeholder; with
						// two photos the list size is 3 and paths at 0 and 1 are sent.
						for(int i=0;i<photoSelectedList.size()-1;i++){
							uris.add(photoSelectedList.get(i).getPath());
						}
						List<String> options=new LinkedList<String>();
						// The body is sent untrimmed while the title is trimmed.
						MsgContent msgContent=MsgContent.obtain(new_topic_content.getText().toString(),uris);
						boolean hasVote=false;
						// A vote is attached only when the topic and the first two options are all
						// non-blank. Entry 0 is the topic and every later non-blank entry becomes an option.
						if(votingItems.size()>=3){
							if(StringUtils.isNotEmpty(votingItems.get(0).trim())
									&&StringUtils.isNotEmpty(votingItems.get(1).trim())
									&&StringUtils.isNotEmpty(votingItems.get(2).trim())){
								hasVote=true;
							}
						}
						if(hasVote){
							// Starts at 1 because index 0 is the topic, not an option. Topic "A",
							// options "x", "", "y" sends two options, "x" and "y".
							for(int i=1;i<votingItems.size();i++){
								if(StringUtils.isNotEmpty(votingItems.get(i).trim())){
									options.add(votingItems.get(i));
								}
							}
							msgContent=msgContent.addVote(votingItems.get(0), options);
						}
						PostBarManager.getInstance().openTopic(postBarID,
								new_topic_name.getText().toString().trim(), msgContent, 
								new OpenTopicListener() {
									@Override
									public void onResult(final OpenTopicResult openTopicResult) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The dialog is dismissed for every result code
												// before the matching toast is chosen.
												progressDig.dismiss();
												switch (openTopicResult.getRet()) {
												case OpenTopicResult.RET_SHOULD_UPDATE:
													UIUtils.showToast(getApplicationContext(), "亲,请更新新版本再发表话题.");
													break;
												case OpenTopicResult.RET_UNLOGIN:
													UIUtils.showToast(getApplicationContext(), "登录状态异常,请重新登陆.");
													break;
												case OpenTopicResult.RET_FORBID:
													UIUtils.showToast(getApplicationContext(), "该账号不合法,无法发表话题！");
													break;
												case OpenTopicResult.RET_REQUEST_ERROR:
												case OpenTopicResult.RET_SYS_ERROR:
													UIUtils.showToast(getApplicationContext(), "话题发送失败,请稍后再试.");
													break;
												case OpenTopicResult.RET_EMPTY_CONTENT:
													UIUtils.showToast(getApplicationContext(), "请输入话题内容！");
													break;
												case OpenTopicResult.RET_SUCCESS:
													UIUtils.showToast(getApplicationContext(), "发帖成功！");
													// Only success clears the shared photo selection; on
													// failure the photos stay selected so the user can
													// retry.
													PostbarPhotoManager.instance().clearSelectedPhotoItems();
													PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
													PostbarPhotoManager.instance().syncSelectedPhotoItems();
													setResult(RESULT_OK);
													FyzbPostBarNewTopicActivity.this.finish();
													break;
												default:
													break;
												}
											}
										});
									}
									@Override
									public void onProgress(final int currentPic, final int currentPicProgress, final int sumPic) {
										// Throttles UI work: a new picture or total always
										// updates, but progress within the same picture updates
										// only after moving by more than 10. From 40, a report of
										// 48 is skipped and 52 is shown.
										if(mCurrentPic!=currentPic
												||Math.abs(mCurrentPicProgress-currentPicProgress)>10
												||mSumPic!=sumPic){
											mCurrentPic=currentPic;
											mCurrentPicProgress=currentPicProgress;
											mSumPic=sumPic;
											FyzbPostBarNewTopicActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													sending_topic_progress.setProgress(currentPicProgress);
													// currentPic is zero-based, so it is shown plus one.
													progress_detials.setText("正在上传第" + (currentPic + 1) + "图片,进度" + currentPicProgress + ",共" + sumPic + "张");
												}
											});
										}
									}
									@Override
									public void onCancel(final int cancelCode) {
										// Resets the throttle values so progress from a later send
										// is not compared against this attempt.
										mCurrentPic=-1;
										mCurrentPicProgress=-1;
										mSumPic=-1;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progressDig.dismiss();
												switch (cancelCode) {
												case OpenTopicListener.CANCEL_CODE_CANNOT_FIND_PICTURE:
													UIUtils.showToast(getApplicationContext(), "图片未找到,请稍后再试.");
													break;
												case OpenTopicListener.CANCEL_CODE_USER:
													UIUtils.showToast(getApplicationContext(), "已取消发送！");
													break;
												case OpenTopicListener.CANCEL_CODE_OTHER_ERROR:
												case OpenTopicListener.CANCEL_CODE_REQUEST_ERROR:
													UIUtils.showToast(getApplicationContext(), "话题发送失败,请稍后再试.");
													break;
												}
											}
										});
										
									}
									
								});
					}
				}else{
					// Entries are stored trimmed, so a whitespace-only entry counts as empty here
					// and blocks the save.
					boolean hasItemNoInput=false;
					for(int i=0;i<votingItems.size();i++){
						if(StringUtils.isEmpty(votingItems.get(i))){
							hasItemNoInput=true;
						}
					}
					if(hasItemNoInput){
						UIUtils.showToast(getApplicationContext(), "请输入投票内容！");
					}else{
						UIUtils.showToast(getApplicationContext(), "投票内容保存成功！");
						switchEditState(FLAG_EDITING);
						// Refreshes the vote summary line shown in the editing panel.
						updateVotingNumField();
					}
				}
				
				break;
			case R.id.voting_del_btn:
				// The tag is the row position, set only on rows from index 3 up, so the topic and
				// the first two options cannot be removed this way.
				int pos=(Integer)v.getTag();
				votingItems.remove(pos);
				votingListAdapter.notifyDataSetChanged();
				break;
			case R.id.new_topic_name:
				// Tapping either text field collapses the photo panel, the same effect as
				// FocusListener on focus.
				hlv_selected_photo.setVisibility(View.GONE);
				new_topic_add_pic.setVisibility(View.GONE);
				new_topic_pic_content.setVisibility(View.GONE);
				break;
			case R.id.new_topic_content:
				hlv_selected_photo.setVisibility(View.GONE);
				new_topic_add_pic.setVisibility(View.GONE);
				new_topic_pic_content.setVisibility(View.GONE);
				break;
			case R.id.clear_voting_btn:
				AlertDialog.Builder builder;
				// Same platform-level choice of dialog theme as in onBackPressed.
				if(Build.VERSION.SDK_INT>11){
					builder = new AlertDialog.Builder(FyzbPostBarNewTopicActivity.this,R.style.Theme_Fyzb_AlertDialog);
				}else{
					builder = new AlertDialog.Builder(FyzbPostBarNewTopicActivity.this);
				}
				builder.setTitle("提示").setMessage( "确认要删除投票内容?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
								// Resets the list to three blanks and, through
								// updateVotingNumField, hides the vote summary.
								clearVotingItems();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}).setCancelable(true);
				AlertDialog dialog = builder.create();
				if (dialog != null && dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (Exception ex) {
					}
				}
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.show();
				break;
			case R.id.postbar_new_topic_voting_add_item:
				FyzbPostBarNewTopicActivity.this.votingItems.add("");
				votingListAdapter.notifyDataSetChanged();
				// Scrolls toward the end so the newly added blank row is visible.
				compete_listview.smoothScrollToPosition(votingItems.size());
				break;
			case R.id.new_topic_camera:
				// In voting mode this icon only returns to the editing panel; in editing mode it
				// toggles the photo panel.
				if(curFlag==FLAG_EDITING){
					if(new_topic_pic_content.getVisibility()==View.VISIBLE){
						new_topic_add_pic.setVisibility(View.GONE);
						new_topic_pic_content.setVisibility(View.GONE);
						new_topic_pic_content.setVisibility(View.GONE);
					}else if(new_topic_pic_content.getVisibility()==View.GONE){
						// The soft keyboard is hidden before the photo panel is shown.
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() ,InputMethodManager.HIDE_NOT_ALWAYS);
						}
						new_topic_pic_content.setVisibility(View.VISIBLE);
						// Decides whether the opened panel shows the photo strip or the
						// add-picture button.
						switchAddPicField();
					}
				}else{
					switchEditState(FLAG_EDITING);
				}
				break;
			case R.id.new_topic_compete:
				// Collapses the photo panel before switching to the vote list.
				hlv_selected_photo.setVisibility(View.GONE);
				new_topic_add_pic.setVisibility(View.GONE);
				new_topic_pic_content.setVisibility(View.GONE);
				switchEditState(FLAG_VOTING);
				break;
			case R.id.new_topic_add_pic:
				showAddPicDialog();
				break;
			case R.id.add_from_album:
				pisDig.dismiss();
				Intent i = new Intent(FyzbPostBarNewTopicActivity.this, PhotoAlbumActivity.class);
				// The album screen updates PostbarPhotoManager; onActivityResult and onResume read
				// the selection back from there.
				startActivityForResult(i, 10001);
				break;
			case R.id.add_from_camera:
				// The capture is written to external storage, so it is refused when the SD card
				// check fails.
				if(!BasicToolUtil.getSDCardState()){
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "SD卡状态异常,暂不能使用拍照功能.");
					return;
				}
				pisDig.dismiss();
				String destDirPath = BasicToolUtil.getSDCardDir("fyzbbaruploadpic/");
				// A millisecond timestamp names each capture, and the path is kept in the field
				// for onActivityResult.
				currentTakePicPath = destDirPath + System.currentTimeMillis() + ".jpg";
				Uri uri = Uri.fromFile(new File(currentTakePicPath));
				Intent intent = new Intent();
				intent.setAction("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// EXTRA_OUTPUT makes the camera app write the full image to that file.
				startActivityForResult(intent,1);
				break;
			case R.id.choosed_photo:
				// Eleven entries means ten real photos plus the placeholder, which is the upload
				// limit.
				if(photoSelectedList.size()>=11){
					UIUtils.showToast(getApplicationContext(), "最多只能上传10张照片哦！");
				}else{
					showAddPicDialog();
				}
				break;
			case R.id.postbar_selected_pic_delete_btn:
				// The delete button's tag carries the PhotoItem for its row, set in
				// HListViewAdapter.getView.
				PhotoItem item=(PhotoItem) v.getTag();
				PostbarPhotoManager.instance().removeSelectedPhotoItem(item);
				PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
				// Rebuilds the list from the manager, which also appends a fresh placeholder.
				updateSelectedPhotoField();
				break;
			case R.id.cancel_sending_btn:
				// The dialog is closed in the listener's onCancel or onResult callbacks.
				PostBarManager.getInstance().cancelOpenTopic();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Focusing either text field hides the photo strip, the add button and the photo panel so the
	 * keyboard has room.
	 */
	class FocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				hlv_selected_photo.setVisibility(View.GONE);
				new_topic_add_pic.setVisibility(View.GONE);
				new_topic_pic_content.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Reloads the selection from the manager and appends a new placeholder, so the strip always
	 * ends with the add tile. Three selected photos give a list of four and a count label of "3".
	 */
	private void updateSelectedPhotoField(){
		photoSelectedList = PostbarPhotoManager.instance().getSelectedPhotoItems();
		defaultPhoto = new PhotoItem();
		photoSelectedList.add(defaultPhoto);
		hListViewAdapter.notifyDataSetChanged();
		// Scrolls to the end so the add tile stays in view after a change.
		hlv_selected_photo.smoothScrollToPosition(photoSelectedList.size());
		if (photoSelectedList.size() > 1) {
			new_topic_add_pic.setVisibility(View.GONE);
			hlv_selected_photo.setVisibility(View.VISIBLE);
		} else {
			new_topic_add_pic.setVisibility(View.VISIBLE);
			hlv_selected_photo.setVisibility(View.GONE);
		}
		if (photoSelectedList.size() > 1) {
			select_pic_num.setVisibility(View.VISIBLE);
			select_pic_num.setText(""+(photoSelectedList.size()-1));
		}else{
			select_pic_num.setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void clearVotingItems(){
		// A new list replaces the old one; both adapters read the field on each call, so the vote
		// list shows the new entries after the notify.
		votingItems=new ArrayList<String>();
		votingItems.add("");
		votingItems.add("");
		votingItems.add("");
		votingListAdapter.notifyDataSetChanged();
		updateVotingNumField();
	}
	
	private void updateVotingNumField(){
		// The summary is shown only when every entry is non-empty. A topic with three filled
		// options gives a size of 4 and shows "3" as the option count.
		if(this.votingItems.contains("")){
			voting_num.setVisibility(View.INVISIBLE);
			clear_voting_btn.setVisibility(View.INVISIBLE);
			postbar_voting_title.setVisibility(View.INVISIBLE);
			postbar_voting_title.setText("");
		}else{
			voting_num.setVisibility(View.VISIBLE);
			voting_num.setText(""+(votingItems.size()-1));
			clear_voting_btn.setVisibility(View.VISIBLE);
			postbar_voting_title.setVisibility(View.VISIBLE);
			postbar_voting_title.setText("投票主题:"+votingItems.get(0).trim()+"("+(votingItems.size()-1)+"选项"+")");
		}
	}
	
	/**
	 * Lists vote entries; row 0 is labeled as the topic and row n as option n.
	 */
	class VotingListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return votingItems.size();
		}
		@Override
		public Object getItem(int pos) {
			return votingItems.get(pos);
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// Each call inflates a new row instead of reusing convertView, so every row has
			// exactly one TextWatcher bound to its own position.
			View view=LayoutInflater.from(FyzbPostBarNewTopicActivity.this).inflate(R.layout.fyzb_postbar_voting_item, null);
			TextView title=(TextView) view.findViewById(R.id.voting_title);
			EditText content=(EditText) view.findViewById(R.id.voting_content);
			ImageView delBtn=(ImageView) view.findViewById(R.id.voting_del_btn);
			if(pos==0){
				title.setText("投票主题");
			}else{
				title.setText("选项"+pos);
			}
			// Rows 0 to 2 are required and have no delete button; the listener is cleared so a
			// hidden button does nothing.
			if(pos<=2){
				delBtn.setVisibility(View.INVISIBLE);
				delBtn.setOnClickListener(null);
			}else{
				delBtn.setVisibility(View.VISIBLE);
				delBtn.setTag(pos);
				delBtn.setOnClickListener(clickListener);
			}
			// Text is set before the watcher is attached, so loading a row does not write back
			// into votingItems.
			content.setText(votingItems.get(pos));
			content.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Writes back trimmed text, which is why saving with isEmpty treats
					// whitespace-only entries as blank.
					votingItems.set(pos, s.toString().trim());
				}
			});
			return view;
		}
	}
	

	/**
	 * Caches the two image views of a strip cell on the cell itself so reused cells skip
	 * findViewById.
	 */
	private static class HLHolder {
		ImageView iv;
		ImageView delete_btn;
		public HLHolder(View view){
			iv=(ImageView) view.findViewById(R.id.choosed_photo);
			delete_btn=(ImageView) view.findViewById(R.id.postbar_selected_pic_delete_btn);
		}
	}

	/**
	 * Shows selected photo thumbnails followed by the placeholder tile, reusing cells through
	 * HLHolder.
	 */
	class HListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photoSelectedList.size();
		}
		@Override
		public Object getItem(int position) {
			return photoSelectedList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HLHolder holder=null;
			if(convertView==null){
				convertView=LayoutInflater.from(FyzbPostBarNewTopicActivity.this).inflate(R.layout.postbar_new_topic_selected_pic_main, null);
				holder=new HLHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder=(HLHolder) convertView.getTag();
			}
			// The placeholder gets the add-picture image and a click handler that opens the
			// chooser; real photos get a thumbnail and a visible delete button.
			if (photoSelectedList.get(position).isDefault()) {
				holder.iv.setImageResource(R.drawable.fyzb_postbar_add_pic_selector);
				holder.iv.setOnClickListener(clickListener);
				holder.delete_btn.setVisibility(View.INVISIBLE);
			} else {
				holder.iv.setImageBitmap(PostbarPhotoManager.instance().getThumbnailByPhotoItem(photoSelectedList.get(position)));
				// The click listener is cleared because a recycled cell may previously have shown
				// the placeholder.
				holder.iv.setOnClickListener(null);
				holder.delete_btn.setVisibility(View.VISIBLE);
				holder.delete_btn.setTag(photoSelectedList.get(position));
				holder.delete_btn.setOnClickListener(clickListener);
			}
			return convertView;
		}
	}

}
