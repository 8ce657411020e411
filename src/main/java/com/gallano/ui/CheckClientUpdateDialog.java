/*
 * Shows a dialog that checks for a client update on a worker thread and then offers either an
 * update or a rating. onCreate starts the thread, and checkUpdate fetches and parses the server
 * descriptor and compares versions. It then posts one of three message codes to mHandler, which
 * swaps the progress view for the result text and relabels both buttons. The action button's tag
 * and the havaUpdate field record which result arrived, and the click listeners read them. onStop
 * interrupts the thread and nulls the handler, so the worker skips any result it has not yet sent.
 */
package com.gallano.ui;

import air.fyzb3.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallano.Constants;
import com.gallano.activity.CheckClientUpdateCallBack;
import com.gallano.activity.settings.FeedbackActivity;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.update.MyUpdaterParser;
import com.gallano.update.Updater;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.VersionComparer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 检查客户端更新Dialog
 */
public class CheckClientUpdateDialog extends Dialog {

    /**
     * Message codes that checkUpdate sends from the worker thread to mHandler.
     */
    private static final int HAVE_UPDATE = 0;
    private static final int DONT_HAVE_UPDATE = 1;
    private static final int CHECK_FAILED = 2;

    private Thread checkUpdateThread = null;
    private Handler mHandler = null;

    private Button btn_cancel = null;
    private Button btn_action = null;
    private View progressbar_content = null;
    private TextView tv_checkresult = null;

    private Context context;
    private CheckClientUpdateCallBack mCallBack;
    /**
     * Stays -1 until a result message arrives; CHECK_FAILED never changes it, so a cancel after a
     * failure logs the plain cancel event.
     */
    private int havaUpdate = -1; //0 表示推荐好评，1表示推荐 跟新
    /**
     * updateTag and gradeTag are only used by identity, set as btn_action's tag and compared with
     * == in its click listener.
     */
    private Object updateTag = new Object();
    private Object gradeTag = new Object();

    public CheckClientUpdateDialog(Context _context, int theme, CheckClientUpdateCallBack callback) {
        super(_context, theme);
        context = _context;
        mCallBack = callback;
    }

