/*
 * Shows one forum topic with its replies and lets the signed-in user reply with text and photos,
 * up-vote the topic or a reply, answer a poll, share the link, and, with a manager or owner role,
 * delete, feature or pin the topic. Every load calls PostBarManager.getTopicReplyList, and its
 * callback hops to the UI thread and calls updateListData. That method rebuilds the header (topic
 * body, hot replies, poll, pictures, links) and fills TopicReplyAdapter, whose index 0 is a hidden
 * placeholder row after any reset. A global-layout listener guesses whether the soft keyboard is
 * open from the root height and swaps the reply input bar with the topic status bar. The photo
 * selection lives in the PostbarPhotoManager singleton and is mirrored in photoSelectedList, which
 * carries one trailing placeholder item drawn as the add button.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.postbar.PostbarPhotoManager;
import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.postbar.datamanager.entityclass.DeleteTopicResult;
import com.gallano.postbar.datamanager.entityclass.DoVoteResult;
import com.gallano.postbar.datamanager.entityclass.GoodTopicResult;
import com.gallano.postbar.datamanager.entityclass.LinkInfo;
import com.gallano.postbar.datamanager.entityclass.MsgContent;
import com.gallano.postbar.datamanager.entityclass.ReplyTopicResult;
import com.gallano.postbar.datamanager.entityclass.TopTopicResult;
import com.gallano.postbar.datamanager.entityclass.Topic;
import com.gallano.postbar.datamanager.entityclass.TopicReply;
import com.gallano.postbar.datamanager.entityclass.TopicReplyList;
import com.gallano.postbar.datamanager.entityclass.UpTopicReplyResult;
import com.gallano.postbar.datamanager.entityclass.UpTopicResult;
import com.gallano.postbar.datamanager.entityclass.VoteInfo;
import com.gallano.postbar.datamanager.entityclass.VoteOption;
import com.gallano.postbar.datamanager.listener.DeleteTopicListener;
import com.gallano.postbar.datamanager.listener.DoVoteListener;
import com.gallano.postbar.datamanager.listener.GetTopicReplyListListener;
import com.gallano.postbar.datamanager.listener.GoodTopicListener;
import com.gallano.postbar.datamanager.listener.ReplyTopicListener;
import com.gallano.postbar.datamanager.listener.TopTopicListener;
import com.gallano.postbar.datamanager.listener.UpTopicListener;
import com.gallano.postbar.datamanager.listener.UpTopicReplyListener;
import com.gallano.postbar.photo.PhotoAlbumActivity;
import com.gallano.postbar.photo.PhotoItem;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.ui.CircleBorderImageView;
import com.gallano.ui.MyGridView;
import com.gallano.ui.SnapshotImageView;
import com.gallano.ui.postbar.PostbarFitWidthImageView;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.CustomShareBoard;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class FyzbPostBarTopicRepliesActivity extends FyzbBaseActivity {

    // current user info
    private boolean login;

    // Intent param
    private String tid;
    /**
     * Author id of the loaded topic, set by each full reload. Adapter rows whose uid and uname
     * both match this and uname get the topic-owner badge.
     */
    private String uid;
    private String uname;
    /**
     * Zero-based floor of a reply to scroll to once after the first load. It also enlarges the
     * first request so that floor is fetched; updateListData resets it to 0 after scrolling so
     * later reloads keep their position.
     */
    private int floor;
    /**
     * True when the caller opened the topic from a bar home. It only adds one extra page-view
     * event when from equals "Bar".
     */
    private boolean barHome = false;
    /**
     * Source label sent with every list request and built into page-view event names. The values
     * Hot, Home and Vote switch on the banner that links back to the bar.
     */
    private String from = "";
    /**
     * Chooses in showContent whether the back-to-bar banner is shown, with postbarName put into
     * its text.
     */
    private boolean fromHotTopics = false;

    private IWXAPI IWXApi = null;

    // bar info
    private String postbarName = "";
    /**
     * Empty until the first full load copies the topic's bar id. The change from empty to set
     * triggers the one-time page-view events, and the go-to-bar button does nothing while it is
     * still empty.
     */
    private String postbarId = "";
    private String postbarPicture = "";

    // Header
    private View mListHeaderView;

    // Body
    private TextView mListFooterView;
    /**
     * Pull-to-refresh wrapper. Its inner ListView holds the inflated topic header, the adapter
     * rows and a footer used for status text.
     */
    private PullToRefreshListView mListView;
    private TopicReplyAdapter mListAdapter;
    /**
     * Paging cursor: the ctime of the last reply on the newest page that had rows. The
     * pull-to-refresh handler sets it back to 0 before asking for the first page.
     */
    private long topicReplyLastTime;
    /**
     * Default page size. The first load uses the larger of this and floor, so floor 45 fetches 45
     * rows and floor 3 fetches 20.
     */
    private static final int topicReplyFetchCount = 20;

    // Topic status
    private View mTopicStatus;
    /**
     * Bottom bar with the up and reply buttons. The layout listener shows it when the keyboard is
     * judged closed and hides it while the reply input bar is up.
     */
    private View mBtnUp;
    /**
     * Thumb icon of the topic up button. It shows the up-voted drawable only when login and upped
     * are both true, or once the up animation starts.
     */
    private ImageView mBtnUpThumb;
    private TextView mBtnUpCount;
    private TextView mBtnReply;

    /**
     * Copies the launch parameters into fields. It runs before any list request in onCreate and
     * onNewIntent, because tid, from and floor feed those requests.
     */
    private void dealwithIntent(Intent intent) {
        String tid = intent.getStringExtra("tid");
        floor = intent.getIntExtra("replyFloor", 0);
        barHome = intent.getBooleanExtra("barHome", false);

        // Without a tid extra, tid, from and the banner fields keep their previous values, so a
        // new intent without a tid reloads the topic already on screen. floor and barHome are
        // still overwritten.
        if (tid != null) {
            this.tid = tid;
            this.from = intent.getStringExtra("from");
            // Only the sources Hot, Home and Vote carry a bar name and picture extra. Any other
            // source, or none, turns the banner off.
            if (!StringUtils.isEquals(this.from,"Hot") && !StringUtils.isEquals(this.from,"Home") && !StringUtils.isEquals(this.from, "Vote")) {
                this.fromHotTopics = false;
            } else {
                this.fromHotTopics = true;
                this.postbarName = intent.getStringExtra("postbarName");
                this.postbarPicture = intent.getStringExtra("postbarPictrue");
                // Keeps the name non-null so the "$1" substitution in showContent never puts the
                // word null into the banner.
                if (this.postbarName == null) {
                    this.postbarName = "";
                }
            }

            String action = intent.getAction();
            // A launch from the push action also logs a push statistic and marks that topic's
            // message as seen before the message list is re-sorted.
            if (StringUtils.isEquals(action, "android.intent.action.Fyzb_open_topicreply")) {
                FyzbStatProxy.instance().onEvent(this, StatEnum.JPUSH, "jpush_type_postbar_open");
                PostBarManager.getMessageManager().sawMessage(this.tid);
                PostBarManager.getMessageManager().sortMessage();
            }
        }
    }

    /**
     * Re-reads the new intent and reloads the first page with the same floor-based count as
     * onCreate. Content stays visible during the reload, and a non-zero ret leaves the old rows in
     * place.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealwithIntent(intent);
        PostBarManager.getInstance().getTopicReplyList(from, reverseOrder, tid, 0, floor > topicReplyFetchCount ? floor : topicReplyFetchCount, -1,
                new GetTopicReplyListListener() {

                    @Override
                    public void onResult(final TopicReplyList topicReplyList, long cost) {
                        if (topicReplyList.getRet() == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    updateListData(topicReplyList, 0);
                                    showContent();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Binds views and listeners, then calls dealwithIntent before the first fetch so that tid,
     * from and floor are set. initListView must run before any updateListData because it creates
     * the adapter and the header that the callback fills. The receiver and the layout listener
     * added here are removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_postbar_topic);

        // Resolves the theme's action bar height in pixels so the custom title bar can match it.
        // If the attribute does not resolve or throws, actionBarHeight stays 0 and the layout's
        // own height is kept.
        TypedValue tv = new TypedValue();
        try {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } catch (Exception e) {
            actionBarHeight = 0;
        }
        // The platform action bar is hidden on API 11 and later because the layout brings its own
        // title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
            getActionBar().hide();
            getActionBar().setTitle("");
            getActionBar().setDisplayShowHomeEnabled(false);
        }
        fl_frombar = findViewById(R.id.fl_frombar);
        ll_frombar = findViewById(R.id.ll_frombar);
        bt_goto_bar = (Button) findViewById(R.id.bt_goto_bar);
        tv_info = (TextView) findViewById(R.id.tv_info);
        replyAddPicListener = new ReplyAddPicListener();
        new_topic_pic_content = (RelativeLayout) findViewById(R.id.new_topic_pic_content);
        // Returning true consumes every touch on the picture panel, so taps on its empty area
        // never reach the list underneath.
        new_topic_pic_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mPopupMask = findViewById(R.id.gamble_popup_window_mask);
        new_topic_add_pic = (TextView) findViewById(R.id.new_topic_add_pic);
        new_topic_add_pic.setOnClickListener(replyAddPicListener);
        hlv_selected_photo = (HListView) findViewById(R.id.hlv_selected_photo);
        topic_reply_input_camera = (ImageView) findViewById(R.id.topic_reply_input_camera);
        topic_reply_input_camera.setOnClickListener(replyAddPicListener);
        // Takes the manager's current selection and appends a default PhotoItem as the trailing
        // add-button cell. Code below treats size minus one as the number of real photos.
        photoSelectedList = PostbarPhotoManager.instance().getSelectedPhotoItems();
        defaultPhoto = new PhotoItem();
        photoSelectedList.add(defaultPhoto);

        hListViewAdapter = new HListViewAdapter();
        hlv_selected_photo.setAdapter(hListViewAdapter);
        bt_goto_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postbarId is only known after the first load, so an early tap is ignored. The
                // screen finishes before the topic list of the bar opens, and the name extra is a
                // fixed text.
                if (StringUtils.isNotEmpty(postbarId)) {
                    FyzbPostBarTopicRepliesActivity.this.finish();
                    Intent intent = new Intent(FyzbPostBarTopicRepliesActivity.this, FyzbPostBarTopicesActivity.class);
                    intent.putExtra("postbarId", postbarId);
                    intent.putExtra("postbarName", "未知吧");
                    startActivity(intent);

                    FyzbStatService.instance().onPageView("bar");
                    FyzbStatService.instance().onPageView("bar_norealtime" + postbarId);
                    FyzbStatService.instance().onPageView("barFromTopic");
                    FyzbStatService.instance().onPageView("barFromTopic_norealtime" + postbarId);
                }
            }
        });
        dealwithIntent(getIntent());
        // Listens for the refresh broadcast so a login change reloads the list. It is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.Fyzb_refresh_data");
        registerReceiver(mReceiver, filter);
        mRootLayout = findViewById(R.id.fyzb_bar_container);
        mTitleBar = findViewById(R.id.fyzb_bar_title_bar);
        // A zero height means resolution failed, and the layout height is kept.
        if (actionBarHeight != 0) {
            mTitleBar.getLayoutParams().height = actionBarHeight;
        }
        mBtnLeft = (Button) findViewById(R.id.fyzb_bar_title_btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FyzbPostBarTopicRepliesActivity.this.onBackPressed();
            }
        });
        mBtnRight = (ImageButton) findViewById(R.id.fyzb_bar_title_btn_right);
        mListView = (PullToRefreshListView) findViewById(R.id.fyzb_bar_topic_list);
        mProgressLoading = (ProgressBar) findViewById(R.id.loading_view);
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu needs a signed-in user. A second tap while the menu is showing closes
                // it instead of stacking a new popup.
                if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
                    FyzbLoginActivity.from = "postBar";
                    FyzbLoginUtil.instance().showLoginWindow(mPopupMask, FyzbPostBarTopicRepliesActivity.this, mTitleBar);
                } else if (mMenuPopup != null && mMenuPopup.isShowing()) {
                    mMenuPopup.dismiss();
                } else {
                    createMenuPopupWindow(null);
                }
            }
        });

        mReplyInput = findViewById(R.id.fyzb_bar_topic_reply_input);
        mEditReplyInput = (EditText) findViewById(R.id.fyzb_bar_topic_reply_input_edit);
        // On focus the listener hides the photo strip and picture panel, so the keyboard and the
        // picture area do not compete for space.
        mEditReplyInput.setOnFocusChangeListener(new FocusListener());
        mEditReplyInput.setOnClickListener(replyAddPicListener);
        mBtnReplyInput = (Button) findViewById(R.id.fyzb_bar_topic_reply_input_btn);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mTopicStatus = findViewById(R.id.fyzb_bar_topic_status);
        mBtnUp = findViewById(R.id.fyzb_bar_topic_up);
        mBtnUpThumb = (ImageView) findViewById(R.id.fyzb_bar_topic_up_thumb);
        mBtnUpCount = (TextView) findViewById(R.id.fyzb_bar_topic_up_count);
        mBtnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
                    FyzbLoginActivity.from = "postBar";
                    FyzbLoginUtil.instance().showLoginWindow(mPopupMask, FyzbPostBarTopicRepliesActivity.this, mTitleBar);
                } else if (!upped) {
                    // Only one up per topic is requested. The animation that sets upped and raises
                    // the count runs only after the server returns ret 0.
                    PostBarManager.getInstance().upTopic(tid, new UpTopicListener() {

                        @Override
                        public void onResult(UpTopicResult upTopicResult) {
                            if (upTopicResult.getRet() == 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        animateTopicUpClick();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getResources().getString(R.string.bar_topic_upped), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mBtnReply = (TextView) findViewById(R.id.fyzb_bar_topic_reply);
        mBtnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing replyTo makes the next send a reply to the topic rather than to a
                // floor, and the hint is reset to match.
                FyzbPostBarTopicRepliesActivity.this.replyTo = null;
                mEditReplyInput.setHint(getString(R.string.bar_topic_reply_hint));
                if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
                    FyzbLoginActivity.from = "postBar";
                    FyzbLoginUtil.instance().showLoginWindow(mPopupMask, FyzbPostBarTopicRepliesActivity.this, mTitleBar);
                } else {
                    // The keyboard is only requested while the input bar is hidden. Once it opens,
                    // the global layout listener shows the bar and hides the status bar.
                    if (mReplyInput.getVisibility() == View.GONE) {
                        mEditReplyInput.requestFocus();
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(mEditReplyInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            }

        });
        mEditReplyInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Shows a toast when the edit would reach the limit, for example start 995 plus 5
                // inserted characters gives 1000. This listener only warns and does not change the
                // text.
                if (start + after >= REPLY_TOPIC_CONTENT_MAX_LEN)
                    UIUtils.showToast(FyzbPostBarTopicRepliesActivity.this, "最多回复" + REPLY_TOPIC_CONTENT_MAX_LEN + "字符");
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Switches the send button between its idle and active look depending on whether
                // the field is empty.
                if (s.toString() == null || s.toString().equals("")) {
                    mBtnReplyInput.setTextColor(getResources().getColor(R.color.fyzb_color_bar_post));
                    mBtnReplyInput.setBackgroundResource(R.drawable.fyzb_postbar_input_btn_normal);
                } else {
                    mBtnReplyInput.setTextColor(getResources().getColor(R.color.fyzb_color_text_white));
                    mBtnReplyInput.setBackgroundResource(R.drawable.btn_bar_share);
                }
            }
        });
        mBtnReplyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userInput = mEditReplyInput.getText().toString();
                if (StringUtils.isEmpty(userInput)) {
                    Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getString(R.string.bar_topic_reply_fail_emptycontent), Toast.LENGTH_SHORT).show();
                } else {
                    // The progress bar in the dialog is shown only when at least one real photo
                    // exists besides the placeholder.
                    showSendingPorgressDialog(photoSelectedList.size() > 1);
                    LinkedList<String> uris = new LinkedList<String>();
                    // Stops one item short so the trailing placeholder is never uploaded. An item
                    // whose path lookup throws is skipped.
                    for (int i = 0; i < photoSelectedList.size() - 1; i++) {
                        try {
                            uris.add(photoSelectedList.get(i).getPath());
                        } catch (Exception e) {
                        }

                    }
                    MsgContent replyContent = MsgContent.obtain(userInput, uris);
                    // The field is cleared before the request finishes, so a failed send does not
                    // restore the typed text.
                    mEditReplyInput.setText("");
                    // replyTo is null for a reply to the topic, or the id of the reply chosen via
                    // a reply button or popup.
                    PostBarManager.getInstance().replyTopic(tid, replyTo, replyContent, new ReplyTopicListener() {
                        @Override
                        public void onProgress(final int currentPic, final int currentPicProgress, final int sumPic) {
                            // Throttles UI updates: a change of picture index or total always
                            // redraws, while progress must move by more than 10. From 20, a report
                            // of 28 is skipped and 31 is drawn.
                            if (mCurrentPic != currentPic || Math.abs(mCurrentPicProgress - currentPicProgress) > 10
                                    || mSumPic != sumPic) {
                                mCurrentPic = currentPic;
                                mCurrentPicProgress = currentPicProgress;
                                mSumPic = sumPic;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sending_topic_progress.setProgress(currentPicProgress);
                                        // mCurrentPic counts from zero, so one is added for the
                                        // text shown to the user.
                                        progress_detials.setText("正在上传第" + (mCurrentPic + 1) + "图片,进度" + mCurrentPicProgress + ",共"
                                                + mSumPic + "张");
                                    }
                                });

                            }
                        }

                        @Override
                        public void onCancel(final int cancelCode) {
                            // Resetting to -1 makes the first progress callback of the next send
                            // differ from the stored values, so it is always drawn.
                            mCurrentPic = -1;
                            mCurrentPicProgress = -1;
                            mSumPic = -1;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDig.dismiss();
                                    // The picture selection is cleared whether the send was
                                    // cancelled or answered. The next reply starts with no photos.
                                    PostbarPhotoManager.instance().clearSelectedPhotoItems();
                                    PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
                                    PostbarPhotoManager.instance().syncSelectedPhotoItems();
                                    updateSelectedPhotoField();
                                    // Each known cancel code maps to its own toast. Both error
                                    // codes share the same retry text, and an unknown code only
                                    // closes the dialog.
                                    switch (cancelCode) {
                                        case ReplyTopicListener.CANCEL_CODE_USER: {
                                            UIUtils.showToast(getApplicationContext(), "已取消发送！");
                                        }
                                        break;
                                        case ReplyTopicListener.CANCEL_CODE_CANNOT_FIND_PICTURE: {
                                            UIUtils.showToast(getApplicationContext(), "图片未找到,请稍后再试.");
                                        }
                                        break;
                                        case ReplyTopicListener.CANCEL_CODE_OTHER_ERROR: {
                                            UIUtils.showToast(getApplicationContext(), "回复发送失败,请稍后再试.");
                                        }
                                        break;
                                        case ReplyTopicListener.CANCEL_CODE_REQUEST_ERROR: {
                                            UIUtils.showToast(getApplicationContext(), "回复发送失败,请稍后再试.");
                                        }
                                        break;
                                        default: {

                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onResult(final ReplyTopicResult replyTopicResult) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressDig.dismiss();
                                    // The picture selection is cleared whether the send was
                                    // cancelled or answered. The next reply starts with no photos.
                                    PostbarPhotoManager.instance().clearSelectedPhotoItems();
                                    PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
                                    PostbarPhotoManager.instance().syncSelectedPhotoItems();
                                    updateSelectedPhotoField();
                                    // A successful reply reloads the first page with the default
                                    // count, which resets the adapter so the new reply appears.
                                    // The input bar is hidden and the status bar shown again only
                                    // if that reload returns ret 0.
                                    if (replyTopicResult.getRet() == 0) {
                                        Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getString(R.string.bar_topic_reply_success),
                                                Toast.LENGTH_SHORT).show();
                                        PostBarManager.getInstance().getTopicReplyList(from, reverseOrder, tid, 0, topicReplyFetchCount, -1, new GetTopicReplyListListener() {

                                            @Override
                                            public void onResult(final TopicReplyList topicReplyList, long cost) {
                                                if (topicReplyList.getRet() == 0) {
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            updateListData(topicReplyList, 0);
                                                            mReplyInput.setVisibility(View.GONE);
                                                            mTopicStatus.setVisibility(View.VISIBLE);
                                                            mListView.onRefreshComplete();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } else {
                                        String errMsg;
                                        // Server error codes map to specific messages: not signed
                                        // in, empty content, forbidden, client too old. Any other
                                        // non-zero code gets the generic failure text.
                                        if (replyTopicResult.getRet() == ReplyTopicResult.RET_UNLOGIN) {
                                            errMsg = getString(R.string.bar_topic_reply_fail_unlogin);
                                        } else if (replyTopicResult.getRet() == ReplyTopicResult.RET_EMPTY_CONTENT) {
                                            errMsg = getString(R.string.bar_topic_reply_fail_emptycontent);
                                        } else if (replyTopicResult.getRet() == ReplyTopicResult.RET_FORBID) {
                                            errMsg = getString(R.string.bar_topic_reply_fail_forbid);
                                        } else if (replyTopicResult.getRet() == ReplyTopicResult.RET_SHOULD_UPDATE) {
                                            errMsg = getString(R.string.bar_topic_reply_fail_shouldupdate);
                                        } else {
                                            errMsg = getString(R.string.bar_topic_reply_fail);
                                        }
                                        Toast.makeText(FyzbPostBarTopicRepliesActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    // The keyboard and input bar are hidden right after the request is started,
                    // without waiting for its result; the progress dialog covers the wait.
                    if (inputMethodManager != null && inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(mBtnReply.getWindowToken(), 0);
                    }
                    mReplyInput.setVisibility(View.GONE);
                }
            }
        });

        // Attached before any content loads so that keyboard changes drive the input bar from the
        // start.
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // The list and adapter must exist before the fetch below, and hideContent shows only the
        // spinner until the first successful answer.
        initListView();
        hideContent();
        // The first load asks for enough rows to reach floor. A non-zero ret leaves the spinner
        // showing, because showContent is only called on success.
        PostBarManager.getInstance().getTopicReplyList(from, reverseOrder, tid, 0, floor > topicReplyFetchCount ? floor : topicReplyFetchCount, -1,
                new GetTopicReplyListListener() {

                    @Override
                    public void onResult(final TopicReplyList topicReplyList, long cost) {
                        if (topicReplyList.getRet() == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    updateListData(topicReplyList, 0);
                                    showContent();
                                }
                            });
                        }
                    }
                });
        // The share board supplies the social controller that ShareBtnListener posts through.
        board = new CustomShareBoard(this);
        mController = board.setShareConfig();

    }

    /**
     * Swaps the loading spinner for the list and decides on the back-to-bar banner. It runs after
     * each successful first load.
     */
    private void showContent() {
        if(fromHotTopics) {
            fl_frombar.setVisibility(View.VISIBLE);
            // Each "$1" in the hint resource is replaced by the bar name taken from the intent.
            tv_info.setText(getResources().getString(R.string.postbar_replylist_top_hint).replace("$1",postbarName));
        }
        else {
            fl_frombar.setVisibility(View.GONE);
        }

        mProgressLoading.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    private void hideContent() {
        mProgressLoading.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * The photo selection lives in a singleton, so it is cleared and synced here to keep it from
     * carrying over into the next screen that uses it. The slide animation is set after super so
     * it applies to this finish.
     */
    @Override
    public void onBackPressed() {
        PostbarPhotoManager.instance().clearSelectedPhotoItems();
        PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
        PostbarPhotoManager.instance().syncSelectedPhotoItems();
        super.onBackPressed();
        FyzbPostBarTopicRepliesActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Undoes what onCreate registered. removeOnGlobalLayoutListener only exists from API 16, so
     * older systems use the older method name.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        if (Build.VERSION.SDK_INT < 16) {
            mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        } else {
            mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        // Cancels any pending refresh-timeout task so it cannot fire after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Re-reads login on each return, since the user may have signed in or out on another screen;
     * thumbs drawn later use the new value.
     */
    @Override
    public void onResume() {
        super.onResume();
        login = GlobalConfig.instance().getUserInfo().checkLogin();
    }

    /**
     * On the refresh_user reason it re-reads login and reloads the first page with the default
     * count, so up-voted states match the new account. Other reasons are ignored.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String reason = intent.getStringExtra("reason");
            if (action.equals("android.intent.action.Fyzb_refresh_data")) {
                if (reason != null && reason.equals("refresh_user")) {
                    login = GlobalConfig.instance().getUserInfo().checkLogin();
                    PostBarManager.getInstance().getTopicReplyList(from, reverseOrder, tid, 0, topicReplyFetchCount, -1,
                            new GetTopicReplyListListener() {

                                @Override
                                public void onResult(final TopicReplyList topicReplyList, long cost) {
                                    if (topicReplyList.getRet() == 0) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                updateListData(topicReplyList, 0);
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        }
    };

    /**
     * Builds the list once: topic header, divider height, status footer and the reply adapter,
     * plus the refresh, paging and item-click listeners.
     */
    private void initListView() {
        mListView.setShowIndicator(false);
        ListView refreshableView = mListView.getRefreshableView();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Header View
        mListHeaderView = inflater.inflate(R.layout.layout_postbar_topic_header, null);
        // The header is added before the adapter is set, and updateListData fills it later through
        // HeaderHolder.
        refreshableView.addHeaderView(mListHeaderView);

        // Footer View
        refreshableView.setDividerHeight((int) getResources().getDimension(
                R.dimen.list_divider_collapsed));
        View footView = inflater.inflate(R.layout.layout_postbar_bar_foot, null);
        mListFooterView = (TextView) footView.findViewById(R.id.tv_foot_info);
        // Passing false makes the footer unselectable, so taps on the status text never reach the
        // item-click listener.
        refreshableView.addFooterView(footView, null, false);

        // List View
        mListAdapter = new TopicReplyAdapter(null);
        mListView.setAdapter(mListAdapter);
        // An empty reset leaves only the hidden placeholder, so getCount is 1 and the footer can
        // report that there are no replies.
        mListAdapter.addAll(new ArrayList<TopicReply>(), 0);

        // Pull to refresh stamps the last-updated label, clears the paging cursor and reloads the
        // first page. On success the list jumps back to the top.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(GlobalConfig.instance()
                        .getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                topicReplyLastTime = 0;
                PostBarManager.getInstance().getTopicReplyList(from, reverseOrder, tid, topicReplyLastTime, topicReplyFetchCount, -1,
                        new GetTopicReplyListListener() {
                            @Override
                            public void onResult(final TopicReplyList topicReplyList, long cost) {
                                if (topicReplyList.getRet() == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            updateListData(topicReplyList, 0);
                                            ListView list = mListView.getRefreshableView();
                                            list.setSelection(0);
                                            mListView.onRefreshComplete();

                                        }
                                    });
                                }
                            }
                        });
                // Any earlier timeout task and timer are dropped before a new 8-second one is
                // scheduled, so only one can end the spinner.
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                mTimer = new Timer();
                mTimerTask = new MyTimerTask();
                // A callback with non-zero ret never calls onRefreshComplete, so this timeout is
                // what stops the spinner in that case.
                mTimer.schedule(mTimerTask, updateTimeout);
            }
        });
        // Reaching the end asks for the next page after topicReplyLastTime, passing 1 where full
        // reloads pass -1.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                mListFooterView.setText(getString(R.string.bar_loading));
                PostBarManager.getInstance().getTopicReplyList(from, reverseOrder,
                        tid, topicReplyLastTime, topicReplyFetchCount, 1,
                        new GetTopicReplyListListener() {
                            @Override
                            public void onResult(final TopicReplyList topicReplyList, final long cost) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The page is appended only if the callback's second value
                                        // equals the ctime of the adapter's last row. A page that
                                        // does not match the current tail, or a failed request,
                                        // just clears the loading text.
                                        if (topicReplyList.getRet() == 0 && cost == mListAdapter.getlastTime()) {
                                            updateListData(topicReplyList, 1);
                                        } else {
                                            mListFooterView.setText("");
                                        }
                                    }
                                });
                            }
                        });
            }
        });
        // Tapping a row opens the reply popup. A second tap anywhere closes it, and the layout
        // listener also clears the flag when the keyboard closes.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (replyPopupOpened) {
                    replyPopupOpened = false;
                    mReplyPopup.dismiss();
                } else {
                    replyPopupOpened = true;
                    try {
                        // Two is subtracted from the list position before indexing the adapter. A
                        // lookup that throws is ignored and no popup is shown.
                        createReplyPopupWindow(view, mListAdapter.getItem(position - 2));
                    } catch (Exception e) {

                    }

                }
            }
        });
    }

    /**
     * updateType 0 is a full reload that redraws the header and replaces the adapter rows; 1
     * appends a page and leaves the header alone. A null list does nothing.
     */
    private void updateListData(TopicReplyList topicReplyList, int updateType) {
        if (topicReplyList != null) {
            if (updateType == 0) {
                Topic topic = topicReplyList.getTopic();
                // Page-view events fire only once per screen, on the first full load that brings a
                // bar id, because postbarId is empty only until then.
                if (StringUtils.isEmpty(this.postbarId) && StringUtils.isNotEmpty(topic.getPostbarId())) {
                    FyzbStatService.instance().onPageView("barTopic");
                    FyzbStatService.instance().onPageView("barTopic_norealtime" + topic.getPostbarId());
                    if (StringUtils.isNotEmpty(this.from)) {
                        FyzbStatService.instance().onPageView("barTopicFrom" + this.from);
                        if (this.from.equals("Bar") && barHome) {
                            FyzbStatService.instance().onPageView("barTopicSTD_norealtime" + topic.getPostbarId());
                        }
                        FyzbStatService.instance().onPageView("barTopicFrom" + this.from + "_norealtime" + topic.getPostbarId());
                    }else {
                        FyzbStatService.instance().onPageView("barTopicFrom" + this.from);
                        FyzbStatService.instance().onPageView("barTopicFromUnknow_norealtime" + topic.getPostbarId());
                    }
                }
                // From here the header is rebuilt from the Topic. upped, upCount, uid, uname,
                // topped, voted, supported, the share fields and sudo are all overwritten on every
                // full reload.
                this.postbarId = topic.getPostbarId();
                this.upped = topic.isUpped();
                // A stale upped flag from a signed-out session is not shown as filled.
                if (login && upped) {
                    mBtnUpThumb.setImageResource(R.drawable.fyzb_bar_topic_bottom_upped);
                } else {
                    mBtnUpThumb.setImageResource(R.drawable.fyzb_bar_topic_bottom_up);
                }

                this.upCount = topic.getUp();
                mBtnUpCount.setText(upCount + getString(R.string.bar_topic_reply_up));
                mBtnReply.setText(topic.getReply() + getString(R.string.bar_topic_reply_comments));

                // A fresh holder re-runs findViewById on the one header view. The header is not
                // tied to a cached holder.
                HeaderHolder holder = new HeaderHolder(mListHeaderView);
                ImageLoader.getInstance().displayImage(topic.getFigurl(), holder.fyzb_topic_owner_avatar,
                        ImageLoaderUtil.getDisplayUserImageOptions());
                this.uid = topic.getUid();
                this.uname = topic.getUname();
                holder.fyzb_topic_owner_name.setText(uname);
                holder.fyzb_topic_title_name.setText(topic.getTitle());
                holder.fyzb_topic_owner_time.setText(getPostTime(topic.getCtime()));

                // The hot-replies block appears only when the server sent at least one hot reply.
                ArrayList<TopicReply> hotTopicReplies = topicReplyList.getHotTopicReplies();
                if (hotTopicReplies.size() > 0) {
                    holder.layout_postbar_hotreply.setVisibility(View.VISIBLE);
                    loadingHotReplys(holder.layout_postbar_hotreply_list, hotTopicReplies);
                } else {
                    holder.layout_postbar_hotreply.setVisibility(View.GONE);
                }

                // An order of 1 shows the pinned badge. The menu's pin action reads and toggles
                // the same field.
                this.topped = topic.getOrder();
                if (this.topped == 1) {
                    holder.fyzb_topic_title_top.setVisibility(View.VISIBLE);
                } else {
                    holder.fyzb_topic_title_top.setVisibility(View.GONE);
                }

                // Picture and link areas are hidden when their lists are null or empty. The
                // loaders below fill them.
                if ((topic.getMsgContent().getUrls() == null) || topic.getMsgContent().getUrls().size() == 0) {
                    holder.fyzb_topic_content_pictures.setVisibility(View.GONE);
                } else {
                    holder.fyzb_topic_content_pictures.setVisibility(View.VISIBLE);
                }

                if ((topic.getMsgContent().getLinkInfos() == null) || topic.getMsgContent().getLinkInfos().size() == 0) {
                    holder.fyzb_topic_content_links.setVisibility(View.GONE);
                } else {
                    holder.fyzb_topic_content_links.setVisibility(View.VISIBLE);
                }

                // voted must be set before loadingPostVotes, which reads it to choose between the
                // ballot and the results view.
                this.voted = topic.isHasVoted();
                if (topic.getMsgContent().getVoteInfo() == null) {
                    holder.fyzb_topic_content_votes.setVisibility(View.GONE);
                } else {
                    holder.fyzb_topic_content_votes.setVisibility(View.VISIBLE);
                    loadingPostVotes(holder.fyzb_topic_content_votes, topic.getMsgContent().getVoteInfo(), topic.get_id(), topic.getVotedId());
                }
                holder.fyzb_topic_content_body.setText(topic.getMsgContent().getContent());

                // supported is kept so that animateTopicUpClick can put the user's name in front
                // after an up-vote.
                this.supported = topic.getSupportName();
                String supportText = createSupportedNames(supported, topic.getUp());
                holder.fyzb_topic_ups_count.setText(supportText);
                loadingPostPactures(holder.fyzb_topic_content_pictures, topic.getMsgContent().getUrls());
                loadingPostHyperLinks(holder.fyzb_topic_video_highlight, holder.fyzb_topic_content_links, topic.getMsgContent().getLinkInfos());
                this.shareLink = topic.getLink();
                this.shareDesc = topic.getDesc();

                // A manager or owner role of this bar enables the admin group in the menu.
                String role = PostBarManager.getInstance().getRoleByPostbarId(topic.getPostbarId());
                this.sudo = role.equals("manager") | role.equals("owner");
            }
            ArrayList<TopicReply> topicReplies = topicReplyList.getTopicReplies();

            if (topicReplies != null && topicReplies.size() != 0) {
                mListAdapter.addAll(topicReplies, updateType);
                mListAdapter.notifyDataSetChanged();
                // The cursor moves only when the page had rows. It takes the ctime of the last row
                // in the order the server returned.
                topicReplyLastTime = topicReplies.get(topicReplies.size() - 1).getCtime();
            }

            // A count of 1 means only the placeholder row is present.
            if (mListAdapter.getCount() == 1) {
                mListFooterView.setText(getString(R.string.bar_topic_reply_none));
            } else {
                mListFooterView.setText("");
            }

            // floor is jumped to once. The index comes from the page just loaded, and floor is
            // cleared so later reloads do not jump again.
            if (floor > 0) {
                mListView.getRefreshableView().setSelectionFromTop(binarySearchFloor(topicReplies, floor) + 1, 0);
                floor = 0;
            }
        }
    }

    /**
     * Builds the supporters line from up to two names plus a suffix. ["A","B"] with up 5 gives "A,
     * B" plus the many-supporters text with each N replaced by 5; ["A"] with up 1 gives "A" plus
     * the few-supporters text. An empty or null name list gives the none text whatever up is.
     */
    private String createSupportedNames(List<String> supportedNames, int up) {
        String supportText = "";
        if (supportedNames == null || supportedNames.size() == 0) {
            supportText = getResources().getString(R.string.bar_topic_none_supported);
        } else {
            if (up > 0) {
                supportText = supportText + supportedNames.get(0);
            }

            if (up > 1) {
                supportText = supportText + ", " + supportedNames.get(1);
            }

            if (up < 3) {
                supportText = supportText + getResources().getString(R.string.bar_topic_less_supported);
            } else {
                supportText = supportText + getResources().getString(R.string.bar_topic_more_supported).replace("N", Integer.toString(up));
            }
        }

        return supportText;
    }

    /**
     * Replaces the container's children with one fit-width image per URL. A null list leaves the
     * container as it was.
     */
    private void loadingPostPactures(LinearLayout picturesView, List<String> pictureUrls) {
        if (pictureUrls != null) {
            picturesView.removeAllViews();
            // The array is shared by every click handler, so the photo viewer gets the whole set
            // and the index of the tapped picture.
            final String[] urls = pictureUrls.toArray(new String[pictureUrls.size()]);
            for (int i = 0; i < urls.length; i++) {
                final int index = i;
                final String url = urls[i];
                PostbarFitWidthImageView postbarFitWidthImageView = new PostbarFitWidthImageView(this);
                ImageView imageView = postbarFitWidthImageView.getImageView();
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent photoViewIntent = new Intent(FyzbPostBarTopicRepliesActivity.this, FyzbPostBarPhotoViewActivity.class);
                        photoViewIntent.putExtra("index", index);
                        photoViewIntent.putExtra("urls", urls);
                        startActivity(photoViewIntent);
                    }
                });
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                picturesView.addView(postbarFitWidthImageView, layoutParams);

                ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderUtil.getDisplayUserImageOptions());

                // A URL ending in .gif or .GIF shows the cut-off marker on that picture, and every
                // other URL hides it.
                if (url.endsWith(".gif") || url.endsWith(".GIF")) {
                    postbarFitWidthImageView.showCutOff();
                } else {
                    postbarFitWidthImageView.hideCutOff();
                }
            }
        }
    }

    /**
     * Splits links into an optional highlighted first entry and a grid of the rest. A null or
     * empty list leaves both views untouched.
     */
    private void loadingPostHyperLinks(ImageView linkHighlight, GridView linksView, final LinkedList<LinkInfo> links) {
        if ((links != null) && (links.size() != 0)) {
            // The first link becomes the highlight only when it has both a target and a picture.
            if (StringUtils.isNotEmpty(links.get(0).getLink()) && StringUtils.isNotEmpty(links.get(0).getPic())) {
                // removeFirst takes the entry out of the message's own list, so the grid built
                // below shows only the remaining links.
                final LinkInfo linkInfo = links.removeFirst();

                ImageLoader.getInstance().displayImage(linkInfo.getPic(), linkHighlight, ImageLoaderUtil.getDisplayUserImageOptions());
                linkHighlight.setVisibility(View.VISIBLE);

                linkHighlight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(FyzbPostBarTopicRepliesActivity.this, FyzbFullScreenPlayWebViewActivity.class);
                        intent.putExtra("KEY_URL", linkInfo.getLink());
                        intent.putExtra("KEY_VIDEO_NAME", linkInfo.getName());
                        startActivity(intent);
                    }
                });
            }

            // A new adapter is built each time. Each cell opens its link in the full-screen web
            // view.
            LinkGridAdapter gridAdapter = new LinkGridAdapter(links);
            linksView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the poll block from scratch. Before the user votes it is a single-choice ballot
     * with a vote button; after voting it shows counts, bars and percentages with the user's
     * option checked.
     */
    private void loadingPostVotes(LinearLayout votesView, VoteInfo voteInfo, final String topicId, final String voteId) {
        votesView.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_postbar_topic_vote, null);

        TextView fyzb_bar_topic_vote_title = (TextView) view.findViewById(R.id.fyzb_bar_topic_vote_title);
        fyzb_bar_topic_vote_title.setText(getString(R.string.bar_topic_vote_title) + voteInfo.getTitle());

        LinearLayout fyzb_bar_topic_vote_group = (LinearLayout) view.findViewById(R.id.fyzb_bar_topic_vote_group);

        int i = 0;
        // The total over all options is the base for every percentage and for the count line at
        // the bottom.
        int voteCount = getVoteCount(voteInfo.getVoteOptions());
        final List<VoteItemHolder> voteItemList = new ArrayList<VoteItemHolder>();
        for (VoteOption voteOption : voteInfo.getVoteOptions()) {
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.layout_portrait_vote_item, null);

            final VoteItemHolder itemHolder = new VoteItemHolder(itemView);
            // The radio's id is the row index, used to tell rows apart, and its tag holds the
            // option id sent to the server.
            itemHolder.portrait_vote_radio.setId(i);
            itemHolder.portrait_vote_radio.setTag(voteOption.getOptionId());
            voteItemList.add(itemHolder);

            itemHolder.portrait_vote_text.setText(voteOption.getName());
            itemHolder.portrait_vote_divider.setBackgroundColor(getResources().getColor(R.color.fyzb_color_postbar_vote_stroke));
            // Counts and bars are hidden until the user has voted, so the ballot does not show
            // results.
            if (!voted) {
                itemHolder.portrait_vote_count.setVisibility(View.GONE);
                itemHolder.portrait_vote_result_pane.setVisibility(View.GONE);
            } else {
                itemHolder.portrait_vote_count.setVisibility(View.VISIBLE);
                itemHolder.portrait_vote_result_pane.setVisibility(View.VISIBLE);
                itemHolder.portrait_vote_count.setText(voteOption.getCount() + "票");
                itemHolder.portrait_vote_progress.setProgressDrawable(getVoteProgressStyle(i));
                // Progress is an integer percentage of the total, on the ProgressBar's default 0
                // to 100 scale.
                itemHolder.portrait_vote_progress.setProgress(getVoteRatio(voteOption.getCount(), voteCount));
                itemHolder.portrait_vote_rate.setText(getVoteRatio(voteOption.getCount(), voteCount) + "%");
            }

            fyzb_bar_topic_vote_group.addView(itemView);
            i++;
        }

        // Each radio sits in its own inflated row, so single choice is kept by hand: a row tap
        // checks its radio and unchecks every other.
        if (!voted) {
            for (final VoteItemHolder voteItem : voteItemList) {
                voteItem.portrait_vote_container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        voteItem.portrait_vote_radio.setChecked(true);
                        for (VoteItemHolder otherVoteItem : voteItemList) {
                            if (otherVoteItem.portrait_vote_radio.getId() != voteItem.portrait_vote_radio.getId()) {
                                otherVoteItem.portrait_vote_radio.setChecked(false);
                            }
                        }

                        // The chosen option id is kept in vid for the vote button. tid is set to
                        // the poll's topic id.
                        tid = topicId;
                        vid = (String) (voteItem.portrait_vote_radio.getTag());
                    }
                });
            }
        } else {
            // In results mode the radios are read-only, and only the option whose id equals voteId
            // is checked.
            for (final VoteItemHolder voteItem : voteItemList) {
                voteItem.portrait_vote_radio.setClickable(false);
                if (StringUtils.isEquals(voteId, voteItem.portrait_vote_radio.getTag().toString())) {
                    voteItem.portrait_vote_radio.setChecked(true);
                } else {
                    voteItem.portrait_vote_radio.setChecked(false);
                }
            }
        }

        final TextView fyzb_bar_topic_vote_btn = (TextView) view.findViewById(R.id.fyzb_bar_topic_vote_btn);
        final TextView fyzb_bar_topic_vote_count = (TextView) view.findViewById(R.id.fyzb_bar_topic_vote_count);
        fyzb_bar_topic_vote_btn.setVisibility(View.VISIBLE);
        if (!voted) {
            fyzb_bar_topic_vote_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isFastClick drops taps that come too close together, so a double tap does
                    // not send two votes.
                    if (!BasicToolUtil.isFastClick()) {
                        if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
                            FyzbLoginActivity.from = "postBar";
                            FyzbLoginUtil.instance().showLoginWindow(mPopupMask, FyzbPostBarTopicRepliesActivity.this, mTitleBar);
                        } else if (vid != null && !vid.equals("")) {
                            PostBarManager.getInstance().doVote(tid, vid, new DoVoteListener() {

                                @Override
                                public void onResult(final DoVoteResult doVoteResult) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // On success the button is disabled and the first page
                                            // is reloaded. The reloaded topic brings the new voted
                                            // state, so the block is redrawn as results.
                                            if (doVoteResult.getRet() == 0) {
                                                fyzb_bar_topic_vote_btn.setClickable(false);
                                                Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getString(R.string.bar_topic_vote_success),
                                                        Toast.LENGTH_SHORT).show();
                                                PostBarManager.getInstance().getTopicReplyList(from, reverseOrder, tid, 0, topicReplyFetchCount, -1,
                                                        new GetTopicReplyListListener() {

                                                            @Override
                                                            public void onResult(final TopicReplyList topicReplyList, long cost) {
                                                                if (topicReplyList.getRet() == 0) {
                                                                    runOnUiThread(new Runnable() {

                                                                        @Override
                                                                        public void run() {
                                                                            updateListData(topicReplyList, 0);
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                            } else if (doVoteResult.getRet() == DoVoteResult.RET_ALREADY_VOTED) {
                                                Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getString(R.string.bar_topic_vote_done),
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getString(R.string.bar_topic_vote_fail),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // Reached when no option has been picked yet.
                            Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getString(R.string.bar_topic_vote_check), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // The count text puts the total in place of "$1". Ballot and results use different
            // resources and alignments.
            String voteCountText = getResources().getString(R.string.bar_topic_vote_count);
            fyzb_bar_topic_vote_count.setText(voteCountText.replace("$1", Integer.toString(voteCount)));
            fyzb_bar_topic_vote_count.setGravity(Gravity.LEFT);
        } else {
            fyzb_bar_topic_vote_btn.setVisibility(View.GONE);
            String voteCountDone = getResources().getString(R.string.bar_topic_vote_count_done);
            fyzb_bar_topic_vote_count.setText(voteCountDone.replace("$1", Integer.toString(voteCount)));
            fyzb_bar_topic_vote_count.setGravity(Gravity.CENTER);
        }
        votesView.addView(view);
    }

    /**
     * Owner rows of the hot replies, kept so setHoyReplyClickable can enable or disable them along
     * with the list.
     */
    private List<View> hotReplyViews;

    /**
     * Builds one view per hot reply in the header, with the same parts and behaviour as a normal
     * list row: avatar, floor, quoted reply, up button, reply button and popup. A null list leaves
     * the layout unchanged.
     */
    private void loadingHotReplys(LinearLayout layout, ArrayList<TopicReply> hotTopicReplies) {
        if (hotTopicReplies != null) {
            layout.removeAllViews();
            hotReplyViews = new ArrayList<View>();
            for (int i = 0; i < hotTopicReplies.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = inflater.inflate(R.layout.layout_postbar_topic_hotreplys_item, null);

                RelativeLayout fyzb_reply_owner = (RelativeLayout) view.findViewById(R.id.fyzb_reply_owner);
                CircleBorderImageView fyzb_reply_owner_avatar = (CircleBorderImageView) view.findViewById(R.id.fyzb_reply_owner_avatar);
                fyzb_reply_owner_avatar.SetBorderSize(0);
                TextView fyzb_reply_owner_name = (TextView) view.findViewById(R.id.fyzb_reply_owner_name);
                TextView fyzb_reply_owner_time = (TextView) view.findViewById(R.id.fyzb_reply_owner_time);
                TextView fyzb_reply_owner_floor = (TextView) view.findViewById(R.id.fyzb_reply_owner_floor);
                TextView fyzb_reply_content = (TextView) view.findViewById(R.id.fyzb_reply_content);
                LinearLayout fyzb_reply_pictures = (LinearLayout) view.findViewById(R.id.fyzb_reply_pictures);
                TextView fyzb_reply_to = (TextView) view.findViewById(R.id.fyzb_reply_to);
                View fyzb_reply_status = view.findViewById(R.id.fyzb_reply_status);
                LinearLayout fyzb_reply_ups = (LinearLayout) view.findViewById(R.id.fyzb_reply_ups);
                final ImageView fyzb_reply_ups_thumb = (ImageView) view.findViewById(R.id.fyzb_reply_ups_thumb);
                final TextView fyzb_reply_ups_count = (TextView) view.findViewById(R.id.fyzb_reply_ups_count);
                TextView fyzb_reply_reply = (TextView) view.findViewById(R.id.fyzb_reply_reply);

                View view_hotreply_div = view.findViewById(R.id.view_hotreply_div);

                fyzb_reply_owner.setVisibility(View.VISIBLE);
                fyzb_reply_content.setVisibility(View.VISIBLE);
                fyzb_reply_pictures.setVisibility(View.VISIBLE);
                fyzb_reply_to.setVisibility(View.VISIBLE);
                fyzb_reply_status.setVisibility(View.VISIBLE);
                final TopicReply topicReply = hotTopicReplies.get(i);
                ImageLoader.getInstance().displayImage(topicReply.getFigurl(), fyzb_reply_owner_avatar,
                        ImageLoaderUtil.getDisplayUserImageOptions());
                fyzb_reply_owner_name.setText(topicReply.getUname());
                fyzb_reply_owner_time.setText(getPostTime(topicReply.getCtime()));
                // Floors are stored from zero, so one is added for display; floor 0 is shown as
                // the first floor.
                fyzb_reply_owner_floor.setText((topicReply.getFloor() + 1) + getString(R.string.bar_topic_floor));
                fyzb_reply_content.setText(topicReply.getMsgContent().getContent());

                if ((topicReply.getMsgContent().getUrls() == null) || topicReply.getMsgContent().getUrls().size() == 0) {
                    fyzb_reply_pictures.setVisibility(View.GONE);
                } else {
                    fyzb_reply_pictures.setVisibility(View.VISIBLE);
                }
                loadingPostPactures(fyzb_reply_pictures, topicReply.getMsgContent().getUrls());
                // The quoted block appears only when the reply quotes another reply with non-empty
                // content.
                if ((topicReply.getMsgContent() == null) || (topicReply.getMsgContent().getReplyReplyInfo() == null)
                        || (topicReply.getMsgContent().getReplyReplyInfo().getContent() == null)
                        || (topicReply.getMsgContent().getReplyReplyInfo().getContent().equals(""))) {
                    fyzb_reply_to.setVisibility(View.GONE);
                } else {
                    int floor = topicReply.getMsgContent().getReplyReplyInfo().getFloor();
                    String user = topicReply.getMsgContent().getReplyReplyInfo().getUname();
                    String replyToFloor = getString(R.string.bar_reply_reply_to);
                    // Each N in the resource becomes the quoted floor plus one, followed by the
                    // quoted user's name. The quoted text goes on the next line.
                    String replyTo = replyToFloor.replace("N", Integer.toString(floor + 1)) + user + "\n";
                    replyTo = replyTo + topicReply.getMsgContent().getReplyReplyInfo().getContent();
                    fyzb_reply_to.setText(replyTo);

                }
                // The filled thumb is shown only for a signed-in user who has already up-voted
                // this reply.
                if (login && topicReply.isUpped()) {
                    fyzb_reply_ups_thumb.setImageResource(R.drawable.fyzb_bar_topic_reply_upped);
                } else {
                    fyzb_reply_ups_thumb.setImageResource(R.drawable.fyzb_bar_topic_reply_up);
                }
                fyzb_reply_ups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
                            FyzbLoginActivity.from = "postBar";
                            FyzbLoginUtil.instance().showLoginWindow(mPopupMask, FyzbPostBarTopicRepliesActivity.this, mTitleBar);
                        } else if (!topicReply.isUpped()) {
                            PostBarManager.getInstance().upTopicReply(topicReply.get_id(), new UpTopicReplyListener() {
                                @Override
                                public void onResult(UpTopicReplyResult upTopicReplyResult) {
                                    if (upTopicReplyResult.getRet() == 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                animateReplyUpClick(fyzb_reply_ups_thumb, fyzb_reply_ups_count, topicReply);
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getResources().getString(R.string.bar_topic_upped), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                });
                fyzb_reply_ups_count.setText(Integer.toString(hotTopicReplies.get(i).getUp()));
                fyzb_reply_reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Targets the next send at this reply and shows its floor in the hint. A
                        // signed-out user gets the login window, but replyTo stays set.
                        replyTo = topicReply.get_id();
                        String hint = getString(R.string.bar_reply_reply_to).replace("N", Integer.toString(topicReply.getFloor() + 1));
                        mEditReplyInput.setHint(hint);
                        if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
                            FyzbLoginActivity.from = "postBar";
                            FyzbLoginUtil.instance().showLoginWindow(mPopupMask, FyzbPostBarTopicRepliesActivity.this, mTitleBar);
                        } else if (mReplyInput.getVisibility() == View.GONE) {
                            mEditReplyInput.requestFocus();
                            if (inputMethodManager != null) {
                                inputMethodManager.showSoftInput(mEditReplyInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }
                });

                // The divider is hidden under the last hot reply only.
                if (i == hotTopicReplies.size() - 1) {
                    view_hotreply_div.setVisibility(View.GONE);
                } else {
                    view_hotreply_div.setVisibility(View.VISIBLE);
                }
                // Only owner rows are collected, because these are the parts that open the reply
                // popup.
                hotReplyViews.add(fyzb_reply_owner);
                fyzb_reply_owner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle as the list's item click, sharing replyPopupOpened, so one
                        // tap opens and the next closes.
                        if (replyPopupOpened) {
                            replyPopupOpened = false;
                            mReplyPopup.dismiss();
                        } else {
                            replyPopupOpened = true;
                            createReplyPopupWindow(view, topicReply);
                        }
                    }
                });
                layout.addView(view);
            }
        }
    }

    /**
     * Sums every option's count. An empty list gives 0, which getVoteRatio turns into 0 percent.
     */
    private int getVoteCount(ArrayList<VoteOption> voteOptions) {
        int count = 0;
        for (VoteOption voteOption : voteOptions) {
            count += voteOption.getCount();
        }

        return count;
    }

    /**
     * Integer percentage rounded down: 1 of 3 gives 33, so shares may add up to less than 100. A
     * zero total gives 0 instead of dividing by zero.
     */
    private int getVoteRatio(int vote, int voteCount) {
        return (voteCount == 0) ? 0 : vote * 100 / voteCount;
    }

    /**
     * Picks a bar style by option index mod 9, so styles repeat every nine options; index 10 gives
     * 1, the same as the second option.
     */
    private Drawable getVoteProgressStyle(int position) {
        Drawable progressDrable;
        int value = position % 9;
        switch (value) {
            case 0:
                progressDrable = getResources().getDrawable(R.drawable.portrait_vote_progress_0);
                break;
            case 1:
                progressDrable = getResources().getDrawable(R.drawable.portrait_vote_progress_1);
                break;
            case 2:
                progressDrable = getResources().getDrawable(R.drawable.portrait_vote_progress_2);
                break;
            case 3:
                progressDrable = getResources().getDrawable(R.drawable.portrait_vote_progress_3);
                break;
            case 4:
                progressDrable = getResources().getDrawable(R.drawable.portrait_vote_progress_4);
                break;
            case 5:
                progressDrable = getResources().getDrawable(R.drawable.portrait_vote_progress_5);
                break;
            case 6:
                progressDrable = getResources().getDrawable(R.drawable.portrait_vote_progress_6);
                break;
            case 7:
                progressDrable = getResources().getDrawable(R.drawable.portrait_vote_progress_7);
                break;
            case 8:
                progressDrable = getResources().getDrawable(R.drawable.portrait_vote_progress_8);
                break;
            case 9:
                progressDrable = getResources().getDrawable(R.drawable.portrait_vote_progress_9);
                break;
            default:
                progressDrable = getResources().getDrawable(R.drawable.portrait_vote_progress_0);
                break;
        }

        return progressDrable;
    }

    /**
     * Turns clicks on the hot-reply owner rows on or off together with the list rows while the
     * keyboard is open. Nothing happens before the first hot replies have been built.
     */
    private void setHoyReplyClickable(boolean clickable) {
        if (hotReplyViews != null) {
            for (View hotReplyView : hotReplyViews) {
                hotReplyView.setClickable(clickable);
            }
        }
    }

    /**
     * Runs on the Timer's thread after the refresh timeout and posts onRefreshComplete to the UI
     * thread, so the spinner stops even when no success callback came.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (FyzbPostBarTopicRepliesActivity.this != null) {
                FyzbPostBarTopicRepliesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListView != null) {
                            mListView.onRefreshComplete();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only gaining focus acts; losing it leaves the picture views as they are.
     */
    class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                hlv_selected_photo.setVisibility(View.GONE);
                new_topic_add_pic.setVisibility(View.GONE);
                new_topic_pic_content.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the topic menu. isFastClick drops rapid repeat taps. Admin actions toggle local
     * flags only after the server returns ret 0, and the menu is dismissed on that success.
     */
    private class MenuBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!BasicToolUtil.isFastClick()) {
                GlobalConfig.instance().getResources();
                switch (v.getId()) {
                    case R.id.fyzb_bar_topic_menu_share: {
                        mMenuPopup.dismiss();
                        createSharePopupWindow();
                    }
                    break;
                    case R.id.fyzb_bar_topic_menu_order: {
                        // Flips the reply order and starts a refresh through the pull-to-refresh
                        // view, whose listener reloads the first page with the new reverseOrder.
                        if (reverseOrder == false) {
                            reverseOrder = true;
                        } else {
                            reverseOrder = false;
                        }
                        mListView.setRefreshing(false);
                        mMenuPopup.dismiss();

                    }
                    break;
                    case R.id.fyzb_bar_topic_menu_flag: {
                        Toast.makeText(FyzbPostBarTopicRepliesActivity.this, "Flag", Toast.LENGTH_SHORT).show();
                    }
                    break;
                    // Deletion goes through a confirmation dialog rather than acting on the tap.
                    case R.id.fyzb_bar_topic_menu_delete: {
                        createDeleteConfirmationDialog();
                    }
                    break;
                    case R.id.fyzb_bar_topic_menu_good: {
                        // Sends the opposite of the local gooded flag, and the flag is flipped
                        // only on success, so it stays in step with what was sent.
                        PostBarManager.getInstance().goodTopic(FyzbPostBarTopicRepliesActivity.this.tid, gooded?false:true, new GoodTopicListener() {

                            @Override
                            public void onResult(GoodTopicResult goodTopicResult) {
                                if (goodTopicResult.getRet() == 0) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if(!FyzbPostBarTopicRepliesActivity.this.gooded) {
                                                Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getResources().getString(R.string.bar_topic_gooded), Toast.LENGTH_SHORT).show();
                                                gooded = true;
                                            }
                                            else {
                                                Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getResources().getString(R.string.bar_menu_good_undo), Toast.LENGTH_SHORT).show();
                                                gooded = false;
                                            }
                                            mMenuPopup.dismiss();
                                        }
                                    });
                                }
                            }

                        });
                    } break;
                    case R.id.fyzb_bar_topic_menu_top: {
                        // Sends 1 to pin when topped is 0, otherwise 0 to unpin, and flips topped
                        // on success so the next menu shows the other label.
                        PostBarManager.getInstance().topTopic(FyzbPostBarTopicRepliesActivity.this.tid, topped != 0 ? 0: 1,
                                new TopTopicListener() {
                                        @Override
                                        public void onResult(TopTopicResult orderTopicResult) {
                                            if (orderTopicResult.getRet() == 0) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(topped == 0) {
                                                            Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getResources().getString(R.string.bar_topic_topped), Toast.LENGTH_SHORT).show();
                                                            topped = 1;
                                                        }
                                                        else {
                                                            Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getResources().getString(R.string.bar_menu_top_undo), Toast.LENGTH_SHORT).show();
                                                            topped = 0;
                                                        }
                                                        mMenuPopup.dismiss();
                                                    }
                                                });
                                            }
                                        }
                                    });
                    } break;
                }
            }
        }
    }

    /**
     * Builds share text from the topic's description, a fixed click-to-enter string and the link,
     * then posts it to the chosen target. The post callbacks are empty, so no result is shown.
     */
    private class ShareBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!BasicToolUtil.isFastClick()) {
                Resources r = GlobalConfig.instance().getResources();
                // shareDesc and shareLink come from the last full reload.
                String content = shareDesc +" " + r.getString(R.string.click_to_enter) + shareLink;
                board.setShareContent(null, content, shareLink);

                switch (v.getId()) {
                    case R.id.fyzb_bar_topic_share_pyq: {
                        mController.postShare(FyzbPostBarTopicRepliesActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE,
                                new SocializeListeners.SnsPostListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                                    }
                                });
                            mSharePopup.dismiss();
                    } break;
                    case R.id.fyzb_bar_topic_share_weixin: {
                        mController.postShare(FyzbPostBarTopicRepliesActivity.this, SHARE_MEDIA.WEIXIN,
                                new SocializeListeners.SnsPostListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

                                    }
                                });
                        mSharePopup.dismiss();
                    } break;
                    case R.id.fyzb_bar_topic_share_sina: {
                        mController.postShare(FyzbPostBarTopicRepliesActivity.this, SHARE_MEDIA.SINA,
                                new SocializeListeners.SnsPostListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

                                    }
                                });
                        mSharePopup.dismiss();
                    } break;
                    case R.id.fyzb_bar_topic_share_qq: {
                        mController.postShare(FyzbPostBarTopicRepliesActivity.this, SHARE_MEDIA.QQ,
                                new SocializeListeners.SnsPostListener() {
                                    @Override
                                    public void onStart() {

                                    }


                                    @Override
                                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

                                    }
                                });
                        mSharePopup.dismiss();
                    } break;
                }
            }

        }
    }

    /**
     * View lookups for one poll option row, filled once per inflated row in loadingPostVotes.
     */
    public class VoteItemHolder {
        public LinearLayout portrait_vote_container;
        public RadioButton portrait_vote_radio;
        public TextView portrait_vote_text;
        public TextView portrait_vote_count;
        public LinearLayout portrait_vote_result_pane;
        public ProgressBar portrait_vote_progress;
        public TextView portrait_vote_rate;
        public View portrait_vote_divider;

        public VoteItemHolder(View view) {
            portrait_vote_container = (LinearLayout) view.findViewById(R.id.portrait_vote_container);
            portrait_vote_radio = (RadioButton) view.findViewById(R.id.portrait_vote_radio);
            portrait_vote_text = (TextView) view.findViewById(R.id.portrait_vote_text);
            portrait_vote_count = (TextView) view.findViewById(R.id.portrait_vote_count);
            portrait_vote_result_pane = (LinearLayout) view.findViewById(R.id.portrait_vote_result_pane);
            portrait_vote_progress = (ProgressBar) view.findViewById(R.id.portrait_vote_progress);
            portrait_vote_rate = (TextView) view.findViewById(R.id.portrait_vote_rate);
            portrait_vote_divider = view.findViewById(R.id.portrait_vote_divider);
        }
    }

    /**
     * Holds the label of one link grid cell. It is stored as the cell's tag for reuse.
     */
    public class LinkItemHolder {
        public TextView fyzb_postbar_topic_link_alias;

        public LinkItemHolder(View view) {
            fyzb_postbar_topic_link_alias = (TextView) view.findViewById(R.id.fyzb_postbar_topic_link_alias);
        }
    }

    /**
     * View lookups for one reply row. It is stored as the row's tag, so a recycled view skips
     * findViewById.
     */
    public class ItemHolder {
        private RelativeLayout fyzb_reply_owner;
        public CircleBorderImageView fyzb_reply_owner_avatar;
        public TextView fyzb_reply_owner_name;
        public TextView fyzb_reply_topic_owner;
        public TextView fyzb_reply_owner_time;
        public TextView fyzb_reply_owner_floor;
        public TextView fyzb_reply_content;
        public LinearLayout fyzb_reply_pictures;
        private TextView fyzb_reply_to;
        public View fyzb_reply_status;
        private LinearLayout fyzb_reply_ups;
        public ImageView fyzb_reply_ups_thumb;
        public TextView fyzb_reply_ups_count;
        public TextView fyzb_reply_reply;
        public View fyzb_reply_divider;

        /**
         * The avatar border is set to zero once, when the row is first inflated.
         */
        public ItemHolder(View view) {
            fyzb_reply_owner = (RelativeLayout) view.findViewById(R.id.fyzb_reply_owner);
            fyzb_reply_owner_avatar = (CircleBorderImageView) view.findViewById(R.id.fyzb_reply_owner_avatar);
            fyzb_reply_owner_avatar.SetBorderSize(0);
            fyzb_reply_owner_name = (TextView) view.findViewById(R.id.fyzb_reply_owner_name);
            fyzb_reply_topic_owner = (TextView) view.findViewById(R.id.fyzb_reply_topic_owner);
            fyzb_reply_owner_time = (TextView) view.findViewById(R.id.fyzb_reply_owner_time);
            fyzb_reply_owner_floor = (TextView) view.findViewById(R.id.fyzb_reply_owner_floor);
            fyzb_reply_content = (TextView) view.findViewById(R.id.fyzb_reply_content);
            fyzb_reply_pictures = (LinearLayout) view.findViewById(R.id.fyzb_reply_pictures);
            fyzb_reply_to = (TextView) view.findViewById(R.id.fyzb_reply_to);
            fyzb_reply_status = view.findViewById(R.id.fyzb_reply_status);
            fyzb_reply_ups = (LinearLayout) view.findViewById(R.id.fyzb_reply_ups);
            fyzb_reply_ups_thumb = (ImageView) view.findViewById(R.id.fyzb_reply_ups_thumb);
            fyzb_reply_ups_count = (TextView) view.findViewById(R.id.fyzb_reply_ups_count);
            fyzb_reply_reply = (TextView) view.findViewById(R.id.fyzb_reply_reply);
            fyzb_reply_divider = view.findViewById(R.id.fyzb_reply_divider);
        }
    }

    /**
     * View lookups for the single topic header. updateListData and animateTopicUpClick each build
     * a fresh one over the same header view.
     */
    public class HeaderHolder {
        public CircleBorderImageView fyzb_topic_owner_avatar;
        public TextView fyzb_topic_owner_name;
        public TextView fyzb_topic_owner_time;
        public TextView fyzb_topic_owner_floor;
        public TextView fyzb_topic_title_name;
        public SnapshotImageView fyzb_topic_video_highlight;
        public TextView fyzb_topic_content_body;
        public LinearLayout fyzb_topic_content_votes;
        public LinearLayout fyzb_topic_content_pictures;
        public MyGridView fyzb_topic_content_links;
        public TextView fyzb_topic_ups_count;
        public ImageView fyzb_topic_title_top;
        private LinearLayout layout_postbar_hotreply;
        private LinearLayout layout_postbar_hotreply_list;

        public HeaderHolder(View view) {
            fyzb_topic_owner_avatar = (CircleBorderImageView) view.findViewById(R.id.fyzb_topic_owner_avatar);
            fyzb_topic_owner_avatar.SetBorderSize(0);
            fyzb_topic_owner_name = (TextView) view.findViewById(R.id.fyzb_topic_owner_name);
            fyzb_topic_owner_time = (TextView) view.findViewById(R.id.fyzb_topic_owner_time);
            fyzb_topic_owner_floor = (TextView) view.findViewById(R.id.fyzb_topic_owner_floor);
            fyzb_topic_title_name = (TextView) view.findViewById(R.id.fyzb_topic_title_name);
            fyzb_topic_video_highlight = (SnapshotImageView) view.findViewById(R.id.fyzb_topic_video_highlight);
            fyzb_topic_content_body = (TextView) view.findViewById(R.id.fyzb_topic_content_body);
            fyzb_topic_content_votes = (LinearLayout) view.findViewById(R.id.fyzb_topic_content_votes);
            fyzb_topic_content_pictures = (LinearLayout) view.findViewById(R.id.fyzb_topic_content_pictures);
            fyzb_topic_content_links = (MyGridView) view.findViewById(R.id.fyzb_topic_content_links);
            fyzb_topic_ups_count = (TextView) view.findViewById(R.id.fyzb_topic_ups_count);
            fyzb_topic_title_top = (ImageView) view.findViewById(R.id.fyzb_topic_title_top);
            layout_postbar_hotreply = (LinearLayout) view.findViewById(R.id.layout_postbar_hotreply);
            layout_postbar_hotreply_list = (LinearLayout) view.findViewById(R.id.layout_postbar_hotreply_list);
        }
    }

    /**
     * Grid of the topic's remaining links. A null list gives zero cells.
     */
    public class LinkGridAdapter extends BaseAdapter {
        private LinkedList<LinkInfo> linkInfos;

        public LinkGridAdapter(LinkedList<LinkInfo> linkInfos) {
            this.linkInfos = linkInfos;
        }

        @Override
        public int getCount() {
            return linkInfos == null ? 0 : linkInfos.size();
        }

        @Override
        public LinkInfo getItem(int position) {
            return linkInfos == null ? null : linkInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinkItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(GlobalConfig.instance().getApplicationContext()).inflate(R.layout.layout_postbar_topic_griditem, parent,
                        false);

                holder = new LinkItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (LinkItemHolder) convertView.getTag();
            }

            final LinkInfo linkInfo = getItem(position);
            String link;
            // An empty or missing name falls back to a numbered label counted from 1, so position
            // 0 gets suffix 1.
            if (linkInfo.getName() != null && !linkInfo.getName().equals("")) {
                link = linkInfo.getName();
            } else {
                link = "链接" + (position + 1);
            }
            holder.fyzb_postbar_topic_link_alias.setText(link);
            holder.fyzb_postbar_topic_link_alias.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FyzbPostBarTopicRepliesActivity.this, FyzbFullScreenPlayWebViewActivity.class);
                    intent.putExtra("KEY_URL", linkInfo.getLink());
                    intent.putExtra("KEY_VIDEO_NAME", linkInfo.getName());
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Rows for the reply list. Index 0 is a placeholder added by every reset and drawn with all
     * parts hidden, so real replies start at index 1.
     */
    public class TopicReplyAdapter extends BaseAdapter {
        private Context context = GlobalConfig.instance().getApplicationContext();
        private LayoutInflater inflater = LayoutInflater.from(context);

        private List<TopicReply> topicReplies;
        /**
         * Starts false, so rows are disabled until the layout listener first judges the keyboard
         * closed and sets it to true.
         */
        private boolean itemClickable;

        /**
         * A null list becomes an empty one, so getCount and addAll never see null.
         */
        public TopicReplyAdapter(List<TopicReply> topicReplies) {
            if (topicReplies == null) {
                this.topicReplies = new ArrayList<TopicReply>();
            } else {
                this.topicReplies = topicReplies;
            }
        }

        @Override
        public int getCount() {
            return (topicReplies == null) ? 0 : topicReplies.size();
        }

        @Override
        public TopicReply getItem(int position) {
            return topicReplies == null ? null : topicReplies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_postbar_topic_listitem, viewGroup, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final TopicReply topicReply = getItem(position);
            // Position 0 hides every part because it holds the placeholder. The else branch makes
            // them visible again, since this row view may be recycled from a real reply.
            if (position == 0) {
                holder.fyzb_reply_owner.setVisibility(View.GONE);
                holder.fyzb_reply_content.setVisibility(View.GONE);
                holder.fyzb_reply_pictures.setVisibility(View.GONE);
                holder.fyzb_reply_to.setVisibility(View.GONE);
                holder.fyzb_reply_status.setVisibility(View.GONE);
                holder.fyzb_reply_divider.setVisibility(View.GONE);
            } else {
                holder.fyzb_reply_owner.setVisibility(View.VISIBLE);
                holder.fyzb_reply_content.setVisibility(View.VISIBLE);
                holder.fyzb_reply_pictures.setVisibility(View.VISIBLE);
                holder.fyzb_reply_to.setVisibility(View.VISIBLE);
                holder.fyzb_reply_status.setVisibility(View.VISIBLE);
                holder.fyzb_reply_divider.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(topicReply.getFigurl(), holder.fyzb_reply_owner_avatar,
                        ImageLoaderUtil.getDisplayUserImageOptions());
                holder.fyzb_reply_owner_name.setText(topicReply.getUname());

                // The owner badge needs both uid and uname to match the topic's author, as read on
                // the last full reload.
                if (FyzbPostBarTopicRepliesActivity.this.uid.equals(topicReply.getUid()) && FyzbPostBarTopicRepliesActivity.this.uname.equals(topicReply.getUname())) {
                    holder.fyzb_reply_topic_owner.setVisibility(View.VISIBLE);
                } else {
                    holder.fyzb_reply_topic_owner.setVisibility(View.GONE);
                }

                holder.fyzb_reply_owner_time.setText(getPostTime(topicReply.getCtime()));
                holder.fyzb_reply_owner_floor.setText((topicReply.getFloor() + 1) + getString(R.string.bar_topic_floor));
                holder.fyzb_reply_content.setText(topicReply.getMsgContent().getContent());
                if ((topicReply.getMsgContent().getUrls() == null) || topicReply.getMsgContent().getUrls().size() == 0) {
                    holder.fyzb_reply_pictures.setVisibility(View.GONE);
                } else {
                    holder.fyzb_reply_pictures.setVisibility(View.VISIBLE);
                }
                loadingPostPactures(holder.fyzb_reply_pictures, topicReply.getMsgContent().getUrls());
                if ((topicReply.getMsgContent() == null) || (topicReply.getMsgContent().getReplyReplyInfo() == null)
                        || (topicReply.getMsgContent().getReplyReplyInfo().getContent() == null)
                        || (topicReply.getMsgContent().getReplyReplyInfo().getContent().equals(""))) {
                    holder.fyzb_reply_to.setVisibility(View.GONE);
                } else {
                    int floor = topicReply.getMsgContent().getReplyReplyInfo().getFloor();
                    String user = topicReply.getMsgContent().getReplyReplyInfo().getUname();
                    String replyToFloor = getString(R.string.bar_reply_reply_to);
                    String replyTo = replyToFloor.replace("N", Integer.toString(floor + 1)) + user + "\n";
                    replyTo = replyTo + topicReply.getMsgContent().getReplyReplyInfo().getContent();
                    holder.fyzb_reply_to.setText(replyTo);

                }
                // The login check runs live for every bind, unlike the cached login field used by
                // the header.
                if (!GlobalConfig.instance().getUserInfo().checkLogin() || !topicReply.isUpped()) {
                    holder.fyzb_reply_ups_thumb.setImageResource(R.drawable.fyzb_bar_topic_reply_up);
                } else {
                    holder.fyzb_reply_ups_thumb.setImageResource(R.drawable.fyzb_bar_topic_reply_upped);
                }
                // The final copy lets the async callback animate the thumb and count of the holder
                // that was bound when the tap happened.
                final ItemHolder holder1 = holder;
                holder.fyzb_reply_ups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
                            FyzbLoginActivity.from = "postBar";
                            FyzbLoginUtil.instance().showLoginWindow(mPopupMask, FyzbPostBarTopicRepliesActivity.this, mTitleBar);
                        } else if (!topicReply.isUpped()) {
                            PostBarManager.getInstance().upTopicReply(topicReply.get_id(), new UpTopicReplyListener() {
                                @Override
                                public void onResult(UpTopicReplyResult upTopicReplyResult) {
                                    if (upTopicReplyResult.getRet() == 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                animateReplyUpClick(holder1.fyzb_reply_ups_thumb, holder1.fyzb_reply_ups_count, topicReply);
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getResources().getString(R.string.bar_topic_upped), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                });
                holder.fyzb_reply_ups_count.setText(Integer.toString(topicReply.getUp()));
                holder.fyzb_reply_reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Points the next send at this reply and puts its display floor in the
                        // hint. A signed-out user gets the login window instead of the keyboard.
                        replyTo = topicReply.get_id();
                        String hint = getString(R.string.bar_reply_reply_to).replace("N", Integer.toString(topicReply.getFloor() + 1));
                        mEditReplyInput.setHint(hint);
                        if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
                            FyzbLoginActivity.from = "postBar";
                            FyzbLoginUtil.instance().showLoginWindow(mPopupMask, FyzbPostBarTopicRepliesActivity.this, mTitleBar);
                        } else if (mReplyInput.getVisibility() == View.GONE) {
                            mEditReplyInput.requestFocus();
                            if (inputMethodManager != null) {
                                inputMethodManager.showSoftInput(mEditReplyInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }
                });

            }

            return convertView;
        }

        /**
         * Every row shares one flag, so the whole list is enabled or disabled together while the
         * keyboard is open.
         */
        @Override
        public boolean isEnabled(int position) {
            return itemClickable;
        }

        public boolean isItemClickable() {
            return itemClickable;
        }

        public void setItemClickable(boolean itemClickable) {
            this.itemClickable = itemClickable;
        }

        /**
         * Type 1 appends a page to the current rows. Any other type discards them and starts a new
         * list with the placeholder first, which keeps index 0 reserved.
         */
        public void addAll(ArrayList<TopicReply> topicReplies, int updateType) {
            if (updateType == 1) {
                this.topicReplies.addAll(topicReplies);
            } else {
                this.topicReplies = new ArrayList<TopicReply>();
                this.topicReplies.add(new TopicReply("position_reserved_for_empty_data_not_shown_in_screen"));
                this.topicReplies.addAll(topicReplies);
            }
        }

        /**
         * Returns the last row's ctime, which the pager compares with the value its callback
         * returns. It returns 0 only when the list is empty.
         */
        public long getlastTime() {
            if (topicReplies != null && topicReplies.size() > 0) {
                return topicReplies.get(topicReplies.size() - 1).getCtime();
            } else {
                return 0;
            }
        }

    }

    /**
     * Turns a millisecond timestamp into a relative label. 3 h 25 min ago gives day 0, hour 3 and
     * min 25, so the hours-ago text with 3. 25 hours ago gives day 1, so the full yyyy-MM-dd HH:mm
     * date. Under a minute gives the just-now text.
     */
    public String getPostTime(long time) {
        long cTime = System.currentTimeMillis() - time;
        long day = cTime / (1000 * 60 * 60 * 24);
        long hour = cTime / (1000 * 60 * 60) - day * 24;
        long min = cTime / (1000 * 60) - day * 24 * 60 - hour * 60;
        String showtime = null;
        String total_times = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        // A timestamp at or after the device's current time also gets the just-now text, so no
        // negative age is shown.
        if (cTime > 0) {
            if (day == 0) {
                if (hour == 0) {
                    if (min == 0) {
                        showtime = "刚刚";
                    } else {
                        showtime = min + "分钟前";
                    }
                } else {
                    showtime = hour + "小时前";
                }
            } else {
                showtime = total_times;
            }

        } else {
            showtime = "刚刚";
        }

        return showtime;
    }

    /**
     * Binary search for floor, assuming floors go up along the list. It returns the found index
     * plus 2, and the caller adds 1. For floors [10..14] and target 13, mid 2 moves low to 3, mid
     * 3 matches and 5 is returned. A miss or an empty list returns 0.
     */
    private int binarySearchFloor(ArrayList<TopicReply> topicReplies, int floor) {

        int result = 0;
        if ((topicReplies == null) || (topicReplies.size() == 0)) {
            return result;
        }

        int low = 0;
        int high = topicReplies.size() - 1;

        while (low <= high) {
            int mid = (low + high) / 2;

            TopicReply reply = topicReplies.get(mid);
            if (reply.getFloor() > floor) {
                high = mid - 1;
            } else if (reply.getFloor() < floor) {
                low = mid + 1;
            } else {
                return mid + 2;
            }
        }

        return result;
    }

    /**
     * Starts the up animation on the topic thumb. The filled icon is set at the start, and the
     * count, upped flag and supporters line change at the end.
     */
    private void animateTopicUpClick() {
        Animation animUp = AnimationUtils.loadAnimation(this, R.anim.postbar_up_anim);
        animUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mBtnUpThumb.setImageResource(R.drawable.fyzb_bar_topic_bottom_upped);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // upCount counts locally from the last reload's value, so the next reload replaces
                // it with the server's number.
                upCount++;
                mBtnUpCount.setText(upCount + getString(R.string.bar_topic_reply_up));
                upped = true;

                if (supported == null) {
                    supported = new LinkedList<String>();
                }
                // The user's name goes in front only when fewer than two names are shown. ["A"]
                // with upCount going from 1 to 2 becomes the user's name, then A, with the
                // few-supporters text.
                if (supported.size() < 2) {
                    supported.add(0, GlobalConfig.instance().getUserInfo().getUserName());
                }

                HeaderHolder holder = new HeaderHolder(mListHeaderView);
                String supportText = createSupportedNames(supported, upCount);
                holder.fyzb_topic_ups_count.setText(supportText);
            }
        });
        mBtnUpThumb.startAnimation(animUp);
    }

    /**
     * Same animation on a reply's thumb. At the end the model's up count and upped flag are
     * raised, so a recycled row that binds the same reply shows the new values.
     */
    private void animateReplyUpClick(final ImageView imageView, final TextView textView, final TopicReply topicReply) {
        Animation animUp = AnimationUtils.loadAnimation(this, R.anim.postbar_up_anim);
        animUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageView.setImageResource(R.drawable.fyzb_bar_topic_reply_upped);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int upCount = topicReply.getUp();
                topicReply.setUp(upCount + 1);
                textView.setText(Integer.toString(upCount + 1));
                topicReply.setUpped(true);
            }
        });
        imageView.startAnimation(animUp);
    }

    /**
     * Asks before deleting. The dialog cannot be dismissed except through its buttons, and both
     * paths close the menu popup.
     */
    private void createDeleteConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.bar_menu_delete_confirm))
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On success the screen finishes after a toast. A non-zero ret does
                        // nothing, and the dialog is already gone.
                        PostBarManager.getInstance().deleteTopic(tid, new DeleteTopicListener() {

                            @Override
                            public void onResult(DeleteTopicResult deleteTopicResult) {
                                if (deleteTopicResult.getRet() == 0) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getString(R.string.bar_topic_deleted), Toast.LENGTH_SHORT).show();
                                            mMenuPopup.dismiss();
                                            finish();
                                        }
                                    });
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mMenuPopup.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Timer and task behind the refresh timeout. Both are replaced on every pull and cancelled in
     * onDestroy.
     */
    private Timer mTimer;
    private MyTimerTask mTimerTask;

    /**
     * The topic menu popup. A new one is built on every open, and admin callbacks dismiss the
     * current one.
     */
    private PopupWindow mMenuPopup;
    /**
     * Whether the signed-in user has up-voted the topic, taken from each reload and set to true by
     * the up animation.
     */
    private boolean upped;
    /**
     * Local featured flag. Only menu successes change it, and the menu label is chosen from it.
     */
    private boolean gooded;
    private int upCount;
    /**
     * Taken from the topic on each full reload. It picks ballot or results in loadingPostVotes.
     */
    private boolean voted;
    /**
     * The topic's order value: 1 means pinned for the header badge, and the menu toggles it
     * between 0 and 1.
     */
    private int topped;
    /**
     * Supporter names from the last reload. The topic up animation may put the user's name in
     * front.
     */
    private LinkedList<String> supported;

    /**
     * Option id picked in the ballot, read by the vote button. It stays null until a row is
     * tapped.
     */
    private String vid;

    private String shareLink;
    private String shareDesc;
    private CustomShareBoard board;
    private UMSocialService mController;

    private Tencent mTencent;

    /**
     * Builds and shows the topic menu just below the title bar. Labels reflect reverseOrder,
     * gooded and topped at the moment of opening. The topic parameter is not read here.
     */
    private void createMenuPopupWindow(Topic topic) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupConainer = inflater.inflate(R.layout.layout_postbar_topic_menu, null, false);

        LinearLayout menuContainer = (LinearLayout) popupConainer.findViewById(R.id.fyzb_bar_topic_menu_container);
        LinearLayout menu = (LinearLayout) popupConainer.findViewById(R.id.fyzb_bar_topic_menu);

        MenuBtnListener menuBtnListener = new MenuBtnListener();

        mBtnMenuShare = menu.findViewById(R.id.fyzb_bar_topic_menu_share);
        mBtnMenuShare.setOnClickListener(menuBtnListener);

        mBtnMenuOrder = menu.findViewById(R.id.fyzb_bar_topic_menu_order);
        TextView lblMenuOrder = (TextView) menu.findViewById(R.id.fyzb_topic_order_lable);
        if (reverseOrder == false) {
            lblMenuOrder.setText(R.string.bar_menu_order);
        } else {
            lblMenuOrder.setText(R.string.bar_menu_order_default);
        }
        mBtnMenuOrder.setOnClickListener(menuBtnListener);

        mBtnMenuFlag = menu.findViewById(R.id.fyzb_bar_topic_menu_flag);
        mBtnMenuFlag.setOnClickListener(menuBtnListener);

        mBtnMenuSudoGroup = menu.findViewById(R.id.fyzb_bar_topic_menu_sudo);
        // The admin group is shown only for sudo users. Otherwise it keeps its layout visibility.
        if (sudo) {
            mBtnMenuSudoGroup.setVisibility(View.VISIBLE);
        }

        mBtnMenuDelete = menu.findViewById(R.id.fyzb_bar_topic_menu_delete);
        mBtnMenuDelete.setOnClickListener(menuBtnListener);

        mBtnMenuGood = menu.findViewById(R.id.fyzb_bar_topic_menu_good);
        TextView lblMenuGood = (TextView) menu.findViewById(R.id.fyzb_topic_good_lable);
        if (gooded == false) {
            lblMenuGood.setText(R.string.bar_menu_good);
        } else {
            lblMenuGood.setText(R.string.bar_menu_good_undo);
        }
        mBtnMenuGood.setOnClickListener(menuBtnListener);

        mBtnMenuTop = menu.findViewById(R.id.fyzb_bar_topic_menu_top);
        TextView lblMenuTop = (TextView) menu.findViewById(R.id.fyzb_topic_top_lable);
        if (topped == 0) {
            lblMenuTop.setText(R.string.bar_menu_top);
        } else {
            lblMenuTop.setText(R.string.bar_menu_top_undo);
        }
        mBtnMenuTop.setOnClickListener(menuBtnListener);

        mMenuPopup = new PopupWindow(popupConainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuPopup.setOutsideTouchable(true);
        mMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        mMenuPopup.setAnimationStyle(R.style.PostBarMenuAnim);
        int[] location = new int[2];
        mTitleBar.getLocationOnScreen(location);
        // The popup's top edge sits at the title bar's screen y plus its height, so it drops down
        // right under the bar.
        mMenuPopup.showAtLocation(mTitleBar, Gravity.TOP, 0, location[1] + mTitleBar.getHeight());
        mMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // A tap on the outer container, outside the menu, closes the popup.
        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenuPopup.dismiss();
            }
        });
        // The empty listener consumes taps on the menu body, so they do not reach the outer
        // container's dismiss handler.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private PopupWindow mSharePopup;

    /**
     * Shows the share sheet at the bottom with the dimming mask behind it. The mask is hidden
     * again by the dismiss listener however the sheet closes.
     */
    private void createSharePopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupConainer = inflater.inflate(R.layout.layout_postbar_topic_share, null, false);

        LinearLayout shareContainer = (LinearLayout) popupConainer.findViewById(R.id.fyzb_bar_topic_share_container);
        LinearLayout share = (LinearLayout) popupConainer.findViewById(R.id.fyzb_bar_topic_share);

        ShareBtnListener shareBtnListener = new ShareBtnListener();

        TextView btnSharePYQ = (TextView) popupConainer.findViewById(R.id.fyzb_bar_topic_share_pyq);
        btnSharePYQ.setOnClickListener(shareBtnListener);

        TextView btnShareWeixin = (TextView) popupConainer.findViewById(R.id.fyzb_bar_topic_share_weixin);
        btnShareWeixin.setOnClickListener(shareBtnListener);

        TextView btnShareSina = (TextView) popupConainer.findViewById(R.id.fyzb_bar_topic_share_sina);
        btnShareSina.setOnClickListener(shareBtnListener);

        TextView btnShareQq = (TextView) popupConainer.findViewById(R.id.fyzb_bar_topic_share_qq);
        btnShareQq.setOnClickListener(shareBtnListener);

        Button btnShareCopy = (Button) popupConainer.findViewById(R.id.fyzb_bar_topic_share_copy);
        btnShareCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the link, not the description text used for social shares.
                clip.setText(shareLink);
                Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getString(R.string.bar_topic_share_copy_done), Toast.LENGTH_SHORT).show();
            }
        });

        Button btnShareCancel = (Button) popupConainer.findViewById(R.id.fyzb_bar_topic_share_cancel);
        btnShareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharePopup.dismiss();
            }
        });
        mPopupMask.setVisibility(View.VISIBLE);
        mSharePopup = new PopupWindow(popupConainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mSharePopup.setOutsideTouchable(true);
        mSharePopup.setBackgroundDrawable(new BitmapDrawable());
        mSharePopup.setAnimationStyle(R.style.PostBarShareAnim);
        mSharePopup.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
        mSharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupMask.setVisibility(View.GONE);
            }
        });
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSharePopup.dismiss();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The popup for one reply. It holds the up and reply actions and is recreated on every open.
     */
    private PopupWindow mReplyPopup;
    /**
     * Open state of the reply popup, shared by list rows and hot-reply rows. The layout listener
     * clears it when the keyboard closes.
     */
    private boolean replyPopupOpened;
    /**
     * Id of the reply the next send answers. null means the topic itself, and the topic reply
     * button sets it back to null.
     */
    private String replyTo;

    /**
     * Shows the up and reply actions for one reply, anchored near the row's pivot view. The thumb
     * and count views are found in replyView, so animations hit the row that was tapped.
     */
    private void createReplyPopupWindow(final View replyView, final TopicReply topicReply) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupConainer = inflater.inflate(R.layout.layout_postbar_reply_menu, null, false);

        LinearLayout menuContainer = (LinearLayout) popupConainer.findViewById(R.id.fyzb_bar_reply_menu_container);
        LinearLayout menu = (LinearLayout) popupConainer.findViewById(R.id.fyzb_bar_reply_menu);

        TextView mBtnMenuUp = (TextView) menu.findViewById(R.id.fyzb_bar_reply_menu_up);
        TextView mBtnMenuReply = (TextView) menu.findViewById(R.id.fyzb_bar_reply_menu_reply);

        mBtnMenuUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, before the login gate or the request, so it never
                // stays open over the login window.
                mReplyPopup.dismiss();
                final ImageView fyzb_reply_ups_thumb = (ImageView) replyView.findViewById(R.id.fyzb_reply_ups_thumb);
                final TextView fyzb_reply_ups_count = (TextView) replyView.findViewById(R.id.fyzb_reply_ups_count);
                if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
                    FyzbLoginActivity.from = "postBar";
                    FyzbLoginUtil.instance().showLoginWindow(mPopupMask, FyzbPostBarTopicRepliesActivity.this, mTitleBar);
                } else if (!topicReply.isUpped()) {
                    PostBarManager.getInstance().upTopicReply(topicReply.get_id(), new UpTopicReplyListener() {
                        @Override
                        public void onResult(UpTopicReplyResult upTopicReplyResult) {
                            if (upTopicReplyResult.getRet() == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateReplyUpClick(fyzb_reply_ups_thumb, fyzb_reply_ups_count, topicReply);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    Toast.makeText(FyzbPostBarTopicRepliesActivity.this, getResources().getString(R.string.bar_topic_upped), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        mBtnMenuReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReplyPopup.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        replyTo = topicReply.get_id();
                        String hint = getString(R.string.bar_reply_reply_to).replace("N", Integer.toString(topicReply.getFloor() + 1));
                        mEditReplyInput.setHint(hint);
                        if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
                            FyzbLoginActivity.from = "postBar";
                            FyzbLoginUtil.instance().showLoginWindow(mPopupMask, FyzbPostBarTopicRepliesActivity.this, mTitleBar);
                        } else {
                            if (mReplyInput.getVisibility() == View.GONE) {
                                mEditReplyInput.requestFocus();
                                if (inputMethodManager != null) {
                                    inputMethodManager.showSoftInput(mEditReplyInput, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }
                        }
                    }
                });
            }
        });
        // The popup is created non-focusable, unlike the menu and share popups.
        mReplyPopup = new PopupWindow(popupConainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mReplyPopup.setOutsideTouchable(true);
        mReplyPopup.setBackgroundDrawable(new BitmapDrawable());
        mReplyPopup.setAnimationStyle(R.style.PostBarReplyAnim);
        int[] pivotLocation = new int[2];
        View pivotView = replyView.findViewById(R.id.fyzb_reply_popup_pivot);
        pivotView.getLocationOnScreen(pivotLocation);
        int pivotOffset = (int) getResources().getDimension(R.dimen.homepage_classify_height);
        // With d the dimension offset, a pivot lower than 2d on screen opens the popup at pivot
        // minus d, otherwise at d. With d = 50 px, pivot 400 gives 350 and pivot 90 gives 50.
        if (pivotLocation[1] > pivotOffset * 2) {
            mReplyPopup.showAtLocation(mTitleBar, Gravity.TOP, 0, pivotLocation[1] - pivotOffset);
        } else {
            mReplyPopup.showAtLocation(mTitleBar, Gravity.TOP, 0, pivotOffset);
        }
        mReplyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReplyPopup.dismiss();
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private Button mBtnLeft;
    private ImageButton mBtnRight;
    private ProgressBar mProgressLoading;
    private View mPopupMask;

    private View mBtnMenuShare;
    private View mBtnMenuOrder;
    private View mBtnMenuFlag;
    private View mBtnMenuDelete;
    private View mBtnMenuSudoGroup;
    private View mBtnMenuGood;
    private View mBtnMenuTop;

    /**
     * Eight seconds after a pull starts, the timeout task ends the refresh spinner.
     */
    private static final int updateTimeout = 8 * 1000;
    /**
     * Sent with every list request. It is flipped from the menu, and the menu label shows the
     * order a tap would switch to.
     */
    private boolean reverseOrder;
    /**
     * True for a manager or owner of this bar. It only decides whether the admin menu group is
     * shown.
     */
    private boolean sudo;

    // Title bar
    private View mRootLayout;
    private View mTitleBar;

    private View mReplyInput;
    private EditText mEditReplyInput;
    private Button mBtnReplyInput;
    private InputMethodManager inputMethodManager;
    /**
     * Set when the listener sees the keyboard open. It lets the closed branch hide the input bar
     * even while the field still has focus.
     */
    private boolean keyboardOpened;
    /**
     * Pixel height of the theme's action bar, or 0 when it could not be resolved.
     */
    private int actionBarHeight;
    /**
     * Threshold for the length warning in the reply field's watcher.
     */
    private static final int REPLY_TOPIC_CONTENT_MAX_LEN= 1000;
    private Button bt_goto_bar;
    private View fl_frombar,ll_frombar;
    private TextView tv_info;
    /**
     * Runs on every layout pass and compares the root view's height with this layout's height to
     * guess whether the keyboard is up. It does nothing while the picture panel is showing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int heightDiff = mRootLayout.getRootView().getHeight() - mRootLayout.getHeight();

            if(new_topic_pic_content.getVisibility() != View.VISIBLE) {
                // a height difference above 100px means the soft keyboard is shown
                if (heightDiff > 100) {
                    mReplyInput.setVisibility(View.VISIBLE);
                    mTopicStatus.setVisibility(View.GONE);
                    mListAdapter.setItemClickable(false);
                    setHoyReplyClickable(false);
                    keyboardOpened = true;
                } else {
                    // With no keyboard, the input bar is hidden if the field lacks focus or the
                    // keyboard had been open. A focused field whose keyboard has not appeared yet
                    // keeps the bar.
                    if (!mEditReplyInput.hasFocus() || keyboardOpened) {
                        mReplyInput.setVisibility(View.GONE);
                        mTopicStatus.setVisibility(View.VISIBLE);

                        mListAdapter.setItemClickable(true);
                        setHoyReplyClickable(true);

                        keyboardOpened = false;
                        replyPopupOpened = false;
                    }
                }
            }
        }
    };

    /**
     * Picture panel below the input. When shown it takes the keyboard's place, and the layout
     * listener stops swapping bars.
     */
    private RelativeLayout new_topic_pic_content;
    private ReplyAddPicListener replyAddPicListener;
    private TextView new_topic_add_pic;
    private TextView cancel_sending_btn;
    private HListView hlv_selected_photo;
    private HListViewAdapter hListViewAdapter;
    private ImageView topic_reply_input_camera;
    /**
     * Path the camera was told to write to, read back in onActivityResult to add the shot.
     */
    private String currentTakePicPath = "";
    private PhotoItem defaultPhoto;
    /**
     * Mirror of the manager's selection plus one trailing placeholder. Every rebuild re-adds the
     * placeholder, so size is real photos plus one.
     */
    private List<PhotoItem> photoSelectedList;
    private AlertDialog pisDig; // set pic dialog
    private AlertDialog progressDig; // sending progress dialog
    private ProgressBar sending_topic_progress;
    private TextView progress_detials;
    /**
     * Last progress values drawn, used to throttle onProgress. -1 means nothing drawn yet.
     */
    private int mCurrentPic = -1;
    private int mCurrentPicProgress = -1;
    private int mSumPic = -1;

    /**
     * One listener for every picture-related control, told apart by view id: add button, camera
     * toggle, edit field, album and camera choices, photo cells, delete buttons and the cancel
     * button of the send dialog.
     */
    class ReplyAddPicListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.new_topic_add_pic:
                    showAddPicDialog();
                    break;
                case R.id.topic_reply_input_camera:
                    // The camera icon toggles the picture panel. Opening it first hides the
                    // keyboard and clears focus, so the panel and the keyboard are not shown
                    // together.
                    if (new_topic_pic_content.getVisibility() == View.VISIBLE) {
                        new_topic_add_pic.setVisibility(View.GONE);
                        new_topic_pic_content.setVisibility(View.GONE);
                        new_topic_pic_content.setVisibility(View.GONE);
                    } else if (new_topic_pic_content.getVisibility() == View.GONE) {
                        // hide the soft keyboard and show the picture area
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        mEditReplyInput.clearFocus();
                        new_topic_pic_content.setVisibility(View.VISIBLE);
                        switchAddPicField();
                    }
                    break;
                case R.id.fyzb_bar_topic_reply_input_edit:
                    hlv_selected_photo.setVisibility(View.GONE);
                    new_topic_add_pic.setVisibility(View.GONE);
                    new_topic_pic_content.setVisibility(View.GONE);
                    break;
                case R.id.add_from_album:
                    pisDig.dismiss();
                    Intent i = new Intent(FyzbPostBarTopicRepliesActivity.this,PhotoAlbumActivity.class);
                    startActivityForResult(i, 10001);
                    break;
                case R.id.add_from_camera:
                    // The camera needs external storage for its output file. Otherwise only a
                    // toast is shown and the chooser stays open.
                    if (!BasicToolUtil.getSDCardState()) {
                        UIUtils.showToast(GlobalConfig.instance()
                                .getApplicationContext(), "SD卡状态异常,暂不能使用拍照功能.");
                    } else {
                        pisDig.dismiss();
                        String destDirPath = BasicToolUtil
                                .getSDCardDir("fyzbbaruploadpic/");
                        // A new file name from the current milliseconds keeps each shot from
                        // overwriting the previous one.
                        currentTakePicPath = destDirPath
                                + System.currentTimeMillis() + ".jpg";
                        File file = new File(currentTakePicPath);
                        Uri uri = Uri.fromFile(file);
                        Intent intent = new Intent();
                        intent.setAction("android.media.action.IMAGE_CAPTURE");
                        // "output" is the key the platform capture intent reads as the target URI,
                        // so the photo lands at currentTakePicPath.
                        intent.putExtra("output", uri);
                        startActivityForResult(intent, 1);
                    }
                    break;
                case R.id.choosed_photo:
                    // Eleven entries means ten real photos plus the placeholder, so the add cell
                    // refuses more.
                    if (photoSelectedList.size() >= 11) {
                        UIUtils.showToast(getApplicationContext(),
                                "最多只能上传10张照片哦！");
                    } else {
                        showAddPicDialog();
                    }
                    break;
                case R.id.postbar_selected_pic_delete_btn:
                    // The delete button's tag holds its PhotoItem, set in
                    // HListViewAdapter.getView.
                    PhotoItem item = (PhotoItem) v.getTag();
                    PostbarPhotoManager.instance().removeSelectedPhotoItem(item);
                    PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
                    updateSelectedPhotoField();
                    break;
                case R.id.cancel_sending_btn:
                    progressDig.dismiss();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Builds the send dialog. show comes before setContentView because the custom layout is put
     * into the window the shown dialog created.
     */
    private void showSendingPorgressDialog(boolean hasProgress) {
        progressDig = new AlertDialog.Builder(this).create();
        progressDig.show();
        Window win = progressDig.getWindow();
        win.setContentView(R.layout.postbar_sending_progress_dialog);
        sending_topic_progress = (ProgressBar) (win
                .findViewById(R.id.sending_topic_progress));
        TextView reply_title = (TextView) win.findViewById(R.id.reply_title);
        reply_title.setText("发表中...");
        progress_detials = (TextView) (win.findViewById(R.id.progress_detials));
        progress_detials.setText("发表中..请耐心等待.");
        // INVISIBLE rather than GONE keeps the bar's space, so the dialog has the same size with
        // or without photos.
        sending_topic_progress.setVisibility(hasProgress ?View.VISIBLE: View.INVISIBLE);
        cancel_sending_btn = (TextView) (win
                .findViewById(R.id.cancel_sending_btn));
        cancel_sending_btn.setOnClickListener(replyAddPicListener);
        // Back and outside taps are disabled, so the dialog closes only through the cancel button
        // or the send callbacks.
        progressDig.setCancelable(false);
        progressDig.setCanceledOnTouchOutside(false);

    }

    /**
     * Chooser between album and camera. Unlike the send dialog it closes on back or an outside
     * tap.
     */
    private void showAddPicDialog() {
        pisDig = new AlertDialog.Builder(this).create();
        pisDig.show();
        Window win = pisDig.getWindow();
        win.setContentView(R.layout.postbar_add_pic_dialog);

        TextView add_from_album = (TextView) (win
                .findViewById(R.id.add_from_album));
        TextView add_from_camera = (TextView) (win
                .findViewById(R.id.add_from_camera));
        add_from_album.setOnClickListener(replyAddPicListener);
        add_from_camera.setOnClickListener(replyAddPicListener);
        pisDig.setCancelable(true);
        pisDig.setCanceledOnTouchOutside(true);
    }

    /**
     * More than one entry means at least one real photo, so the strip is shown; otherwise the big
     * add button is.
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

    /**
     * Adapter for the photo strip over photoSelectedList. The placeholder cell opens the chooser,
     * and real photos show a thumbnail with a delete button.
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
            HLHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(FyzbPostBarTopicRepliesActivity.this)
                        .inflate(
                                R.layout.postbar_new_topic_selected_pic_main,
                                null);
                holder = new HLHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HLHolder) convertView.getTag();
            }
            try {
                // The placeholder cell has no delete button and routes its tap to the
                // choosed_photo case. Real cells clear the image listener, since the view may be
                // recycled from the placeholder.
                if (photoSelectedList.get(position).isDefault()) {
                    holder.iv
                            .setImageResource(R.drawable.fyzb_postbar_add_pic_selector);
                    holder.iv
                            .setOnClickListener(FyzbPostBarTopicRepliesActivity.this.replyAddPicListener);
                    holder.delete_btn.setVisibility(View.INVISIBLE);
                } else {
                    holder.iv.setImageBitmap(PostbarPhotoManager.instance()
                            .getThumbnailByPhotoItem(
                                    photoSelectedList.get(position)));
                    holder.iv.setOnClickListener(null);
                    holder.delete_btn.setVisibility(View.VISIBLE);
                    holder.delete_btn
                            .setTag(photoSelectedList.get(position));
                    holder.delete_btn
                            .setOnClickListener(FyzbPostBarTopicRepliesActivity.this.replyAddPicListener);
                }
            } catch (Exception e) {

            }

            return convertView;
        }

    }

    /**
     * Re-reads the selection from the manager, adds a new placeholder at the end, redraws the
     * strip and scrolls it to the end. It then shows the strip or the add button.
     */
    private void updateSelectedPhotoField() {
        photoSelectedList = PostbarPhotoManager.instance()
                .getSelectedPhotoItems();
        defaultPhoto = new PhotoItem();
        photoSelectedList.add(defaultPhoto);
        hListViewAdapter.notifyDataSetChanged();
        hlv_selected_photo.smoothScrollToPosition(photoSelectedList.size());
        if (photoSelectedList.size() > 1) {
            new_topic_add_pic.setVisibility(View.GONE);
            hlv_selected_photo.setVisibility(View.VISIBLE);
        } else {
            new_topic_add_pic.setVisibility(View.VISIBLE);
            hlv_selected_photo.setVisibility(View.GONE);
        }
    }

    /**
     * View lookups for one photo strip cell, stored as its tag.
     */
    private static class HLHolder {
        ImageView iv;
        ImageView delete_btn;

        public HLHolder(View view) {
            iv = (ImageView) view.findViewById(R.id.choosed_photo);
            delete_btn = (ImageView) view
                    .findViewById(R.id.postbar_selected_pic_delete_btn);
        }
    }

    /**
     * Branches on resultCode only, not requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (resultCode) {
            case RESULT_OK:
                final String destFile = currentTakePicPath;
                // RESULT_OK is handled as a camera shot. The file is scanned first so the manager
                // can resolve it as a PhotoItem, and the selection is updated on the UI thread
                // because it redraws the strip.
                MediaScannerConnection.scanFile(this, new String[]{ destFile }, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                public void onScanCompleted(String path, Uri uri)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            PhotoItem item = PostbarPhotoManager.instance().getPhotoItemByURI(destFile);
                            PostbarPhotoManager.instance().addSelectedPhotoItem(
                                    item);
                            PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
                            updateSelectedPhotoField();
                        }
                    });
                }
                });
                break;
            // A result code of 100001 only rebuilds the strip from the manager's current
            // selection.
            case 100001:
                updateSelectedPhotoField();
                break;
            default:
                break;
        }
    }
}