    public CheckClientUpdateDialog(Context _context, CheckClientUpdateCallBack callback) {
        super(_context);
        context = _context;
        mCallBack = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_update_client);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        progressbar_content = findViewById(R.id.progressbar_content);
        tv_checkresult = (TextView) findViewById(R.id.tv_checkresult);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //取消使用此版本监听事件
                if (havaUpdate == 0) {
                    // The stat event follows the result shown: 0 means the rating offer was
                    // declined, 1 means the update offer was declined.
                    FyzbStatProxy.instance().onEvent(context, StatEnum.SETTINGS, "settings_product_checkupdate_notevaluate");
                } else if (havaUpdate == 1) {
                    FyzbStatProxy.instance().onEvent(context, StatEnum.SETTINGS, "settings_product_checkupdate_notupdate");
                } else {
                    FyzbStatProxy.instance().onEvent(context, StatEnum.SETTINGS, "settings_product_checkupdate_cancel");
                }
                CheckClientUpdateDialog.this.cancel();
            }
        });
        btn_action = (Button) findViewById(R.id.btn_action);
        btn_action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is null until a result message sets one, so a click before then takes
                // the rating branch.
                if (btn_action.getTag() == updateTag) {

                    FyzbStatProxy.instance().onEvent(context, StatEnum.SETTINGS, "settings_product_checkupdate_update");
                    if (mCallBack != null) {
                        // The dialog does not download anything itself; starting the update is
                        // left to the callback, and the dialog then closes.
                        mCallBack.onCheckStart();
                    }
                    CheckClientUpdateDialog.this.cancel();

                } else {
                    FyzbStatProxy.instance().onEvent(context, StatEnum.SETTINGS, "settings_product_checkupdate_evaluate");
                    //鼓励好评监听
                    try {
                        // Opens this app's store page; if no activity can handle the market URI,
                        // startActivity throws and the catch opens FeedbackActivity instead.
                        Uri uri = Uri.parse("market://details?id=" + GlobalConfig.instance().getApplicationContext().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        context.startActivity(new Intent(context, FeedbackActivity.class));
                    }
                    CheckClientUpdateDialog.this.cancel();
                }

            }
        });

        // The Handler is built in onCreate, so it runs on that thread's looper and all view
        // changes happen there while checkUpdate runs on the worker.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HAVE_UPDATE:
                        havaUpdate = 1;
                        ViewGroup.MarginLayoutParams tempLayoutParams = (ViewGroup.MarginLayoutParams) btn_cancel.getLayoutParams();
                        tempLayoutParams.leftMargin = 0;
                        btn_cancel.setLayoutParams(tempLayoutParams);
                        btn_cancel.setText(R.string.button_dont_update);
                        btn_action.setTag(updateTag);
                        btn_action.setText(R.string.button_update);
                        progressbar_content.setVisibility(View.GONE);
                        tv_checkresult.setVisibility(View.VISIBLE);
                        // Reads the Updater that checkUpdate stored in GlobalConfig before it sent
                        // HAVE_UPDATE.
                        tv_checkresult.setText(GlobalConfig.instance().getUpdater().getDescription());
                        tv_checkresult.setGravity(Gravity.LEFT);

                        if (mCallBack != null) {
                            mCallBack.onCheckComplete();

                        }
                        break;
                    case DONT_HAVE_UPDATE:
                        havaUpdate = 0;
                        ViewGroup.MarginLayoutParams tempLayoutParams2 = (ViewGroup.MarginLayoutParams) btn_cancel.getLayoutParams();
                        tempLayoutParams2.leftMargin = 0;
                        btn_cancel.setLayoutParams(tempLayoutParams2);
                        btn_cancel.setText(R.string.button_dont_grade_us);
                        btn_action.setTag(gradeTag);
                        btn_action.setText(R.string.button_grade_us);
                        progressbar_content.setVisibility(View.GONE);
                        tv_checkresult.setVisibility(View.VISIBLE);
                        if (mCallBack != null) {
                            mCallBack.onCheckComplete();
                        }
                        break;
                    // On failure the action button is hidden, havaUpdate is left as it was and
                    // onCheckComplete is not called.
                    case CHECK_FAILED:
                        btn_action.setVisibility(View.GONE);
                        progressbar_content.setVisibility(View.GONE);
                        tv_checkresult.setText(R.string.update_check_failed);
                        tv_checkresult.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };

        // The thread starts only after mHandler has been assigned, so the worker's first send
        // finds a handler.
        checkUpdateThread = new Thread() {
            @Override
            public void run() {
                checkUpdate();
            }
        };
        checkUpdateThread.start();

    }

    /**
     * Runs on the worker thread. On any exception CHECK_FAILED is sent, so the dialog leaves
     * its progress view.
     */
    private void checkUpdate() {
        InputStream is = null;
        URLConnection conn = null;
        URL url;

        try {
            String channelId = GlobalConfig.instance().getChannelName();
            String currentVersion = GlobalConfig.instance().getClientVersion();
            if (channelId != null) {
                // Parameters are appended with "&" to the URL from Constants.checkUpdateUrl, and
                // the channel is added only when it is non-null.
                url = new URL(Constants.checkUpdateUrl() + "&version=" + currentVersion + "&channel=" + channelId);

            } else {
                url = new URL(Constants.checkUpdateUrl() + "&version=" + currentVersion);
            }
            conn = url.openConnection();

            // Only the connect step is bounded, at 6000 ms.
            conn.setConnectTimeout(6000);
            conn.connect();
            is = conn.getInputStream();

            MyUpdaterParser par = new MyUpdaterParser();
            try {
                Updater updater = par.parse(is);
                // No update is reported when the parser returns null or when
                // VersionComparer.compare(current, server) is zero or more.
                if (updater == null || VersionComparer.compare(currentVersion, updater.getVersionNumber()) >= 0) {
                    // The preference flag records whether an update is available: false here, true
                    // in the else branch.
                    SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter", "key_others_client_version_number", false);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(DONT_HAVE_UPDATE);
                    }
                } else {
                    // The Updater must be stored before HAVE_UPDATE is sent, because the handler
                    // reads its description from GlobalConfig.
                    GlobalConfig.instance().setUpdater(updater);
                    SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter", "key_others_client_version_number", true);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(HAVE_UPDATE);
                    }
                }
            } catch (Exception ex) {
                // This inner catch covers parsing and comparison failures; the outer catch covers
                // URL and connection failures, and both send CHECK_FAILED.
                LogOut.trace("Error while check update", ex);
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(CHECK_FAILED);
                }
            }
        } catch (Exception e) {
            LogOut.trace("Error while check update, ", e);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(CHECK_FAILED);
            }
        } finally {
            // Runs on every path: errors from closing the stream are ignored, and only HTTP
            // connections are disconnected.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    // Ignore
                }
            }
            if (conn != null && conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // After this, mHandler becomes null, so checkUpdate's null checks skip any result
            // message it has not yet sent.
            if (checkUpdateThread != null && checkUpdateThread.isAlive()) {
                checkUpdateThread.interrupt();
            }
        } catch (Exception e) {
            LogOut.trace(e);
        }
        mHandler = null;
        checkUpdateThread = null;
        context = null;
        mCallBack = null;
    }

}
